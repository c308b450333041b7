/*
 * Gson-mapped debug record for one downlink connection: server address, stream index and name,
 * block count, user id, connection status, link type and audio/video flags. It adds these fields
 * to whatever LPResRoomModel carries.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPDownLinkInfoModel extends LPResRoomModel {
    @SerializedName("downlink_server")
    public LPIpAddress downLinkServer;
    @SerializedName("downlink_index")
    public int downLinkIndex;
    /**
     * Typed as Object, so Gson accepts any JSON value here and builds generic maps, lists or
     * primitives from it.
     */
    @SerializedName("downlink_stream")
    public Object downLinkStream;
    @SerializedName("downlink_stream_name")
    public String downLinkStreamName;
    @SerializedName("block_count")
    public int blockCount;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("downlink_connect_status")
    public String downLinkConnectStatus;
    @SerializedName("link_type")
    public String linkType;

    @SerializedName("audio_on")
    public boolean isAudioOn;
    @SerializedName("video_on")
    public boolean isVideoOn;
}
