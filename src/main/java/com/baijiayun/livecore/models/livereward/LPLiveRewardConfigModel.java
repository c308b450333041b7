/*
 * Describes one reward gift, either read by Gson from the reward configuration or built locally by
 * one of two constructors for display.
 */
package com.baijiayun.livecore.models.livereward;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 直播奖励
 */
public class LPLiveRewardConfigModel {

    /**
     * Both constructors leave rewardKey at -1, since neither assigns it.
     */
    @SerializedName("reward_key")
    public int rewardKey = -1;

    @SerializedName("price")
    public float price; //价格

    @SerializedName("name")
    public String name;

    @SerializedName("gift_url")
    public String giftUrl; //大图地址

    @SerializedName("img_url")
    public String imgUrl; //小图地址

    public String sendUserName; //送礼人名字

    @SerializedName("is_float")
    public boolean isFloat; //是否折叠

    @SerializedName("is_show")
    public boolean isShow; //是否显示

    @SerializedName("special_effects")
    public int specialEffects; //特效

    /**
     * Builds a model for showing an effect: giftUrl may be null, and name, price and the boolean
     * flags stay at their defaults.
     */
    public LPLiveRewardConfigModel(@Nullable String giftUrl, String imgUrl, int specialEffects) {
        this.imgUrl = imgUrl;
        this.specialEffects = specialEffects;
        this.giftUrl = giftUrl;
    }

    /**
     * Builds a model for a sender's gift: url goes into imgUrl, while giftUrl and specialEffects
     * stay at their defaults.
     */
    public LPLiveRewardConfigModel(String url, boolean isFloat, String sendUserName) {
        this.imgUrl = url;
        this.isFloat = isFloat;
        this.sendUserName = sendUserName;
    }

}
