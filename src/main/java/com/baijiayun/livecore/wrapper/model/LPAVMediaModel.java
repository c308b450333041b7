/*
 * Mutable holder for one audio/video stream: play URL, tag, user address, port and link type,
 * media type, on/off flags and stream counters.
 */
package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.context.LPConstants;

/**
 *
 * data structure for avMedia
 *
 */

public class LPAVMediaModel {

    /**
     * streamId starts at -2, so a model whose stream id was never set can be told apart.
     */
    public static final int INVALID_STREAM_ID = -2;

    public int streamId = INVALID_STREAM_ID;
    public int videoOffset = 0;
    public int streamBlockCount = 0;
    public int streamSwitchCount = 0;
    public int userPublishIndex = 0;

    public String playUrl;
    public String tag;
    public String userIpAddr;

    public int session = 0;
    public int userPort;

    public LPConstants.LPLinkType userLinkType;
    public LPConstants.LPMediaType mediaType;

    public boolean isVideoOn;
    public boolean isAudioOn;


}
