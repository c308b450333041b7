/*
 * Quiz with id, title, questions and a force-join flag; Gson reads the title from either title or
 * quiz_title and writes it as title.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuizModel extends LPDataModel {

  @SerializedName("quiz_id")
  public long quizId;
  @SerializedName(value = "title", alternate = "quiz_title")
  public String title;
  @SerializedName("question_list")
  public List<LPQuizQuestionModel> questionList;

  @SerializedName("force_join")
  public boolean forceJoin;
}
