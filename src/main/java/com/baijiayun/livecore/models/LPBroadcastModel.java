/*
 * Broadcast reply payload: status is true on success and message_type names the message kind.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPBroadcastModel extends LPDataModel {
    //是否成功
    @SerializedName("status")
    public boolean status;
    @SerializedName("message_type")
    public String messageType;
}
