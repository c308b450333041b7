package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.ILoginConflictModel;

/**
 * The same user logged in elsewhere (login_conflict).
 */
public class LPResRoomLoginConflictModel extends LPResRoomModel implements ILoginConflictModel {
}
