package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * 自习室重新进入信息 (appapi/room/getEntranceInfo): the room, the code to enter it with and the
 * role that code gives.
 */
public class LPStudyReEnterInfo extends LPDataModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("code")
    public String code;
    @SerializedName("role")
    public LPConstants.LPUserType role;
}
