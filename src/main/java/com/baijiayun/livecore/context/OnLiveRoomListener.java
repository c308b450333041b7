package com.baijiayun.livecore.context;

/**
 * Receives the errors that happen while a room runs.
 */
public interface OnLiveRoomListener {
    void onError(LPError error);
}
