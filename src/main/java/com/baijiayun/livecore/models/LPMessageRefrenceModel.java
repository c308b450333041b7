/*
 * The message being replied to: its sender, text, attached data and target, mapped by Gson from
 * same-named keys.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Desc: 回复消息指向模型
 */
public class LPMessageRefrenceModel extends LPDataModel {


    @SerializedName("from")
    public LPUserModel from;
    /** 目标内容 */
    @SerializedName("content")
    public String content;
    @SerializedName("data")
    public LPMessageDataModel data;
    /** 发送目标，用于表示信息转发目的地址，"-1"表示目的为所有人 */
    @SerializedName("to")
    public String to;

}
