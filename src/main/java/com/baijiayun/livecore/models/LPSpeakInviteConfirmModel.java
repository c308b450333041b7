package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * 邀请发言应答 (room message speak_invite_res)
 */
public class LPSpeakInviteConfirmModel extends LPResRoomModel {
}
