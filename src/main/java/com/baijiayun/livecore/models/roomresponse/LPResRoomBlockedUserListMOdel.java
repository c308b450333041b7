package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to blocked_user_list_req: the users kept out of the room.
 */
public class LPResRoomBlockedUserListMOdel extends LPResRoomModel {
    @SerializedName("user_list")
    public LPUserModel[] blockedUserList;
}
