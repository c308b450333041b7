/*
 * Holds a received survey and exposes it through ISurveyReceiveModel, widening the concrete survey
 * models to the interface type.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPSurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyReceiveModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey sent to the room (survey_receive).
 */
public class LPResRoomSurveyReceiveModel extends LPResRoomModel implements ISurveyReceiveModel {
    public int id;
    @SerializedName("survey_list")
    public List<LPSurveyModel> surveyList;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public List<ISurveyModel> getSurveyList() {
        // Copies into a new list so List<LPSurveyModel> can be returned as List<ISurveyModel>;
        // changes to the copy leave surveyList untouched, and a null surveyList throws
        // NullPointerException.
        return new ArrayList<ISurveyModel>(surveyList);
    }
}
