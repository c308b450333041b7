/*
 * Media server settings for a room: up- and down-link types, RTC type, signal URL and WebRTC info,
 * CDN domains and down-link servers.
 */
package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LPMediaServerInfoModel {
    public LPConstants.LPLinkType upLinkType;
    public LPConstants.LPLinkType downLinkType;
    public long roomId;

    public int rtcType;
    public String webRTCSignalUrl;
    public Map<String, Object> webRTCInfo;
    /**
     * TreeMap iterates CDN entries in ascending integer-key order.
     */
    public TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains;
    public ArrayList<LPIpAddress> downLinkServerList;
}
