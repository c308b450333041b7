/*
 * Plays remote audio and video for a live room over two engines: WebRTC streams through
 * BJYRtcEngine, and RTMP pull streams through BJYRtmpEngine for the mixed room stream (id "-1")
 * and for cloud videos (keys ending "_4"). Each RTC stream has a status and a small queue of
 * pending user actions. playAudio, playVideo and playAVClose either act at once or queue an
 * action, and the result and availability handlers (onPublishResult, onSubscribeResult,
 * onUnsubscribeResult, onRemoteVideoAvailable, onRemoteAudioAvailable) move the status on and
 * consume queued actions as states change. Stream keys join a user id and a session-type suffix
 * through buildStreamKey, and toMainStreamId and getStreamSuffix split them back into engine
 * arguments. Reported video sizes pass through a subject to resize camera watermarks on the main
 * thread, and subclasses decide through the abstract hooks which media models are published.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtmpEngine;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.iPlayer.SurfaceRenderView;
import com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayer;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.livecore.wrapper.model.LPRTCDownStreamStatus;
import com.baijiayun.livecore.wrapper.model.LPRTCStreamModel;
import com.baijiayun.livecore.wrapper.model.LPRTCUserAction;
import com.baijiayun.livecore.wrapper.model.LPRtmpStreamModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用的WebRTC播放器
 * <p>
 * 使用{@link BJYRtcEngine.BJYVideoCanvas#getCanvas()}作为视频输出画布
 */

abstract class LPRTCPlayerBase extends LPPlayerBase {
    public final String logTag = LPRTCPlayerBase.class.getSimpleName();
    // -------------------------------------    RTC Player  -------------------------------------
    public BJYRtcEngine rtcEngine;
    /**
     * Drives the RTMP pull streams: the mixed room stream under media id "-1" and cloud videos
     * under keys ending in "_4"; each call names the media id it acts on.
     */
    public BJYRtmpEngine rtmpEngine;
    // 用以app内部维护各个流播放的状态
    public ConcurrentHashMap<String, LPRTCStreamModel> streamModels;
    // 视频输出画布
    public ConcurrentHashMap<String, BJYRtcEngine.BJYVideoCanvas> canvases;
    // 用以记录订阅流的服务器地址
    public ConcurrentHashMap<String, LPAVMediaModel> avMediaModels;
    // 用以记录用户订阅的流的视频清晰度 应用于画质设置
    public ConcurrentHashMap<String, Integer> videoDefinitions;
    // 云端播放
    public HashMap<String, LPRtmpStreamModel> rtmpStreamModels;
    // 视频尺寸变化 Subject
    public PublishSubject<LPVideoSizeModel> videoSizeSubject;
    /**
     * Subscription made in the constructor through subscribeVideoSizeChange; release disposes it
     * after completing the subject.
     */
    public Disposable videoSizeDisposable;

    /**
     * Filter used by handleMediaModel after the Media-type check; a false result drops the model
     * without any publish or close event.
     */
    public abstract boolean shouldHandleMedia(LPMediaModel lpMediaModel);

    /**
     * Called by handleMediaModel for models of source type Media while the mixed stream is not
     * playing, before the shouldHandleMedia filter runs.
     */
    public abstract void prepareMediaPlay(LPMediaModel lpMediaModel);

    /**
     * Turns a stored media model into the one emitted on the media VM's media subject, both for
     * publishes (notifyMediaPublish) and for close events in handleMediaModel.
     */
    public abstract LPMediaModel resolveMediaModel(LPMediaModel lpMediaModel);

    // 合流播放 保存播放视图与音频状态
    public LPVideoView mainView;
    /**
     * Kept together with mainView so retryMixStream can restart the mixed stream in the same
     * audio-only mode and view.
     */
    public boolean mainAudioOnly;
    /**
     * True after playMixStream has started the mixed stream and false after stopMixStream; while
     * true, handleMediaModel skips prepareMediaPlay.
     */
    public boolean isMediaPlaying = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * player; onRemoteStreamReset uses it to delay a cloud-video pause by 2000.
     */
    public Handler handler = new Handler();
    /**
     * Media id of the last RTMP stream started by playRtmpStream; retryMixStream acts only when it
     * is "-1".
     */
    public String playingMediaId;
    /**
     * Index into the CDN list, taken modulo the list size in getMixStreamUrl, so each
     * retryMixStream moves to the next CDN and wraps: with 3 CDNs the values 0, 1, 2, 3 pick
     * entries 0, 1, 2, 0.
     */
    public int cdnIndex = 0;
    public final int maxRetryCount = 5;

    /**
     * All maps start empty. streamModels and canvases are keyed by the internal stream key from
     * buildStreamKey, avMediaModels by the raw uid given to onSubscribeResult, and
     * rtmpStreamModels holds the last cloud-video message per "<fromId>_4" key.
     */
    public LPRTCPlayerBase(BJYRtcEngine rtcEngine, LPSDKContext sdkContext) {
        super(sdkContext);
        this.rtcEngine = rtcEngine;
        this.rtmpEngine = BJYRtmpEngine.getInstance(sdkContext.getContext());
        streamModels = new ConcurrentHashMap<>();
        canvases = new ConcurrentHashMap<>();
        avMediaModels = new ConcurrentHashMap<>();
        videoDefinitions = new ConcurrentHashMap<>();
        rtmpStreamModels = new HashMap<>();

        // The subject and its subscriber exist from construction, so size reports that arrive
        // before any view is attached are still cached for updateWaterMark.
        videoSizeSubject = PublishSubject.create();
        subscribeVideoSizeChange();
    }

    /**
     * Resolves each size report to a view: "-1" maps to the mixed-stream view, other ids go
     * through buildStreamKey, and an id containing "_" falls back to the real user id
     * LPMediaIdUtils extracts. With a view the watermark is resized at once; without one the size
     * is cached in videoSizeModels under the last key tried, where updateWaterMark picks it up
     * when that stream is shown later. Runs on the Android main thread because it touches views.
     */
    public final void subscribeVideoSizeChange() {
        videoSizeDisposable = getObservableOfVideoSizeChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    String userId;
                    LPVideoView videoView = null;
                    if ("-1".equals(l.userId)) {
                        videoView = mainView != null ? mainView : null;
                        userId = "-1";
                    } else {
                        userId = buildStreamKey(l.userId, l.sessionType);
                        videoView = videoViews.get(userId);
                    }
                    if (videoView == null && l.userId.contains("_")) {
                        userId = LPMediaIdUtils.getRealUserIdFromMediaId(l.userId);
                        videoView = videoViews.get(userId);
                    }
                    if (videoView != null) {
                        // resizeWaterMark takes height first, then width, as in updateWaterMark.
                        videoView.resizeWaterMark(l.height, l.width);
                    } else {
                        videoSizeModels.put(userId, l);
                    }
                });
    }

    /**
     * Keeps each stream's pending-action queue short and ordered. PLAY_CLOSE wipes everything
     * queued and stands alone; PLAY_VIDEO removes a queued PLAY_AUDIO, because the video
     * subscription in playVideoForUser also carries audio; no action is queued twice. Example:
     * [PLAY_AUDIO] plus PLAY_VIDEO gives [PLAY_VIDEO], and [PLAY_VIDEO] plus PLAY_CLOSE gives
     * [PLAY_CLOSE]. A null queue or action is ignored. Synchronized on this player, so two offers
     * made through this method do not interleave.
     */
    public final synchronized void offerAction(Queue<LPRTCUserAction> actionQueue, LPRTCUserAction userAction) {
        if (actionQueue == null || userAction == null) {
            return;
        }
        if (userAction == LPRTCUserAction.PLAY_CLOSE) {
            actionQueue.clear();
            actionQueue.offer(userAction);
        } else if (userAction == LPRTCUserAction.PLAY_VIDEO) {
            LPLogger.d(logTag, "offerAction playVideo");
            //包含playAudio类型事件则将其移除
            actionQueue.remove(LPRTCUserAction.PLAY_AUDIO);
            if (!actionQueue.contains(userAction)) {
                actionQueue.offer(userAction);
            }
        } else if (!actionQueue.contains(userAction)) {
            actionQueue.offer(userAction);
        }
    }

    /**
     * Only main or external camera streams get a watermark; other sources return untouched. The
     * image comes from the partner config and is sized from a cached video size if one arrived
     * before the view. In the mixed stream the watermark is always shown. For a separate camera
     * stream it is shown only when the presenter subject's parameter equals the stream key or the
     * camera media id; otherwise it is set INVISIBLE, which hides it while keeping its layout
     * space.
     */
    public final void updateWaterMark(String userId, LPVideoView videoView) {
        LPConstants.MediaSourceType mediaSourceType = LPMediaIdUtils.getMediaSourceType(userId);
        // 这里可以判断播放的是否是“摄像头视频”
        if (mediaSourceType != LPConstants.MediaSourceType.MainCamera && mediaSourceType != LPConstants.MediaSourceType.ExtCamera) {
            return;
        }
        videoView.setWaterMark(sdkContext.getPartnerConfig().waterMark);
        if (videoSizeModels.containsKey(userId)) {
            LPVideoSizeModel videoSizeModel = videoSizeModels.get(userId);
            if (videoSizeModel != null) {
                videoView.resizeWaterMark(videoSizeModel.height, videoSizeModel.width);
            }
        }
        if ("-1".equals(userId)) {
            // 合流中的摄像头视频
            videoView.setWaterMarkVisibility(View.VISIBLE);
            return;
        }
        // 独立的摄像头视频
        String cameraMediaId = LPMediaIdUtils.getMediaIdFromFakeUserId(userId);
        if (cameraMediaId.contains("_")) {
            cameraMediaId = cameraMediaId.substring(0, cameraMediaId.indexOf("_"));
        }
        if (TextUtils.equals((CharSequence) sdkContext.getGlobalVM().getSubjectObjectOfPresenter().getParameter(), userId)
                || TextUtils.equals((CharSequence) sdkContext.getGlobalVM().getSubjectObjectOfPresenter().getParameter(), cameraMediaId)) {
            // 是当前讲台的摄像头视频
            videoView.setWaterMarkVisibility(View.VISIBLE);
        } else {
            videoView.setWaterMarkVisibility(View.INVISIBLE);
        }
    }

    /**
     * Final step of video playback, reached from playVideoForUser once the stream is SUBSCRIBED
     * and the publisher's video is available. A view must already be saved in videoViews,
     * otherwise it returns without playing. It binds a canvas to the view, starts engine playback
     * on the main stream id with the key's suffix, marks the stream as video playing and notifies
     * listeners.
     */
    public final void playVideoOnCanvas(String userId) {
        AliYunLogHelper.getInstance().addDebugLog("播放视频，成功......uid=" + userId);
        LPVideoView videoView = videoViews.get(userId);
        if (videoView == null) {
            return;
        }
        // 创建BJYVideoCanvas对象
        int webRTCType = sdkContext.getRoomInfo().webRTCType;
        BJYRtcEngine.BJYVideoCanvas canvas;
        // Room type 3 builds a fresh canvas on every call and stores it over the previous one.
        // Other types reuse the stored canvas until onUnsubscribeResult, onUnPublishResult,
        // leaveRoom or release disposes it.
        if (webRTCType == 3) {
            canvas = rtcEngine.createVideoCanvas(videoView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW);
            canvases.put(userId, canvas);
        } else if (!canvases.containsKey(userId)) {
            // Passes true when the room type is 2 or when the view prefers SURFACE_VIEW.
            canvas = rtcEngine.createVideoCanvas(webRTCType == 2 || videoView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW);
            canvases.put(userId, canvas);
        } else {
            canvas = canvases.get(userId);
        }
        if (canvas == null || canvas.getCanvas() == null) {
            return;
        }
        // Suffix 0 and 1 streams follow the view's Fit or Fill setting; any other suffix, e.g.
        // "_2", is always rendered Fit.
        if (getStreamSuffix(userId) == 0 || getStreamSuffix(userId) == 1) {
            canvas.setRenderMode(videoView.getAspectRatio() == LPConstants.LPAspectRatio.Fit ? BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit : BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill);
        } else {
            canvas.setRenderMode(BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit);
        }
        videoView.setHolderView(canvas.getCanvas());
        rtcEngine.play(toMainStreamId(userId), canvas, getStreamSuffix(userId));
        // The model must exist here; playVideoForUser only calls this after finding it in
        // SUBSCRIBED state.
        streamModels.get(userId).isVideoPlaying = true;
        notifyPlayVideoSuccess(userId);
    }

    /**
     * Turns a cloud-video message into a media-model update for the key "<fromId>_4". Status 0
     * switches audio and video off and removes the model; any other status switches both on. The
     * result is emitted on the media VM's play-cloud-video subject. A stop replayed from the
     * broadcast cache is ignored, and nothing happens when mediaModels has no entry for the key.
     */
    public final void onPlayCloudVideoReceived(LPPlayCloudVideoModel playCloudVideoModel) {
        LPLogger.d(logTag, "notifyPlayCloudVideoReceived..." + playCloudVideoModel.toString());
        // Example: fromId "abc" yields key "abc_4"; Locale.ENGLISH keeps the digit ASCII whatever
        // the device locale.
        String userId = String.format(Locale.ENGLISH, "%s_%d", playCloudVideoModel.fromId, 4);
        LPMediaModel rtmpMedia = mediaModels.get(userId);
        if (rtmpMedia != null) {
            //停止播放云端视频
            if (playCloudVideoModel.status == 0) {
                if (playCloudVideoModel.isFromBroadcastCache) {
                    return;
                }
                rtmpMedia.videoOn = false;
                rtmpMedia.audioOn = false;
                mediaModels.remove(userId);
            } else {
                rtmpMedia.videoOn = true;
                rtmpMedia.audioOn = true;
            }
            sdkContext.getMediaVM().getPlayCloudVideoPublishSubject().onNext(rtmpMedia);
        }
    }


    /**
     * Plays the room's mixed stream over RTMP under media id "-1". An empty URL, which
     * getMixStreamUrl returns when no CDN is configured, returns before any state changes. The
     * view and audio-only flag are remembered for retryMixStream.
     */
    public final void playMixStream(LPVideoView videoView, boolean audioOnly) {
        if (TextUtils.isEmpty(getMixStreamUrl())) {
            return;
        }
        playRtmpStreamFromStart("-1", getMixStreamUrl(), audioOnly, videoView);
        if (videoView != null) {
            updateWaterMark("-1", videoView);
        }
        mainView = videoView;
        mainAudioOnly = audioOnly;
        isMediaPlaying = true;
    }

    /**
     * The RTMP close happens only if the engine reports an active state (see closeRtmpStream), but
     * isMediaPlaying is cleared in every case.
     */
    public final void stopMixStream() {
        closeRtmpStream("-1");
        isMediaPlaying = false;
    }

    /**
     * Starts an RTMP pull stream. When a view is given, its holder is replaced by a new
     * SurfaceRenderView and the display mode is set: 0 (adaptive) by default, 1 only when mixed
     * streaming is supported and the view's mix-mode aspect ratio is Fill. Audio-only calls play
     * without a surface. Video calls start only when the holder is a SurfaceRenderView, which
     * exists once a view has been passed. Speed is applied after playAV, and USE_IJK_PULL_STREAM
     * stays raised until closeRtmpStream lowers it.
     */
    public final void playRtmpStream(String mediaId, String url, boolean audioOnly, int seek, float speed, LPVideoView videoView) {
        this.playingMediaId = mediaId;
        AliYunLogHelper.getInstance().addDebugLog("播放rtmp流,地址链接：" + url + ",mediaId=" + mediaId + ", startTime=" + seek + ", audioOnly=" + audioOnly);
        if (videoView != null) {
            videoView.setHolderView(new SurfaceRenderView(sdkContext.getContext()));
            videoView.setZOrderMediaOverlay(false);
            int modeType = 0; // 自适应
            if (sdkContext.getSpeakQueueVM().isSupportMixStreaming()) {
                // 混流模式下全屏
                if (videoView.getMixModeAspectRatio() == LPConstants.LPAspectRatio.Fill) {
                    modeType = 1;
                }
            }
            rtmpEngine.setDisplayMode(modeType);
        }
        if (audioOnly) {
            rtmpEngine.playAV(mediaId, url, true, false, null, getStreamSuffix(mediaId));
        } else {
            if (videoView != null && videoView.holderView instanceof SurfaceRenderView) {
                SurfaceRenderView surfaceRenderView = (SurfaceRenderView) videoView.holderView;
                rtmpEngine.playAV(mediaId, url, true, true, surfaceRenderView, getStreamSuffix(mediaId));
            }
        }
        rtmpEngine.setSpeed(mediaId, speed);
        LiveSDK.USE_IJK_PULL_STREAM = true;
    }

    //for 云端播放
    public final void playRtmpStreamFromStart(String mediaId, String url, boolean audioOnly, LPVideoView videoView) {
        // Starts at position 0 with speed 1; used for the mixed stream.
        playRtmpStream(mediaId, url, audioOnly, 0, 1, videoView);
    }

    /**
     * Closes a stream only when the RTMP engine state lies strictly between UINT and STOPPING in
     * enum order. It then drops the stored cloud-video model, clears USE_IJK_PULL_STREAM and
     * returns true. Otherwise it returns false and leaves rtmpStreamModels untouched. stopVideo
     * uses the result to decide whether the RTC path still has to run.
     */
    public final boolean closeRtmpStream(String mediaId) {
        if (rtmpEngine.getState(mediaId).ordinal() > bjyMediaPlayer.PLAYER_STATE.UINT.ordinal() && rtmpEngine.getState(mediaId).ordinal() < bjyMediaPlayer.PLAYER_STATE.STOPPING.ordinal()) {
            LPLogger.d(logTag, "playCloseRtmpStream......mediaId=" + mediaId);
            rtmpEngine.playAVClose(mediaId, getStreamSuffix(mediaId));
            rtmpStreamModels.remove(mediaId);
            LiveSDK.USE_IJK_PULL_STREAM = false;
            return true;
        }
        return false;
    }

    /**
     * Audio-only playback, available only while an RTC engine is set. "-1" plays the mixed stream
     * audio-only. A cloud-video key ("_4") with a stored URL and status 1 or 2 plays that URL over
     * RTMP without video, at the stored rate. Every other key goes through the RTC state machine
     * below.
     */
    @Override
    public void playAudio(String userId) {
        if (rtcEngine == null) {
            return;
        }

        //合流播放
        if (userId.equals("-1")) {
            playMixStream(null, true);
            return;
        }

        //云端播放
        if (getStreamSuffix(userId) == 4) {
            LPRtmpStreamModel lpRtmpStreamModel = rtmpStreamModels.get(userId);
            if (lpRtmpStreamModel != null && !TextUtils.isEmpty(lpRtmpStreamModel.url)) {
                if (lpRtmpStreamModel.status == 1 || lpRtmpStreamModel.status == 2) {
                    playRtmpStream(userId, lpRtmpStreamModel.url, true, lpRtmpStreamModel.currentTime,
                            lpRtmpStreamModel.rate, null);
                    return;
                }
            }
        }

        LPRTCStreamModel streamModel = streamModels.get(userId);
        // Example: playAudio before the publisher is known leaves a model holding [PLAY_AUDIO];
        // onPublishResult then sets PUBLISHED and drains it, calling playAudio again, which now
        // subscribes.
        if (streamModel == null) {
            streamModel = new LPRTCStreamModel();
            offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_AUDIO);
            streamModels.put(userId, streamModel);
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog("播放音频，开始......uid=" + userId + "sta=" + streamModel.status);
        // PUBLISHED subscribes to audio only and moves to SUBSCRIBING_AUDIO. UNSUBSCRIBING queues
        // the request until onUnsubscribeResult drains it. While a subscription is already in
        // flight the queue is cleared and that subscription stands. SUBSCRIBED and the remaining
        // states do nothing.
        switch (streamModel.status) {
            case PUBLISHED:
                rtcEngine.subscribe(toMainStreamId(userId), true, false, getStreamSuffix(userId));
                streamModel.isAudioPlaying = true;
                streamModel.status = LPRTCDownStreamStatus.SUBSCRIBING_AUDIO;
                break;
            case UNSUBSCRIBING:
                offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_AUDIO);
                break;
            case SUBSCRIBING_AUDIO:
            case SUBSCRIBING:
                streamModel.actionQueue.clear();
                break;
        }
    }

    /**
     * Routes "-1" to the mixed stream with video; any other key goes to playVideoForUser for RTC
     * or cloud-video playback.
     */
    @Override
    public void playVideo(String userId, LPVideoView videoView) {
        //合流播放
        if (userId.equals("-1")) {
            playMixStream(videoView, false);
            return;
        }

        //独显播放
        playVideoForUser(userId, videoView);
    }

    /**
     * Per-stream video playback. Returns at once when the current user has a replace-user number
     * or no view is given. Cloud-video keys with a stored URL and status 1 or 2 play over RTMP
     * into the view. Everything else needs the RTC engine. The watermark and the saved view are
     * set before the state check, so a later queued PLAY_VIDEO or onRemoteVideoAvailable finds the
     * view.
     */
    public void playVideoForUser(String userId, LPVideoView videoView) {
        // 需要换人的一体机不允许播放
        if (!TextUtils.isEmpty(sdkContext.getCurrentUser().replaceUserNumber)) {
            return;
        }

        if (videoView == null) {
            return;
        }

        //云端播放
        if (getStreamSuffix(userId) == 4) {
            LPRtmpStreamModel lpRtmpStreamModel = rtmpStreamModels.get(userId);
            if (lpRtmpStreamModel != null && !TextUtils.isEmpty(lpRtmpStreamModel.url)) {
                if (lpRtmpStreamModel.status == 1 || lpRtmpStreamModel.status == 2) {
                    playRtmpStream(userId, lpRtmpStreamModel.url, false, lpRtmpStreamModel.currentTime,
                            lpRtmpStreamModel.rate, videoView);
                    return;
                }
            }
        }

        if (rtcEngine == null) {
            return;
        }
        // 摄像头对换人一体机进行处理
        LPMediaModel lpMediaModel = mediaModels.get(userId);
        // When an as-camera device may replace this user's main camera, both streams are closed.
        // This user's stream then plays audio only, and the device's stream is shown in the given
        // view.
        if (lpMediaModel != null && lpMediaModel.user != null &&
                sdkContext.getSpeakQueueVM().hasAsCameraUser() &&
                lpMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera &&
                sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().canReplaceOtherUser(lpMediaModel.user)) {
            // 关闭本人与一体机的流，本人只播放音频，视频改由一体机画面播放
            playAVClose(userId);
            playAVClose(sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId());
            playAudio(userId);
            playVideo(sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId(), videoView);
            AliYunLogHelper.getInstance().addDebugLog("播放外接设备视频，开始......uid=" + userId);
            return;
        }
        updateWaterMark(userId, videoView);
        //保存Holder
        videoViews.put(userId, videoView);
        LPRTCStreamModel streamModel = streamModels.get(userId);
        if (streamModel == null) {
            streamModel = new LPRTCStreamModel();
            offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
            streamModels.put(userId, streamModel);
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog("播放视频，开始......uid=" + userId + " stat=" + streamModel.status.name());
        // PUBLISHED subscribes to audio and video, moves to SUBSCRIBING and queues PLAY_VIDEO;
        // onRemoteVideoAvailable later polls it and calls back into this method. SUBSCRIBED
        // renders at once when the publisher's video is available and not yet playing, and queues
        // otherwise. An in-flight audio-only subscription is replaced: the queue becomes
        // [PLAY_CLOSE, PLAY_VIDEO], onSubscribeResult consumes PLAY_CLOSE and unsubscribes, and
        // onUnsubscribeResult runs PLAY_VIDEO, which now subscribes with video. SUBSCRIBING and
        // UNSUBSCRIBING reset the queue to [PLAY_VIDEO].
        switch (streamModel.status) {
            case PUBLISHED:
                rtcEngine.subscribe(
                        toMainStreamId(userId),
                        true,
                        true,
                        getStreamSuffix(userId));
                streamModel.status = LPRTCDownStreamStatus.SUBSCRIBING;
                offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                break;
            case SUBSCRIBED:
                if (streamModel.publisherVideoAvailable && !streamModel.isVideoPlaying) {
                    playVideoOnCanvas(userId);
                } else {
                    offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                }
                break;
            case SUBSCRIBING_AUDIO:
                offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_CLOSE);
                offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                break;
            case SUBSCRIBING:
            case UNSUBSCRIBING:
                streamModel.actionQueue.clear();
                offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_VIDEO);
                break;
        }
    }

    /**
     * The definition argument is ignored; playback is the same as the two-argument overload.
     */
    @Override
    public void playVideo(String userId, LPVideoView videoView, LPConstants.VideoDefinition videoDefinition) {
        playVideo(userId, videoView);
    }

    /**
     * Closing "-1" stops the mixed stream; every other key goes through stopVideo, which stops
     * audio and video together.
     */
    @Override
    public void playAVClose(String userId) {
        //合流播放
        if (userId.equals("-1")) {
            stopMixStream();
            return;
        }
        stopVideo(userId);
    }

    /**
     * Stops a stream's audio and video. A cloud-video key returns early only when closeRtmpStream
     * actually closed an RTMP stream; otherwise the RTC path runs as well. Closing a main camera
     * that an as-camera device replaces also closes the device's stream, matching the swap in
     * playVideoForUser.
     */
    public final void stopVideo(String userId) {
        //云端播放
        if (getStreamSuffix(userId) == 4) {
            if (rtmpStreamModels.get(userId) != null) {
                if (closeRtmpStream(userId)) {
                    return;
                }
            }

        }

        if (rtcEngine == null) {
            return;
        }
        // 摄像头对换人一体机进行处理
        LPMediaModel lpMediaModel = mediaModels.get(userId);
        if (lpMediaModel != null && lpMediaModel.user != null &&
                sdkContext.getSpeakQueueVM().hasAsCameraUser() &&
                lpMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera &&
                sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().canReplaceOtherUser(lpMediaModel.user)) {
            // 关闭视频就把当前讲台上的视频也要关闭
            playAVClose(sdkContext.getSpeakQueueVM().getAsCameraModel().getMediaId());
        }

        LPRTCStreamModel streamModel = streamModels.get(userId);
        if (streamModel == null) {
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog("关闭视频...uid=" + userId + " stat:" + streamModel.status.name());
        // SUBSCRIBING, SUBSCRIBING_AUDIO and UNPUBLISHED queue PLAY_CLOSE, which onSubscribeResult
        // consumes to unsubscribe, and fall through to clear the playing flags. PUBLISHED only
        // clears the flags. SUBSCRIBED unsubscribes now and moves to UNSUBSCRIBING, which
        // onUnsubscribeResult turns back into PUBLISHED. UNSUBSCRIBING needs nothing.
        switch (streamModel.status) {
            case SUBSCRIBING:
            case SUBSCRIBING_AUDIO:
            case UNPUBLISHED:
                offerAction(streamModel.actionQueue, LPRTCUserAction.PLAY_CLOSE);
            case PUBLISHED:
                streamModel.isVideoPlaying = false;
                streamModel.isAudioPlaying = false;
                break;
            case SUBSCRIBED:
                rtcEngine.unsubscribe(toMainStreamId(userId), getStreamSuffix(userId));
                streamModel.isVideoPlaying = false;
                streamModel.isAudioPlaying = false;
                streamModel.status = LPRTCDownStreamStatus.UNSUBSCRIBING;
                break;
        }
    }

    /**
     * 处理云端插播的关闭、播放与暂停
     */
    @Override
    public void handlePlayCloudVideo(LPPlayCloudVideoModel playCloudVideoModel) {
        // Compares the incoming message with the last one stored for the key, and in every case
        // stores the new one at the end, so the next message is compared against it. With no
        // stored model, any non-close message is forwarded to onPlayCloudVideoReceived. Status 0
        // closes the RTMP stream and forwards the stop.
        String userId = String.format(Locale.ENGLISH, "%s_%d", playCloudVideoModel.fromId, 4);
        LPRtmpStreamModel rtmpStreamModel = rtmpStreamModels.get(userId);
        AliYunLogHelper.getInstance().addDebugLog("云端插播..." + playCloudVideoModel.toString());
        if (rtmpStreamModel != null) {
            switch (playCloudVideoModel.status) {
                case 0://close
                    closeRtmpStream(userId);
                    onPlayCloudVideoReceived(playCloudVideoModel);
                    break;
                case 1: //播放
                    // Resuming from a stored pause: with the same URL it seeks when a time above 0
                    // is given, updates the rate if it changed and resumes. A new URL closes the
                    // old stream and forwards the message as a fresh start.
                    if (rtmpStreamModel.status == 2) {
                        if (rtmpStreamModel.url.equals(playCloudVideoModel.getUrl())) {
                            if (playCloudVideoModel.currentTime > 0) {
                                rtmpEngine.seekTo(userId, playCloudVideoModel.currentTime * 1000);
                            }
                            if (rtmpStreamModel.rate != playCloudVideoModel.playbackRate) {
                                rtmpEngine.setSpeed(userId, playCloudVideoModel.playbackRate);
                            }
                            rtmpEngine.resume(userId);
                        } else {
                            closeRtmpStream(userId);
                            onPlayCloudVideoReceived(playCloudVideoModel);
                        }
                    } else if (rtmpStreamModel.status == 1) {
                        if (rtmpEngine.getState(userId) == bjyMediaPlayer.PLAYER_STATE.UINT) {
                            onPlayCloudVideoReceived(playCloudVideoModel);
                        } else {
                            if (rtmpStreamModel.url.equals(playCloudVideoModel.getUrl())) {
                                if (Math.abs(rtmpEngine.getCurrentPosition(userId) - playCloudVideoModel.currentTime * 1000) > 5000) {
                                    rtmpEngine.seekTo(userId, playCloudVideoModel.currentTime * 1000);
                                }
                                if (rtmpStreamModel.rate != playCloudVideoModel.playbackRate) {
                                    rtmpEngine.setSpeed(userId, playCloudVideoModel.playbackRate);
                                }
                            } else {
                                closeRtmpStream(userId);
                                onPlayCloudVideoReceived(playCloudVideoModel);
                            }
                        }
                    } else {
                        // Any other stored status, including a stored close, forwards the message
                        // so the media model is rebuilt or updated.
                        onPlayCloudVideoReceived(playCloudVideoModel);
                    }
                    break;
                case 2://暂停
                    // A pause for a stream the engine never started only forwards the message;
                    // otherwise the engine pauses in place.
                    if (rtmpEngine.getState(userId) == bjyMediaPlayer.PLAYER_STATE.UINT) {
                        onPlayCloudVideoReceived(playCloudVideoModel);
                    } else {
                        rtmpEngine.pause(userId);
                    }
                    break;
            }
        } else {
            if (playCloudVideoModel.status != 0) {
                onPlayCloudVideoReceived(playCloudVideoModel);
            }
        }

        // The stored clone's status, URL, rate and time are read later by playAudio,
        // playVideoForUser and onRemoteStreamReset for this key.
        LPRtmpStreamModel clone = new LPRtmpStreamModel(playCloudVideoModel);
        rtmpStreamModels.put(userId, clone);
    }

    /**
     * Media-type models go to prepareMediaPlay first, but only while the mixed stream is not
     * playing. Models rejected by shouldHandleMedia stop there. The rest are emitted on the media
     * subject: through notifyMediaPublish when audio or video is on, or directly as a close.
     * notifyMediaPublish looks the id up in mediaModels, so a publish for a model not stored there
     * emits nothing.
     */
    @Override
    public void handleMediaModel(LPMediaModel lpMediaModel) {
        if (lpMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.Media && !isMediaPlaying) {
            prepareMediaPlay(lpMediaModel);
        }

        if (!shouldHandleMedia(lpMediaModel)) {
            return;
        }

        if (lpMediaModel.videoOn || lpMediaModel.audioOn) {
            notifyMediaPublish(lpMediaModel.getMediaId());
        } else {
            // close media
            sdkContext.getMediaVM().getMediaSubject().onNext(resolveMediaModel(lpMediaModel));
        }

    }

    /**
     * Same as onPublishResult with the arguments in the other order.
     */
    public void onPublishResultById(int sessionName, String uId) {
        onPublishResult(uId, sessionName);
    }

    /**
     * A publisher's stream became available. The model is created if missing, set to PUBLISHED and
     * stored, then one queued action runs, so a play request made before the publish now
     * subscribes. Example: uid "abc" with session type 2 gives key "abc_2".
     */
    public void onPublishResult(String uid, int sessionType) {
        AliYunLogHelper.getInstance().addDebugLog("onPublishResult......uid=" + uid + "_" + sessionType);
        String userId = buildStreamKey(uid, sessionType);
        LPRTCStreamModel streamModel = streamModels.get(userId);
        if (streamModel == null) {
            streamModel = new LPRTCStreamModel();
        }
        streamModel.status = LPRTCDownStreamStatus.PUBLISHED;
        streamModels.put(userId, streamModel);
        processNextAction(buildStreamKey(uid, sessionType));
    }

    /**
     * Read back through getVideoDefinition.
     */
    public void setVideoDefinition(String streamId, int videoDefinition) {
        videoDefinitions.put(streamId, videoDefinition);
    }

    /**
     * Records the server address under the raw uid, exposed through getChmUserStream, then marks a
     * known stream SUBSCRIBED. A PLAY_CLOSE at the head of the queue, left by stopVideo or by
     * playVideoForUser replacing an audio-only subscription, is consumed here and the stream is
     * unsubscribed right away. Other queued actions wait for the remote audio or video
     * availability handlers.
     */
    public void onSubscribeResult(String uid, int sessionType, String serverAddress) {
        AliYunLogHelper.getInstance().addDebugLog("onSubscribeResult......uid=" + uid + "_" + sessionType + " serverAddress:" + serverAddress);
        LPAVMediaModel mediaModel = new LPAVMediaModel();
        mediaModel.tag = serverAddress;
        mediaModel.userIpAddr = serverAddress;
        mediaModel.playUrl = serverAddress;
        avMediaModels.put(uid, mediaModel);
        String userId = buildStreamKey(uid, sessionType);
        LPRTCStreamModel streamModel = streamModels.get(userId);
        if (streamModel == null) {
            return;
        }
        streamModel.status = LPRTCDownStreamStatus.SUBSCRIBED;
        if (streamModel.actionQueue.peek() == LPRTCUserAction.PLAY_CLOSE) {
            streamModel.actionQueue.poll();
            rtcEngine.unsubscribe(uid, sessionType);
            streamModel.status = LPRTCDownStreamStatus.UNSUBSCRIBING;
        }
    }

    public void onRemoteStreamStopped(String uid, int mediaType) {
        onRemoteStreamReset(uid, mediaType);
    }

    /**
     * Reports the stream as ready to play. "-1" is reported explicitly because buildStreamKey
     * would turn it into "-0" through its trailing-1 rule. For a cloud video the stored message is
     * re-applied: a stored pause pauses the engine after 2000 on handler, and a stored play with a
     * time above 0 seeks to that time scaled by 1000, e.g. 15 becomes 15000.
     */
    public void onRemoteStreamReset(String uid, int mediaType) {
        if ("-1".equals(uid)) {
            notifyReadyToPlay("-1");
        }
        String realUid = buildStreamKey(uid, mediaType);
        notifyReadyToPlay(realUid);
        //云端播放
        if (getStreamSuffix(realUid) == 4) {
            LPRtmpStreamModel lpRtmpStreamModel = rtmpStreamModels.get(realUid);
            if (lpRtmpStreamModel != null) {
                if (lpRtmpStreamModel.status == 2) {
                    handler.postDelayed(() -> rtmpEngine.pause(realUid), 2000);
                }
                if (lpRtmpStreamModel.status == 1) {
                    if (lpRtmpStreamModel.currentTime > 0) {
                        rtmpEngine.seekTo(realUid, lpRtmpStreamModel.currentTime * 1000);
                    }
                }
            }
        }
    }

    /**
     * The first frame of a played stream was rendered (reported by the RTC engine with the
     * stream's session type, by the RTMP engine with its stream index): the stream is ready, and a
     * cloud video takes back its stored pause or position.
     */
    public void onFirstFrameAvailable(String uid, int sessionType) {
        onRemoteStreamStopped(uid, sessionType);
    }

    public void notifyRemoteVideoAvailable(String userId, int sessionType) {
        onRemoteVideoAvailable(userId, sessionType);
    }

    /**
     * Marks the publisher's video available. If PLAY_VIDEO heads the queue, it is consumed and
     * playback runs with the view saved by playVideoForUser; with no saved view, playVideoForUser
     * returns without playing. Otherwise the next queued action runs. Unknown streams are ignored.
     */
    public void onRemoteVideoAvailable(String uid, int sessionType) {
        AliYunLogHelper.getInstance().addDebugLog("onRemoteVideoAvailable......uid=" + uid + "_" + sessionType);
        String userId = buildStreamKey(uid, sessionType);
        LPRTCStreamModel streamModel = streamModels.get(buildStreamKey(uid, sessionType));
        if (streamModel == null) {
            return;
        }
        streamModel.publisherVideoAvailable = true;
        LPRTCUserAction action = streamModel.actionQueue.peek();
        LPLogger.d("onRemoteVideoAvailable......action=" + action);
        if (action == LPRTCUserAction.PLAY_VIDEO) {
            streamModel.actionQueue.poll();
            playVideoForUser(userId, videoViews.get(userId));
        } else {
            processNextAction(userId);
        }
    }


    /**
     * Marks the publisher's audio available, reports audio playback success and runs the next
     * queued action; unknown streams are ignored.
     */
    public void onRemoteAudioAvailable(String uid, int sessionType) {
        AliYunLogHelper.getInstance().addDebugLog("onRemoteAudioAvailable......uid=" + uid + "_" + sessionType);
        String userId = buildStreamKey(uid, sessionType);
        LPRTCStreamModel streamModel = streamModels.get(userId);
        if (streamModel == null) {
            return;
        }
        streamModel.publisherAudioAvailable = true;
        notifyPlayAudioSuccess(userId);
        processNextAction(userId);
    }

    /**
     * Runs at most one queued action per call, so each handler that calls it advances the queue a
     * single step. The key must already have a stream model; every caller here checks for one or
     * creates it first. The action re-enters playVideo, playAVClose or playAudio, which may queue
     * further actions.
     */
    public void processNextAction(String userId) {
        LPRTCUserAction userAction = streamModels.get(userId).actionQueue.poll();
        if (userAction == null) {
            return;
        }
        switch (userAction) {
            case PLAY_VIDEO:
                playVideo(userId, videoViews.get(userId));
                break;
            case PLAY_CLOSE:
                playAVClose(userId);
                break;
            case PLAY_AUDIO:
                playAudio(userId);
                break;
        }
    }

    /**
     * Returns an unsubscribing stream to PUBLISHED so it can be subscribed again, and disposes its
     * canvas so the next playVideoOnCanvas builds a new one. Then one queued action runs, e.g. the
     * PLAY_VIDEO that replay or playVideoForUser left behind.
     */
    public void onUnsubscribeResult(String uid, int sessionType) {
        AliYunLogHelper.getInstance().addDebugLog("onUnsubscribeResult......uid=" + uid + "_" + sessionType);
        String userId = buildStreamKey(uid, sessionType);
        LPRTCStreamModel lpRTCStreamModel = streamModels.get(userId);
        if (lpRTCStreamModel == null) {
            return;
        } else {
            if (lpRTCStreamModel.status == LPRTCDownStreamStatus.UNSUBSCRIBING) {
                lpRTCStreamModel.status = LPRTCDownStreamStatus.PUBLISHED;
            }
        }

        BJYRtcEngine.BJYVideoCanvas canvas = canvases.remove(userId);
        if (canvas != null) {
            canvas.dispose();
        }

        processNextAction(userId);
    }

    /**
     * Same as onUnPublishResult with the arguments in the other order.
     */
    public void onUnpublishResultById(int sessionName, String uId) {
        onUnPublishResult(uId, sessionName);
    }

    /**
     * The publisher stopped. A tracked stream is unsubscribed with the raw uid and session type,
     * and its model and canvas are dropped. Pending actions are discarded with the model, and
     * later play calls start over with a fresh model holding a queued action.
     */
    public void onUnPublishResult(String uid, int sessionName) {
        AliYunLogHelper.getInstance().addDebugLog("onUnPublishResult......uid=" + uid + "_" + sessionName);
        String userId = buildStreamKey(uid, sessionName);
        if (streamModels.containsKey(userId)) {
            rtcEngine.unsubscribe(uid, sessionName);
        }
        streamModels.remove(userId);
        BJYRtcEngine.BJYVideoCanvas canvas = canvases.remove(userId);
        if (canvas != null) {
            canvas.dispose();
        }
    }

    /**
     * Empty ids are dropped; the rest feed videoSizeSubject, whose subscriber is set up in
     * subscribeVideoSizeChange.
     */
    public void notifyVideoSizeChanged(String userId, int sessionType, int width, int height) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        videoSizeSubject.onNext(new LPVideoSizeModel(String.valueOf(userId), sessionType, width, height));
    }

    /**
     * Emits only for media ids already in mediaModels, in the form resolveMediaModel returns.
     */
    public void notifyMediaPublish(String mediaId) {
        LPLogger.d(logTag, "notifyMediaPublish " + mediaId);
        LPMediaModel lpMediaModel = mediaModels.get(mediaId);
        if (lpMediaModel==null)
            return;
        sdkContext.getMediaVM().getMediaSubject().onNext(resolveMediaModel(lpMediaModel));
    }

    /**
     * These speaker and mute calls do nothing once rtcEngine is null, i.e. after release or
     * setWebrtcEngine(null).
     */
    @Override
    public void enableSpeakerPhone(boolean enabled) {
        if (rtcEngine != null) {
            rtcEngine.enableSpeakerphone(enabled);
        }
    }

    @Override
    public void mute() {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudio(true);
        }
    }

    @Override
    public void unMute() {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudio(false);
        }
    }

    /**
     * Unknown keys report false, here and in the two availability checks below.
     */
    @Override
    public boolean isVideoPlaying(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).isVideoPlaying;
    }

    @Override
    public boolean isRemoteVideoAvailable(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).publisherVideoAvailable;
    }

    @Override
    public boolean isRemoteAudioAvailable(String uid) {
        return streamModels.containsKey(uid) && streamModels.get(uid).publisherAudioAvailable;
    }

    /**
     * Moves the mixed stream to the next CDN. Only when the last stream started was "-1", it
     * advances cdnIndex, closes the stream and plays again with the saved view and audio mode.
     * Example: with two CDNs, cdnIndex 0 becomes 1 and the URL uses the second CDN; the next retry
     * wraps back to the first.
     */
    public void retryMixStream() {
        if (!"-1".equals(playingMediaId)) {
            return;
        }
        cdnIndex++;
        closeRtmpStream("-1");
        playMixStream(mainView, mainAudioOnly);
    }

    /**
     * 获取合流地址
     */
    public String getMixStreamUrl() {
        // CDNs are taken in ascending key order of the TreeMap; an empty map yields "", which
        // playMixStream treats as nothing to play.
        TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains = sdkContext.getMasterInfo().cdnDomains;
        List<LPLoginModel.LPNetworkCDN> cdnList = new ArrayList<>();
        for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> entry : cdnDomains.entrySet()) {
            cdnList.add(entry.getValue());
        }

        if (cdnList.isEmpty()) {
            return "";
        }

        // cdnIndex modulo the list size picks the CDN, e.g. 5 with 3 CDNs picks the third, and its
        // pull host is followed by a path that carries the room id.
        return "rtmp://"
                .concat(cdnList.get(cdnIndex % cdnList.size()).pull)
                .concat("/mgclient/")
                .concat(String.valueOf(sdkContext.getRoomInfo().roomId))
                .concat("-webrtc-mixstreams");
    }

    /**
     * 生成内部流Id
     */
    public String buildStreamKey(String streamId, int streamType) {
        // Builds the internal key. Ids already containing "_" are returned unchanged. A trailing
        // "1" becomes "0", so ids ending in 0 and 1 share one base. A non-zero type is appended
        // after "_". Examples: ("abc1", 1) gives "abc0_1", ("abc0", 0) gives "abc0", and
        // ("abc1_2", 5) gives "abc1_2". An empty id yields "".
        if (TextUtils.isEmpty(streamId)) {
            return "";
        }
        //如果已经构建过了则不需要再构建
        if (streamId.contains("_")) {
            return streamId;
        }
        //去掉streamId中的1，防止重复添加 0 1 后缀
        if (streamId.endsWith("1")) {
            streamId = streamId.substring(0, streamId.length() - 1) + 0;
        }
        if (streamType != 0) {
            return streamId.concat("_").concat(String.valueOf(streamType));
        }
        return streamId;
    }

    /**
     * 把内部流Id 转化为主流Id
     */
    public String toMainStreamId(String streamId) {
        // Turns a key back into the engine's stream id. The suffix is cut off, and for types 1, 3
        // and 5 the base's last character becomes "1". Examples: "abc0_1" and "abc0_3" give
        // "abc1", while "abc0_2" and "abc0" give "abc0". Callers pass getStreamSuffix separately.
        int streamType = getStreamSuffix(streamId);
        if (streamId.contains("_")) {
            streamId = streamId.substring(0, streamId.indexOf("_"));
        }
        if (streamType != 1 && streamType != 3 && streamType != 5) {
            return streamId;
        }
        return streamId.substring(0, streamId.length() - 1) + 1;
    }

    /**
     * 取内部流Id中"_"之后的流类型，没有则为0
     */
    public int getStreamSuffix(String uid) {
        // Parses everything after the first "_" as an int, e.g. "abc0_4" gives 4, the suffix this
        // class treats as a cloud video. A non-numeric suffix makes Integer.parseInt throw
        // NumberFormatException.
        int type = 0;
        if (uid.contains("_")) {
            type = Integer.parseInt(uid.substring(uid.indexOf("_") + 1));
        }
        return type;
    }

    @Override
    public void changeVideoDefinition(String streamId, LPConstants.VideoDefinition videoDefinition) {

    }

    /**
     * 返回当前播放流得视频清晰度
     */
    @Override
    public LPConstants.VideoDefinition getVideoDefinition(String streamId) {
        // Null when setVideoDefinition was never called for the id; otherwise the stored int is
        // mapped by VideoDefinition.from.
        Integer videoDef = videoDefinitions.get(streamId);
        if (null == videoDef) {
            return null;
        }
        return LPConstants.VideoDefinition.from(videoDef);
    }

    /**
     * Always reports false; no server switch happens here.
     */
    @Override
    public boolean switchUdpDownLinkServer() {
        return false;
    }

    /**
     * The map filled by onSubscribeResult, keyed by raw uid, returned as the same object, so
     * callers see later updates.
     */
    @Override
    public ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream() {
        return avMediaModels;
    }

    /**
     * Returns a new empty map for every type.
     */
    @Override
    public Map<Object, Object> getStreamInfo(int streamInfoType) {
        return new HashMap<>();
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        // distinctUntilChanged() drops a model only when it equals the one emitted just before it.
        return videoSizeSubject.distinctUntilChanged();
    }

    /**
     * replay 该侧只开启接收没有发送
     */
    @Override
    public void replay(String uid) {
        if (videoViews != null && TextUtils.isEmpty(uid)) {
            return;
        }

        // Restarts a stream by closing it and playing it again; "-1" is left alone. Video is
        // replayed when it is playing, when PLAY_VIDEO is pending, or when the media model has
        // video on and a view is saved; otherwise only audio is played again. Example from
        // SUBSCRIBED: playAVClose unsubscribes (UNSUBSCRIBING), playVideo resets the queue to
        // [PLAY_VIDEO], and onUnsubscribeResult runs it, subscribing afresh.
        if (uid.equals("-1")) {
            return;
        }

        if (!isVideoPlaying(uid)) {
            // 如果视频没有播放
            if (!streamModels.containsKey(uid) || streamModels.get(uid).actionQueue.peek() != LPRTCUserAction.PLAY_VIDEO) {
                // actionQueue 中没有视频操作的时候
                if (mediaModels.containsKey(uid)) {
                    LPMediaModel lpMediaModel = mediaModels.get(uid);
                    if (lpMediaModel.videoOn && videoViews.containsKey(uid)) {
                        LPVideoView videoView = videoViews.get(uid);
                        playAVClose(uid);
                        playVideo(uid, videoView);
                        return;
                    }
                }
                playAVClose(uid);
                playAudio(uid);
            } else {
                LPVideoView videoView = videoViews.get(uid);
                playAVClose(uid);
                playVideo(uid, videoView);
            }
        } else {
            LPVideoView videoView = videoViews.get(uid);
            playAVClose(uid);
            playVideo(uid, videoView);
        }
    }


    /**
     * The link type is fixed: UDP is reported, the setters return false, and the flowable
     * completes without emitting.
     */
    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType lpLinkType) {
        return false;
    }

    @Override
    public boolean setLinkTypeTcpWithCdn(String confUrl) {
        return false;
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Flowable.empty();
    }

    /**
     * The engine takes the main stream id plus the key's suffix, as in playVideoOnCanvas.
     */
    @Override
    public void setRemoteVideoStreamType(String userId, BJYRtcCommon.DualStreamType streamType) {
        if (rtcEngine == null) {
            return;
        }
        String finalUserId = toMainStreamId(userId);
        rtcEngine.setRemoteVideoStreamType(finalUserId, getStreamSuffix(userId), streamType);
    }

    /**
     * Passing null also disposes every canvas and clears all stream models through leaveRoom.
     */
    @Override
    public void setWebrtcEngine(BJYRtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
        if (rtcEngine == null) {
            leaveRoom();
        }
    }

    /**
     * Disposes every canvas and forgets all RTC stream states and their queued actions.
     * Cloud-video models, server addresses, stored definitions and the mixed-stream flags are left
     * as they are.
     */
    @Override
    public void leaveRoom() {
        // 销毁canvas
        for (BJYRtcEngine.BJYVideoCanvas canvas : canvases.values()) {
            canvas.dispose();
        }
        canvases.clear();
        streamModels.clear();
    }

    /**
     * Final teardown: completing the subject ends the size subscription, then RTC and cloud-video
     * state is cleared and canvases are disposed. With rtcEngine null, playAudio, stopVideo, the
     * RTC path of playVideoForUser and the speaker and mute calls return early afterwards.
     */
    @Override
    public void release() {
        super.release();
        videoSizeSubject.onComplete();
        LPRxUtils.dispose(videoSizeDisposable);
        streamModels.clear();
        rtmpStreamModels.clear();
        for (BJYRtcEngine.BJYVideoCanvas canvas : canvases.values()) {
            canvas.dispose();
        }
        canvases.clear();
        rtcEngine = null;
        mainView = null;
    }
}
