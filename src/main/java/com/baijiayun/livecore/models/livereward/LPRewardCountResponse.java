/*
 * Reward counts that Gson maps for three kinds of reward, gifts, score and red packets, each read
 * into an LPRewardCountModel.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

public class LPRewardCountResponse {
    @SerializedName("reward_gift")
    public LPRewardCountModel rewardGift;
    @SerializedName("reward_score")
    public LPRewardCountModel rewardScore;
    @SerializedName("reward_red_package")
    public LPRewardCountModel rewardRedPackage;
}
