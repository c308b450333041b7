/*
 * Teacher page-turn event: the document id plus the page id, page number and step, on top of the
 * shared message header.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 老师翻页
 */

public class LPResRoomPageChangeModel extends LPResRoomModel {

    @SerializedName("page_id")
    public int pageId;

    @SerializedName("page")
    public int page;

    @SerializedName("step")
    public int step;

    @SerializedName("doc_id")
    public String docId;
}
