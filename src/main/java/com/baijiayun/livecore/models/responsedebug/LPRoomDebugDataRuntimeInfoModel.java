/*
 * Gson reads runtime_info into runtimeInfo; commandType is inherited from LPRoomDebugDataModel.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

/**
 * runtime_info_res.
 */
public class LPRoomDebugDataRuntimeInfoModel extends LPRoomDebugDataModel {
    @SerializedName("runtime_info")
    public LPRuntimeInfoModel runtimeInfo;
}
