/*
 * Answer to a tutoring request: question id, integer answer type and the student code.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPStudyRoomTutorAnswerModel extends LPDataModel {
  @SerializedName("question_id") public String questionId;
  @SerializedName("answer_type") public int answerType;
  @SerializedName("student_code")
  public String studentCode;
}
