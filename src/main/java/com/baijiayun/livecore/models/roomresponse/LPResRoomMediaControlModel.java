/*
 * Media-control message for one user, exposed through IMediaControlModel: video and audio flags,
 * the user and a speak_state integer.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomMediaControlModel extends LPResRoomModel implements IMediaControlModel {
    @SerializedName("video_on")
    public boolean video_on;
    @SerializedName("audio_on")
    public boolean audio_on;
    @SerializedName("speak_state")
    public int speak_state;
    @SerializedName("user")
    public LPUserModel user;

    /**
     * Counts as agreed only when speak_state is 0. That is also its value when the key is absent,
     * and any other number reads as not agreed.
     */
    @Override
    public boolean isApplyAgreed() {
        return speak_state == 0;
    }

    @Override
    public boolean isVideoOn() {
        return video_on;
    }

    @Override
    public boolean isAudioOn() {
        return audio_on;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }
}
