/*
 * One answer entry, built in code through the constructor and written out by Gson under the
 * SerializedName keys, so renaming a field leaves the sent keys unchanged.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 问卷答案 (sent as survey_list of survey_answer_send)
 */
public class LPSurveyAnswerModel extends LPDataModel {
    @SerializedName("survey_id")
    public int surveyId;
    @SerializedName("answer")
    public String answer;
    @SerializedName("ques_id")
    public String quesId;
    @SerializedName("ques_choice_ids")
    public List<String> quesChoiceIds;
    @SerializedName("choice_id")
    public int choiceId;

    /**
     * Stores the list reference as given, so later changes to the caller's list show up in what is
     * serialized.
     */
    public LPSurveyAnswerModel(int surveyId, String answer, String quesId, List<String> quesChoiceIds, int choiceId) {
        this.surveyId = surveyId;
        this.answer = answer;
        this.quesId = quesId;
        this.quesChoiceIds = quesChoiceIds;
        this.choiceId = choiceId;
    }
}
