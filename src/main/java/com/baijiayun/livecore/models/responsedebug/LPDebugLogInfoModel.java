/*
 * Gson reads the log object nested under local_log_info; commandType comes from
 * LPRoomDebugDataModel.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

/**
 * local_log_res: the local debug log.
 */
public class LPDebugLogInfoModel extends LPRoomDebugDataModel {
    @SerializedName("local_log_info")
    public LPDebugLocalLoginfo lpDebugLocalLoginfo;
}
