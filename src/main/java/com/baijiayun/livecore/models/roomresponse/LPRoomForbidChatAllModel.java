package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to message_send_forbid_all_req: the time left, in seconds, of the whole-room forbid
 * (super_duration) and of the user's group forbid (duration).
 */
public class LPRoomForbidChatAllModel extends LPResRoomModel {
    @SerializedName("super_duration")
    public long superDuration;

    @SerializedName("duration")
    public long duration;
}
