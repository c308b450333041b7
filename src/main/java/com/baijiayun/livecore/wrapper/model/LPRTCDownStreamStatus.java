package com.baijiayun.livecore.wrapper.model;

/**
 * State of one remote WebRTC stream on the playing side: not published, published by its owner,
 * being subscribed (with video, or audio only), subscribed, or being unsubscribed.
 */
public enum LPRTCDownStreamStatus {
    UNPUBLISHED,
    PUBLISHED,
    SUBSCRIBING,
    SUBSCRIBING_AUDIO,
    SUBSCRIBED,
    UNSUBSCRIBING
}
