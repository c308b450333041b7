/*
 * Request body for reporting viewing time, built on LPRequestModel; Gson writes each field under
 * its snake_case key, and the total and per-section durations are long values.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.request.LPRequestModel;
import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 观看时长上报
 */
public class LPWatchRewardEventModel extends LPRequestModel {

    @SerializedName("room_id")
    public String roomId;

    @SerializedName("group_id")
    public int groupId;

    @SerializedName("live_status")
    public int liveStatus;

    @SerializedName("user_number")
    public String userNumber;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("app_type")
    public String appType;

    @SerializedName("view_duration")
    public long viewDuration; //总观看时长

    @SerializedName("section_view_duration")
    public long sectionViewDuration; //一段观看时长

    @SerializedName("section_duration")
    public long sectionDuration; //一段时长

    /**
     * ext and timestamp have no explicit key, so Gson writes them under their own field names.
     */
    public String ext;

    public long timestamp; //时间戳
}
