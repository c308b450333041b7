package com.baijiayun.livecore.models.chatresponse;

import com.baijiayun.livecore.models.LPMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat server login_res, with the messages the room already has.
 */
public class LPResChatLoginModel extends LPResChatModel {
    @SerializedName("message_list")
    public List<LPMessageModel> messageList;
}
