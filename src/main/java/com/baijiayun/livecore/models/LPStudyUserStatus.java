/*
 * Study-room status of one user: name, number, duration, rank and integer flags for leave, active,
 * hang-up and tutor, each from its snake_case key.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPStudyUserStatus extends LPDataModel {
  @SerializedName("user_number")
  public String userNumber;
  public long duration;
  @SerializedName("user_name")
  public String userName;
  @SerializedName("is_leave")
  public int isLeave;
  @SerializedName("is_active")
  public int isActive;
  @SerializedName("is_hang_up")
  public int isHangUp;
  @SerializedName("is_tutor")
  public int isTutor;
  public int rank;
}
