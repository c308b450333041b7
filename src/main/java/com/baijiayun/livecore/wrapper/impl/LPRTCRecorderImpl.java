/*
 * Connects a live room's local camera and microphone to the BJY RTC engine and publishes them as
 * one upstream. It keeps room state, such as whether class has started or the user is a replaced
 * speaker, in step with engine state. A publish goes in stages: publish() records the request,
 * onEngineReady() marks the room joined and starts the engine publish, and onPublishResult()
 * starts any pending preview and replays audio or video attaches that were asked for too early.
 * Those steps share a set of flags (publishRequested, roomJoined, previewPending,
 * shouldAttachAudio/Video, publishInProgress). Camera, mic, volume and network changes reach
 * callers through LPKVOSubject and PublishSubject streams, which bindSubscriptions() wires up and
 * release() tears down.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the recording module using the BJY RTC engine.
 * This class implements LPRecorder interface for audio/video recording functionality.
 */
public class LPRTCRecorderImpl implements LPRecorder, IDebugLink {
    public final String logTag = "LPRTCRecorderImpl";
    
    /**
     * Swapped in by setWebrtcEngine() and set to null by release(), so almost every method checks
     * it for null before calling into the engine.
     */
    public BJYRtcEngine rtcEngine;
    public LPSDKContext sdkContext;
    
    // Media device control
    public LPKVOSubject<Boolean> cameraOnSubject;
    public LPKVOSubject<Boolean> micOnSubject;
    
    // Camera state
    public boolean shouldAttachAudio;
    /**
     * Records that video should be on. attachVideoInternal() leaves it true even after a
     * successful attach, so a later publish result attaches video again until
     * detachVideoInternal() or stopPublishing() clears it.
     */
    public boolean shouldAttachVideo;
    public boolean frontCamera;
    
    // Publishing state
    public boolean publishRequested;
    /**
     * Set by setPreview() when a view arrives before the room is joined; onPublishResult() reads
     * it, starts the deferred preview and clears it.
     */
    public boolean previewPending;
    /**
     * Set only by onEngineReady(); cleared by leaveRoom() or by setting a null engine. publish()
     * and setPreview() wait for it before touching the engine.
     */
    public boolean roomJoined;
    
    // Video resolution and capture
    public BJYRtcEngine.BJYVideoCanvas videoCanvas;
    public LPCameraView cameraView;
    /**
     * The resolution after clampResolutionType(). onEngineReady() re-applies it to each new
     * engine.
     */
    public LPConstants.LPResolutionType captureResolution;
    /**
     * Upper bound on capture height, used by setCaptureVideoDefinition() and
     * getMaxVideoDefinition(). It starts at the _720 height and is replaced only in NewSmallGroup
     * rooms that carry a smallCourseResolution.
     */
    public int maxHeight;
    
    // Status monitoring
    public LPKVOSubject<LPConstants.VolumeLevel> volumeSubject;
    public LPKVOSubject<LPConstants.MediaNetworkQuality> networkQualitySubject;
    public LPKVOSubject<BJYRtcEventObserver.LocalStreamStats> packetLossSubject;
    public LPKVOSubject<LPVideoScreenshot> screenshotSubject;
    
    // Media control
    public PublishSubject<LPResRoomMediaControlModel> mediaControlSubject;
    public PublishSubject<LPResRoomMediaControlModel> mediaControlDenySubject;
    public PublishSubject<DebugConfig> debugSubject;
    
    // Resubscription management
    public Disposable reLoginDisposable;
    public Disposable mediaControlDisposable;
    public Disposable mediaControlDenyDisposable;
    public Disposable debugSubscription;
    public Disposable previewSubscription;
    public Disposable mirrorModeSubscription;
    
    // Debug tracking
    public int publishRetryCount;
    /**
     * Main-looper handler. It runs the delayed publish retry and the deferred preview start, so
     * both happen on the UI thread whatever thread the engine callback came from.
     */
    public Handler mainHandler;
    public RetryRunnable retryRunnable;
    /**
     * Set when a debug link switch moves the engine to another media server. onEngineReady() uses
     * it once to rebuild the preview, then clears it.
     */
    public boolean mediaServerSwitched;
    public LPKVOSubject<Boolean> debugStateSubject;
    /**
     * Toggled true then false by onEngineReady(). Only the change to true calls setPreview(), and
     * the reset to false lets the next true count as a change again.
     */
    public LPKVOSubject<Boolean> previewRestartSubject;
    public LPIpAddress upLinkServer;

    /**
     * Defaults are front camera, LOW capture and a _720 height cap. Outside NewSmallGroup rooms
     * the partner config picks the starting definition, and it differs for students. Inside
     * NewSmallGroup rooms the cap becomes the configured small-course height if one is set. The
     * subscriptions are bound last, because their handlers read the fields set above.
     */
    public LPRTCRecorderImpl(BJYRtcEngine engine, LPSDKContext context) {
        frontCamera = true;
        captureResolution = LPConstants.LPResolutionType.LOW;
        mediaServerSwitched = false;
        maxHeight = LPConstants.LPResolutionType._720.getResolutionHeight();
        this.rtcEngine = engine;
        this.sdkContext = context;
        cameraOnSubject = new LPKVOSubject<>(false);
        micOnSubject = new LPKVOSubject<>(false);
        volumeSubject = new LPKVOSubject<>();
        packetLossSubject = new LPKVOSubject<>();
        networkQualitySubject = new LPKVOSubject<>();
        screenshotSubject = new LPKVOSubject<>();
        debugStateSubject = new LPKVOSubject<>(true);
        mainHandler = new Handler(Looper.getMainLooper());
        retryRunnable = new RetryRunnable();
        upLinkServer = new LPIpAddress();
        if (context.getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            LPEnterRoomNative.LPPartnerConfig config = this.sdkContext.getPartnerConfig();
            captureResolution = config.getDefaultDefinition(this.sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Student);
        } else if (context.getPartnerConfig().smallCourseResolution != null) {
            maxHeight = context.getPartnerConfig().smallCourseResolution.height;
        }

        LPLogger.d(logTag, "resolutionType:" + maxHeight);
        bindSubscriptions();
    }

    /**
     * Bind various event subscriptions to handle media state changes.
     */
    public final void bindSubscriptions() {
        // On re-login while publishing, the attach state is read before unpublish() so it can be
        // restored on the new publish. If the engine has not confirmed the new publish yet,
        // attachAudio() and attachVideo() only set the shouldAttach flags, and onPublishResult()
        // replays them.
        reLoginDisposable = sdkContext.getReLoginPublishSubject().subscribe(o -> {
            if (isPublishing()) {
                boolean videoAttached = isVideoAttached();
                boolean audioAttached = isAudioAttached();
                rtcEngine.unpublish();
                rtcEngine.publish(false, false);
                if (audioAttached) {
                    attachAudio();
                }
                if (videoAttached) {
                    attachVideo();
                }
                sendMediaPublish2(true);
            }
        });

        mediaControlSubject = PublishSubject.create();
        // Remote media-control commands are held for 100 ms and handled on the main thread. Each
        // one is answered back to the room server with the requested audio/video state before it
        // is passed to mediaControlSubject listeners.
        mediaControlDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControl()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    LPResRoomMediaControlModel controlModel = (LPResRoomMediaControlModel) model;
                    sdkContext.getRoomServer().sendRemoteControl(sdkContext.getCurrentUser().getUserId(),
                            controlModel.isAudioOn(), controlModel.isVideoOn());
                    mediaControlSubject.onNext(controlModel);
                });

        mediaControlDenySubject = PublishSubject.create();
        // Deny notices are only moved to the main thread and forwarded. The caller decides what to
        // do with them.
        mediaControlDenyDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControlDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mediaControlDenySubject.onNext((LPResRoomMediaControlModel) model);
                });
        debugSubject = PublishSubject.create();
        // Debug commands come from getDebugPublishSubject(). For the AV switch, debugFlag only
        // changes the debug UI state when it disagrees with the current video attachment, and
        // debugSwitch turns the mic on or off only if it is not already in that state. For the
        // link switch, the engine is moved to config.debugUrl and mediaServerSwitched is set so
        // the next onEngineReady() rebuilds the preview.
        debugSubscription = debugSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    DebugConfig config = (DebugConfig) model;
                    if (config.debugType == DebugConfig.DebugType.TYPE_DEBUG_AV_SWITCH) {
                        if (config.debugFlag) {
                            if (!isVideoAttached()) {
                                debugStateSubject.setParameter(true);
                            }
                        } else {
                            if (isVideoAttached()) {
                                debugStateSubject.setParameter(false);
                            }
                        }
                        if (config.debugSwitch) {
                            if (!isAudioAttached()) {
                                attachAudio();
                            }
                        } else {
                            if (isAudioAttached()) {
                                detachAudio();
                            }
                        }
                    } else if (config.debugType == DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH) {
                        String oldUrl = rtcEngine.getMediaServers();
                        LPLogger.d(logTag, "mediaServers : " + oldUrl);
                        mediaServerSwitched = true;
                        if (rtcEngine != null) {
                            rtcEngine.switchMediaServer(config.debugUrl);
                        }
                    }
                });
        previewRestartSubject = new LPKVOSubject<>(false);
        // Uses a changed-value stream, so setting true again while already true would not fire.
        // onEngineReady() avoids this by dropping back to false right after.
        previewSubscription = previewRestartSubject.newObservableOfParameterChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean && cameraView != null) {
                        setPreview(cameraView);
                    }
                });
    }

    /**
     * Setup local video preview.
     */
    public final void startLocalPreview() {
        // A new canvas is created on each call. The view type decides whether it is
        // surface-backed, and the view's aspect setting maps Fit to the engine's Fit mode and
        // anything else to Fill. The canvas is handed to the camera view before the engine starts
        // drawing into it.
        if (cameraView == null) {
            return;
        }
        videoCanvas = rtcEngine.createVideoCanvas(cameraView.getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW);
        if (videoCanvas == null) {
            return;
        }
        videoCanvas.setRenderMode(cameraView.getAspectRatio() == LPConstants.LPAspectRatio.Fit ? BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit : BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill);
        cameraView.setHolderView(videoCanvas.getCanvas());
        rtcEngine.startPreview(videoCanvas);
    }

    /**
     * Internal method to attach local video stream.
     */
    public final boolean attachVideoInternal(boolean trackStatus) {
        // Returns false without attaching if class has not started. For a replaced user, video
        // comes from playing the replaced user's camera stream into the local view, and the room
        // is asked to switch that user's video on; a refused request returns false. Otherwise, if
        // the engine has not published yet, the wish is stored in shouldAttachVideo and false is
        // returned.
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return false;
        }
        if (sdkContext.getSpeakQueueVM().isReplacedUser()) {
            IMediaModel cameraModel = sdkContext.getSpeakQueueVM().getAsCameraModel();
            sdkContext.getAVManager().getPlayer().playVideo(cameraModel.getMediaId(), cameraView);
            if (!cameraModel.isVideoOn() && !sdkContext.getSpeakQueueVM().controlRemoteUser(cameraModel.getUser().getUserId(), true, false)) {
                return false;
            }
        } else if (!isVideoAttached()) {
            if (!rtcEngine.isPublished()) {
                shouldAttachVideo = true;
                AliYunLogHelper.getInstance().addDebugLog("打开视频 isPublished=false");
                return false;
            }
            shouldAttachVideo = true;
            LPLogger.d(logTag, "attachVideoInternal isVideoAttached()" + isVideoAttached());
            rtcEngine.muteLocalCamera(false);
            // The facing is read back from the engine. The local preview mirror then uses the
            // front variant of localMirrorMode, for example AUTO_MIRROR shows as HORIZONTAL_MIRROR
            // on the front camera.
            frontCamera = rtcEngine.isFrontCamera();
            AliYunLogHelper.getInstance().addDebugLog("打开视频成功");
            BJYRtcCommon.VideoMirrorMode localMirrorMode = this.localMirrorMode;
            if (getCameraOrientation()) {
                localMirrorMode = toFrontMirrorMode(localMirrorMode);
            }
            rtcEngine.setLocalVideoMirror(localMirrorMode);
        }
        cameraOnSubject.setParameter(true);
        // A replaced user's state goes through the speak queue, so the media-publish notice is
        // sent only for the user's own stream, and only when trackStatus asks for it.
        if (trackStatus && !sdkContext.getSpeakQueueVM().isReplacedUser()) {
            sendMediaPublish2(true);
        }
        return true;
    }

    /**
     * Internal method to detach local video stream.
     */
    public final boolean detachVideoInternal(boolean trackStatus) {
        // Clears the pending-video wish and the camera flag before checking the replaced-user
        // branch. So even a refused remote control request leaves the local camera state shown as
        // off.
        if (rtcEngine == null) {
            return false;
        }
        LPLogger.d(logTag, "detachVideoInternal");
        shouldAttachVideo = false;
        cameraOnSubject.setParameter(false);
        if (sdkContext.getSpeakQueueVM().isReplacedUser()) {
            IMediaModel cameraModel = sdkContext.getSpeakQueueVM().getAsCameraModel();
            sdkContext.getAVManager().getPlayer().playAVClose(cameraModel.getMediaId());
            if (cameraModel.isVideoOn() && !sdkContext.getSpeakQueueVM().controlRemoteUser(cameraModel.getUser().getUserId(), false, false)) {
                return false;
            }
        } else {
            rtcEngine.muteLocalCamera(true);
            rtcEngine.stopPreview();
        }
        AliYunLogHelper.getInstance().addDebugLog("关闭视频成功");
        if (trackStatus && !sdkContext.getSpeakQueueVM().isReplacedUser()) {
            // The value sent reflects whether audio is still attached after video goes off.
            sendMediaPublish2(!isAudioAttached());
        }
        return true;
    }

    /**
     * Like attachVideoInternal(), this refuses before class starts and defers by setting
     * shouldAttachAudio while the engine is unpublished. Unlike video, a successful attach clears
     * the flag. There is no replaced-user branch, so the mic is always the local one.
     */
    public final boolean attachAudioInternal(boolean trackStatus) {
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return false;
        }
        if (!rtcEngine.isPublished()) {
            AliYunLogHelper.getInstance().addDebugLog("打开音频 isPublished=false");
            shouldAttachAudio = true;
            return false;
        }
        shouldAttachAudio = false;
        micOnSubject.setParameter(true);
        rtcEngine.muteLocalMic(false);
        AliYunLogHelper.getInstance().addDebugLog("打开音频成功");
        if (trackStatus) {
            sendMediaPublish2(true);
        }
        return true;
    }

    /**
     * Only a null engine returns false; otherwise the mic is muted, the wish is cleared and
     * micOnSubject is reset.
     */
    public final boolean detachAudioInternal(boolean trackStatus) {
        if (rtcEngine == null) {
            return false;
        }
        shouldAttachAudio = false;
        micOnSubject.setParameter(false);
        rtcEngine.muteLocalMic(true);
        AliYunLogHelper.getInstance().addDebugLog("关闭音频成功");
        if (trackStatus) {
            sendMediaPublish2(!isVideoAttached());
        }
        return true;
    }

    /**
     * Single exit for media-publish notices to the media view model, so the combined attach/detach
     * calls can send one notice instead of one per track.
     */
    public final void sendMediaPublish2(boolean audioAttached) {
        sdkContext.getMediaVM().sendMediaPublish(audioAttached);
    }

    /**
     * Clamps first, then maps each resolution type to the integer code the engine expects. LOW and
     * any unlisted type fall through to code 0.
     */
    public final void applyVideoResolution(LPConstants.LPResolutionType resolutionType) {
        captureResolution = clampResolutionType(resolutionType);
        switch (captureResolution) {
            case _360:
                rtcEngine.setVideoResolution(4);
                break;
            case HIGH:
                rtcEngine.setVideoResolution(1);
                break;
            case _720:
                rtcEngine.setVideoResolution(2);
                break;
            case _1080:
                rtcEngine.setVideoResolution(3);
                break;
            case LOW:
            default:
                rtcEngine.setVideoResolution(0);
                break;
        }
    }

    /**
     * Besides setting the capture size, this turns on dual streams when a NewSmallGroup room's
     * config allows them and the new height is above the low-stream height. The context flag is
     * true only if the engine returned a non-negative result, and a missing engine returns -1.
     * Outside NewSmallGroup, a presenter in a started class also asks cloud recording to use the
     * new width and height.
     */
    public final void applyCaptureDefinition(LPConstants.LPResolutionType definitionType) {
        applyVideoResolution(definitionType);
        if (sdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup && sdkContext.getPartnerConfig().shouldUseDualStream() &&
                definitionType.getResolutionHeight() > sdkContext.getPartnerConfig().videoStreamLowHeight) {
            sdkContext.setDualStreamModeEnabled(enableDualStreamMode(true) >= 0);
        }
        if (sdkContext.getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup &&
                sdkContext.getCurrentUser().equals(sdkContext.getPresenterUser()) && sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomServer().requestCloudRecordChangeResolution(sdkContext.getCurrentUser().userId,
                    definitionType.getResolutionWidth(), definitionType.getResolutionHeight());
        }
        if (sdkContext.getGlobalVM().isClassStarted() && isPublishing()) {
            sdkContext.getMediaVM().onPublishResolutionChanged();
        }
    }

    /**
     * Only non-NewSmallGroup rooms are limited. _1080 drops to _720, and _720 drops to HIGH if the
     * partner lacks 720p support. Example: _1080 with support720p false becomes _720, the
     * recursive call gets HIGH, and HIGH is returned unchanged.
     */
    public final LPConstants.LPResolutionType clampResolutionType(LPConstants.LPResolutionType definitionType) {
        if (sdkContext.getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            if (definitionType == LPConstants.LPResolutionType._1080) {
                definitionType = LPConstants.LPResolutionType._720;
            }
            if (!sdkContext.getPartnerConfig().support720p && definitionType == LPConstants.LPResolutionType._720) {
                return clampResolutionType(LPConstants.LPResolutionType.HIGH);
            }
        }
        return definitionType;
    }

    /**
     * Dispose all subscriptions.
     */
    public final void disposeSubscriptions() {
        // The two forwarding subjects and the debug subject are completed, so outside subscribers
        // get onComplete rather than silence. The upstream room and KVO subscriptions are disposed
        // so they stop calling into this object.
        mediaControlSubject.onComplete();
        mediaControlDenySubject.onComplete();
        LPRxUtils.dispose(reLoginDisposable);
        LPRxUtils.dispose(mediaControlDisposable);
        LPRxUtils.dispose(mediaControlDenyDisposable);
        debugSubject.onComplete();
        LPRxUtils.dispose(debugSubscription);
        LPRxUtils.dispose(previewSubscription);
        LPRxUtils.dispose(mirrorModeSubscription);
    }

    /**
     * Maps a stored mirror mode to what the front camera should show. AUTO_MIRROR becomes
     * HORIZONTAL_MIRROR, VERTICAL_MIRROR becomes HORIZONTAL_VERTICAL_MIRROR, and every other mode
     * passes through.
     */
    public final BJYRtcCommon.VideoMirrorMode toFrontMirrorMode(BJYRtcCommon.VideoMirrorMode rearMode) {
        BJYRtcCommon.VideoMirrorMode frontMode;
        if (rearMode == BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR) {
            frontMode = BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR;
        } else if (rearMode == BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR) {
            frontMode = BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR;
        } else {
            frontMode = rearMode;
        }
        return frontMode;
    }

    public void subscribeMirrorMode() {
        // The old subscription is disposed first, so repeated logins leave only one listener.
        LPRxUtils.dispose(mirrorModeSubscription);
        this.mirrorModeSubscription = sdkContext.getSpeakQueueVM().getObservableOfMySelfMirrorMode().observeOn(AndroidSchedulers.mainThread()).subscribe(mode -> {
            // The new mode sets the encode mirror directly. The preview gets the front-camera
            // variant when needed. setLocalVideoMirrorMode() would store that variant in
            // localMirrorMode, so the field is set back to the plain mode afterwards. That keeps
            // toFrontMirrorMode() from being applied twice later, for example in switchCamera().
            encodeMirrorMode = mode;
            localMirrorMode = mode;
            setEncVideoMirrorMode(mode);
            BJYRtcCommon.VideoMirrorMode localMirrorMode = mode;
            if (getCameraOrientation()) {
                localMirrorMode = toFrontMirrorMode(mode);
            }
            setLocalVideoMirrorMode(localMirrorMode);
            this.localMirrorMode = mode;
        });
    }

    /**
     * Called after each room login, once the speak queue has started: from then on the user's own
     * mirror mode is followed.
     */
    public void onRoomLoginSuccess() {
        subscribeMirrorMode();
    }

    public LPKVOSubject<LPConstants.VolumeLevel> getVolumeSubject() {
        return volumeSubject;
    }

    public LPKVOSubject<LPConstants.MediaNetworkQuality> getNetworkQualitySubject() {
        return networkQualitySubject;
    }

    public LPKVOSubject<BJYRtcEventObserver.LocalStreamStats> getPacketLossSubject() {
        return packetLossSubject;
    }

    public LPKVOSubject<LPVideoScreenshot> getScreenshotSubject() {
        return screenshotSubject;
    }

    /**
     * Log stream information.
     */
    public void logStreamInfo(HashMap<String, String> streamInfo) {
        // Logs each key/value pair of the engine's stream info at debug level, one line per entry.
        for (String key : streamInfo.keySet()) {
            LPLogger.d(logTag, "onStreamInfo: " + key + " = " + streamInfo.get(key));
        }
    }
    
    // LPRecorder implementation methods
    
    @Override
    public void release() {
        // Removing every queued message from the handler also drops a pending publish retry or
        // deferred preview start. After this the engine, context and view are null, and most
        // methods turn into early returns.
        disposeSubscriptions();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
            retryRunnable = null;
        }
        if (videoCanvas != null) {
            videoCanvas.dispose();
            videoCanvas = null;
        }
        if (rtcEngine != null) {
            rtcEngine = null;
        }
        sdkContext = null;
        cameraView = null;
    }

    @Override
    @Deprecated
    public void setLocalVideoMirror(boolean mirror) {
        // Legacy boolean form: true maps to HORIZONTAL_MIRROR and false to AUTO_MIRROR. Unlike
        // setLocalVideoMirrorMode(), localMirrorMode is not updated.
        if (rtcEngine != null) {
            rtcEngine.setLocalVideoMirror(mirror ? BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR : BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR);
        }
    }

    @Override
    public void setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode) {
        // The stored mode changes only when an engine exists, so the field and the engine stay in
        // agreement.
        if (rtcEngine != null) {
            localMirrorMode = mode;
            rtcEngine.setLocalVideoMirror(mode);
        }
    }

    @Override
    @Deprecated
    public boolean getVideoMirrorMode() {
        // True only for the two encode modes that include a horizontal flip.
        return encodeMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR
                || encodeMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR;
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getLocalVideoMirrorMode() {
        return localMirrorMode;
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getEncodeVideoMirrorMode() {
        return encodeMirrorMode;
    }

    /**
     * Mirror mode applied to the encoded, sent stream. onPublishResult() and switchCamera() apply
     * it again to the engine.
     */
    public BJYRtcCommon.VideoMirrorMode encodeMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    /**
     * Base preview mirror mode, stored without the front-camera adjustment. toFrontMirrorMode() is
     * applied to it whenever the front camera is active.
     */
    public BJYRtcCommon.VideoMirrorMode localMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode) {
        if (rtcEngine != null) {
            encodeMirrorMode = mode;
            rtcEngine.setEncVideoMirrorMode(mode);
        }
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        if (rtcEngine == null) {
            return -1;
        }
        return rtcEngine.enableDualStreamMode(enable);
    }

    @Override
    public void setWebrtcEngine(BJYRtcEngine engine) {
        // A null engine also means the room is no longer joined, so the next publish waits for
        // onEngineReady() from the replacement engine.
        this.rtcEngine = engine;
        if (engine == null) {
            roomJoined = false;
        }
    }

    @Override
    public void leaveRoom() {
        roomJoined = false;
    }

    @Override
    public void setAudioPcmEnable(boolean enable) {

    }

    @Override
    public <T extends View> T getPreview() {
        // Unchecked cast to whatever view type the caller asks for. Null comes back when no camera
        // view has been set.
        return cameraView != null ? (T) cameraView.getHolderView() : null;
    }

    @Override
    public void setPreview(LPCameraView cameraView) {
        // The view is stored and any old canvas disposed before the engine/view checks. A null
        // view therefore clears the stored view without starting anything. Before the room is
        // joined, the preview is deferred to onPublishResult().
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return;
        }
        this.cameraView = cameraView;
        if (videoCanvas != null) {
            videoCanvas.dispose();
        }
        if (rtcEngine == null || cameraView == null) {
            return;
        }
        if (!roomJoined) {
            previewPending = true;
            return;
        }
        startLocalPreview();
    }

    @Override
    public LPCameraView getCameraView() {
        return cameraView;
    }

    @Override
    public void attachVideo() {
        attachVideoInternal(true);
    }

    @Override
    public void attachAudio() {
        attachAudioInternal(true);
    }

    @Override
    public void detachVideo() {
        detachVideoInternal(true);
    }

    @Override
    public void detachAudio() {
        detachAudioInternal(true);
    }

    @Override
    public boolean isVideoAttached() {
        // For a replaced user, the answer comes from the replaced user's camera model, not the
        // local engine.
        if (rtcEngine == null) {
            return false;
        }
        if (sdkContext != null && sdkContext.getSpeakQueueVM().isReplacedUser()) {
            return sdkContext.getSpeakQueueVM().getAsCameraModel().isVideoOn();
        }
        return rtcEngine.isVideoAttached();
    }

    @Override
    public boolean isAudioAttached() {
        if (rtcEngine == null) {
            return false;
        }
        return rtcEngine.isAudioAttached();
    }

    @Override
    public void attachAVideo() {
        // Both tracks are tried with trackStatus false so neither sends its own notice. One notice
        // follows if at least one of them succeeded.
        boolean v = attachVideoInternal(false);
        boolean a = attachAudioInternal(false);
        if (v || a) {
            sendMediaPublish2(true);
        }
    }

    @Override
    public void detachAVideo() {
        // Same batching as attachAVideo(): one notice after both detaches if either returned true.
        boolean v = detachVideoInternal(false);
        boolean a = detachAudioInternal(false);
        if (v || a) {
            sendMediaPublish2(true);
        }
    }

    @Override
    public Flowable<Boolean> getObservableOfCameraOn() {
        return cameraOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<Boolean> getObservableOfMicOn() {
        return micOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public void switchCamera() {
        if (rtcEngine == null) {
            return;
        }
        // The facing is read before the switch and then inverted, instead of read again after it.
        // The preview mirror is then set for the new facing, and the encode mirror is applied
        // again.
        frontCamera = rtcEngine.isFrontCamera();
        rtcEngine.switchCamera();
        frontCamera = !frontCamera;
        if (frontCamera) {
            rtcEngine.setLocalVideoMirror(toFrontMirrorMode(localMirrorMode));
        } else {
            rtcEngine.setLocalVideoMirror(localMirrorMode);
        }
        rtcEngine.setEncVideoMirrorMode(encodeMirrorMode);
    }

    @Override
    public void invalidVideo() {

    }

    @Override
    public int getCameraCount() {
        // Asks Android's legacy Camera API for the device camera count, independent of the engine.
        return Camera.getNumberOfCameras();
    }

    @Override
    public void openFlashLight() {

    }

    @Override
    public void closeFlashLight() {

    }

    @Override
    public void publish() {
        // Mix-stream support decides between turning mix mode off and turning WebRTC mode on.
        // publishRequested is set in either case. The engine publish starts here only if the room
        // is joined, nothing is published and no publish is in progress; otherwise onEngineReady()
        // starts it.
        if (sdkContext == null) {
            AliYunLogHelper.getInstance().addErrorLog("LPRTCRecorderImpl.publish() sdkContext == null");
            return;
        }
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return;
        }
        if (sdkContext.getSpeakQueueVM().isSupportMixStreaming()) {
            sdkContext.getSpeakQueueVM().setMixModeOn(false);
        } else {
            sdkContext.getSpeakQueueVM().setWebrtcMode(true);
        }
        publishRequested = true;
        if (rtcEngine != null && !rtcEngine.isPublished() && roomJoined && !publishInProgress) {
            publishInProgress = true;
            rtcEngine.publish(false, false);
            LPLogger.d(logTag, "rtcEngine publishing");
        }
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        return false;
    }

    @Override
    public boolean setTcpWithCdn(String url) {
        return false;
    }

    @Override
    public LivePlayerInfo getUpStreamInfo(int index) {
        return new LivePlayerInfo();
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Flowable.empty();
    }

    @Override
    public Observable<byte[]> getObservableOfAudioData() {
        return Observable.empty();
    }

    @Override
    public boolean isPublishing() {
        if (rtcEngine == null) {
            return false;
        }
        // Counts a publish that has been asked for but not yet confirmed, so callers see true
        // between publish() and onPublishResult().
        return rtcEngine.isPublished() || publishRequested;
    }

    /**
     * Blocks a second engine publish from publish() while set. stopPublishing() clears it.
     */
    public boolean publishInProgress;

    @Override
    public void stopPublishing() {
        // Flags are cleared before the null-engine check, so pending attaches are dropped even
        // without an engine. The camera and mic subjects are reset only when currently true.
        publishInProgress = false;
        shouldAttachVideo = false;
        shouldAttachAudio = false;
        if (rtcEngine == null) {
            return;
        }
        if (micOnSubject.getParameter()) {
            micOnSubject.setParameter(false);
        }
        if (cameraOnSubject.getParameter()) {
            cameraOnSubject.setParameter(false);
        }
        rtcEngine.unpublish();
        rtcEngine.stopPreview();
        sendMediaPublish2(true);
        publishRequested = false;
        previewPending = false;
        sdkContext.getSpeakQueueVM().stopPublish();
        LPLogger.d(logTag, "stop publishing");
    }

    /**
     * Engine ready callback.
     */
    public void onEngineReady(int state) {
        // Each engine readiness re-applies the stored resolution to the engine. A publish
        // requested earlier starts here. After a debug server switch, the preview is also rebuilt
        // through previewRestartSubject.
        roomJoined = true;
        applyVideoResolution(captureResolution);
        if (!rtcEngine.isPublished() && publishRequested) {
            rtcEngine.publish(false, false);
            LPLogger.d(logTag, "rtcEngine publishing...");
            if (mediaServerSwitched && cameraView != null) {
                previewRestartSubject.setParameter(true);
                previewRestartSubject.setParameter(false);
                mediaServerSwitched = false;
            }
        }
    }

    /**
     * Publish result callback.
     */
    public void onPublishResult(int result, String streamKey) {
        // The deferred preview is posted to the main thread rather than run inline.
        if (previewPending) {
            mainHandler.post(() -> startLocalPreview());
            previewPending = false;
        }
        AliYunLogHelper.getInstance().addDebugLog("LPRTCRecorderImpl onPublishResult uid=" + streamKey + ", shouldAttachVideo=" + shouldAttachVideo + ", shouldAttachAudio=" + shouldAttachAudio);
        // Replays attaches that were requested before publish finished. When both were wanted,
        // attachAVideo() sends a single notice.
        if (shouldAttachAudio && shouldAttachVideo) {
            attachAVideo();
        } else if (shouldAttachVideo) {
            attachVideo();
        } else if (shouldAttachAudio) {
            attachAudio();
        }
        if (rtcEngine != null) {
            rtcEngine.setEncVideoMirrorMode(encodeMirrorMode);
        }
    }

    /**
     * Unpublish result callback.
     */
    public void onUnpublishResult(int result, String streamKey) {
        LPLogger.d(logTag, "unpublish result......uid=" + streamKey);
    }

    /**
     * Engine error callback.
     */
    public void onEngineError(BJYRtcErrors error) {
        LPLogger.e(logTag, "onOccurError: " + error.toString());
        // Only engine error code 20004 triggers a retry. Camera and mic flags go off, the stream
        // is unpublished, and a retry is scheduled 2000 ms later. Once publishRetryCount reaches
        // 3, further such errors are only logged, so at most three retries run.
        if (error.getErrCode() == 20004) {
            if (publishRetryCount >= 3) {
                LPLogger.e(logTag, "publish again three times,camera may be used.....");
                return;
            }
            micOnSubject.setParameter(false);
            cameraOnSubject.setParameter(false);
            if (rtcEngine == null) {
                return;
            }
            rtcEngine.unpublish();
            mainHandler.postDelayed(retryRunnable, 2000);
        }
    }

    /**
     * Runnable for retry publishing.
     */
    public class RetryRunnable implements Runnable {
        @Override
        public void run() {
            // Re-sets the stored preview, publishes again and asks for video. If the publish is
            // not confirmed yet, attachVideo() only sets shouldAttachVideo, and onPublishResult()
            // finishes the attach.
            if (rtcEngine == null) {
                return;
            }
            setPreview(cameraView);
            rtcEngine.publish(false, false);
            attachVideo();
            publishRetryCount++;
            LPLogger.d(logTag, "onOccurError: publish failed,try again count=" + publishRetryCount);
        }
    }

    @Override
    public void switchUDPLink(String ip, int port) {

    }

    @Override
    public LPError setCaptureVideoDefinition(LPConstants.LPResolutionType resolutionType) {
        // The cap is maxHeight but never above the _1080 height. Example: with the default _720
        // cap, asking for _1080 applies the type matching the _720 height and returns the
        // out-of-range-high error. Asking below LOW applies LOW and returns the low error.
        // In-range requests return null.
        int currentMaxHeight = Math.min(maxHeight, LPConstants.LPResolutionType._1080.getResolutionHeight());
        if (resolutionType.getResolutionHeight() > currentMaxHeight) {
            applyCaptureDefinition(LPConstants.LPResolutionType.from(LPConstants.LPResolutionType.getTypeValue(currentMaxHeight)));
            return LPError.getNewError(LPError.CODE_ERROR_OUTOF_VIDEO_RESOLUTION_HIGH, "超出可设置分辨率范围，已设置最高分辨率");
        }
        if (resolutionType.getResolutionHeight() < LPConstants.LPResolutionType.LOW.getResolutionHeight()) {
            applyCaptureDefinition(LPConstants.LPResolutionType.LOW);
            return LPError.getNewError(LPError.CODE_ERROR_OUTOF_VIDEO_RESOLUTION_LOW, "超出可设置分辨率范围，已设置最低分辨率");
        }
        applyCaptureDefinition(resolutionType);
        return null;
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return captureResolution;
    }

    @Override
    public LPConstants.LPResolutionType getMaxVideoDefinition() {
        // Multi rooms report _720 or HIGH depending on partner 720p support. NewSmallGroup rooms
        // report the type for the capped maxHeight. All other room types report _720.
        int currentMaxHeight = Math.min(maxHeight, LPConstants.LPResolutionType._1080.getResolutionHeight());
        if (sdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.Multi) {
            if (sdkContext.getPartnerConfig().support720p) {
                return LPConstants.LPResolutionType._720;
            } else {
                return LPConstants.LPResolutionType.HIGH;
            }
        } else if (sdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return LPConstants.LPResolutionType.from(LPConstants.LPResolutionType.getTypeValue(currentMaxHeight));
        } else {
            return LPConstants.LPResolutionType._720;
        }
    }

    @Override
    public Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return Flowable.empty();
    }

    @Override
    public void openBeautyFilter() {

    }

    @Override
    public void closeBeautyFilter() {

    }

    @Override
    public boolean isBeautyFilterOn() {
        return false;
    }

    @Override
    public Flowable<Boolean> getObservableOfBeautyFilterChange() {
        return Flowable.empty();
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume() {
        return volumeSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality() {
        return networkQualitySubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate() {
        return packetLossSubject.newObservableOfParameterChanged();
    }

    @Override
    public boolean getCameraOrientation() {
        return frontCamera;
    }

    @Override
    public void takeVideoScreenshot(String path) {
        if (rtcEngine != null) {
            // Passes the path and a fixed 0 to the engine. The result arrives through
            // screenshotSubject, not as a return value.
            rtcEngine.saveScreenshot(path, 0);
        }
    }

    @Override
    public Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot() {
        return screenshotSubject.newObservableOfParameterChanged();
    }

    @Override
    public int getStreamId() {
        return 0;
    }

    @Override
    public int getPublishIndex() {
        return 0;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        return upLinkServer;
    }

    public void setUpLinkServerAddress(String address) {
        // One address string fills tag, ipAddr and url alike.
        upLinkServer.tag = address;
        upLinkServer.ipAddr = address;
        upLinkServer.url = address;
    }

    @Override
    public String getStreamName() {
        return "";
    }

    @Override
    public String getPublishSession() {
        return null;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        // Returns a 0x0 model rather than null when there is no engine or the engine has no
        // resolution yet.
        if (rtcEngine == null) {
            return new LPMediaResolutionModel(0, 0);
        }
        BJYRtcEngine.BJYVideoResolution videoResolution = rtcEngine.getVideoResolution();
        if (videoResolution == null) {
            return new LPMediaResolutionModel(0, 0);
        }
        return new LPMediaResolutionModel(videoResolution.width, videoResolution.height);
    }

    @Override
    public PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject() {
        return mediaControlSubject;
    }

    @Override
    public PublishSubject<LPResRoomMediaControlModel> getMediaControlDenySubject() {
        return mediaControlDenySubject;
    }

    @Override
    public PublishSubject<DebugConfig> getDebugPublishSubject() {
        return debugSubject;
    }

    @Override
    public Flowable<Boolean> getObservableDebugStateUI() {
        // Emits the debug UI state set by the AV-switch branch of the debug subscription. It
        // starts at true.
        return debugStateSubject.newObservableOfParameterChanged();
    }
}
