package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 直播奖励
 */
public class LPRewardModel {

    /**
     * 礼物默认展示图片
     */
    @SerializedName("custom_img")
    public String customImg;
    /**
     * 动态效果图
     */
    @SerializedName("gift_url")
    public String giftUrl;
    /**
     * 奖励名称
     */
    @SerializedName("money")
    public int money;
    /**
     * 礼物是否折叠
     */
    @SerializedName("is_float")
    public boolean isFloat;
    /**
     * 特效
     */
    @SerializedName("special_effects")
    public int specialEffects;
    /**
     * 奖励类型
     */
    @SerializedName("type")
    public int type;
    /**
     * 用户标识
     */
    @SerializedName("user_token")
    public String token;
    /**
     * 奖励名称
     */
    @SerializedName("reward_name")
    public String rewardName;
}
