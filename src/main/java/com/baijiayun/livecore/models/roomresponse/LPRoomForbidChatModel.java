/*
 * Chat-mute event: who muted whom and for how long. The target and duration are read through
 * IForbidChatModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

/**
 * 禁言
 */

public class LPRoomForbidChatModel extends LPResRoomModel implements IForbidChatModel{
    public LPUserModel from;
    public LPUserModel to;
    public long duration;

    /**
     * Returns to, the muted user, not from, the user who muted them.
     */
    public IUserModel getForbidUser() {
        return to;
    }

    public long getDuration() {
        return duration;
    }
}
