package com.baijiayun.livecore.models.imodels;

import java.util.Map;

/**
 * Answer statistics of a survey.
 */
public interface ISurveyStatisticModel {
    int getSurveyId();

    int getAnswerCount();

    /**
     * How often each choice was picked, by choice id.
     */
    Map<String, Integer> getChoiceCount();
}
