package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 答题器结束model
 */
public class LPAnswerEndModel extends LPDataUserModel {

    /**
     * 消息类型 可选值 answer_end
     */
    @SerializedName("message_type")
    public String messageType;

    /**
     * 结束时间
     */
    @SerializedName("time_end")
    public long timeEnd;

    /**
     * 是否是撤销答题器 true代表当前答题器已撤销
     */
    @SerializedName("is_revoke")
    public boolean isRevoke;
}
