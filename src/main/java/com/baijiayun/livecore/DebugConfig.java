/*
 * Plain holder for debug settings, with one public mutable field per setting and no behaviour. A
 * new instance starts at TYPE_DEBUG_START, and its other fields keep Java defaults: null, 0 and
 * false.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LPConstants;

public class DebugConfig {

    public enum DebugType {
        TYPE_DEBUG_START,
        TYPE_DEBUG_LINK_SWITCH,
        TYPE_DEBUG_AV_SWITCH,
        TYPE_DEBUG_SWITCH_UPLINK,
        TYPE_DEBUG_SWITCH_DOWNLINK,
        TYPE_DEBUG_SWITCH_UPLINK_WEBRTC,
        TYPE_DEBUG_SWITCH_DOWNLINK_WEBRTC,
        TYPE_DEBUG_AV_END
    }

    public DebugType debugType = DebugType.TYPE_DEBUG_START;

    public LPConstants.LPLinkType linkType;

    public int debugIndex;

    public boolean debugSwitch;

    public boolean debugFlag;

    public String debugUrl;

    public String debugTag;
}
