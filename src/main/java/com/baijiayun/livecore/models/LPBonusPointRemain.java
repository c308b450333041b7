package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * 打赏余额信息
 */
public class LPBonusPointRemain extends LPDataModel {
    //是否成功
    public boolean success;
    //剩余积分
    @SerializedName("remain_points")
    public String remainPoints;
}
