package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;

/**
 * A user as the room server sends it.
 */
public class LPResRoomUserModel extends LPUserModel {
}
