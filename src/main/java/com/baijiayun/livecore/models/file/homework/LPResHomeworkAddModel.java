/*
 * Gson reads the nested homework object into homeworkModel, and getHomeworkModel returns that same
 * object, or null if the message lacks it.
 */
package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Room message homework_add.
 */
public class LPResHomeworkAddModel extends LPResRoomModel {
    @SerializedName("homework")
    public LPHomeworkModel homeworkModel;

    public LPHomeworkModel getHomeworkModel() {
        return homeworkModel;
    }
}
