package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Biz websocket doc_update_extra model
 */
public class LPDocUpdateExtraModel extends LPDataModel {
    /**
     * 课件当前页
     */
    @SerializedName("page")
    public int page;
    /**
     * 当前步数
     */
    @SerializedName("step")
    public int step;
    /**
     * 滚动高度
     */
    @SerializedName("scroll_top")
    public String scrollTop;
}
