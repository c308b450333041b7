/*
 * Response to a question-list pull: status, forbid and self flags, per-category counts, the page
 * of question entries from the list key, and the self page count.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPullResModel extends LPResRoomModel {

  public int status;
  @SerializedName("forbid_status")
  public boolean forbidStatus;
  @SerializedName("is_self")
  public boolean isSelf;
  @SerializedName("category_counts")
  public LPQuestionCategoryModel lpQuestionCategoryModel;

  @SerializedName("list")
  public List<LPQuestionPullResItem> list;

  @SerializedName("self_page_count")
  public int selfPageCount;
}
