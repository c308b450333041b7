package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

/**
 * Local log lines keyed by their timestamp, so they stay in time order.
 */
public class LPDebugLocalLoginfo extends LPDataModel {
    @SerializedName("time_and_info")
    public TreeMap<String, String> timeAndInfo;
}
