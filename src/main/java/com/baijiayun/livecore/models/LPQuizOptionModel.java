/*
 * One quiz option with its id, text and the number of solutions that chose it.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuizOptionModel extends LPDataModel {

  @SerializedName("option_id")
  public long optionId;
  public String value;
  @SerializedName("solution_count")
  public int solutionCount;

  /**
   * Held as the string "1" or "0"; isRight() treats any other value, including null, as false.
   */
  @SerializedName("is_right")
  private String isRight;

  public boolean isRight() {
    return "1".equals(isRight);
  }

  public void setRight(boolean isRight) {
    this.isRight = isRight ? "1" : "0";
  }

}
