package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a debug reply sent back through command_send; command_type names the reply.
 */
public class LPRoomDebugDataModel extends LPDataModel {
    @SerializedName("command_type")
    public String commandType;
}
