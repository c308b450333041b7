package com.baijiayun.livecore.models.imodels;

/**
 * The same user logged in elsewhere.
 */
public interface ILoginConflictModel {
}
