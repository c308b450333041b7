package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * 打赏记录
 */
public class LPAwardAllRecord {

    /**
     * 具体的记录
     */
    @SerializedName("award")
    public HashMap<String, LPAwardUserInfo> recordAward;

    /**
     * 统计信息
     */
    @SerializedName("award_all")
    public HashMap<String, Integer> awardAll;

}
