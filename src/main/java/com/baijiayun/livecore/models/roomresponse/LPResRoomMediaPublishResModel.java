/*
 * Reply to a media publish request: a session id plus ip, port and tag strings.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomMediaPublishResModel extends LPResRoomModel {
    @SerializedName("session_id")
    public String session;
    public String ip;
    public int port;
    public String tag;
}
