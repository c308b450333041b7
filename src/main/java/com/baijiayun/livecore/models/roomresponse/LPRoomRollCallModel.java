package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 点名 (roll_call); duration is in seconds.
 */
public class LPRoomRollCallModel extends LPResRoomModel {
    @SerializedName("duration")
    public int duration;
}
