/*
 * One page of pulled chat messages on a channel, built on LPResChatModel; when hasMore is true,
 * next holds the value to send with the following pull.
 */
package com.baijiayun.livecore.models.chatresponse;

import com.baijiayun.livecore.models.LPMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResMessagePullModel extends LPResChatModel {
    @SerializedName("message_list")
    public List<LPMessageModel> messageList; // 消息列表

    @SerializedName("has_more")
    public boolean hasMore; // 是否还有更多消息

    public int next; //再次拉取的时候用

    public String channel;
}
