package com.baijiayun.livecore.models.roomresponse;

/**
 * 下课 (class_end).
 */
public class LPResRoomClassEndModel extends LPResRoomModel {
}
