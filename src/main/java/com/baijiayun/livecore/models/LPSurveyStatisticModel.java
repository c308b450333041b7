package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.ISurveyStatisticModel;

/**
 * The "statistic" object of survey_answer_count, handed to SurveyVM.getObservableOfAnswerStatistic
 * subscribers as an ISurveyStatisticModel. Gson needs a concrete class to build it.
 */
public class LPSurveyStatisticModel extends LPDataModel implements ISurveyStatisticModel {
}
