/*
 * Sends the local camera and microphone upstream through a LivePlayer, over TCP or UDP, and
 * mirrors camera, mic, link type, resolution and beauty-filter state in observable subjects.
 * Publishing is a two-step handshake. publishOverTcp or publishOverUdp called with no session only
 * sends requestPublish to the room server. The media-publish response handled in subscribeEvents
 * then stores session, ip and port and calls publish() again, so the player actually opens the
 * stream. Attach requests made before a session exists are parked in pending flags and replayed by
 * that handler. Link-type changes, reconnects and debug link switches tear the stream down, clear
 * the session, go through the same handshake again and restore the tracks that were live.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijia.baijiashilian.liveplayer.camera.CameraGLSurfaceView;
import com.baijia.baijiashilian.liveplayer.camera.CameraGLTextureView;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.StreamUrls;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaPublishReqModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LPRecorderImpl implements LPRecorder, IDebugLink {
    /**
     * The tag uses the interface's simple name rather than this class's, so these log lines appear
     * under LPRecorder.
     */
    public final String logTag = LPRecorder.class.getSimpleName();

    public LivePlayer livePlayer;
    public View preview;
    public LPCameraView cameraView;
    public LPKVOSubject<LPConstants.LPLinkType> linkTypeSubject;
    public LPKVOSubject<LPConstants.LPResolutionType> resolutionSubject;
    public LPKVOSubject<Boolean> cameraOnSubject;
    public LPKVOSubject<Boolean> micOnSubject;
    public LPKVOSubject<Boolean> beautyFilterOnSubject;
    public LPKVOSubject<byte[]> audioDataSubject;

    /**
     * Set by requestPublish and cleared first thing in the publish-response handler. While it is
     * true, publishOverTcp and publishOverUdp return at once, so a second request is not sent
     * before the first is answered.
     */
    public boolean publishPending = false;
    public LPSDKContext sdkContext;
    public LPMediaServerInfoModel serverInfo;
    /**
     * session, ip, tag and port come from the latest media-publish response or from switchUDPLink.
     * An empty session is what makes the publish methods request a new one, and stopping or
     * switching links nulls it. preferredCdn is sent with the request when it is non-empty, and a
     * switch to UDP clears it.
     */
    public String ip, tag, preferredCdn, session;
    public int port;
    /**
     * Starts true and is only flipped by switchCamera, so it tracks switches made through this
     * class rather than reading the device.
     */
    public boolean frontCamera = true;
    /**
     * Set by setLinkType and cleared by the next publish response. While it is true,
     * sendMediaPublish3 drops every notification.
     */
    public boolean linkTypePending = false;
    /**
     * Computed by refreshLinkSwitchable and onLinkTypeChanged. setLinkType refuses any change
     * while it is false.
     */
    public boolean linkSwitchable;
    /**
     * Three fixed presets selected by switchResolution. currentDefinition is the only definition
     * sent in each publish request.
     */
    public LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel definitionStd, definitionHigh, definition720p, currentDefinition;
    public LPMediaResolutionModel resolution;
    /**
     * Suffix source for stream names, always used modulo 999. setLinkType bumps it when the
     * partner's avConfig.indexChange is 0.
     */
    public int publishIndex;
    /**
     * Stays -1 until publishAV returns an id. Each later publishAV call overwrites it.
     */
    public int streamId = -1;
    public String streamName = "";
    /**
     * True when the mic was turned off while video was attached, so the player's audio track was
     * muted rather than detached. isAudioAttached reports false while it is set.
     */
    public boolean audioMuted;
    /**
     * Set when an attach was requested before a session existed. The publish-response handler
     * replays the attach and clears the flag. Detaching clears it so a parked attach is not
     * replayed.
     */
    public boolean audioAttachPending;
    public boolean videoAttachPending;

    public PublishSubject<DebugConfig> debugLinkSubject;
    public PublishSubject<LPResRoomMediaControlModel> mediaControlSubject;
    public PublishSubject<LPResRoomMediaControlModel> mediaControlDenySubject;
    public LPKVOSubject<Boolean> debugStateSubject;

    /**
     * Non-null after a link-switch debug config. It then overrides getLinkType, the address used
     * by publish() and getUpLinkServer, and it makes setLinkType refuse every change.
     */
    public DebugConfig debugLink;

    // 断线重连
    public Disposable reLoginDisposable;

    public Disposable remoteControlDisposable;
    public Disposable remoteControlDenyDisposable;
    public Disposable publishResDisposable;
    public Disposable debugDisposable;

    /**
     * The order of steps matters. The presets must exist before setCaptureVideoDefinition runs,
     * because switchResolution assigns currentDefinition from them. subscribeEvents creates the
     * subjects that the getters and disposeSubscriptions use.
     */
    public LPRecorderImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfo, LPSDKContext context) {

        this.sdkContext = context;
        this.livePlayer = livePlayer;
        this.serverInfo = serverInfo;
        this.publishIndex = 0;

        this.linkTypeSubject = new LPKVOSubject<>(serverInfo.upLinkType);
        this.cameraOnSubject = new LPKVOSubject<>(false);
        this.micOnSubject = new LPKVOSubject<>(false);
        this.debugStateSubject = new LPKVOSubject<>(true);
        this.beautyFilterOnSubject = new LPKVOSubject<>(false);
        this.resolutionSubject = new LPKVOSubject<>(LPConstants.LPResolutionType.LOW);
        this.audioDataSubject = new LPKVOSubject<>();

        linkTypeSubject.setParameter(serverInfo.upLinkType);

        definitionStd = new LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition.Std,
                320, 240, 15, 196, sdkContext.getRoomInfo().audioCodec);
        definitionHigh = new LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition.High,
                640, 480, 15, 400, sdkContext.getRoomInfo().audioCodec);
        definition720p = new LPMediaPublishReqModel.LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition._720P,
                1280, 720, 25, 1000, sdkContext.getRoomInfo().audioCodec);
        // Stays the standard preset in NewSmallGroup rooms, where the partner default below is
        // skipped.
        currentDefinition = definitionStd;

        refreshLinkSwitchable();

        subscribeEvents();

        if (sdkContext.getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            LPEnterRoomNative.LPPartnerConfig partnerConfig = sdkContext.getPartnerConfig();
            // Applies the partner's default definition, picked by whether the user is a student,
            // through the clamping setter. That setter also sets the player's capture level and
            // the resolution subject.
            setCaptureVideoDefinition(partnerConfig.getDefaultDefinition(sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Student));
        }
    }

    /**
     * When liveLinkTypeConsistency is nonzero, only a teacher whose login model has
     * teacherSwitchable equal to 1 may switch links. When it is 0, anyone may. Example:
     * consistency 1 with a student gives false; consistency 0 with a student gives true.
     */
    public final void refreshLinkSwitchable() {
        LPConstants.LPUserType userType = sdkContext.getCurrentUser().getType();
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 0) {
            if (userType == LPConstants.LPUserType.Teacher) {
                linkSwitchable = sdkContext.getRoomLoginModel().teacherSwitchable == 1;
            } else {
                linkSwitchable = false;
            }
        } else {
            linkSwitchable = true;
        }
    }

    /**
     * Wires the reconnect stream, three room-server streams and the debug subject. The
     * remote-control, deny, publish-response and debug handlers are moved to the main thread. The
     * reconnect handler has no observeOn, so it runs on whatever thread the reconnect subject
     * emits on.
     */
    public final void subscribeEvents() {
        reLoginDisposable = sdkContext.getReLoginPublishSubject()
                .subscribe(o -> {
                    // Only an open stream is rebuilt after a reconnect. Otherwise nothing happens
                    // and the next publish starts fresh.
                    if (isPublishing()) {
                        // Read before stopPublishingInternal detaches everything. isAudioAttached
                        // counts muted audio as off, so a muted mic is not brought back.
                        boolean videoAttached = isVideoAttached();
                        boolean audioAttached = isAudioAttached();
                        stopPublishingInternal();
                        // stopPublishingInternal just nulled session, so either call only sends
                        // requestPublish. The stream reopens when the response arrives.
                        if (getLinkType() == LPConstants.LPLinkType.TCP) {
                            publishOverTcp(String.valueOf(serverInfo.roomId), ip, port);
                        } else {
                            publishOverUdp(String.valueOf(serverInfo.roomId), ip, port);
                        }
                        // These call the player directly, skipping the class-started, forbid and
                        // session checks of attachAudioInternal and attachVideoInternal. They also
                        // skip the pending flags.
                        if (audioAttached) {
                            livePlayer.attachAudio();
                        }
                        if (videoAttached) {
                            livePlayer.attachVideo();
                        }
                        // This notification is dropped if a link-type change is still pending.
                        sendMediaPublish3(true);
                    }
                });

        mediaControlSubject = PublishSubject.create();
        // Each remote media-control command is delayed 100 ms and handled on the main thread.
        remoteControlDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControl()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // 老师打开全体禁言
                    if (sdkContext.getGlobalVM().isForbidAll()) {
                        // With forbid-all on, the user's own forbid flag becomes the inverse of
                        // the requested audio state. Example: audio off gives forbidden, and audio
                        // on gives allowed.
                        sdkContext.getGlobalVM()
                                .setForbidMe(!model.isAudioOn() && sdkContext.getGlobalVM().isForbidAll());
                    }
                    // Echoes the requested audio and video states back to the room server before
                    // forwarding the model to mediaControlSubject. Nothing is attached or detached
                    // here.
                    sdkContext.getRoomServer().sendRemoteControl(
                            sdkContext.getCurrentUser().getUserId(),
                            model.isAudioOn(),
                            model.isVideoOn()
                    );

                    mediaControlSubject.onNext(model);
                });
        mediaControlDenySubject = PublishSubject.create();
        remoteControlDenyDisposable = sdkContext.getRoomServer().getObservableOfMediaRemoteControlDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {

                    mediaControlDenySubject.onNext(model);
                });

        // Completes the handshake started by requestPublish. publishPending is cleared before
        // publish() runs, because the publish methods return early while it is set.
        publishResDisposable = sdkContext.getRoomServer().getObservableOfMediaPublishRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    publishPending = false;
                    LPLogger.d("******" + LPRecorderImpl.class.getSimpleName(),
                            "getObservableOfMediaPublishRes : " + model.session);
                    session = model.session;
                    ip = model.ip;
                    tag = model.tag;

                    // An empty tag falls back to the server ip, which getUpLinkServer then reports
                    // as the label.
                    if (TextUtils.isEmpty(tag)) {
                        tag = model.ip;
                    }
                    port = model.port;

                    // session is now set, so this publish() reaches publishAV. The replays below
                    // then find a session and attach for real.
                    publish();

                    if (audioAttachPending) {
                        attachAudio();
                        audioAttachPending = false;
                    }

                    if (videoAttachPending) {
                        attachVideo();
                        videoAttachPending = false;
                    }

                    // Cleared before the notify so sendMediaPublish3 works again. The link type
                    // that setLinkType stored with setParameterWithoutNotify is then pushed
                    // through the notifying setter.
                    if (linkTypePending) {
                        linkTypePending = false;
                        linkTypeSubject.setParameter(linkTypeSubject.getParameter());
                    }
                });

        debugLinkSubject = PublishSubject.create();
        debugDisposable = debugLinkSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(debugConfig -> {
                    LPLogger.d(logTag, "mDebugPublishSubject : accept");

                    // The debug config replaces the server-assigned address. If nothing is
                    // publishing, it is only stored and is used by the next publish().
                    if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH) {
                        debugLink = debugConfig;

                        if (!isPublishing()) {
                            return;
                        }

                        // Read from the player directly, not via isAudioAttached. The mute flag is
                        // kept here, so muted audio stays off and is not restored.
                        boolean audioAttached = livePlayer.isAudioAttached();
                        boolean videoAttached = livePlayer.isVideoAttached();
                        boolean audioWasMuted = audioMuted;

                        // Clearing session makes publish() request a fresh session for the debug
                        // address. The attach calls below therefore only set the pending flags,
                        // and the response replays them.
                        stopPublishingInternal();
                        session = null;
                        publish();

                        if (audioAttached && !audioWasMuted) {
                            attachAudio();
                        }
                        if (videoAttached) {
                            attachVideo();
                        }
                    } else if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_AV_SWITCH) {
                        // debugFlag only updates the debug UI state, and only when it disagrees
                        // with the current video attachment. debugSwitch actually attaches or
                        // detaches audio.
                        if (debugConfig.debugFlag) {
                            if (!isVideoAttached()) {
                                debugStateSubject.setParameter(true);
                            }
                        } else {
                            if (isVideoAttached()) {
                                debugStateSubject.setParameter(false);
                            }
                        }

                        if (debugConfig.debugSwitch) {
                            if (!isAudioAttached()) {
                                attachAudio();
                            }
                        } else {
                            if (isAudioAttached()) {
                                detachAudio();
                            }
                        }
                    } else if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_SWITCH_UPLINK) {
                        // Goes through setLinkType, so it is refused when switching is not allowed
                        // and also whenever a debug link has been stored.
                        setLinkType(debugConfig.linkType);
                    }
                });
    }

    /**
     * Completes the three subjects handed to callers, so their subscribers get onComplete. Then it
     * disposes all five subscriptions made in subscribeEvents.
     */
    public final void disposeSubscriptions() {
        mediaControlSubject.onComplete();
        mediaControlDenySubject.onComplete();
        debugLinkSubject.onComplete();

        LPRxUtils.dispose(reLoginDisposable);
        LPRxUtils.dispose(remoteControlDisposable);
        LPRxUtils.dispose(remoteControlDenyDisposable);
        LPRxUtils.dispose(publishResDisposable);
        LPRxUtils.dispose(debugDisposable);
    }


    /**
     * Returns true only when video is attached by this call. Before class it reports a
     * class-not-started error. In audition, mock or push-live rooms it returns false silently. It
     * throws if setPreview never built a preview, and returns false if video is already attached.
     * With no session it parks the request in videoAttachPending and returns false.
     */
    public final boolean attachVideoInternal(boolean notifyServer) {

        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return false;
        }
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }

        if (preview == null) {
            throw new NullPointerException("cameraGLSurfaceView is null");
        }

        if (livePlayer == null) {
            return false;
        }

        if (livePlayer.isVideoAttached()) {
            return false;
        }

        if (TextUtils.isEmpty(session)) {
            videoAttachPending = true;
            return false;
        }


        AliYunLogHelper.getInstance().addDebugLog("attachVideo");

        livePlayer.attachVideo();
        // Local display mode is 0 for the Fit aspect ratio and 1 for anything else. The cast
        // requires the camera view given to setPreview to be an LPVideoView.
        livePlayer.setLocalDisplayMode(((LPVideoView) cameraView).getAspectRatio() == LPConstants.LPAspectRatio.Fit ? 0 : 1);

        cameraOnSubject.setParameter(true);

        // Passing false lets attachAVideo send one combined notification instead of one per track.
        if (notifyServer)
            sendMediaPublish3(true);

        return true;
    }

    /**
     * Returns true only when attached video was detached by this call. It does not check whether
     * class has started.
     */
    public final boolean detachVideoInternal(boolean notifyServer) {

        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }

        if (livePlayer == null) {
            return false;
        }

        if (!livePlayer.isVideoAttached()) {
            return false;
        }

        AliYunLogHelper.getInstance().addDebugLog("detachVideo");

        livePlayer.detachVideo();
        // Clears any parked attach so a later publish response does not bring video back.
        videoAttachPending = false;

        // Muted audio only exists to keep the track while video runs. With video gone, the track
        // is fully detached and the flags reset, so the mic stays off.
        if (livePlayer.isAudioAttached() && audioMuted) {
            livePlayer.detachAudio();
            audioMuted = false;
            audioAttachPending = false;
        }

        cameraOnSubject.setParameter(false);

        // Example: with live audio this sends false. With no audio left it sends true, the same
        // value used whenever the last track goes away.
        if (notifyServer)
            sendMediaPublish3(!isAudioAttached());

        return true;
    }

    /**
     * Returns true when the mic ends up live. Non-staff users who are personally forbidden get a
     * mic-forbidden error, as does everyone while forbid-all-audio is on. Before class it reports
     * a class-not-started error instead.
     */
    public final boolean attachAudioInternal(boolean notifyServer) {

        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return false;
        }

        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }

        if ((!sdkContext.isTeacherOrAssistant() && sdkContext.getGlobalVM().isForbidMe())
                || sdkContext.getGlobalVM().getForbidAllAudioStatus()) {

            sdkContext.getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MIC_OPEN_FORBID, "老师禁止打开麦克风"));

            return false;
        }

        if (livePlayer == null) {
            return false;
        }

        // Already-live audio returns false. An attached but muted track passes on so it can be
        // unmuted.
        if (livePlayer.isAudioAttached() && !audioMuted) {
            return false;
        }

        // With no session the attach is parked and replayed by the publish-response handler.
        if (TextUtils.isEmpty(session)) {
            audioAttachPending = true;
            return false;
        }

        // With video attached and audio muted, the existing track is unmuted and the server is
        // told false. Otherwise a missing track is attached and the server is told true.
        if (isVideoAttached() && audioMuted) {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer unMuteAudio");
            livePlayer.unmuteAudio();
            audioMuted = false;
            if (notifyServer)
                sendMediaPublish3(false);
        } else if (!livePlayer.isAudioAttached()) {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer attachAudio");
            livePlayer.attachAudio();
            audioMuted = false;
            if (notifyServer)
                sendMediaPublish3(true);
        } else if (!audioMuted) {
            return false;
        }

        micOnSubject.setParameter(true);

        return true;
    }

    /**
     * With video attached, the audio track is muted rather than detached and the server is told
     * false. Without video, it is detached and the server is told true. Example: with the camera
     * on, muting sets audioMuted, and isAudioAttached then reports false.
     */
    public final boolean detachAudioInternal(boolean notifyServer) {

        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return false;
        }

        if (livePlayer == null) {
            return false;
        }

        if (!livePlayer.isAudioAttached()) {
            return false;
        }

        if (isVideoAttached()) {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer muteAudio");
            livePlayer.muteAudio();
            audioMuted = true;

            if (notifyServer)
                sendMediaPublish3(false);
        } else {
            AliYunLogHelper.getInstance().addDebugLog("livePlayer detachAudio");
            livePlayer.detachAudio();
            audioAttachPending = false;

            if (notifyServer)
                sendMediaPublish3(true);
        }

        micOnSubject.setParameter(false);

        return true;
    }

    /**
     * Every media-publish notification goes through here. While a link-type change is pending, the
     * notification is dropped.
     */
    public final void sendMediaPublish3(boolean publish) {
        if (linkTypePending) {
            return;
        }

        sdkContext.getMediaVM().sendMediaPublish(publish);
    }

    /**
     * With no session this only sends requestPublish. The response handler later calls publish(),
     * which lands here again with a session. It returns at once while a request is outstanding.
     */
    public final void publishOverTcp(String nameSpace, String ip, int port) {

        if (publishPending) {
            return;
        }

        if (TextUtils.isEmpty(session)) {
            requestPublish();
            return;
        }

        // The index wraps at 999. Example: publishIndex 1000 gives 1, and 999 gives 0.
        int index = publishIndex % 999;
        streamName = StreamUrls.buildStreamName(nameSpace, sdkContext.getCurrentUser().getUserId(), index);

        String rtmpUrl = StreamUrls.buildRtmpUrl(new LPIpAddress(ip, port).getAll(), streamName);
        // The return value is kept as streamId for getStreamId.
        streamId = livePlayer.publishAV(rtmpUrl, 0, "");

        LPLogger.d(logTag, "publishOnTCP : roomId " + nameSpace + " : ip " + ip + " : port " + port + " : streamId " + streamId);
        AliYunLogHelper.getInstance().addDebugLog("publishOnTCP : roomId " + nameSpace + " : ip " + ip + " : port " + port + " : streamId " + streamId);
    }

    /**
     * Same guard sequence as publishOverTcp. The stream name is passed separately, together with
     * the user id parsed as an int.
     */
    public final void publishOverUdp(String nameSpace, String ip, int port) {
        if (publishPending) {
            return;
        }

        if (TextUtils.isEmpty(session)) {
            requestPublish();
            return;
        }

        int index = publishIndex % 999;
        streamName = StreamUrls.buildStreamName(nameSpace, sdkContext.getCurrentUser().getUserId(), index);

        String rtpUrl = StreamUrls.buildRtpUrl(ip, port);
        // Integer.parseInt throws NumberFormatException if the current user id is not a plain
        // decimal integer.
        streamId = livePlayer.publishAV(rtpUrl, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), streamName);

        AliYunLogHelper.getInstance().addDebugLog("publishOnUDP : roomId " + nameSpace + " : ip " + ip + " : port " + port + " : streamId " + streamId);
    }

    // 向房间服务器申请推流会话
    public final void requestPublish() {
        // The request carries only currentDefinition, so the server sees the resolution most
        // recently chosen by switchResolution. Partner proxy and config values are copied in as
        // they are.
        LPMediaPublishReqModel publish = new LPMediaPublishReqModel();
        publish.definitions = new ArrayList<>();

        publish.definitions.add(currentDefinition);

        publish.classId = String.valueOf(sdkContext.getRoomInfo().roomId);
        publish.userId = sdkContext.getCurrentUser().userId;
        publish.linkType = getLinkType();
        publish.session = session;
        publish.specialCustomer = sdkContext.getPartnerConfig().specialCustomer;
        publish.udpForeignProxy = sdkContext.getPartnerConfig().liveUDPForeignProxy;
        publish.tcpForeignProxy = sdkContext.getPartnerConfig().liveTCPForeignProxy;
        publish.msConfig = sdkContext.getPartnerConfig().msConfig;
        publish.userNumber = sdkContext.getCurrentUser().number;

        if (!TextUtils.isEmpty(preferredCdn)) {
            publish.preferredCDN = preferredCdn;
        }

        sdkContext.getRoomServer().requestMediaPublishReq(publish);

        // Set after sending, so both publish methods hold off until the response handler clears
        // it.
        publishPending = true;
    }

    /**
     * Returns whether any track had been attached. stopPublishing uses that result to decide
     * whether to notify the server.
     */
    public final boolean stopPublishingInternal() {
        boolean audio = livePlayer.isAudioAttached();
        boolean video = livePlayer.isVideoAttached();

        if (audio) {
            livePlayer.detachAudio();
            micOnSubject.setParameter(false);
        }

        if (video) {
            livePlayer.detachVideo();
            cameraOnSubject.setParameter(false);
        }

        audioMuted = false;

        // The unpublish request must use the session before it is nulled below.
        sdkContext.getRoomServer().requestMediaUnPublish(
                String.valueOf(sdkContext.getRoomInfo().roomId),
                sdkContext.getCurrentUser().userId,
                session
        );

        // A null session makes the next publish go through requestPublish.
        session = null;
        livePlayer.publishAVClose();

        LPLogger.d(logTag, "stopPublishingInternal : publishAVClose");
        AliYunLogHelper.getInstance().addDebugLog("stopPublishingInternal : publishAVClose");

        return video || audio;
    }

    /**
     * Sets the player's capture level and the preset used in later publish requests. A live camera
     * is restarted so the change takes effect. The result is announced to observers and, when
     * relevant, to cloud recording and the media view model.
     */
    public final void switchResolution(LPConstants.LPResolutionType type) {
        type = resolveSupportedResolution(type);

        // Any type other than HIGH or _720, including LOW, maps to capture level 1 and the
        // standard preset.
        switch (type) {
            default:
                livePlayer.setCaptureVideoDefinition(1);
                currentDefinition = definitionStd;
                break;
            case HIGH:
                livePlayer.setCaptureVideoDefinition(2);
                currentDefinition = definitionHigh;
                break;
            case _720:
                livePlayer.setCaptureVideoDefinition(3);
                currentDefinition = definition720p;
                break;
        }

        AliYunLogHelper.getInstance().addDebugLog("switchResolution " + currentDefinition);

        // Detaching and reattaching restarts capture on a live camera, so the new definition takes
        // effect without stopping the stream.
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
            livePlayer.attachVideo();
        }

        resolutionSubject.setParameter(type);

        // Only the presenter, and only during class, asks cloud recording to follow the new size.
        if (sdkContext.getCurrentUser().equals(sdkContext.getPresenterUser()) && sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomServer().requestCloudRecordChangeResolution(sdkContext.getCurrentUser().userId, type.getResolutionWidth(), type.getResolutionHeight());
        }

        if (sdkContext.getGlobalVM().isClassStarted() && isPublishing()) {
            sdkContext.getMediaVM().onPublishResolutionChanged();
        }
    }

    /**
     * Steps a type down until the partner supports it, and leaves NewSmallGroup rooms unchanged.
     * Example: _1080 with neither 1080p nor 720p support becomes _720, then HIGH.
     */
    public final LPConstants.LPResolutionType resolveSupportedResolution(LPConstants.LPResolutionType type) {
        if (sdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return type;
        }

        if (!sdkContext.getPartnerConfig().support1080p && type == LPConstants.LPResolutionType._1080) {
            return resolveSupportedResolution(LPConstants.LPResolutionType._720);
        } else if (!sdkContext.getPartnerConfig().support720p && type == LPConstants.LPResolutionType._720) {
            return resolveSupportedResolution(LPConstants.LPResolutionType.HIGH);
        } else {
            return type;
        }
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
    public View getPreview() {
        return preview;
    }

    /**
     * Before class it reports an error and keeps the old preview. The camera view must be both an
     * LPVideoView and an Android View, since it is cast to each. Its preferred view type picks a
     * GL surface or a GL texture view, which becomes both the player's local preview and the
     * view's holder.
     */
    @Override
    public void setPreview(LPCameraView cameraView) {
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return;
        }
        if (((LPVideoView) cameraView).getPreferredViewType() == LPConstants.LPVideoViewType.SURFACE_VIEW) {
            CameraGLSurfaceView cameraGLSurfaceView = new CameraGLSurfaceView(((View) cameraView).getContext());
            // Standard SurfaceView layering, placing this surface above other surface views in the
            // same window.
            cameraGLSurfaceView.setZOrderMediaOverlay(true);
            preview = cameraGLSurfaceView;
            livePlayer.setLocalPreview(cameraGLSurfaceView);
        } else {
            CameraGLTextureView cameraGLTextureView = new CameraGLTextureView(((View) cameraView).getContext());
            preview = cameraGLTextureView;
            livePlayer.setLocalPreview(cameraGLTextureView);
        }
        ((LPVideoView) cameraView).setHolderView(this.preview);
        this.cameraView = cameraView;
    }

    @Override
    public LPCameraView getCameraView() {
        return cameraView;
    }

    @Override
    public String getPublishSession() {
        return session;
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    @Override
    public LivePlayerInfo getUpStreamInfo(int publishIndex) {
        // -1 returns null without asking the player. Any other value is passed to getStreamInfo as
        // it is.
        if (publishIndex == -1) return null;
        return livePlayer.getStreamInfo(publishIndex);
    }

    @Override
    public int getStreamId() {
        return streamId;
    }

    @Override
    public String getStreamName() {
        return streamName;
    }

    @Override
    public void attachVideo() {
        attachVideoInternal(true);
    }

    @Override
    public void detachVideo() {
        detachVideoInternal(true);
    }

    @Override
    public void attachAudio() {
        attachAudioInternal(true);
    }

    @Override
    public void detachAudio() {
        detachAudioInternal(true);
    }

    @Override
    public boolean isVideoAttached() {
        if (livePlayer == null) {
            return false;
        }

        return livePlayer.isVideoAttached();
    }

    @Override
    public boolean isAudioAttached() {
        if (livePlayer == null) {
            return false;
        }

        // Muted audio counts as not attached, even though the player still holds the track.
        return !audioMuted && livePlayer.isAudioAttached();
    }

    /**
     * Each attach runs without its own notification. One true notification is sent if either
     * attach succeeded. If both were refused or only parked as pending, nothing is sent.
     */
    @Override
    public void attachAVideo() {
        boolean videoPublish = attachVideoInternal(false);
        boolean audioPublish = attachAudioInternal(false);

        if (videoPublish || audioPublish) {
            sendMediaPublish3(true);
        }
    }

    /**
     * Video is detached first, so detachAudioInternal no longer sees video and fully detaches the
     * audio instead of muting it. One notification covers both tracks.
     */
    @Override
    public void detachAVideo() {
        boolean videoUnPublish = detachVideoInternal(false);
        boolean audioUnPublish = detachAudioInternal(false);

        if (videoUnPublish || audioUnPublish) {
            sendMediaPublish3(true);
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

    /**
     * Ignored for audition users. Otherwise the player switches camera and frontCamera flips.
     */
    @Override
    public void switchCamera() {
        if (sdkContext.isAudition()) {
            return;
        }

        livePlayer.switchCamera();
        frontCamera = !frontCamera;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Chooses the address and link type: a stored debug config wins over the server-assigned ip
     * and port. Either publish method may only send a publish request, in which case the response
     * handler calls this method again.
     */
    @Override
    public void publish() {
        if (!sdkContext.getGlobalVM().isClassStarted()) {
            sdkContext.getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CLASS_NOT_STARTED, "上课状态才能开始推流"));
            return;
        }
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return;
        }

        if (debugLink != null) {
            String roomId = String.valueOf(serverInfo.roomId);
            String ip = debugLink.debugTag;
            int port = debugLink.debugIndex;

            if (debugLink.linkType == LPConstants.LPLinkType.TCP) {
                publishOverTcp(roomId, ip, port);
            } else {
                publishOverUdp(roomId, ip, port);
            }

        } else {

            // Re-setting the link type after the call keeps the subject matching the branch taken.
            if (linkTypeSubject.getParameter() == LPConstants.LPLinkType.TCP) {
                publishOverTcp(String.valueOf(serverInfo.roomId), ip, port);
                linkTypeSubject.setParameter(LPConstants.LPLinkType.TCP);
            } else {
                publishOverUdp(String.valueOf(serverInfo.roomId), ip, port);
                linkTypeSubject.setParameter(LPConstants.LPLinkType.UDP);
            }
        }

        // When the call did not leave the player publishing, for example while a publish request
        // is outstanding, switchStudentToUdp is called on the play-side player.
        if (sdkContext.getAVManager().getPlayer() instanceof LPPlayerImpl) {
            if (!isPublishing()) {
                ((LPPlayerImpl) sdkContext.getAVManager().getPlayer()).switchStudentToUdp();
            }
        }
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        // A stored debug config overrides the negotiated link type.
        if (debugLink != null) {
            return debugLink.linkType;
        }

        return linkTypeSubject.getParameter();
    }

    /**
     * linkSwitchable is forced true so setLinkType does not refuse this server-driven change. It
     * is then recomputed like refreshLinkSwitchable, but with teacherSwitchable taken from the
     * model. With consistency 0 it stays true.
     */
    public void onLinkTypeChanged(LPResRoomLinkTypeChangeModel model) {
        if (sdkContext == null) {
            return;
        }

        linkSwitchable = true;
        setLinkType(model.linkType);

        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 0) {
            linkSwitchable = sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                    && model.teacherSwitchable == 1;
        }
    }

    /**
     * Returns false when switching is not allowed or a debug link is stored. Otherwise it returns
     * true, even when nothing is publishing, and in that case only the stored value changes.
     * Observers are notified, and server notifications resume, only when the next publish response
     * arrives.
     */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        if (!linkSwitchable || debugLink != null) {
            LPLogger.d(logTag, "setLinkType : " + linkSwitchable + " ; " + (debugLink != null));
            return false;
        }

        // A switch to UDP drops any CDN preference, so later TCP requests omit it until
        // setTcpWithCdn sets one again.
        if (linkType == LPConstants.LPLinkType.UDP) {
            preferredCdn = null;
        }

        linkTypeSubject.setParameterWithoutNotify(linkType);
        linkTypePending = true;

        AliYunLogHelper.getInstance().addDebugLog("setLinkType " + linkType);

        if (isPublishing()) {

            // Captured before detaching. A muted mic is remembered so it is restored muted-off
            // rather than live.
            boolean audio = livePlayer.isAudioAttached();
            boolean video = livePlayer.isVideoAttached();
            boolean audioWasMuted = audioMuted;

            if (audio) {
                livePlayer.detachAudio();
                audioMuted = false;
            }

            if (video) {
                livePlayer.detachVideo();
            }

            // stop & start
            sdkContext.getRoomServer().requestMediaUnPublish(
                    String.valueOf(sdkContext.getRoomInfo().roomId),
                    sdkContext.getCurrentUser().userId,
                    session
            );

            session = null;
            livePlayer.publishAVClose();

            // When indexChange is 0, the index is bumped so the new stream gets a different name
            // suffix.
            if (sdkContext.getPartnerConfig().avConfig.indexChange == 0) {
                publishIndex++;
            }

            // session is null, so this only sends requestPublish. The attach calls below then park
            // themselves in the pending flags, and the publish response replays them.
            if (linkType == LPConstants.LPLinkType.TCP) {
                publishOverTcp(String.valueOf(serverInfo.roomId), ip, port);
            } else {
                publishOverUdp(String.valueOf(serverInfo.roomId), ip, port);
            }

            if (audio && !audioWasMuted) {
                attachAudio();
            }

            if (video) {
                attachVideo();
            }
        }

        return true;
    }

    /**
     * The same CDN as before returns false without switching. Otherwise the CDN is stored before
     * setLinkType, so the resulting publish request carries it. A null cdn throws
     * NullPointerException at equals.
     */
    @Override
    public boolean setTcpWithCdn(String cdn) {
        if (cdn.equals(preferredCdn)) {
            return false;
        }

        preferredCdn = cdn;

        return setLinkType(LPConstants.LPLinkType.TCP);
    }

    @Override
    public boolean isPublishing() {
        if (livePlayer == null) {
            return false;
        }

        return livePlayer.isPublishing();
    }

    /**
     * Notifies the server only if a track was attached. It then resets the play-side player when
     * that player is an LPPlayerImpl.
     */
    @Override
    public void stopPublishing() {
        if (!isPublishing()) {
            return;
        }

        LPLogger.d(logTag, "stopPublishing");

        AliYunLogHelper.getInstance().addDebugLog("stopPublishing");

        if (stopPublishingInternal()) {
            sendMediaPublish3(true);
        }

        if (sdkContext.getAVManager().getPlayer() instanceof LPPlayerImpl) {
            ((LPPlayerImpl) sdkContext.getAVManager().getPlayer()).onPlayReset();
        }
    }

    /**
     * Clamps by resolution height. A type taller than _720 switches to _720 and returns an
     * out-of-range-high error. One shorter than LOW switches to LOW and returns an
     * out-of-range-low error. The switch has already happened when either error is returned, and
     * null means the requested type was used.
     */
    @Override
    public LPError setCaptureVideoDefinition(LPConstants.LPResolutionType resolutionType) {
        if (resolutionType.getResolutionHeight() > LPConstants.LPResolutionType._720.getResolutionHeight()) {
            switchResolution(LPConstants.LPResolutionType._720);
            return LPError.getNewError(LPError.CODE_ERROR_OUTOF_VIDEO_RESOLUTION_HIGH, "超出可设置分辨率范围，已设置最高分辨率");
        } else if (resolutionType.getResolutionHeight() < LPConstants.LPResolutionType.LOW.getResolutionHeight()) {
            switchResolution(LPConstants.LPResolutionType.LOW);
            return LPError.getNewError(LPError.CODE_ERROR_OUTOF_VIDEO_RESOLUTION_LOW, "超出可设置分辨率范围，已设置最低分辨率");
        } else {
            switchResolution(resolutionType);
            return null;
        }
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return resolutionSubject.getParameter();
    }

    @Override
    public LPConstants.LPResolutionType getMaxVideoDefinition() {
        // Only the 720p flag is consulted, so this never reports _1080. A null sdkContext gives
        // HIGH.
        if (sdkContext != null && sdkContext.getPartnerConfig().support720p) {
            return LPConstants.LPResolutionType._720;
        }

        return LPConstants.LPResolutionType.HIGH;
    }

    @Override
    public Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return resolutionSubject.newObservableOfParameterChanged();
    }

    @Override
    public void openBeautyFilter() {
        // Beauty level 1 turns the filter on and 0 turns it off. The subject only mirrors the last
        // call.
        livePlayer.setBeautyLevel(1);
        beautyFilterOnSubject.setParameter(true);
    }

    @Override
    public void closeBeautyFilter() {
        livePlayer.setBeautyLevel(0);
        beautyFilterOnSubject.setParameter(false);
    }

    @Override
    public boolean isBeautyFilterOn() {
        return beautyFilterOnSubject.getParameter();
    }

    @Override
    public Flowable<Boolean> getObservableOfBeautyFilterChange() {
        return beautyFilterOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public int getPublishIndex() {
        return publishIndex;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        LPIpAddress address;
        if (debugLink != null) {
            address = new LPIpAddress(debugLink.debugTag, debugLink.debugIndex);
        } else {
            address = new LPIpAddress(ip, port);
        }
        address.tag = tag;
        return address;
    }

    @Override
    public void invalidVideo() {
        if (livePlayer == null) {
            return;
        }

        if (!livePlayer.isVideoAttached()) {
            return;
        }

        livePlayer.detachVideo();
        livePlayer.attachVideo();
    }

    @Override
    public void openFlashLight() {
        livePlayer.setFlashLightStatus(true);
    }

    @Override
    public void closeFlashLight() {
        livePlayer.setFlashLightStatus(false);
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume() {
        return sdkContext.getMediaVM().getVolumeLevelObservable();
    }

    /**
     * This recorder produces no network-quality events. Flowable.empty completes as soon as it is
     * subscribed.
     */
    @Override
    public Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality() {
        return Flowable.empty();
    }

    @Override
    public Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate() {
        return Flowable.empty();
    }

    @Override
    public boolean getCameraOrientation() {
        return frontCamera;
    }

    @Override
    public void takeVideoScreenshot(String filePath) {
    }

    /**
     * takeVideoScreenshot does nothing here, so this stream only completes.
     */
    @Override
    public Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot() {
        return Flowable.empty();
    }

    /**
     * Returns the same model object on each call and updates it in place. A caller holding an
     * earlier result sees the new size.
     */
    @Override
    public LPMediaResolutionModel getResolution() {
        if (resolution == null) {
            resolution = new LPMediaResolutionModel(livePlayer.getVideoWidth(), livePlayer.getVideoHeight());
        } else {
            resolution.height = livePlayer.getVideoHeight();
            resolution.width = livePlayer.getVideoWidth();
        }
        return resolution;
    }

    /**
     * Publishes straight to the given UDP address without the session handshake or publishPending
     * check. It records the address as ip, tag and port, then restarts capture through
     * invalidVideo. publishIndex is not bumped, so the stream name suffix is unchanged.
     */
    @Override
    public void switchUDPLink(String ip, int port) {
        int index = publishIndex % 999;
        String streamName = StreamUrls.buildStreamName(String.valueOf(sdkContext.getRoomInfo().roomId), sdkContext.getCurrentUser().getUserId(), index);
        String rtpUrl = StreamUrls.buildRtpUrl(ip, port);

        this.ip = ip;
        this.tag = ip;
        this.port = port;

        streamId = livePlayer.publishAV(rtpUrl, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), streamName);

        invalidVideo();
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkTypeSubject.newObservableOfParameterChanged();
    }

    @Override
    public Observable<byte[]> getObservableOfAudioData() {
        // Converted to an Observable to match the interface.
        return audioDataSubject.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Subscriptions are disposed first, so no handler reacts to the teardown that stopPublishing
     * performs.
     */
    @Override
    public void release() {
        disposeSubscriptions();

        if (livePlayer.isPublishing()) {
            stopPublishing();
        }
    }

    @Override
    public void setLocalVideoMirror(boolean isLocalMirror) {
        // no impl
    }

    @Override
    public void setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode videoMirrormode) {
        // no impl
    }

    @Override
    public boolean getVideoMirrorMode() {
        return false;
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getLocalVideoMirrorMode() {
        return BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getEncodeVideoMirrorMode() {
        return BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode enabled) {
        // no impl
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return -1;
    }

    @Override
    public void setWebrtcEngine(BJYRtcEngine rtcEngine) {
        // no impl
    }

    @Override
    public void leaveRoom() {
        // no impl
    }

    @Override
    public void setAudioPcmEnable(boolean enable) {
        livePlayer.setAudioPcmEnable(enable);
    }

    @Override
    public PublishSubject<DebugConfig> getDebugPublishSubject() {
        return debugLinkSubject;
    }

    @Override
    public Flowable<Boolean> getObservableDebugStateUI() {
        return debugStateSubject.newObservableOfParameterChanged();
    }

    /**
     * Reports the lag under the current user's id. The streamId argument is not read.
     */
    public void notifyPlayLag(int streamId, int lag, LPAVListener avListener) {
        if (avListener != null) {
            avListener.onPlayLag(sdkContext.getCurrentUser().userId, lag);
        }
    }
}
