/*
 * Plays a user's remote RTC streams and swaps in a replacement stream for a camera stream when one
 * is known: a suffix 0 key may be replaced by suffix 2 or 4, a suffix 1 key by suffix 3 or 5.
 * getOverrideMediaId finds the replacement in streamModels, and playVideo, playAVClose and
 * isVideoPlaying all route through it. The publish, unpublish and video-available callbacks decide
 * when to subscribe a replacement, queue PLAY_VIDEO for it, or fall back to the camera stream
 * using its audio and video state in mediaModels. Listener callbacks report ids after
 * toMainStreamId, except onReadyToPlay.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPRTCDownStreamStatus;
import com.baijiayun.livecore.wrapper.model.LPRTCStreamModel;
import com.baijiayun.livecore.wrapper.model.LPRTCUserAction;

import io.reactivex.Flowable;

public class LPRTCPlayerReplaceImpl extends LPRTCPlayerBase {
    public LPRTCPlayerReplaceImpl(BJYRtcEngine bjyRtcEngine, LPSDKContext sdkContext) {
        super(bjyRtcEngine, sdkContext);
    }

    @Override
    public void prepareMediaPlay(LPMediaModel mediaModel) {
        //首先把该媒体流和主摄像头流都停掉，由后面代码决定播哪一条流
        String mainCameraStreamId = buildStreamKey(mediaModel.getUser().getUserId(), 0);
        // Both closes go through the overridden playAVClose, so any replacement of either stream
        // is stopped as well; the branches below then restart a single path.
        playAVClose(mediaModel.getMediaId());
        playAVClose(mainCameraStreamId);
        // When the incoming media has neither audio nor video, the main camera is replayed only if
        // its own model still has audio or video. Otherwise nothing plays.
        if (!mediaModel.isAudioOn() && !mediaModel.isVideoOn()) {//媒体流关闭，主摄像头有音视频时退回到主摄像头
            LPMediaModel videoMediaModel = mediaModels.get(mainCameraStreamId);
            if (videoMediaModel != null && (videoMediaModel.isAudioOn() || videoMediaModel.isVideoOn())) {
                playVideo(mainCameraStreamId, videoViews.get(mainCameraStreamId));
            }
        } else {
            // The main camera key is played, not the media's own id. playVideo then picks up a
            // suffix 2 or 4 replacement if streamModels holds one.
            playVideo(mainCameraStreamId, videoViews.get(mainCameraStreamId));
        }
    }

    public final boolean isStreamSubscribed(String streamId) {//判断流是否正在订阅，或已排队等待播放视频
        LPRTCStreamModel sModel = streamModels.get(streamId);
        if (sModel == null) {
            return false;
        }
        // Only the head of the action queue is checked, so a PLAY_VIDEO queued behind another
        // action does not count. The PLAY_VIDEO looked for here is the one onPublishResultById
        // offers for suffix 2.
        if (sModel.status == LPRTCDownStreamStatus.SUBSCRIBING) {
            return true;
        } else {
            return sModel.actionQueue != null && (sModel.actionQueue.peek() == LPRTCUserAction.PLAY_VIDEO);
        }
    }

    public final boolean isVideoPlayingDirect(String streamId) {//判断流是否在播放，该接口是不替换流的判断是否在播
        // Calls the base check directly, skipping the replacement lookup that this class adds to
        // isVideoPlaying.
        return super.isVideoPlaying(streamId);
    }

    public final String getOverrideMediaId(String mediaId) {//判断是否需要替换流，如果存在，则返回替换流的流id
        // A "-1" id has no replacement, so callers take their plain path.
        if ("-1".equals(mediaId)) {
            return null;
        }
        // The id is split into the base id that buildStreamKey takes and its suffix. Example: for
        // user u with suffix 0, key(u,2) is tried first and key(u,4) second; the first key present
        // in streamModels is returned.
        String streamId = toMainStreamId(mediaId);
        int streamSuffix = getStreamSuffix(mediaId);
        String retStreamId = null;
        if (streamSuffix == 0) {//播放主摄像头流
            retStreamId = buildStreamKey(streamId, 2);
            if (streamModels.containsKey(retStreamId)) {
                return retStreamId;
            } else {
                retStreamId = buildStreamKey(streamId, 4);
                if (streamModels.containsKey(retStreamId)) {
                    return retStreamId;
                }
            }
        } else if (streamSuffix == 1) {//播放文件流
            retStreamId = buildStreamKey(streamId, 3);
            if (streamModels.containsKey(retStreamId)) {
                return retStreamId;
            } else {
                retStreamId = buildStreamKey(streamId, 5);
                if (streamModels.containsKey(retStreamId)) {
                    return retStreamId;
                }
            }
        }
        // Any other suffix, including the replacement suffixes themselves, gives null, so a
        // replacement never has a replacement of its own.
        return null;
    }

    @Override
    public boolean shouldHandleMedia(LPMediaModel mediaModel) {//判断是否需要处理收到的媒体流
        // Camera sources are always handled.
        if (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtCamera
                || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
            return true;
        } else if (!isMediaPlaying
                && (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtScreenShare
                || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtMedia)) {
            // External screen share or media is handled only while isMediaPlaying is false and no
            // stream model exists for the user's suffix 1 key.
            return !streamModels.containsKey(buildStreamKey(mediaModel.getUser().getUserId(), 1));
        } else if (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.Media) {
            // Main screen share or media is handled when there is no main camera model, or when
            // that model's video is off.
            String mainStreamKey = buildStreamKey(mediaModel.getUser().getUserId(), 0);
            if (mediaModels.containsKey(mainStreamKey)) {
                return !mediaModels.get(mainStreamKey).isVideoOn();//主摄像头没视频时才处理
            } else {
                return true;
            }
        }
        // Other source types fall through to here, and so do external share or media while
        // isMediaPlaying is set.
        return false;
    }

    @Override
    public LPMediaModel resolveMediaModel(LPMediaModel mediaModel) {//主摄像头和替换流同时存在时，合并两者的音视频状态
        String userId = mediaModel.getUser().getUserId();
        LPMediaModel resultMediaModel = null, targetMediaModel = null;
        // Each case chooses a pair of models whose audio and video flags are merged: target and
        // result.
        switch (mediaModel.getMediaSourceType()) {
            case Media:
            case MainScreenShare:
                // Media and main screen share are paired with the user's main camera model (suffix
                // 0).
                targetMediaModel = mediaModels.get(buildStreamKey(userId, 0));
                resultMediaModel = mediaModel;
                break;
            case ExtMedia:
            case ExtScreenShare:
                targetMediaModel = mediaModels.get(buildStreamKey(userId, 1));
                resultMediaModel = mediaModel;
                break;
            case MainCamera:
                // The camera is paired with its suffix 2 model if there is one, otherwise with
                // suffix 4. If neither exists, the pair is incomplete.
                if (mediaModels.get(buildStreamKey(userId, 2)) == null) {
                    targetMediaModel = mediaModel;
                    resultMediaModel = mediaModels.get(buildStreamKey(userId, 4));
                } else {
                    targetMediaModel = mediaModels.get(buildStreamKey(userId, 2));
                    resultMediaModel = mediaModel;
                }
                break;
            case ExtCamera:
                if (mediaModels.get(buildStreamKey(userId, 3)) == null) {
                    targetMediaModel = mediaModel;
                    resultMediaModel = mediaModels.get(buildStreamKey(userId, 5));
                } else {
                    targetMediaModel = mediaModels.get(buildStreamKey(userId, 3));
                    resultMediaModel = mediaModel;
                }
                break;
            default:
                break;
        }
        // If either side of the pair is missing, the incoming model is returned unchanged.
        if (resultMediaModel == null || targetMediaModel == null) {
            return mediaModel;
        } else {
            LPMediaModel realMediaModel = new LPMediaModel();//重新new一个LPMediaModel，避免修改原有的model
            realMediaModel.user = mediaModel.user;
            realMediaModel.classId = mediaModel.classId;
            realMediaModel.userId = mediaModel.userId;
            realMediaModel.messageType = mediaModel.messageType;
            realMediaModel.isScreenShare = mediaModel.isScreenShare;
            realMediaModel.keepAlive = mediaModel.keepAlive;
            realMediaModel.link_type = mediaModel.link_type;
            realMediaModel.publishServer = mediaModel.publishServer;
            realMediaModel.publishIndex = mediaModel.publishIndex;
            // The flags are ORed. Example: a camera with audio on and video off, paired with a
            // replacement with video on and audio off, yields audio on and video on.
            realMediaModel.audioOn = targetMediaModel.audioOn || resultMediaModel.audioOn;
            realMediaModel.videoOn = targetMediaModel.videoOn || resultMediaModel.videoOn;
            // The mediaId is taken from the incoming model, so the merged model still stands for
            // the stream that arrived.
            realMediaModel.mediaId = mediaModel.mediaId;
            return realMediaModel;
        }

    }

    @Override
    public void playVideo(String streamId, LPVideoView videoView) {
        String overrideMediaId = getOverrideMediaId(streamId);
        if (TextUtils.isEmpty(overrideMediaId)) {//不需要替换直接播放
            AliYunLogHelper.getInstance().addDebugLog("播放视频,替换流,mediaId=" + streamId);
            super.playVideo(streamId, videoView);
        } else {
            AliYunLogHelper.getInstance().addDebugLog("播放视频,替换流,mediaId=" + streamId + "--overrideMediaId=" + overrideMediaId
                    + "--" + mediaModels.containsKey(overrideMediaId));
            LPMediaModel resultMediaModel = mediaModels.get(overrideMediaId);
            if (resultMediaModel != null) {
                // The replacement has video: audio comes from the requested stream and video from
                // the replacement, in the same view. Example: for u_0 with u_2 video on, u_0 gives
                // the audio and u_2 the video.
                if (resultMediaModel.isVideoOn()) {//替换后的有视频
                    super.playAudio(streamId);
                    super.playVideo(overrideMediaId, videoView);
                } else if (resultMediaModel.isAudioOn()) {//替换后的没有视频，但有音频
                    super.playAudio(overrideMediaId);
                    super.playVideo(streamId, videoView);
                }
            } else {//替换流没有媒体信息，把上线信号发给外层
                // The replacement has no media model yet, so the requested stream is announced to
                // listeners instead of being played.
                notifyMediaPublish(streamId);
            }
        }

    }

    @Override
    public void playVideo(String streamId, LPVideoView videoView, LPConstants.VideoDefinition definition) {
        // The definition is ignored, and every request goes through the two-argument playVideo.
        playVideo(streamId, videoView);
    }

    @Override
    public void playAVClose(String streamId) {
        String overrideMediaId = getOverrideMediaId(streamId);
        AliYunLogHelper.getInstance().addDebugLog("关闭视频,替换流,mediaId=" + streamId + "--overrideMediaId=" + overrideMediaId);
        //存在替换流时，把主流和替换流都停掉
        if (TextUtils.isEmpty(overrideMediaId)) {
            super.playAVClose(streamId);
        } else {
            // When a replacement exists, both streams are stopped with stopVideo rather than with
            // the base playAVClose.
            stopVideo(overrideMediaId);
            stopVideo(streamId);
        }
    }

    @Override
    public boolean isVideoPlaying(String streamId) {
        // A "-1" id is always reported as playing.
        if ("-1".equals(streamId)) {
            return true;
        } else if (super.isVideoPlaying(streamId)) {
            return true;
        } else {//streamId没有在播放，再判断替换流是否在播放
            // A stream also counts as playing when its replacement is playing directly.
            String overrideMediaId = getOverrideMediaId(streamId);
            if (TextUtils.isEmpty(overrideMediaId)) {
                return false;
            } else {
                return super.isVideoPlaying(overrideMediaId);
            }
        }
    }

    @Override
    public void onPublishResultById(int publishResult, String streamId) {
        // The base class handles the result first, and publishResult then serves as the stream
        // suffix.
        super.onPublishResultById(publishResult, streamId);
        String mediaId;
        switch (publishResult) {
            case 0:
            case 1: {
                // Suffix 0 or 1 is announced only when it is not already subscribing or queued, so
                // a stream that is in progress is not reported twice.
                mediaId = buildStreamKey(streamId, publishResult);
                if (!isStreamSubscribed(mediaId)) {
                    notifyMediaPublish(mediaId);
                    AliYunLogHelper.getInstance().addDebugLog("摄像头流未替换,回调到外层：" + mediaId);
                }
            }
            break;
            case 2: {
                //主摄像头在播或正在订阅时，订阅替换流并排队播放视频
                if (!isVideoPlayingDirect(buildStreamKey(streamId, 0)) && !isStreamSubscribed(buildStreamKey(streamId, 0))) {
                    break;
                }
                // After subscribing, PLAY_VIDEO is queued on the replacement's stream model, and
                // isStreamSubscribed then reports it as subscribed. If that model is missing,
                // nothing is queued.
                rtcEngine.subscribe(streamId, true, true, publishResult);
                LPRTCStreamModel streamModel = streamModels.get(buildStreamKey(streamId, publishResult));
                if (streamModel == null) {
                    break;
                }
                streamModel.actionQueue.offer(LPRTCUserAction.PLAY_VIDEO);
            }
            break;
            case 3:
            case 5: {
                mediaId = buildStreamKey(streamId, publishResult);
                // Suffix 3 or 5 is subscribed only while the suffix 1 stream is playing directly.
                // Otherwise it is only announced.
                if (isVideoPlayingDirect(buildStreamKey(streamId, 1))) {//在播文件流时直接订阅替换流
                    rtcEngine.subscribe(streamId, true, true, publishResult);
                } else {
                    notifyMediaPublish(mediaId);
                }
            }
            break;
            case 4:
                // Suffix 4 plays only if its stream model exists. Playback uses the unsuffixed
                // streamId and the view stored under it.
                if (streamModels.get(buildStreamKey(streamId, publishResult)) == null) {
                    return;
                }
                LPLogger.d(logTag, "播放媒体文件,替换流：" + streamId + ", view=" + videoViews.get(streamId));
                playVideo(streamId, videoViews.get(streamId));
                break;
            default:
                break;

        }
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfPresenterUpStreamLinkType() {
        // The observable completes at once with no items, so subscribers never receive a link
        // type.
        return Flowable.empty();
    }

    @Override
    public void onRemoteStreamStopped(String streamId, int publishSuccess) {
        super.onRemoteStreamStopped(streamId, publishSuccess);
        // When a suffix 2 or 4 stream stops, listeners get onReadyToPlay with the id exactly as it
        // was received.
        if (publishSuccess == 2
                || publishSuccess == 4) {//主摄像头的替换流停止
            notifyReadyToPlay(streamId);
        }

    }

    @Override
    public void notifyRemoteVideoAvailable(String streamId, int streamSuffix) {
        super.notifyRemoteVideoAvailable(streamId, streamSuffix);
        String finalStreamId = buildStreamKey(streamId, streamSuffix);
        // Suffix 2 video plays into the view stored under the base id. Its override lookup returns
        // null, so the base player handles it.
        if (streamSuffix == 2) {
            playVideo(finalStreamId, videoViews.get(streamId));
        } else if ((streamSuffix == 3
                || streamSuffix == 5)
                && isVideoPlayingDirect(buildStreamKey(streamId, 1))) {//当前在播文件流，换成替换流
            // The view is read before the close so that the replacement reuses the view the suffix
            // 1 stream was shown in.
            LPVideoView view = videoViews.get(buildStreamKey(streamId, 1));
            //先关，再播替换流视频，后播放文件流音频
            playAVClose(buildStreamKey(streamId, 1));
            playVideo(finalStreamId, view);
            playAudio(buildStreamKey(streamId, 1));
        }
    }

    @Override
    public void onUnpublishResultById(int publishResult, String streamId) {
        super.onUnpublishResultById(publishResult, streamId);
        String finalStreamId = buildStreamKey(streamId, publishResult);
        switch (publishResult) {
            case 2:
            case 4: {
                //替换流取消发布，退回到主摄像头流
                String mainModelKey = buildStreamKey(streamId, 0);
                LPMediaModel mediaModel = mediaModels.get(mainModelKey);
                if (mediaModel != null) {
                    playAVClose(mainModelKey);
                    if (mediaModel.videoOn) {
                        playVideo(mainModelKey, videoViews.get(finalStreamId));
                    } else if (mediaModel.audioOn) {
                        playAudio(mainModelKey);
                    }
                }
            }
            break;
            case 3:
            case 5: {
                //替换流取消发布，退回到文件流
                String camMediaModelKey = buildStreamKey(streamId, 1);
                LPMediaModel camMediaModel = mediaModels.get(camMediaModelKey);
                if (camMediaModel != null) {
                    playAVClose(camMediaModelKey);
                    if (camMediaModel.videoOn) {
                        playVideo(camMediaModelKey, videoViews.get(finalStreamId));
                    } else if (camMediaModel.audioOn) {
                        playAudio(camMediaModelKey);
                    }
                }
            }
            break;
            default:
                break;

        }
    }

    @Override
    public String getMixStreamUrl() {
        // Delegates to the base class unchanged.
        return super.getMixStreamUrl();
    }

    @Override
    public void setPlayTcpWitIjk(boolean playTcpWitIjk) {

    }

    @Override
    public void notifyReadyToPlay(String streamId) {
        // Unlike the three notifiers below, this passes the id unmapped.
        for (LPPlayerListener listener : playerListeners) {
            listener.onReadyToPlay(streamId);
        }
    }

    @Override
    public void notifyPlayVideoSuccess(String streamId) {
        // Listeners receive the base id, so a replacement's success is reported as if it came from
        // the stream it stands in for.
        String actualStreamId = toMainStreamId(streamId);
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayVideoSuccess(actualStreamId);
        }
    }

    @Override
    public void notifyPlayAudioSuccess(String streamId) {
        String actualStreamId = toMainStreamId(streamId);
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayAudioSuccess(actualStreamId);
        }
    }

    @Override
    public void notifyPlayClose(String streamId) {
        // The close is reported under the base id for the same reason, so listeners see a single
        // stream per user.
        String actualStreamId = toMainStreamId(streamId);
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayClose(actualStreamId);
        }
    }
}
