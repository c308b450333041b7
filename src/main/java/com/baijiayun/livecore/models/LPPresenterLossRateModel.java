/*
 * Gson reads up_loss_rate as a double, and an absent key leaves upLossRate at 0.0.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 主讲上行丢包率 (broadcast presenter_uplink_loss_rate value)
 */
public class LPPresenterLossRateModel extends LPDataModel {
    @SerializedName("up_loss_rate")
    public double upLossRate;
}
