package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.ISurveyReceiveModel;

/**
 * A survey sent to the room (survey_receive).
 */
public class LPResRoomSurveyReceiveModel extends LPResRoomModel implements ISurveyReceiveModel {
}
