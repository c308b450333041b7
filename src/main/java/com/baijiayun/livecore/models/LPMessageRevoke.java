package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Desc: 消息撤回数据模型
 */
public class LPMessageRevoke extends LPDataModel {
    /** 标识消息，唯一 */
    @SerializedName("id")
    public String messageId;
    /** 消息发送者ID */
    @SerializedName("from_uid")
    public String fromId;
    /** 聊天消息分组 */
    public int group;
    /** 聊天消息撤回标识 */
    public boolean flag;
    /** 教室ID */
    @SerializedName("class_id")
    public String classId;
    /** 用户ID */
    @SerializedName("user_id")
    public String userId;
}
