/*
 * One survey question exposed through ISurveyModel, with its order, question text, submitted
 * answer count and options.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.ISurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyOptionModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LPSurveyModel implements ISurveyModel {

  public int order;
  public String question;
  // 拉取问卷时通过该字段获取到已提交人数
  @SerializedName("answer_count")
  public int answerCount;
  @SerializedName("option_list")
  public List<LPSurveyOptionModel> optionList;


  @Override
  public int getOrder() {
    return order;
  }

  @Override
  public String getQuestion() {
    return question;
  }

  @Override
  public List<ISurveyOptionModel> getOptionList() {
    // Copies into a new ArrayList so the list can be returned as List<ISurveyOptionModel>; changes
    // to the copy leave optionList untouched, and a null optionList throws.
    return new ArrayList<>(optionList);
  }
}
