/*
 * Pairs a message name with its payload, kept as an unparsed Gson JsonObject.
 */
package com.baijiayun.livecore.models.animppt;

import com.google.gson.JsonObject;

public class LPAnimPPTBaseModel {
    /**
     * 消息名称
     */
    public String name;
    /**
     * 数据内容
     */
    public JsonObject data;
}
