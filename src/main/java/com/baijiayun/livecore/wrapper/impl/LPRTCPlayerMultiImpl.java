/*
 * Player that splits streams into two groups. Streams whose cached media model belongs to a
 * teacher, or is an assistant's Media-source stream, go to per-user handling methods, while all
 * others fall through to LPRTCPlayerReplaceImpl. Engine stream callbacks first turn streamId and
 * uid into a media key with buildStreamKey and then test it with isTeacherStream, so the routing
 * depends on mediaModels holding the entry before the callback arrives.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;

class LPRTCPlayerMultiImpl extends LPRTCPlayerReplaceImpl {
    public LPRTCPlayerMultiImpl(BJYRtcEngine bjyRtcEngine, LPSDKContext buSDKContext) {
        super(bjyRtcEngine, buSDKContext);
    }

    /**
     * A teacher stream gets both onPublishResult and notifyMediaPublish with the built key, in
     * place of the parent's handling.
     */
    @Override
    public void onPublishResultById(int uid, String streamId) {
        String mediaId = buildStreamKey(streamId, uid);
        if (isTeacherStream(mediaId)) {
            onPublishResult(streamId, uid);
            notifyMediaPublish(mediaId);
        } else {
            super.onPublishResultById(uid, streamId);
        }
    }

    @Override
    public void onRemoteStreamStopped(String streamId, int uid) {
        String mediaId = buildStreamKey(streamId, uid);
        if (isTeacherStream(mediaId)) {
            onRemoteStreamReset(streamId, uid);
        } else {
            super.onRemoteStreamStopped(streamId, uid);
        }
    }

    @Override
    public void notifyRemoteVideoAvailable(String streamId, int uid) {
        String mediaId = buildStreamKey(streamId, uid);
        if (isTeacherStream(mediaId)) {
            onRemoteVideoAvailable(streamId, uid);
        } else {
            super.notifyRemoteVideoAvailable(streamId, uid);
        }
    }

    @Override
    public void onUnpublishResultById(int uid, String streamId) {
        String mediaId = buildStreamKey(streamId, uid);
        if (isTeacherStream(mediaId)) {
            onUnPublishResult(streamId, uid);
        } else {
            super.onUnpublishResultById(uid, streamId);
        }
    }

    /**
     * Filters on user type alone, so an assistant's MainCamera media is skipped here, even though
     * isTeacherStream returns false for it and the other methods send it to the parent.
     */
    @Override
    public void prepareMediaPlay(LPMediaModel mediaModel) {
        // 老师和助教的媒体不交给父类处理
        if (mediaModel.getUser().getType() != LPConstants.LPUserType.Teacher &&
                mediaModel.getUser().getType() != LPConstants.LPUserType.Assistant) {
            super.prepareMediaPlay(mediaModel);
        }
    }

    /**
     * Hands back the argument unchanged, so no resolution from the parent class is applied.
     */
    @Override
    public LPMediaModel resolveMediaModel(LPMediaModel mediaModel) {

        return mediaModel;
    }

    @Override
    public void playVideo(String mediaId, LPVideoView videoView) {
        if (isTeacherStream(mediaId)) {
            playVideoForUser(mediaId, videoView);
        } else {
            super.playVideo(mediaId, videoView);
        }
    }

    /**
     * The definition is dropped; both overloads end in the same two-argument routing.
     */
    @Override
    public void playVideo(String mediaId, LPVideoView videoView, LPConstants.VideoDefinition videoDefinition) {
        playVideo(mediaId, videoView);
    }

    @Override
    public void playAVClose(String id) {
        if (isTeacherStream(id)) {
            stopVideo(id);
        } else {
            super.playAVClose(id);
        }
    }

    @Override
    public boolean isVideoPlaying(String mediaId) {
        if (isTeacherStream(mediaId)) {
            // A teacher stream counts as playing only when streamModels holds its id and that
            // entry's isVideoPlaying flag is set.
            return streamModels.containsKey(mediaId) && streamModels.get(mediaId).isVideoPlaying;
        } else {
            return super.isVideoPlaying(mediaId);
        }
    }

    @Override
    public boolean shouldHandleMedia(LPMediaModel mediaModel) {
        // 老师的流总是处理
        if (isTeacherStream(mediaModel.getMediaId())) {
            return true;
        }
        return super.shouldHandleMedia(mediaModel);
    }

    /**
     * These four overrides repeat LPPlayerBase's loops, so any override of them in
     * LPRTCPlayerReplaceImpl does not run for this class.
     */
    @Override
    public void notifyReadyToPlay(String mediaId) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onReadyToPlay(mediaId);
        }
    }

    @Override
    public void notifyPlayVideoSuccess(String mediaId) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onPlayVideoSuccess(mediaId);
        }
    }

    @Override
    public void notifyPlayAudioSuccess(String mediaId) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onPlayAudioSuccess(mediaId);
        }
    }

    @Override
    public void notifyPlayClose(String mediaId) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onPlayClose(mediaId);
        }
    }

    /**
     * Looks up the id as given, then the part before the first underscore; for example, "u1_2"
     * with no exact entry checks "u1". A missing model gives false. Otherwise a Teacher always
     * gives true, and an Assistant gives true only for MediaSourceType.Media.
     */
    public final boolean isTeacherStream(String mediaId) {
        LPMediaModel mediaModel = mediaModels.get(mediaId);
        if (mediaModel == null) {
            mediaModel = mediaModels.get(trimMediaIdSuffix(mediaId));
        }
        return mediaModel != null && (mediaModel.getUser().getType() == LPConstants.LPUserType.Teacher
                || (mediaModel.getUser().getType() == LPConstants.LPUserType.Assistant &&
                mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.Media));
    }

    /**
     * Cuts at the first underscore, so "a_b_c" becomes "a", and an id without an underscore is
     * returned as is.
     */
    public final String trimMediaIdSuffix(String mediaId) {
        if (mediaId.contains("_")) {
            mediaId = mediaId.substring(0, mediaId.indexOf("_"));
        }
        return mediaId;
    }

}
