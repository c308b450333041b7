package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * 服务端切换上下行链路 (link_type_change).
 */
public class LPResRoomLinkTypeChangeModel extends LPResRoomModel {
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    /**
     * An int from the server, not a boolean, as in LPResRoomLoginModel.
     */
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
}
