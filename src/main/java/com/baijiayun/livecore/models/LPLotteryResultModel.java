package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * Desc: 抽奖中奖名单数据模型
 */
public class LPLotteryResultModel extends LPDataModel {

    /** 抽奖名称 */
    @SerializedName("lottery_name")
    public String lotteryName;
    /** 抽奖类型 */
    @SerializedName("lottery_type")
    public int lotteryType;
    /** 开奖时间 */
    @SerializedName("begin_time")
    public long beginTime;
    /** 中奖用户名单 */
    @SerializedName("hit_list")
    public List<LPUserModel> hitList;
}
