/*
 * Mirror-mode command: horizontal and vertical mode values, a to_all flag, a to target and a user
 * number, mapped by Gson.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Desc: 镜像模式数据模型
 */
public class LPMirrorModeModel extends LPDataModel {

    @SerializedName("horizon_mirror_mode")
    public int horizonMirrorMode;
    @SerializedName("vertical_mirror_mode")
    public int verticalMirrorMode;
    @SerializedName("to_all")
    public boolean isToAll;
    public String to;
    @SerializedName("user_number")
    public String userNumber;

}
