package com.baijiayun.livecore.wrapper.model;

/**
 * A play request on a remote WebRTC stream, queued until the stream's state allows it.
 */
public enum LPRTCUserAction {
    PLAY_VIDEO,
    PLAY_AUDIO,
    PLAY_CLOSE
}
