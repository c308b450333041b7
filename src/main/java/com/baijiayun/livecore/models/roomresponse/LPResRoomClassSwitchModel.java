package com.baijiayun.livecore.models.roomresponse;

/**
 * 分班切换 (class_switch); class_id names the class to switch to.
 */
public class LPResRoomClassSwitchModel extends LPResRoomModel {
}
