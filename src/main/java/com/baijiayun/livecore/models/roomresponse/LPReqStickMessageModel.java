/*
 * Built through its one constructor and written out by Gson under the snake_case keys shown. The
 * four values are stored as passed, and the message list is kept by reference, not copied.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request to stick chat messages to the notice; its keys are those LPResRoomNoticeModel reads
 * back from notice_change.
 */
public class LPReqStickMessageModel extends LPDataModel {
    @SerializedName("message_type")
    public String messageType;

    @SerializedName("content")
    public String content;

    @SerializedName("sticky_list")
    public List<IMessageModel> stickyList;

    @SerializedName("is_sticky")
    public boolean isSticky;

    /**
     * No argument is checked, so a null content or stickyList is stored as null.
     */
    public LPReqStickMessageModel(String messageType, String content, List<IMessageModel> stickyList, boolean isSticky) {
        this.messageType = messageType;
        this.content = content;
        this.stickyList = stickyList;
        this.isSticky = isSticky;
    }
}
