/*
 * Hang-up state of one study-room user, keyed by user_number with an integer is_hang_up flag.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPStudyRoomHangUp extends LPDataModel {
  @SerializedName("user_number") public String number;
  @SerializedName("is_hang_up") public int isHangUp;
}
