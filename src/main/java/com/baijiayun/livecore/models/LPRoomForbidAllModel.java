/*
 * Room-wide forbid notice carrying its duration, the group number it applies to and the user who
 * issued it.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPRoomForbidAllModel extends LPResRoomModel {

  @SerializedName("duration")
  public int duration;
  @SerializedName("group")
  public int group;
  @SerializedName("from")
  public LPUserModel from;
}
