/*
 * Media-publishing user as sent in the room's active-user list, adapting its Gson-mapped fields to
 * IMediaModel. It converts both ways with LPMediaModel: the constructor and setMedia copy fields
 * in, and getMediaModel copies them out. getMediaId derives a composite id from mediaId and
 * userId, and getMediaSourceType reads the source kind from that id's last character. Nested
 * extMedia entries of this same type supply the extra streams.
 */
package com.baijiayun.livecore.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LPResRoomActiveUserModel extends LPResRoomUserModel implements IMediaModel {

    /**
     * video_on : true
     * audio_on : true
     * publish_index : 1
     * link_type : 2
     */

    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("publish_index")
    public int publishIndex;
    /**
     * Serialized integer copied out by getMediaModel; isScreenShare() does not read it and returns
     * screenShareFlag instead.
     */
    @SerializedName("is_screen_sharing")
    public int isScreenShare;

    @SerializedName("publish_server")
    public LPIpAddress publishServer;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;
    @SerializedName("definitions")
    public ArrayList<LPConstants.VideoDefinition> videoDefinitions;
    /**
     * No annotation, so Gson uses the key skipRelease; setMedia copies it in, but the LPMediaModel
     * constructor does not.
     */
    public int skipRelease;
    @SerializedName("media_id")
    public String mediaId;
    /**
     * Not transient, so Gson also reads and writes it under the key isMixedStream.
     */
    public boolean isMixedStream = false;

    @SerializedName("media_ext")
    public List<LPResRoomActiveUserModel> extMedia;

    @SerializedName("keep_alive")
    public boolean keepAlive;

    /**
     * Transient keeps it out of JSON; only setScreenShareFlag changes it.
     */
    public transient boolean screenShareFlag = false;

    public LPResRoomActiveUserModel() {
    }

    /**
     * Copies user, flags, index, server, link type and definitions; skipRelease, mediaId and
     * keepAlive keep their defaults.
     */
    public LPResRoomActiveUserModel(LPMediaModel media) {
        super.setUser(media.user);
        this.videoOn = media.videoOn;
        this.audioOn = media.audioOn;
        this.publishIndex = media.publishIndex;
        this.publishServer = media.publishServer;
        this.linkType = media.link_type;
        this.videoDefinitions = media.videoDefinitions;
    }

    /**
     * Overwrites the same fields as the constructor, plus skipRelease, so an existing instance can
     * be refreshed in place.
     */
    public void setMedia(LPMediaModel media) {
        super.setUser(media.user);
        this.videoOn = media.videoOn;
        this.audioOn = media.audioOn;
        this.publishIndex = media.publishIndex;
        this.publishServer = media.publishServer;
        this.linkType = media.link_type;
        this.videoDefinitions = media.videoDefinitions;
        this.skipRelease = media.skipRelease;
    }

    /**
     * The result's user is this object itself, so later changes here show through it. mediaId goes
     * out raw, not as getMediaId, and videoResolution and extMedia are not carried.
     */
    public LPMediaModel getMediaModel() {
        LPMediaModel media = new LPMediaModel();
        media.user = this;
        media.videoOn = this.videoOn;
        media.audioOn = this.audioOn;
        media.link_type = this.linkType;
        media.publishIndex = this.publishIndex;
        media.publishServer = this.publishServer;
        media.isScreenShare = this.isScreenShare;
        media.skipRelease = this.skipRelease;
        media.videoDefinitions = this.videoDefinitions;
        media.mediaId = mediaId;
        media.keepAlive = this.keepAlive;
        return media;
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
        return false;
    }

    @Override
    public int getOriginalVideoWidth() {
        // 0 when no video_resolution arrived; the height getter does the same.
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }

    @Override
    public int skipRelease() {
        return skipRelease;
    }

    @Override
    public String getMediaId() {
        // Builds ids of the form userId_suffix. An empty mediaId gives userId, and mediaId "100"
        // with userId "100" gives "100". With userId "100", mediaId "102" gives "100_2" because a
        // > b, and mediaId "2" also gives "100_2" through the last return. With userId "abc",
        // mediaId "2" gives "abc_2" because b stays 0.
        if (TextUtils.isEmpty(this.mediaId))
            return userId;
        if (mediaId.equals(userId))
            return mediaId;
        // Stays 0 if mediaId is not numeric. b stays 0 if userId is not numeric.
        int a = 0;
        int b = 0;
        try {
            // If this throws, userId is never parsed, so b also stays 0 and the last return yields
            // userId_mediaId.
            a = Integer.parseInt(mediaId);
            b = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (a > b)
            return userId + "_" + (a - b);
        return userId + "_" + mediaId;
    }

    @Override
    public String getRealMediaId() {
        return this.mediaId;
    }

    @Override
    public LPConstants.MediaSourceType getMediaSourceType() {
        String mediaId = getMediaId();
        // Only the last character is read, so "100_2" and "100_12" both give MainScreenShare. Ids
        // without an underscore and unmatched characters fall back to MainCamera.
        if (TextUtils.isEmpty(mediaId) || !mediaId.contains("_"))
            return LPConstants.MediaSourceType.MainCamera;
        String tail = mediaId.substring(mediaId.length() - 1);
        switch (tail) {
            case "0":
                return LPConstants.MediaSourceType.MainCamera;
            case "1":
                return LPConstants.MediaSourceType.ExtCamera;
            case "2":
                return LPConstants.MediaSourceType.MainScreenShare;
            case "3":
                return LPConstants.MediaSourceType.ExtScreenShare;
            case "4":
                return LPConstants.MediaSourceType.Media;
            case "5":
                return LPConstants.MediaSourceType.ExtMedia;
            default:
                return LPConstants.MediaSourceType.MainCamera;
        }
    }

    @Override
    public boolean hasExtraStreams() {
        // False for both a null list and an empty one.
        return extMedia != null && extMedia.size() > 0;
    }

    @Override
    public List<? extends IMediaModel> getExtraStreams() {
        // Returns the field itself, which may be null.
        return extMedia;
    }

    @Override
    public boolean isMixedStream() {
        return isMixedStream;
    }

    @Override
    public List<LPConstants.VideoDefinition> getVideoDefinitions() {
        // When the field is null, each call returns a new empty list that is not stored, so adding
        // to it leaves the model unchanged.
        return videoDefinitions == null ? new ArrayList<>() : videoDefinitions;
    }

    @Override
    public boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public boolean isScreenShare() {
        return screenShareFlag;
    }

    @Override
    public void setScreenShareFlag(boolean screenShareFlag) {
        this.screenShareFlag = screenShareFlag;
    }


    @Override
    public String toString() {
        return "LPResRoomActiveUserModel{" +
                "videoOn=" + videoOn +
                ", audioOn=" + audioOn +
                ", mediaId='" + mediaId + '\'' +
                ", userId='" + userId + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", endType=" + endType +
                '}';
    }
}
