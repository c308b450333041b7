/*
 * Gives read access to an announcement's content, link, group, message type and a nested SGroup
 * record.
 */
package com.baijiayun.livecore.models.imodels;

import com.google.gson.annotations.SerializedName;

public interface IAnnouncementModel {
    String getContent();

    String getLink();

    String getGroup();

    SGroup getSGroup();

    String getMessageType();

    /**
     * Gson-mapped content, sticky flag and link.
     */
    class SGroup {
        @SerializedName("content")
        public String content;
        @SerializedName("is_sticky")
        public boolean is_sticky;
        @SerializedName("link")
        public String link;
    }
}
