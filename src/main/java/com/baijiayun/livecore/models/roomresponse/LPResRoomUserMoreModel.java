/*
 * One page of a group's user list. Each entry carries the user fields plus audio and video on
 * flags, and hasMore tells whether the group has further pages.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分组用户列表
 */

public class LPResRoomUserMoreModel extends LPResRoomModel {

    @SerializedName("user_list")
    public List<LPResRoomUserMoreDetailModel> userList;

    @SerializedName("has_more")
    public boolean hasMore;

    @SerializedName("group")
    public int group;

    /**
     * Extends the plain user model only to add the two media states.
     */
    public static class LPResRoomUserMoreDetailModel extends LPResRoomUserModel {
        @SerializedName("audio_on")
        public boolean audioOn;
        @SerializedName("video_on")
        public boolean videoOn;
    }
}
