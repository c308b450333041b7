/*
 * Gson builds this from the broadcast, with the tool name one level down in value; missing keys
 * leave value or component null.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Broadcast component_destroy: value.component names the tool to close.
 */
public class LPComponentDestroyModel extends LPResRoomModel {

    @SerializedName("value")
    public ValueBean value;

    public static class ValueBean {
        @SerializedName("component")
        public String component;
    }
}
