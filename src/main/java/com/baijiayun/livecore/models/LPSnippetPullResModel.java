/*
 * Pulled snippet state: start time, duration, active flag, lists of participating and submitting
 * users, and whether more entries remain.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPSnippetPullResModel extends LPResRoomModel {

  public String id;
  @SerializedName("time_start")
  public long timeStart;
  public int duration;
  @SerializedName("is_active")
  public boolean isActive;
  @SerializedName("user_participated")
  public List<LPUserModel> userParticipatedList;
  @SerializedName("user_submitted")
  public List<LPUserModel> userSubmittedList;
  @SerializedName("has_more")
  public boolean hasMore;

  @Expose
  public boolean isTeacherInPublishStatus;
}
