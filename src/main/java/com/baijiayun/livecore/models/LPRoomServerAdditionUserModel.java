/*
 * User identity for the room server, with id, number, type, end type and group.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPRoomServerAdditionUserModel {
  @SerializedName("id")
  public String userId;
  @SerializedName("number")
  public String number;
  @SerializedName("type")
  public LPConstants.LPUserType type;
  /**
   * Starts as Android and is replaced only when set or when the JSON provides end_type.
   */
  @SerializedName("end_type")
  public LPConstants.LPEndType endType = LPConstants.LPEndType.Android;
  @SerializedName("group")
  public int groupId;

}
