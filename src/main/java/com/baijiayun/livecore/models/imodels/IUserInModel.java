package com.baijiayun.livecore.models.imodels;

/**
 * A user entered the room.
 */
public interface IUserInModel {
    IUserModel getUser();

    boolean isOverride();
}
