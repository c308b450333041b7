package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 分组信息实体model
 */
public class LPDivideGroupModel extends LPDataModel {

    /**
     * 分组信息
     */
    @SerializedName("groups")
    public Map<String, GroupInfo> groups;

    /**
     * group 信息
     */
    public static class GroupInfo {
        /**
         * 子房间名字
         */
        @SerializedName("name")
        public String name;

        /**
         * 分组颜色
         */
        @SerializedName("color")
        public String color;

        /**
         * 当前分组成员
         */
        @SerializedName("members")
        public List<String> members;
    }
}
