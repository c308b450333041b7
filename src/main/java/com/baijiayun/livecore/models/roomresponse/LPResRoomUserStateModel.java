/*
 * User state change, such as chat muting, for the user named by user_number. The state holds an
 * optional forbid_send_message record with its duration and the user who set it.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * desc : 禁言等用户相关的新功能
 */

public class LPResRoomUserStateModel extends LPResRoomModel {

    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_state")
    public LPResUserStateDetailModel userState;


    /**
     * Only forbid_send_message is mapped, so Gson drops any other keys under user_state.
     */
    public static class LPResUserStateDetailModel extends LPDataModel {
        @SerializedName("forbid_send_message")
        public LPResUserStateDetailForbidModel forbidSendMessage;
    }

    public static class LPResUserStateDetailForbidModel extends LPDataModel {
        @SerializedName("duration")
        public int duration;
        @SerializedName("from")
        public LPResRoomUserModel from;
    }
}
