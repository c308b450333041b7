package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * The progress of a room's experience report (web/course/getExpReportProgress). status 1 means
 * the report is ready; url is then the report page.
 */
public class LPExpReportProgressModel extends LPDataModel {
    @SerializedName("status")
    public int status;

    @SerializedName("url")
    public String url;
}
