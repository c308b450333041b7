package com.baijiayun.livecore.models.imodels;

/**
 * A survey sent to the room.
 */
public interface ISurveyReceiveModel {
}
