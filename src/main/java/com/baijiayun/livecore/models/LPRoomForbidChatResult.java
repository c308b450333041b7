package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

/**
 * 禁言状态: whether chat is forbidden, and for whom.
 */
public class LPRoomForbidChatResult extends LPDataModel {
    public boolean isForbid;
    public LPConstants.LPForbidChatType type;
}
