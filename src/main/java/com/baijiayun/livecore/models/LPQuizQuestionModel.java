/*
 * One quiz question: its id, a type from LPConstants.LPQuizType, its options, the total solution
 * count, title and suggested solution, each read from the key named on the field.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuizQuestionModel extends LPDataModel {

  @SerializedName("question_id")
  public long questionId;
  public LPConstants.LPQuizType type;
  @SerializedName("option_list")
  public List<LPQuizOptionModel> optionList;
  @SerializedName("total_solution_count")
  public int totalSolutionCount;
  public String title;
  @SerializedName("suggested_solution")
  public String suggestedSolution;


}
