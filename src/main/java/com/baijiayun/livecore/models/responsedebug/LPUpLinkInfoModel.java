/*
 * Gson-mapped debug record for one uplink connection, the counterpart of LPDownLinkInfoModel:
 * server, index, stream and its name, block count, user id, connection status, link type and
 * audio/video flags.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPUpLinkInfoModel extends LPResRoomModel {
    @SerializedName("uplink_server")
    public LPIpAddress upLinkServer;
    @SerializedName("uplink_index")
    public int upLinkIndex;
    /**
     * Left as Object, so any JSON value is accepted and parsed into Gson's generic maps, lists or
     * primitives.
     */
    @SerializedName("uplink_stream")
    public Object upLinkStream;
    @SerializedName("uplink_stream_name")
    public String upLinkStreamName;
    @SerializedName("block_count")
    public int blockCount;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("uplink_connect_status")
    public String upLinkConnectStatus;
    @SerializedName("link_type")
    public String linkType;

    @SerializedName("audio_on")
    public boolean isAudioOn;
    @SerializedName("video_on")
    public boolean isVideoOn;
}
