/*
 * Question list reply: status, id, owner, last_time, per-category counts, and the items, each an
 * LPQuestionPullListItem with time, sender and content.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPubModel extends LPResRoomModel {

    /** 当前提问状态 */
    public int status;
    public String id;
    public String owner;
    @SerializedName("last_time")
    public long lastTime;
    @SerializedName("category_counts")
    public LPQuestionCategoryModel categoryModel;
    /** 问题列表内容 */
    public List<LPQuestionPullListItem> content;
}
