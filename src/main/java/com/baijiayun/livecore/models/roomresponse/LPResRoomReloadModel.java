package com.baijiayun.livecore.models.roomresponse;

/**
 * The server asks the client to enter the room again (room_reload, webrtc_type_change).
 */
public class LPResRoomReloadModel extends LPResRoomModel {
}
