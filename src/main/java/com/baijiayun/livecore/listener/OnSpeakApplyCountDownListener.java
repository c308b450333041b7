/*
 * Countdown callbacks for a speak request: ticks report maximum and current time, plus timeout.
 */
package com.baijiayun.livecore.listener;

/**
 * 倒计时监听
 */
public interface OnSpeakApplyCountDownListener {
    void onTimeCountDown(int maxTime, int currentTime);

    void onTimeOut();
}
