package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Broadcast tool_timer_start / tool_timer_cache. Only value is sent when a timer is started.
 */
public class LPTimerModel extends LPDataUserModel {

    @SerializedName("value")
    public ValueBean value;

    public static class ValueBean {
        /**
         * 开始时间 毫秒
         */
        @SerializedName("start_time")
        public long startTime;
        /**
         * 时长 单位秒
         */
        @SerializedName("duration")
        public long duration;
    }
}
