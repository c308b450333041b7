/*
 * Gift message: the prop type id, the amount as a float and a timestamp.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPGiftModel extends LPDataModel {
    /**
     * 道具ID
     */
    @SerializedName("type")
    public int type;

    /**
     * 金额
     */
    @SerializedName("amount")
    public float amount;

    /**
     * 时间戳
     */
    @SerializedName("timestamp")
    public long timestamp;

}
