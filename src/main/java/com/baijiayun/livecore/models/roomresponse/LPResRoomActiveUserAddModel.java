package com.baijiayun.livecore.models.roomresponse;

/**
 * The user carried by user_in and user_active_add/remove.
 */
public class LPResRoomActiveUserAddModel extends LPResRoomUserModel {
}
