/*
 * Generic debug message envelope: a command type, from and to strings, and an unparsed JsonObject
 * payload left for whichever code handles that command type.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LPResRoomDebugModel extends LPResRoomModel {
    @SerializedName("data")
    public JsonObject data;

    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;

    @SerializedName("command_type")
    public String commandType;
}
