/*
 * Countdown callbacks: each tick reports maximum and current time, plus a timeout.
 */
package com.baijiayun.livecore.listener;

/**
 * 倒计时监听
 */
public interface OnCountDownListener {
    void onTimeCountDown(int maxTime, int currentTime);

    void onTimeOut();
}
