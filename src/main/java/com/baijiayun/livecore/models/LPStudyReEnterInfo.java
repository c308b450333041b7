package com.baijiayun.livecore.models;

/**
 * 自习室重新进入信息 (appapi/room/getEntranceInfo)
 */
public class LPStudyReEnterInfo extends LPDataModel {
}
