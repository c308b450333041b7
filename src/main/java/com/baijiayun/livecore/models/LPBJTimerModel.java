/*
 * Timer state message: an action, current and total time, a cache flag, a start time and a
 * count_way string that picks countdown or count-up.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPBJTimerModel extends LPDataModel {

    /**
     * "timer_start",
     * "timer_pause",
     * "timer_end",
     * "timer_resume",
     * "timer_update",
     */
    public String action;

    /**
     * 当前时间
     */
    public long current;

    /**
     * 定时器总时长(秒)
     */
    public long total;

    /**
     * 是否是从缓存获取的定时器状态
     */
    public boolean isCache;

    @SerializedName("start_timer")
    public long startTimer;

    /**
     * 1：倒计时，0：计时
     */
    @SerializedName("count_way")
    public String type;

    /**
     * true:倒计时 false:计时
     */
    public boolean isCountDown() {
        // Compares against the literal "1", so a null or missing count_way means counting up.
        return "1".equals(type);
    }
}
