package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * The experience report task of a room (web/course/getExpReportTask): the room and the task's status.
 */
public class LPExpReportTaskModel extends LPDataModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("status")
    public int status;
}
