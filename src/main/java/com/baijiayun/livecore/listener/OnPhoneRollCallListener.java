package com.baijiayun.livecore.listener;

/**
 * 点名监听
 */
public interface OnPhoneRollCallListener {
    /**
     * A roll call has started; answer it within duration seconds by calling callback.call().
     */
    void onRollCall(int duration, RollCall callback);

    void onRollCallTimeOut();

    /**
     * 答到
     */
    interface RollCall {
        void call();
    }
}
