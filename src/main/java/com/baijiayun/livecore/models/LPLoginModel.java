/*
 * Describes the login reply that Gson maps from snake_case keys. It holds the user, the signalling
 * server endpoints with their proxy lists, the uplink and downlink media server lists, WebRTC
 * settings and CDN domains. Nested types hold one CDN push/pull pair and a base-plus-link-type
 * network config.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LPLoginModel extends LPDataModel {

    @SerializedName("id")
    public long userId;
    public String message_type;     //登陆信息标志
    @SerializedName("user")
    public LPUserModel user;        //登陆用户基本信息

    //信令服务器信息
    @SerializedName("chat_server")
    public LPIpAddress chatServer;
    @SerializedName("parent_room_server")
    public LPIpAddress parentRoomServer;
    @SerializedName("parent_chat_server")
    public LPIpAddress parentChatServer;
    @SerializedName("room_server")
    public LPIpAddress roomServer;

    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;
    @SerializedName("proxy_chat_server_list")
    public ArrayList<LPIpAddress> chatServerProxyList;

    //流媒体服务信息
    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("webrtc_signal_uri")
    public String webRTCSignalUrl;
    @SerializedName("downlink_server_list")
    public ArrayList<LPIpAddress> downlinkServerList;
    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;
    @SerializedName("base")
    public int base;
    @SerializedName("user_ip")
    public String userIp;
    /**
     * TreeMap keeps CDN entries sorted by integer key in ascending order, so iteration visits the
     * lowest key first.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;

    /**
     * One push and one pull address for a CDN entry; the field names match the JSON keys directly.
     */
    public static class LPNetworkCDN {
        public String push;
        public String pull;
    }

    /**
     * Base value with uplink and downlink link types, mapped from base, uplink_type and
     * downlink_type.
     */
    public static class LPNetworkConfig extends LPDataModel {
        @SerializedName("base")
        public int base;
        @SerializedName("uplink_type")
        public LPConstants.LPLinkType uplinkType;
        @SerializedName("downlink_type")
        public LPConstants.LPLinkType downlinkType;
    }

}
