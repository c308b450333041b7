/*
 * Window layout of one document: its id, position and size as strings, and the full and max flags.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPDocViewElementModel extends LPDataModel {
    /**
     * 课件ID
     */
    @SerializedName("id")
    public String docId;

    /**
     * 预览窗口坐标x
     */
    @SerializedName("x")
    public String x;

    /**
     * 预览窗口坐标y
     */
    @SerializedName("y")
    public String y;

    /**
     * 预览窗口宽度
     */
    @SerializedName("width")
    public String width;

    /**
     * 预览窗口高度
     */
    @SerializedName("height")
    public String height;

    /**
     * 是否全屏  // 0:恢复 1:最大化
     */
    @SerializedName("full")
    public int full;

    /**
     * 是否满屏 // 0:恢复 1:最大化
     */
    @SerializedName("max")
    public int max;

    /**
     * Has no SerializedName, so Gson matches it to a JSON key literally named name.
     */
    public String name;
}
