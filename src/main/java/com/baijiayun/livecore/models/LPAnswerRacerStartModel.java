package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * 抢答器开始model (room message answer_racer_start)
 */
public class LPAnswerRacerStartModel extends LPResRoomModel {
}
