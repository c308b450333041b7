package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;

/**
 * A raw server message: {@code data} holds the whole JSON object as received.
 */
public class LPJsonModel extends LPDataModel {
    public JsonObject data;
}
