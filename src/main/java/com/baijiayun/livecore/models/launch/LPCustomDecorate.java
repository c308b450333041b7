/*
 * Room decoration settings that Gson maps from the launch data: logo image and link, standard and
 * custom background images, a custom theme color and the chosen theme type, all held as strings.
 */
package com.baijiayun.livecore.models.launch;

import com.google.gson.annotations.SerializedName;

public class LPCustomDecorate {

    /**
     * logo地址
     */
    @SerializedName("logo_img")
    public String logoImg;

    /**
     * logo链接地址
     */
    @SerializedName("logo_link")
    public String logoLink;

    /**
     * 背景图URL
     */
    @SerializedName("h5_bg_img")
    public String bgImg;

    /**
     *  自定义背景图URL
     */
    @SerializedName("custom_h5_bg_img")
    public String customBgImg;

    /**
     *  自定义主题色
     */
    @SerializedName("custom_border_color")
    public String customBorderColor;

    /**
     * 主题类型
     */
    @SerializedName("select_theme")
    public String selectTheme;
}
