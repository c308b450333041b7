/*
 * Pairs the gift reward configuration, whose entries are LPLiveRewardConfigModel, with the cash
 * reward configuration, whose entries are strings.
 */
package com.baijiayun.livecore.models.livereward;

public class LPRewardConfigResponse {

    public LPRewardDataModel<LPLiveRewardConfigModel> giftRewardModel;
    public LPRewardDataModel<String> cashRewardModel;
}
