package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 时间戳 (broadcast classroom_real_start_time value), in milliseconds.
 */
public class LPTSModel extends LPDataModel {
    @SerializedName("start_time")
    public long ts;
}
