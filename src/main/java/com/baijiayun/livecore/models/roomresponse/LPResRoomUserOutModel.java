package com.baijiayun.livecore.models.roomresponse;

/**
 * 用户离开房间 (user_out); user_id is the user who left.
 */
public class LPResRoomUserOutModel extends LPResRoomModel {
}
