package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 学生权限 (student_auth_switch, sent as student_auth_switch_trigger): who may turn PPT pages,
 * use an assist camera or share the screen.
 */
public class LPResRoomStudentPPTAuthModel extends LPResRoomModel {
    @SerializedName("auth")
    public LPResRoomAuthModel lpResRoomAuthModel;
}
