package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 文档拓展信息
 */
public class LPDocExtraModel extends LPDataModel {
    /**
     * 当前页
     */
    @SerializedName("page")
    public int page;

    /**
     * 当前步数
     */
    @SerializedName("step")
    public int step;

    /**
     * 是否显示
     */
    @SerializedName("visible")
    public int visible;

    /**
     * 滚动高度
     */
    @SerializedName("scroll_top")
    public String scrollTop;

    /**
     * h5课件拓展字段
     * 屏幕坐标x
     */
    @SerializedName("x")
    public float x;

    /**
     * h5课件拓展字段
     * 屏幕坐标y
     */
    @SerializedName("y")
    public float y;
    /**
     * h5课件拓展字段
     * 是否全屏
     */
    @SerializedName("fullscreen")
    public boolean fullscreen;
}
