package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPSurveyStatisticModel;
import com.google.gson.annotations.SerializedName;

/**
 * survey_answer_count: wraps the answer statistics of a survey.
 */
public class LPResRoomSurveyStatisticWrapModel extends LPResRoomModel {
    @SerializedName("statistic")
    public LPSurveyStatisticModel statisticModel;
}
