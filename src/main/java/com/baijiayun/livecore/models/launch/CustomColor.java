package com.baijiayun.livecore.models.launch;

import com.google.gson.annotations.SerializedName;

/**
 * 自定义颜色 (custom_color of the room configuration)
 */
public class CustomColor {
    @SerializedName("blackboard_color")
    public String blackboardColor;
}
