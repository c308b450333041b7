package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 抢答器结束model
 */
public class LPAnswerRacerEndModel extends LPDataModel {

    /**
     * 消息类型 可选值 responder_end
     */
    @SerializedName("message_type")
    public String messageType;

    /**
     * 是否是撤销抢答 true代表当前抢答已撤销
     */
    @SerializedName("is_revoke")
    public boolean isRevoke;

    /**
     * 抢答时间 单位秒
     */
    @SerializedName("time_used")
    public int timeUsed;

    /**
     * 答题者信息
     */
    @SerializedName("winner")
    public LPUserModel winner;
}
