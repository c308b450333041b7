/*
 * Study-room mode and its start time; the mode is read from either status or current_status.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPStudyRoomStatusModel extends LPDataModel{
  @SerializedName(value = "status", alternate = "current_status") public LPConstants.StudyRoomMode status;
  @SerializedName("start_time") public long startTime;
}
