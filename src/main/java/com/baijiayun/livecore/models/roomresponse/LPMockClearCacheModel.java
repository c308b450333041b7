package com.baijiayun.livecore.models.roomresponse;

/**
 * mock_clear_cache: every whiteboard is cleared.
 */
public class LPMockClearCacheModel extends LPResRoomModel {
}
