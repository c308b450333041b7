/*
 * User-joined event: it wraps the entering user's details and an override flag, which are read
 * through IUserInModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

/**
 * 用户进入房间
 */

public class LPResRoomUserInModel extends LPResRoomModel implements IUserInModel {

    public boolean override;
    public LPResRoomActiveUserAddModel user;

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isOverride() {
        return override;
    }

    @Override
    public String toString() {
        // Reads user.userId directly, so toString requires user to be non-null.
        return "[UserIn[userID:" + user.userId + ", tm:" + timestamp + "]]";
    }
}
