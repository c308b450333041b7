/*
 * One question entry from a question-list pull, with its nested items, owner, status, forbid flag
 * and last update time; two entries are equal when their ids match, whatever their other fields
 * hold.
 */
package com.baijiayun.livecore.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPullResItem extends LPDataModel {

  public boolean forbid;
  @SerializedName("item_list")
  public List<LPQuestionPullListItem> itemList;
  public String id;
  public String owner;
  public int status;
  @SerializedName("last_time")
  public long lastTime;

  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj instanceof LPQuestionPullResItem) {
      return ((LPQuestionPullResItem) obj).id.equals(id);
    }
    return false;

  }
}
