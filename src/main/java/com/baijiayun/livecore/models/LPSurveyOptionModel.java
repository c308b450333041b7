/*
 * One survey option exposed through ISurveyOptionModel: key, text, whether it is the answer and
 * how many users picked it, each getter returning its field directly.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.ISurveyOptionModel;
import com.google.gson.annotations.SerializedName;

public class LPSurveyOptionModel implements ISurveyOptionModel {

  public String key;
  public String value;
  @SerializedName("is_answer")
  public boolean isAnswer;
  @SerializedName("user_count")
  public int userCount;

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean isAnswer() {
    return isAnswer;
  }

  @Override
  public int getUserCount() {
    return userCount;
  }
}
