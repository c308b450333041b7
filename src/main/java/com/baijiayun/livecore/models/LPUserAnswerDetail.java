/*
 * One user's answer to a quiz: chosen options, whether it was correct and the time used.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPUserAnswerDetail extends LPDataModel {

  public LPUserModel user;
  public String[] choices;
  @SerializedName("is_correct")
  public boolean isCorrect;
  @SerializedName("time_used")
  public long timeUsed;

  /**
   * Overwrites this object's fields from data and returns this; the choices array and the user are
   * shared with data, not cloned.
   */
  public LPUserAnswerDetail copy(LPUserAnswerDetail data) {
    this.isCorrect = data.isCorrect;
    this.timeUsed = data.timeUsed;
    this.choices = data.choices;
    this.user = data.user;
    return this;
  }
}
