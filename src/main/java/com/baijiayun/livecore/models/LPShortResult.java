package com.baijiayun.livecore.models;

import com.google.gson.JsonElement;

/**
 * The web API's reply envelope: code, msg and the raw data, filled by LPJsonUtils.LPShortResultAdapter.
 */
public class LPShortResult extends LPDataModel {
    public int errNo;
    public String message;
    public JsonElement data;
}
