/*
 * One page of private chat history with one peer: the peer's number, the messages, and whether
 * more records remain.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPWhisperListModel extends LPDataModel {
    /**
     * The JSON key talker_num is read into a field named to.
     */
    @SerializedName("talker_num")
    public String to; //对方的number

    @SerializedName("has_more")
    public boolean hasMore; //是否有更多记录

    @SerializedName("whisper_list")
    public List<LPMessageModel> whisperList; //密聊消息列表
}
