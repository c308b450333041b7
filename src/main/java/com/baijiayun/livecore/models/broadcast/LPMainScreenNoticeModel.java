/*
 * Gson model of a scrolling main-screen notice: text style, border and background colours with
 * transparencies, the roll interval, content and link. Snake_case keys are mapped explicitly, and
 * content and link map by field name.
 */
package com.baijiayun.livecore.models.broadcast;

import com.google.gson.annotations.SerializedName;

public class LPMainScreenNoticeModel {

    @SerializedName("font_size")
    public float fontSize;
    @SerializedName("font_color")
    public String fontColor;
    @SerializedName("font_transparency")
    public int fontTransparency;
    @SerializedName("border_color")
    public String borderColor;
    @SerializedName("bg_color")
    public String bgColor;
    @SerializedName("bg_transparency")
    public int bgTransparency;
    @SerializedName("roll_interval")
    public int rollInterval;

    public String content;
    public String link;
}
