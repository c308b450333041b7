/*
 * Room groups as an array of GroupItem entries, each with member count, id, color, name and a
 * cache_group flag.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomGroupInfoModel extends LPResRoomModel {
    @SerializedName("groups")
    public GroupItem[] groups;

    /**
     * GroupItem is static, so this equals new GroupItem(id); every other field stays 0, null or
     * false.
     */
    public GroupItem newGroupItem(int id) {
        return new GroupItem(id);
    }

    public static class GroupItem {
        @SerializedName("count")
        public int count;
        @SerializedName("id")
        public int id;
        @SerializedName("color")
        public String color;
        @SerializedName("name")
        public String name;
        @SerializedName("cache_group")
        public boolean addGroup;

        public GroupItem(int id) {
            this.id = id;
        }
    }
}
