package com.baijiayun.livecore.models.imodels;

/**
 * Answer statistics of a survey.
 */
public interface ISurveyStatisticModel {
}
