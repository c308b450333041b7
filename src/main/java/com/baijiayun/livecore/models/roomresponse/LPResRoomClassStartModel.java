package com.baijiayun.livecore.models.roomresponse;

/**
 * 上课 (class_start).
 */
public class LPResRoomClassStartModel extends LPResRoomModel {
}
