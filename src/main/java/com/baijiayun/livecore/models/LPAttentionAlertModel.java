package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 注意力检测提示实体model
 */
public class LPAttentionAlertModel extends LPDataModel {
    /**
     * 提示语
     */
    public String content;

    /**
     * 向用户发送消息
     * 只需要在userModelList使用，可能是group或者某个用户（拼接M或者T）
     */
    public List<String> to;

    /**
     * 消息类型 可选值 attention_alert
     */
    @SerializedName("message_type")
    public String messageType;
}
