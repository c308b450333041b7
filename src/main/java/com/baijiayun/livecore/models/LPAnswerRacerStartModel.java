package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * 抢答器开始model (room message answer_racer_start)
 */
public class LPAnswerRacerStartModel extends LPResRoomModel {
    /**
     * 准备时间 单位秒
     */
    @SerializedName("prepare_time")
    public int prepareTime;
}
