package com.baijiayun.livecore.models.roomresponse;

/**
 * Reply to my_gift_req.
 */
public class LPResRoomMyGiftModel extends LPResRoomModel {
}
