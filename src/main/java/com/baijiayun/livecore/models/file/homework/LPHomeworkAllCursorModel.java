package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Where the next homework page starts: the last homework received and its uploader's role.
 */
public class LPHomeworkAllCursorModel {
    @SerializedName("homework_id")
    public String homeworkId;
    @SerializedName("role")
    public LPConstants.LPUserType userType;

    public LPHomeworkAllCursorModel(String homeworkId, LPConstants.LPUserType userType) {
        this.homeworkId = homeworkId;
        this.userType = userType;
    }
}
