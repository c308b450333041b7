/*
 * Gson-mapped debug record that puts a user's uplink and downlink side by side. It holds each
 * side's server, stream name and connection status, plus uplink index, block count, link type and
 * audio/video flags.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPLinkInfoModel extends LPResRoomModel {
    @SerializedName("uplink_server")
    public LPIpAddress upLinkServer;
    @SerializedName("uplink_index")
    public int upLinkIndex;
    @SerializedName("uplink_stream")
    public Object upLinkStream;
    @SerializedName("uplink_stream_name")
    public String upLinkStreamName;

    @SerializedName("downlink_stream")
    public LPLinkStreamInfoModel downLinkStream;
    @SerializedName("downlink_server")
    public LPIpAddress downLinkServer;
    @SerializedName("downlink_stream_name")
    public String downLinkStreamName;

    @SerializedName("block_count")
    public int blockCount;
    @SerializedName("uplink_connect_status")
    public String upLinkConnectStatus;
    @SerializedName("downlink_connect_status")
    public String downLinkConnectStatus;
    @SerializedName("link_type")
    public String linkType;

    @SerializedName("audio_on")
    public boolean isAudioOn;
    @SerializedName("video_on")
    public boolean isVideoOn;
}
