package com.baijiayun.livecore.models.roomresponse;

/**
 * Reply to get_forbid_list.
 */
public class LPResRoomForbidListModel extends LPResRoomModel {
}
