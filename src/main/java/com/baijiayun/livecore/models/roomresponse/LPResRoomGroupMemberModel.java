/*
 * Group membership changes: each GroupItem gives a group id and the members added to it, and each
 * member is identified by user number and previous group.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomGroupMemberModel extends LPResRoomModel {
    @SerializedName("groups")
    public List<GroupItem> groups;

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing
     * LPResRoomGroupMemberModel, unlike the static GroupMember.
     */
    public class GroupItem {
        @SerializedName("id")
        public int id;
        @SerializedName("members_added")
        public List<GroupMember> members;
    }

    public static class GroupMember {
        @SerializedName("user_number")
        public String userNum;
        @SerializedName("prev_group")
        public int prevGroup;
    }
}
