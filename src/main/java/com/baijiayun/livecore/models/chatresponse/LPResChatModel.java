package com.baijiayun.livecore.models.chatresponse;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Base of the chat server's replies.
 */
public class LPResChatModel extends LPDataModel {
}
