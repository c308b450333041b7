package com.baijiayun.livecore.models.imodels;

import java.util.List;

/**
 * Earlier surveys of the room and the user's results in them.
 */
public interface IPreviousSurveyModel {
    List<ISurveyModel> getPreviousSurvey();

    int getRightCount();

    int getWrongCount();
}
