/*
 * Per-stream RTC down-stream state: playing flags, publisher availability and status.
 */
package com.baijiayun.livecore.wrapper.model;

import java.util.LinkedList;
import java.util.Queue;

public class LPRTCStreamModel {

    public boolean isAudioPlaying;
    public boolean isVideoPlaying;
    public boolean publisherVideoAvailable;
    public boolean publisherAudioAvailable;
    /**
     * Status starts UNPUBLISHED.
     */
    public LPRTCDownStreamStatus status = LPRTCDownStreamStatus.UNPUBLISHED;

    /**
     * LinkedList queue of pending user actions in first-in, first-out order.
     */
    public Queue<LPRTCUserAction> actionQueue = new LinkedList<>();
}
