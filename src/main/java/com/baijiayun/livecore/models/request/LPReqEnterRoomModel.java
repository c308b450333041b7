/*
 * Request body sent when entering a room, with each field written under its snake_case key. The
 * identity fields have no defaults, while the int capability flags come preset so most callers
 * leave them alone.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqEnterRoomModel extends LPRequestModel {

    /**
     * roomId is a long here, while the cloud file request carries the room id as a String.
     */
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_role")
    public int userRole;

    @SerializedName("user_avatar")
    public String userAvatar;
    @SerializedName("sign")
    public String sign;
    @SerializedName("group_id")
    public String groupId;
    /**
     * supportsAudition, supportTencentWebrtc, supportLiveSell, supportBrtc and alwaysReturnLamp
     * all default to 1, and dualTeacher to 0; an untouched model sends those values.
     */
    @SerializedName("supports_audition")
    public int supportsAudition = 1;
    @SerializedName("support_tencent_webrtc")
    public int supportTencentWebrtc = 1;
    @SerializedName("dual_teacher")
    public int dualTeacher = 0;
    @SerializedName("support_live_sell")
    public int supportLiveSell = 1;
    @SerializedName("support_brtc")
    public int supportBrtc = 1;
    @SerializedName("customstr")
    public String customString;
    @SerializedName("disable_cache")
    public String disableCache;
    /**
     * userStatus has no initializer, so it goes out as 0 unless set.
     */
    @SerializedName("user_status")
    public int userStatus;
    @SerializedName("replace_user_role")
    public String replaceUserRole;
    @SerializedName("always_return_lamp")
    public int alwaysReturnLamp = 1;
}
