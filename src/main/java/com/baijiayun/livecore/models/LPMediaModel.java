/*
 * Describes one media stream in the room: its owner, audio and video flags, resolution,
 * definitions and publish server, filled from JSON and read through IMediaModel. getMediaId
 * derives a stream ID from the owner's user ID, and getMediaSourceType classifies that derived ID
 * through LPMediaIdUtils. Hand-up, screen-share and mixed-stream flags are transient, so they are
 * set locally and never serialized.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体用户信息模型
 */
public class LPMediaModel extends LPResRoomModel implements IMediaModel {

    @SerializedName("media_id")
    public String mediaId;   // string; 视频流ID

    @SerializedName("video_on")
    public boolean videoOn; // bool; 是否有视频
    @SerializedName("audio_on")
    public boolean audioOn; // bool; 是否有音频
    public transient boolean isHandUp;
    @SerializedName("is_screen_sharing")
    public int isScreenShare; // 是否是共享屏幕
    @SerializedName("skip_release")
    public int skipRelease;
    @SerializedName("keep_alive")
    public boolean keepAlive;

    public LPUserModel user;  // user_model结构; 视频流対应用户数据
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;
    @SerializedName("definitions")
    public ArrayList<LPConstants.VideoDefinition> videoDefinitions;
    @SerializedName("publish_index")
    public int publishIndex;
    @SerializedName("publish_server")
    public LPIpAddress publishServer;
    @SerializedName("link_type")
    public LPConstants.LPLinkType link_type;
    @SerializedName("support_mute_stream")
    public int supportMuteStream = 1; // 是否支持屏蔽音视频流  0 不支持 1 支持
    @SerializedName("has_low_stream")
    public int hasLowStream;


    //音视频
    public void setVideoResolution(LPMediaResolutionModel videoResolution) {
        this.videoResolution = videoResolution;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public boolean isHandUp() {
        return isHandUp;
    }


    @Override
    public IUserModel getUser() {
        return user;
    }

    /**
     * Width and height come from videoResolution, not from the width and height fields, and read 0
     * until a resolution is set.
     */
    @Override
    public int getOriginalVideoWidth() {
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }

    @Override
    public int skipRelease() {
        return this.skipRelease;
    }

    /**
     * Every branch reads user.userId, so user must be set. An empty mediaId returns the user ID,
     * and a mediaId equal to it returns as is. Otherwise both are parsed as ints: userId "100"
     * with mediaId "102" gives "100_2", while mediaId "50" or "abc" falls through to "100_50" or
     * "100_abc". A failed parse leaves that number at 0, so if only the user ID fails to parse, a
     * positive mediaId N gives "userId_N".
     */
    @Override
    public String getMediaId() {
        if (TextUtils.isEmpty(this.mediaId)) {
            return user.userId;
        } else if (this.mediaId.equals(user.userId)) {
            return this.mediaId;
        } else {
            int mediaIdNumber = 0;
            int userIdNumber = 0;
            try {
                mediaIdNumber = Integer.parseInt(this.mediaId);
                userIdNumber = Integer.parseInt(user.userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (mediaIdNumber > userIdNumber) {
                return user.userId + "_" + (mediaIdNumber - userIdNumber);
            }
        }
        return user.userId + "_" + mediaId;
    }

    public transient boolean screenShareFlag = false;
    public transient boolean isMixedStream = false;

    /**
     * Returns the raw server value, which may be null or empty, unlike the derived getMediaId.
     */
    @Override
    public String getRealMediaId() {
        return this.mediaId;
    }


    @Override
    public LPConstants.MediaSourceType getMediaSourceType() {
        return LPMediaIdUtils.getMediaSourceType(getMediaId());
    }

    /**
     * Single streams have no extras; getExtraStreams returns null, not an empty list.
     */
    @Override
    public boolean hasExtraStreams() {
        return false;
    }

    @Override
    public List<? extends IMediaModel> getExtraStreams() {
        return null;
    }

    @Override
    public boolean isMixedStream() {
        return isMixedStream;
    }

    /**
     * Never returns null: a missing list yields a fresh empty list that is not stored, so adding
     * to it leaves this model unchanged.
     */
    @Override
    public List<LPConstants.VideoDefinition> getVideoDefinitions() {
        return videoDefinitions == null ? new ArrayList<>() : videoDefinitions;
    }

    @Override
    public boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public String toString() {
        return "LPMediaModel{" +
                "mediaId=" + mediaId +
                ", videoOn=" + videoOn +
                ", audioOn=" + audioOn +
                ", user=" + user +
                '}';
    }

    /**
     * Reports screenShareFlag, set through setScreenShareFlag, and not the deserialized
     * isScreenShare field.
     */
    @Override
    public boolean isScreenShare() {
        return screenShareFlag;
    }

    @Override
    public void setScreenShareFlag(boolean isScreenShare) {
        this.screenShareFlag = isScreenShare;
    }
}
