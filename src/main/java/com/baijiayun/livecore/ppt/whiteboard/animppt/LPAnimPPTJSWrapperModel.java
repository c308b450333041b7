/*
 * Envelope for a message to the web page: name picks the handler and data carries the JSON
 * payload.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.JsonObject;

public class LPAnimPPTJSWrapperModel extends LPDataModel {
    public String name;
    public JsonObject data;
}
