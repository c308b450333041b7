/*
 * Exposes a media control event: audio and video states, target user, approval and sender.
 */
package com.baijiayun.livecore.models.imodels;

public interface IMediaControlModel {
    boolean isVideoOn();

    boolean isAudioOn();

    IUserModel getUser();

    boolean isApplyAgreed();

    String getSenderUserId();
}
