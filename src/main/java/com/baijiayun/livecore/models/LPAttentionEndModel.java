package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 注意力检测结束实体model
 */
public class LPAttentionEndModel extends LPDataModel {
    /**
     * 被检测的总人数
     */
    @SerializedName("count_user_detected")
    public int countUserDetected;

    /**
     * 注意力不集中的人的信息
     */
    @SerializedName("list_user_low_attention")
    public List<LPUserModel> userList;

    /**
     * 消息类型 可选值 attention_end
     */
    @SerializedName("message_type")
    public String messageType;
}
