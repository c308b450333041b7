package com.baijiayun.livecore.models.roomresponse;

/**
 * Reply to doc_attach_req.
 */
public class LPResRoomDocAttachModel extends LPResRoomModel {
}
