package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * link_info_res: one entry for the uplink and one for each downlink stream.
 */
public class LPRoomDebugDataLinkInfoModel extends LPRoomDebugDataModel {
    @SerializedName("link_info")
    public List<LPLinkInfoModel> linkInfo;
}
