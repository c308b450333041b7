/*
 * Room login reply: started state, a code, user count, speak state, link type, and two integers
 * read from teacher_switchable and class_switch.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPResRoomLoginModel extends LPResRoomModel {
    public boolean started;
    public int code;
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("speak_state")
    public LPConstants.LPSpeakState speakState;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
    @SerializedName("class_switch")
    public int switchClass;
}
