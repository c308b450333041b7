package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;

/**
 * Stand-in for the RTMP (ijk) engine's observer (com.baijiayun.bjyrtcengine.BJYRtmpEventObserver):
 * the callbacks BJYRtmpEngine reports to, each empty here so that a subclass overrides what it needs.
 */
public abstract class BJYRtmpEventObserver {

    public void onRemoteVideoAvailable(String userId, int available) {
    }

    public void onRtmpLag(String reason) {
    }

    public void onOccurError(BJYRtcErrors error) {
    }

    /** The first frame of the stream played under id was rendered; index is its stream index. */
    public void onFirstFrameAvailable(String id, int index) {
    }

    public void onFrameResolutionChanged(int width, int height, int ptsWidth, int rotate, String userId) {
    }
}
