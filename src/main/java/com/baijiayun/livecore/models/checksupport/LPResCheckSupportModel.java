/*
 * Parses the "support" object into a map from feature name to flag. SupportHomeworkKey is the key
 * to look up for homework support.
 */
package com.baijiayun.livecore.models.checksupport;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPResCheckSupportModel extends LPDataModel {
    public static final String SupportHomeworkKey = "homework";

    /**
     * 是否支持作业 响应数据格式如下:
     * support: {
     * homework: true
     * }
     */
    @SerializedName("support")
    public Map<String, Boolean> supportStatus;

    /**
     * Map.get on this yields null for a feature the response did not list.
     */
    public Map<String, Boolean> getSupportStatus() {
        return supportStatus;
    }


}
