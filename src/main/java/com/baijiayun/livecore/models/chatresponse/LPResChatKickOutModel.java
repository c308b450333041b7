/*
 * Chat response for a kick-out that adds a class id, agent id, original message type and reason to
 * the fields of LPResChatModel.
 */
package com.baijiayun.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;

public class LPResChatKickOutModel extends LPResChatModel {
    @SerializedName("class_id")
    public String classId;

    @SerializedName("agent_id")
    public int agentId;

    /**
     * messageCache has no explicit key, so Gson matches it by its field name.
     */
    public String messageCache;

    @SerializedName("origin_message_type")
    public String originMessageType;

    @SerializedName("reason")
    public String reason;
}
