/*
 * Snapshot of the client's runtime for debug reporting: user agent, CDN, link types, volume, SDK
 * and app version strings, chat, room and master server addresses, video definition, and IP and
 * DNS strings.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPRuntimeInfoModel extends LPResRoomModel {
    public String userAgent;
    public LPLoginModel.LPNetworkCDN cdn;
    public int downLinkType;
    public int upLinkType;
    public int volume;
    public String coreSdkVersionInfo;
    public String appVersionInfo;
    @SerializedName("chat_server")
    public LPIpAddress chatServer;
    @SerializedName("room_server")
    public LPIpAddress roomServer;
    @SerializedName("master_server")
    public LPIpAddress masterServer;
    public int videoDefinition;
    public String userIp;
    public String publicIp;
    public String localDns;
    /**
     * Starts as a single space rather than null, so unless reassigned it is still written when
     * Gson skips null fields.
     */
    public String partner = " ";
    public String partnerId;

}
