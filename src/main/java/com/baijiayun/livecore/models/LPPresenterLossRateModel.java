package com.baijiayun.livecore.models;

/**
 * 主讲上行丢包率 (broadcast presenter_uplink_loss_rate value)
 */
public class LPPresenterLossRateModel extends LPDataModel {
}
