/*
 * User-count change event, as in the sample above: the users now online, the accumulated count of
 * users who have entered, and per-group counts.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * json范例∶
 * {"user_count":33,"accumulative_user_count":105,"message_type":"user_count_change","room_id":"28","around": false,"server_ip":"203.0.113.151","sub_room":""}
 */

public class LPResRoomUserCountModel extends LPResRoomModel {

    @SerializedName("user_count")
    public int userCount;

    @SerializedName("accumulative_user_count")
    public int accumulativeUserCount;

    /**
     * Gson turns the JSON object's string keys into Integer group numbers. The sample carries no
     * group_cnt, so this can stay null.
     */
    @SerializedName("group_cnt")
    public Map<Integer, Integer> groupCnt;
}
