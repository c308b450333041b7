/*
 * Gson reads the deleted homework's id from homework_id; getHomeworkId returns it unchanged, or
 * null when the key is absent.
 */
package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Room message homework_del.
 */
public class LPResHomeworkDelModel extends LPResRoomModel {
    @SerializedName("homework_id")
    public String homeworkId;

    public String getHomeworkId() {
        return homeworkId;
    }
}
