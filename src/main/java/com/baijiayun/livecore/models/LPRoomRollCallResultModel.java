/*
 * Roll-call result: whether history exists, plus the users in ack_list and nack_list.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPRoomRollCallResultModel extends LPResRoomModel {

    @SerializedName("has_history")
    public boolean hasHistory;

    @SerializedName("ack_list")
    public List<User> ackList;

    @SerializedName("nack_list")
    public List<User> nackList;

    /**
     * Minimal user entry holding only a name and a number.
     */
    public static class User {
        public String name;
        public String number;
    }
}
