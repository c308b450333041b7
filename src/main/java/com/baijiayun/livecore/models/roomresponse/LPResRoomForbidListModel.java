package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to get_forbid_list: the users whose chat is forbidden now, each as the forbid that set it
 * (from, to, and duration as the seconds left).
 */
public class LPResRoomForbidListModel extends LPResRoomModel {
    @SerializedName("list")
    public List<LPRoomForbidChatModel> forbidList;
}
