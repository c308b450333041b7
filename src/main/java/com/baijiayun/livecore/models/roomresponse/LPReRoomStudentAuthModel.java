package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * 学生画笔授权 (student_paint_switch, sent as student_paint_switch_trigger): the ids of the
 * students allowed to draw.
 */
public class LPReRoomStudentAuthModel extends LPResRoomModel {
    @SerializedName("students_paint_auth")
    public Set<String> studentsPaintAuth;
}
