/*
 * Room announcement payload: the shared message header plus text content, an optional link,
 * sticky-message data and group targeting, all exposed through IAnnouncementModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 房间公告
 */
public class LPResRoomNoticeModel extends LPResRoomModel implements IAnnouncementModel {
    @SerializedName("content")
    public String content;
    @SerializedName("link")
    public String link;

    @SerializedName("is_sticky")
    public boolean isSticky;
    @SerializedName("sticky_list")
    public List<LPMessageModel> stickyList;

    /**
     * Starts as an empty string, so getGroup returns "" unless the JSON supplies a group value.
     */
    @SerializedName("group")
    public String group = "";

    @SerializedName("s_group")
    public SGroup sGroup;

    /**
     * This field hides the inherited userId. It binds to the JSON key userId, while
     * getSenderUserId still returns the parent field, which is bound to user_id.
     */
    public String userId;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        // A null or empty link comes back as "", so callers never get null from this getter.
        return TextUtils.isEmpty(link)?"":link;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public SGroup getSGroup() {
        return sGroup;
    }

    @Override
    public String getMessageType() {
        return super.getMessageType();
    }
}
