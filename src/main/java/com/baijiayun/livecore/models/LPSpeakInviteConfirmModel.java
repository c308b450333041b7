package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * 邀请发言应答 (room message speak_invite_res); confirm 1 accepts the invite.
 */
public class LPSpeakInviteConfirmModel extends LPResRoomModel {
    @SerializedName("confirm")
    public int confirm;
}
