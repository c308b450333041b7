/*
 * Message that an H5 document's play mode changed. It carries class and user ids, a key, a
 * sequence string, a message type and the play-mode entries parsed from the value key.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResH5PlayModeChangeModel extends LPDataModel {
    @SerializedName("class_id")
    public String classId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("key")
    public String key;
    @SerializedName("seq")
    public String seq;
    @SerializedName("value")
    public List<LPH5DocPlayModeModel> playModeModels;

    /**
     * Returns the list itself, which is null when the message had no value key.
     */
    public List<LPH5DocPlayModeModel> getPlayModeModels() {
        return playModeModels;
    }

    @SerializedName("message_type")
    public String messageType;
}
