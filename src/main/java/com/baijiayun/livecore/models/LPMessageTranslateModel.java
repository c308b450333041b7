package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Desc: 翻译消息模型
 */
public class LPMessageTranslateModel extends LPDataModel {

    /** 消息类型 */
    @SerializedName("message_type")
    public String messageType;
    /**教室ID */
    @SerializedName("class_id")
    public String classId;
    /** 用户ID */
    @SerializedName("uid")
    public String userId;
    /** 消息ID */
    @SerializedName("id")
    public String messageId;
    /** 消息内容 */
    @SerializedName("content")
    public String content;
    /** 源语言 */
    @SerializedName("from")
    public String from;
    /** 目标语言 */
    @SerializedName("to")
    public String to;
    /** 翻译结果状态码 */
    @SerializedName("code")
    public int code;
    /** 翻译结果 */
    @SerializedName("result")
    public String result;
}
