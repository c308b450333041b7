package com.baijiayun.livecore.listener;

/**
 * Receives the WebRTC stream statistics as one text block per sampling interval.
 */
public interface OnWebrtcStreamStatsListener {
    void onWebrtcStreamStats(String stats);
}
