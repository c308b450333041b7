/*
 * Media subscribe message: route, retry flag, preferred CDN, session, the user whose stream is
 * played, link type, user number and a requested video definition.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPResRoomMediaSubscribeModel extends LPResRoomModel {
    /**
     * Defaults to master, and isRetry to false, so both are sent with those values unless changed.
     */
    public String route = "master";
    @SerializedName("is_retry")
    public boolean isRetry = false;

    @SerializedName("preferred_cdn")
    public String preferredCdn;
    @SerializedName("session_id")
    public String session;
    @SerializedName("play_user_id")
    public String playUserId;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("user_number")
    public String userNumber;

    /**
     * No annotation, so the key is definition; it wraps a single VideoDefinition under type.
     */
    public LPResRoomMediaSubscribeDefinitionModel definition;

    public static class LPResRoomMediaSubscribeDefinitionModel {
        public LPConstants.VideoDefinition type;
    }
}
