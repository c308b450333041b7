package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.ISurveyStatisticModel;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The "statistic" object of survey_answer_count, handed to SurveyVM.getObservableOfAnswerStatistic
 * subscribers as an ISurveyStatisticModel. Gson needs a concrete class to build it.
 */
public class LPSurveyStatisticModel extends LPDataModel implements ISurveyStatisticModel {
    @SerializedName("survey_id")
    public int surveyId;
    @SerializedName("answer_count")
    public int answerCount;
    @SerializedName("choice_count")
    public Map<String, Integer> choiceCount;

    @Override
    public int getSurveyId() {
        return surveyId;
    }

    @Override
    public int getAnswerCount() {
        return answerCount;
    }

    @Override
    public Map<String, Integer> getChoiceCount() {
        return choiceCount;
    }
}
