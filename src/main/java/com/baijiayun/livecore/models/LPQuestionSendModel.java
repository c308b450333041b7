/*
 * Reply for a sent question, giving its id, status, sending user, content, send and last-update
 * times, plus refreshed category counts and the self page count.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPQuestionSendModel extends LPResRoomModel {

  @SerializedName("id")
  public String id;
  public int status;
  @SerializedName("from")
  public LPUserModel from;
  @SerializedName("last_time")
  public long lastTime;
  public String content;
  public long time;
  @SerializedName("category_counts")
  public LPQuestionCategoryModel lpQuestionCategoryModel;

  @SerializedName("self_page_count")
  public int selfPageCount;

}
