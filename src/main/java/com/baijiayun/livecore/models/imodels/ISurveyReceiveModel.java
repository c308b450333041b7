package com.baijiayun.livecore.models.imodels;

import java.util.List;

/**
 * A survey sent to the room.
 */
public interface ISurveyReceiveModel {
    int getId();

    List<ISurveyModel> getSurveyList();
}
