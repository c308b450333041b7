/*
 * Reply to a media subscribe request: played user id, session id, code and link type, plus a UDP
 * address and a TCP part holding pull and tag strings.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.google.gson.annotations.SerializedName;

public class LPResRoomMediaSubscribeResModel extends LPResRoomModel {
    @SerializedName("play_user_id")
    public String playUserId;
    public LPIpAddress udp;
    public LPMediaSubscribeResTCPModel tcp;
    @SerializedName("session_id")
    public String session;
    public int code;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;

    /**
     * Static, so it can be created without an enclosing reply object.
     */
    public static class LPMediaSubscribeResTCPModel {
        public String pull;
        public String tag;
    }
}
