package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * The experience report task of a room (web/course/getExpReportTask).
 */
public class LPExpReportTaskModel extends LPDataModel {
}
