package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 学生举手 (speak_apply_req as relayed to teachers, speak_apply_deny); from is the student.
 */
public class LPResRoomStuSpeakApplyModel extends LPResRoomModel {
    @SerializedName("from")
    public LPResRoomActiveUserModel from;
}
