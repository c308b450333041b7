/*
 * Exposes which user a chat ban targets and how long it lasts.
 */
package com.baijiayun.livecore.models.imodels;

public interface IForbidChatModel {
    IUserModel getForbidUser();

    long getDuration();
}
