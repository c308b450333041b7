package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 抽奖model
 */
public class LPCommandLotteryModel extends LPDataModel {
    /**
     * 开始/结束
     */
    public String command;
    /**
     * 开始时间
     */
    @SerializedName("begin_time")
    public long beginTime;
    /**
     * 时间
     */
    public long duration;
    /**
     * 抽奖类型
     */
    @SerializedName("lottery_type")
    public int lotteryType;

}
