/*
 * Connects the room server's media signalling, the audio/video manager and periodic quality
 * reporting for the current user. start() creates five PublishSubjects and routes room-server
 * media streams into them on the main thread. It also installs an LPAVListener whose lag callbacks
 * fill shared counters and per-user maps, and starts three interval timers that read and reset
 * that state. buildMediaModel describes the local recorder's publish state and feeds
 * sendMediaPublish, sendMediaRepublish, the heartbeat and getStreamCounts. stop() nulls avManager,
 * so methods that dereference it, such as buildMediaModel, cannot run after stop() unless start()
 * is called again.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPHeartBeatModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.network.RoomServerImpl;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.exception.NotInitializedException;
import com.baijiayun.livecore.wrapper.impl.LPRTCPlayerReplaceImpl;
import com.baijiayun.livecore.wrapper.impl.LPRecorderImpl;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LPMediaViewModel extends LPBaseViewModel {
    /**
     * Receives other users' media signals and all media-ext signals, but only while the AV manager
     * is not using WebRTC.
     */
    public PublishSubject<LPMediaModel> mediaSubject;
    /**
     * Receives every other-user media signal before the WebRTC check, plus other users' republish
     * signals that pass the WebRTC check.
     */
    public PublishSubject<LPMediaModel> mediaRepublishSubject;
    /**
     * Receives every media-ext signal regardless of WebRTC, plus republish-ext signals only when
     * WebRTC is off.
     */
    public PublishSubject<LPMediaModel> mediaExtSubject;
    /**
     * Fed only by the republish and republish-ext streams, after the WebRTC check.
     */
    public PublishSubject<LPMediaModel> republishSubject;
    /**
     * Created in start() and completed in stop() like the other subjects.
     */
    public PublishSubject<IMediaModel> playCloudVideoPublishSubject;
    public LPAVManager avManager;
    /**
     * Starts at NONE and is set only by onAVSpeechLevelReport, which buckets the reported level.
     */
    public LPKVOSubject<LPConstants.VolumeLevel> volumeLevelSubject = new LPKVOSubject<>(LPConstants.VolumeLevel.NONE);
    //对外接口支持
    public Flowable<LPConstants.VolumeLevel> getVolumeLevelObservable() {
        // Hands out a stream over volumeLevelSubject, so callers see the buckets chosen in
        // onAVSpeechLevelReport.
        return volumeLevelSubject.newObservableOfParameterChanged();
    }
    /**
     * start() replaces every subject, so a caller holding a subject from an earlier start() keeps
     * the old, possibly completed, instance.
     */
    public PublishSubject<LPMediaModel> getMediaSubject() {
        return mediaSubject;
    }

    public PublishSubject<LPMediaModel> getMediaRepublishSubject() {
        return mediaRepublishSubject;
    }

    public PublishSubject<LPMediaModel> getRepublishSubject() {
        return republishSubject;
    }

    public PublishSubject<LPMediaModel> getMediaExtSubject() {
        return mediaExtSubject;
    }

    public PublishSubject<IMediaModel> getPlayCloudVideoPublishSubject() {
        return playCloudVideoPublishSubject;
    }


    /**
     * Lag counters are incremented by the player callbacks and all reset to zero together after
     * each 60-second report.
     */
    public int selfLagCount = 0;
    public int otherLagCount = 0;
    public int selfLagV1Count = 0;
    public int otherLagV1Count = 0;
    /**
     * Each 2-second tick adds the current publish and play stream counts. If one stream is
     * published for a whole window, publishingSamples reaches about 30 before the 60-second reset.
     */
    public int publishingSamples = 0;
    public int playingSamples = 0;
    /**
     * Keyed by user id, or "-1" for the mixed RTMP stream. The value is "0" for the current user's
     * lag and "1" for anyone else. A non-empty map switches the 60-second report to onUpLoadBlock.
     */
    public HashMap<String, String> lagStatus = new HashMap<>();
    /**
     * Holds a definition level, "0" for audio only, or "-1" when no media is on.
     */
    public HashMap<String, String> videoStates = new HashMap<>();
    /**
     * Holds "1" for TCP, "0" for another link type, or "-1" when the stream has no media.
     */
    public HashMap<String, String> linkTypes = new HashMap<>();
    /**
     * Holds the server tag of each lagging stream, "" when the tag is empty, and the mix stream
     * URL under "-1".
     */
    public HashMap<String, String> userTags = new HashMap<>();
    /**
     * Written only for the current user, from the recorder's uplink server tag.
     */
    public HashMap<String, String> upLinkTags = new HashMap<>();

    /**
     * start() runs here, so the subjects and subscriptions exist as soon as the object is built.
     */
    public LPMediaViewModel(LPSDKContext context) {
        super(context);
        start();
    }

    /**
     * Written by speak-apply responses, remote media control, updateSpeakStatus and class end.
     * Read by buildMediaModel for keepAlive and on quick unmute.
     */
    public boolean speakEnabled = false;
    /**
     * 订阅房间媒体信令、定时向hubble上报，并监听{@link LPAVManager}的音视频回调
     */
    @Override
    public void start() {
        mediaSubject = PublishSubject.create();
        mediaRepublishSubject = PublishSubject.create();
        republishSubject = PublishSubject.create();
        mediaExtSubject = PublishSubject.create();
        playCloudVideoPublishSubject = PublishSubject.create();

        // Cached here and dereferenced right away, so the context must already hold an AV manager.
        avManager = getLPSDKContext().getAVManager();

        // A link-type change re-announces the publish only while the recorder is publishing with
        // at least one track attached. Passing true makes skipRelease 0.
        if (avManager.getRecorder() != null) {
            compositeDisposable.add(avManager.getRecorder()
                    .getObservableOfLinkType()
                    .subscribe(
                            linkType -> {
                                if (avManager.getRecorder().isPublishing() && (avManager.getRecorder().isAudioAttached() || avManager.getRecorder().isVideoAttached())) {
                                    sendMediaPublish(true);
                                }
                            }
                    )
            );
        }

        // Ignores its item and asks the AV manager on every signal, so switching to WebRTC takes
        // effect from the next signal onward.
        Predicate<LPMediaModel> webRTCPredicate = item -> {
            //if use webrtc , media signal does no use
            if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                return false;
            }
            return true;
        };

        // Other users' media signals. The current user's own echo is dropped by comparing user
        // ids, and mediaRepublishSubject sees each signal before the WebRTC check, while
        // mediaSubject sees it only after.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMedia()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpMediaModel -> !lpMediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId()))
                .doOnNext(lpMediaModel -> {
                    // Rewrites the id in place before any subject emits, so both subjects carry
                    // the transformed id on the same object.
                    lpMediaModel.mediaId = LPMediaIdUtils.transferMediaId(lpMediaModel.mediaId);
                    mediaRepublishSubject.onNext(lpMediaModel);
                })
                .filter(webRTCPredicate)
                .subscribe(mediaSubject::onNext)
        );

        // Unlike the media stream, media-ext keeps the current user's own signals and passes every
        // item to mediaExtSubject before the WebRTC check.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaExt()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(lpMediaModel -> {
                    // Same in-place id rewrite as the media stream, done before mediaExtSubject
                    // and mediaSubject emit.
                    lpMediaModel.mediaId = LPMediaIdUtils.transferMediaId(lpMediaModel.mediaId);
                    mediaExtSubject.onNext(lpMediaModel);
                })
                .filter(webRTCPredicate)
                .subscribe(mediaSubject::onNext)
        );

        // Republish signals keep their mediaId unchanged. The current user's own signals and
        // WebRTC sessions are dropped before either subject emits.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaRepublish()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpMediaModel -> !lpMediaModel.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId()))
                .filter(webRTCPredicate)
                .doOnNext(mediaRepublishSubject::onNext)
                .subscribe(republishSubject::onNext)
        );

        // This path observes on the main thread like the others, so mediaExtSubject and
        // republishSubject subscribers are called on the main thread from here too.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaRepublishExt()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(webRTCPredicate)
                .doOnNext(mediaExtSubject::onNext)
                .subscribe(republishSubject::onNext)
        );

        //after class start ,timely report heartbeat to hubble
        compositeDisposable.add(Observable.interval(10, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // All three timers share these guards. A tick is skipped when there is no
                    // context or global VM, the class has not started, or the room-server
                    // websocket is not Connected. The cast assumes the room server is
                    // RoomServerImpl.
                    if (getLPSDKContext() == null
                            || getLPSDKContext().getGlobalVM() == null) {
                        return;
                    }
                    if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
                        return;
                    }
                    if (((RoomServerImpl) getLPSDKContext().getRoomServer()).getWSConnectionState()
                            != BJWebSocketClient.State.Connected) {
                        return;
                    }

                    // The count starts at 1 if the current user publishes audio or video, then
                    // gains one per stream in the player. For example, self publishing plus 3
                    // player streams gives 4.
                    int userPublishStatus = 0;
                    LPHeartBeatModel heartModel = null;

                    LPMediaModel mediaModel = buildMediaModel();
                    if (mediaModel != null && (mediaModel.audioOn || mediaModel.videoOn)) {
                        userPublishStatus = 1;
                    }

                    // Without a teacher, the heartbeat goes out with no model, and the count
                    // covers only the current user's own publishing.
                    LPUserModel teacher = getLPSDKContext().getTeacherUser();
                    if (teacher == null) {
                        getLPSDKContext().getHubbleManager().onHeartbeat(null, userPublishStatus);
                        return;
                    }
                    String teacherId;
                    // Any exception from reading the teacher id sends a null model instead of
                    // letting the timer subscription fail.
                    try {
                        teacherId = teacher.getUserId();
                    } catch (Exception e) {
                        getLPSDKContext().getHubbleManager().onHeartbeat(null, userPublishStatus);
                        return;
                    }

                    LPPlayer player;
                    // When the player is not initialized yet, the heartbeat still goes out with a
                    // null model.
                    try {
                        player = avManager.getPlayer();
                    } catch (NotInitializedException e) {
                        getLPSDKContext().getHubbleManager().onHeartbeat(null, userPublishStatus);
                        return;
                    }
                    // Every stream key is counted, even ones without a media model. Only the
                    // teacher's entry, present in both maps, fills heartModel.
                    for (String userId : player.getChmUserStream().keySet()) {
                        userPublishStatus++;
                        if (!player.getChmUserMediaModel().containsKey(userId)) {
                            continue;
                        }
                        if (userId.equals(teacherId)) {
                            LPAVMediaModel avMediaModel = player.getChmUserStream().get(userId);
                            LPMediaModel userMediaModel = player.getChmUserMediaModel().get(userId);
                            heartModel = new LPHeartBeatModel();
                            // audioOnly is true only when the teacher's stream type is Audio.
                            // upOrDownLink is fixed at 1 for this download-side model.
                            heartModel.audioOnly = avMediaModel.mediaType == LPConstants.LPMediaType.Audio;
                            heartModel.upOrDownLink = 1;
                            heartModel.userId = userId;
                            heartModel.userNumber = userMediaModel.getUser().getNumber();
                            heartModel.userType = userMediaModel.getUser().getType();
                            heartModel.ls = avMediaModel.playUrl;
                            heartModel.linkType = avMediaModel.userLinkType;
                        }
                    }
                    //老师身份不上报老师流信息
                    if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                        // The count is still reported when the current user is the teacher; only
                        // the teacher stream model is withheld.
                        getLPSDKContext().getHubbleManager().onHeartbeat(null, userPublishStatus);
                    } else {
                        getLPSDKContext().getHubbleManager().onHeartbeat(heartModel, userPublishStatus);
                    }
                }));

        //每2秒进行一次采样
        compositeDisposable.add(Observable.interval(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Sampling runs under the same class-started and websocket guards, so windows
                    // with no connection add nothing to the samples.
                    if (getLPSDKContext() == null
                            || getLPSDKContext().getGlobalVM() == null) {
                        return;
                    }
                    if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
                        return;
                    }
                    if (((RoomServerImpl) getLPSDKContext().getRoomServer()).getWSConnectionState()
                            != BJWebSocketClient.State.Connected) {
                        return;
                    }

                    // Index 0 is the publish count and index 1 is the play count, as returned by
                    // getStreamCounts.
                    int[] users_count = getStreamCounts();

                    publishingSamples += users_count[0];
                    playingSamples += users_count[1];
                }));

        //after class start ,timely report heartbeat to hubble
        compositeDisposable.add(Observable.interval(60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (getLPSDKContext() == null
                            || getLPSDKContext().getGlobalVM() == null) {
                        return;
                    }
                    if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
                        return;
                    }
                    if (((RoomServerImpl) getLPSDKContext().getRoomServer()).getWSConnectionState()
                            != BJWebSocketClient.State.Connected) {
                        return;
                    }

                    // These are instantaneous counts taken at report time, sent alongside the
                    // accumulated 2-second samples.
                    int[] users_count = getStreamCounts();

                    // If any lag was recorded in the window, the joined per-user maps go with the
                    // counters. Otherwise only the counters are sent.
                    if (!lagStatus.isEmpty()) {
                        getLPSDKContext().getHubbleManager().onUpLoadBlock(joinValues(lagStatus), joinValues(videoStates), joinValues(linkTypes),
                                joinValues(userTags), joinValues(upLinkTags), selfLagCount, otherLagCount, users_count[0], users_count[1], selfLagV1Count, otherLagV1Count,
                                publishingSamples, playingSamples);
                    } else {
                        getLPSDKContext().getHubbleManager().onNewHeartbeat(selfLagCount, otherLagCount, users_count[0], users_count[1], selfLagV1Count, otherLagV1Count,
                                publishingSamples, playingSamples);
                    }

                    // Everything is reset after sending, so each report covers only the window
                    // since the previous one. Resetting before sending would report zeros.
                    selfLagCount = 0;
                    otherLagCount = 0;
                    selfLagV1Count = 0;
                    otherLagV1Count = 0;
                    publishingSamples = 0;
                    playingSamples = 0;
                    lagStatus.clear();
                    videoStates.clear();
                    linkTypes.clear();
                    userTags.clear();
                    upLinkTags.clear();
                }));

        // stop() sets avManager to null, so some callbacks check it before use.
        avManager.setLPPlayerListener(new LPAVListener() {
            @Override
            public void onPlayLag(final String userId, int daraSize) {
                if (avManager == null) {
                    return;
                }
                // Lag is recorded only while the global VM reports a network connection. Lag
                // during a disconnect changes no counters or maps.
                if (getLPSDKContext().getGlobalVM().isNetworkConnected()) {
                    // For the current user's own lag, the uplink tag also comes from the recorder.
                    // The stream entry is still looked up in the player map below.
                    if (getLPSDKContext().getCurrentUser() != null && TextUtils.equals(getLPSDKContext().getCurrentUser().userId, userId)) {
                        lagStatus.put(userId, "0");
                        String server_tag = avManager.getRecorder().getUpLinkServer().tag;
                        upLinkTags.put(userId, server_tag);
                        selfLagCount++;
                    } else {
                        lagStatus.put(userId, "1");
                        otherLagCount++;
                    }

                    // Without a player stream entry the lag has already been counted, but no tag,
                    // state, warning or teacher report is produced.
                    LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(userId);
                    if (avMediaModel == null) {
                        return;
                    }
                    String server_tag = avMediaModel.tag;
                    if (!TextUtils.isEmpty(server_tag)) {
                        userTags.put(userId, server_tag);
                    } else {
                        userTags.put(userId, "");
                    }

                    // Under WebRTC the media model decides the state. With audio or video on, only
                    // videoStates is written. With both off, both maps get "-1".
                    if (avManager.isUseWebRTC()) {
                        LPMediaModel userMediaModel = avManager.getPlayer().getChmUserMediaModel().get(userId);
                        if (userMediaModel != null && (userMediaModel.videoOn || userMediaModel.audioOn)) {
                            videoStates.put(userId, String.valueOf(getVideoDefinitionLevel(userId)));
                        } else {
                            videoStates.put(userId, "-1");
                            linkTypes.put(userId, "-1");
                        }
                    } else {
                        // Video on gives the definition level (for example High gives "2"), audio
                        // only gives "0", and neither gives "-1".
                        videoStates.put(userId, String.valueOf(avMediaModel.isVideoOn ? getVideoDefinitionLevel(userId) : (avMediaModel.isAudioOn ? 0 : "-1")));
                        if (avMediaModel.isVideoOn || avMediaModel.isAudioOn) {
                            linkTypes.put(userId, String.valueOf((avMediaModel.userLinkType == LPConstants.LPLinkType.TCP) ? 1 : 0));
                        } else {
                            linkTypes.put(userId, "-1");
                        }
                    }

                    // The lag warning reaches the room error listener on the main looper, and only
                    // for non-WebRTC playback.
                    if (avManager != null && !avManager.isUseWebRTC()) { // 如果webrtc则不需要上报
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_WARNING_PLAYER_LAG, userId)));
                    }

                    // Only the teacher's stream continues to the download-block report.
                    if (getLPSDKContext().getTeacherUser() == null || !getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
                        return;
                    }
                    // The address is built from the stream model's ip and port, and daraSize is
                    // passed through unchanged.
                    getLPSDKContext().getHubbleManager().onUDPDownBlock(avMediaModel.mediaType
                            == LPConstants.LPMediaType.Audio, new LPIpAddress
                            (avMediaModel.userIpAddr, avMediaModel.userPort).getAll(), userId,
                            daraSize, avMediaModel.userLinkType);
                }
            }

            @Override
            public void onRtmpLag(int videoStatus) {
                // Mixed-stream lag is filed under the "-1" key and always counted as another
                // user's lag. The link is recorded as TCP ("1").
                if (avManager == null || avManager.getPlayer() == null) {
                    return;
                }
                if (getLPSDKContext().getGlobalVM().isNetworkConnected()) {
                    lagStatus.put("-1", "1");
                    otherLagCount++;

                    LPPlayer player = avManager.getPlayer();
                    // The mix stream URL is available only from LPRTCPlayerReplaceImpl, so other
                    // players leave userTags["-1"] unset.
                    if (player instanceof LPRTCPlayerReplaceImpl) {
                        userTags.put("-1", ((LPRTCPlayerReplaceImpl) player).getMixStreamUrl());
                    }

                    videoStates.put("-1", String.valueOf(videoStatus));
                    linkTypes.put("-1", "1");//tcp
                }
            }

            @Override
            public void onPlayLagV1(final String userId, int dataSize) {
                // Unlike onPlayLag, V1 lag is counted without checking the network state, and no
                // maps are written.
                if (getLPSDKContext().getCurrentUser() != null && TextUtils.equals(getLPSDKContext().getCurrentUser().userId, userId)) {
                    selfLagV1Count++;
                } else {
                    otherLagV1Count++;
                }
            }

            @Override
            public void onPlaySwitch(final String userId, LPConstants.LPLinkType linkType, LPConstants.LPMediaType LPMediaType, int reason) {
                // The same address is sent as both the old and the new server. A user with no
                // stream entry produces no report.
                LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(userId);
                if (avMediaModel == null) {
                    return;
                }
                String ip = new LPIpAddress(avMediaModel.userIpAddr, avMediaModel.userPort).getAll();
                getLPSDKContext().getHubbleManager().onMediaServerChange(1, LPMediaType == LPConstants.LPMediaType.Audio, ip, ip, reason, linkType);//方向1代表下行
            }

            @Override
            public void onOpenAudioRecordFailed(boolean startup) {
                // A failure at startup is reported to the error listener on the main thread. A
                // later failure restarts audio on the live player by detaching then reattaching,
                // and a NullPointerException from that is ignored.
                if (startup) {
                    new Handler(Looper.getMainLooper()).post(
                            () -> getLPSDKContext().getRoomErrorListener().onError(
                                    new LPError(LPError.CODE_ERROR_OPEN_AUDIO_RECORD_FAILED, "打开麦克风失败")
                            )
                    );
                } else {
                    try {
                        avManager.getLivePlayer().detachAudio();
                        avManager.getLivePlayer().attachAudio();
                    } catch (NullPointerException e) {
                    }
                }
            }

            @Override
            public void onOpenCameraFailed(boolean startup) {
                // Only a startup camera failure is reported; later failures are ignored here.
                if (startup) {
                    new Handler(Looper.getMainLooper()).post(
                            () -> getLPSDKContext().getRoomErrorListener().onError(
                                    new LPError(LPError.CODE_ERROR_OPEN_AUDIO_CAMERA_FAILED, "打开摄像头失败")
                            )
                    );
                }
            }

            @Override
            public void onAVSpeechLevelReport(int level) {
                // The mapping is >6 HIGH, 4–6 MIDDLE, 1–3 LOW, and 0 NONE. For example, 5 gives
                // MIDDLE, and a negative level leaves the value unchanged.
                if (level > 6) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.HIGH);
                } else if (level > 3) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.MIDDLE);
                } else if (level > 0) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.LOW);
                } else if (level == 0) {
                    volumeLevelSubject.setParameter(LPConstants.VolumeLevel.NONE);
                }
            }

            @Override
            public void onAVPublishFailed(String userId) {
                // The error type codes used here are 5 for publish, 4 for play, and 3 for connect
                // failure and down-link disconnect.
                reportMediaFailure(5, userId);
            }

            @Override
            public void onAVPlayFailed(String userId) {
                reportMediaFailure(4, userId);
                // Play and connect failures also post an error to the listener, but only for
                // non-WebRTC playback.
                if (avManager != null && !avManager.isUseWebRTC()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MEDIA_PLAY_FAILED, "音视频播放失败")));
                }
            }

            @Override
            public void onAVConnectFailed(String userId) {
                reportMediaFailure(3, userId);
                if (avManager != null && !avManager.isUseWebRTC()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MEDIA_SERVER_CONNECT_FAILED, "音视频服务器连接错误")));
                }
            }

            @Override
            public void onAVDownDisconnect(String userId) {
                // A down-link disconnect reuses the connect-failure type 3 but raises no error to
                // the listener.
                reportMediaFailure(3, userId);
            }

            @Override
            public void onAVAudioData(byte[] audioData) {
                ((LPRecorderImpl) avManager.getRecorder()).audioDataSubject.setParameter(audioData);
            }
        });

        //quick mute student.
        compositeDisposable.add(getLPSDKContext().getGlobalVM().getObservableOfQuickMute()
                .filter(isQuickMute -> getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isQuickMute -> {
                    // The user-type filter runs on the emitting thread. This handler runs on the
                    // main thread, and only for students.
                    LPRecorder recorder = avManager.getRecorder();
                    // Quick mute detaches audio but leaves the publish running.
                    if (isQuickMute) {
                        if (recorder.isAudioAttached()) {
                            recorder.detachAudio();
                        }
                    } else {
                        boolean isActive;
                        // In NewSmallGroup rooms, being on the speak queue's active list decides
                        // whether to publish; elsewhere speakEnabled does. Audio is reattached in
                        // either case.
                        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                            isActive = getLPSDKContext().getSpeakQueueVM().getActiveUserList().contains(getLPSDKContext().getCurrentUser());
                        } else {
                            isActive = speakEnabled;
                        }

                        if (isActive && !recorder.isPublishing()) {
                            recorder.publish();
                        }
                        if (!recorder.isAudioAttached()) {
                            recorder.attachAudio();
                        }
                    }
                })
        );

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfSpeakApplyRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpSpeakApplyResModel -> {
                    // The cast assumes every speak-apply result is an LPResRoomMediaControlModel.
                    // Only a response naming the current user changes speakEnabled.
                    LPResRoomMediaControlModel response = (LPResRoomMediaControlModel) lpSpeakApplyResModel;
                    if (response.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId())) {
                        speakEnabled = response.isApplyAgreed();
                    }
                })
        );

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaRemoteControl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMediaResModel -> {
                    LPResRoomMediaControlModel resModel = (LPResRoomMediaControlModel) lpMediaResModel;
                    LPLogger.d("getObservableOfMediaRemoteControl isApplyAgreed " + resModel.isApplyAgreed() + ", audioOn=" + resModel.audio_on + ", videoOn=" + resModel.video_on);
                    // speakEnabled becomes true when the command turns on audio or video, and
                    // false when both are off.
                    speakEnabled = resModel.audio_on || resModel.video_on;
                })
        );

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // speakEnabled is cleared before the announce, so in rooms that use it the
                    // model carries keepAlive false. The class-end event is forwarded either way.
                    if (!getLPSDKContext().getPartnerConfig().disableKeepAlive && speakEnabled) {
                        speakEnabled = false;
                        sendMediaPublish(true);
                    }
                    getLPSDKContext().getGlobalVM().getPublishSubjectClassEnd().onNext(0);
                })
        );
    }

    /**
     * Runs only when the network is connected and the user has a player stream. It reports the
     * current window counters without resetting them.
     */
    public final void reportMediaFailure(int errorType, String userId) {
        if (getLPSDKContext().getGlobalVM().isNetworkConnected()) {
            LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(userId);
            if (avMediaModel == null) {
                return;
            }

            String tag = avMediaModel.tag;
            if (TextUtils.isEmpty(tag)) {
                tag = "";
            }

            String smart = "-1";
            String videoOn = "-1";

            // Without WebRTC, videoOn follows the same levels as onPlayLag. smart becomes "1" for
            // TCP or "0" for another link, but only when media is on.
            if (!avManager.isUseWebRTC()) {
                videoOn = String.valueOf(avMediaModel.isVideoOn
                        ? getVideoDefinitionLevel(userId)
                        : (avMediaModel.isAudioOn ? 0 : "-1"));

                if (avMediaModel.isVideoOn || avMediaModel.isAudioOn) {
                    smart = String.valueOf(
                            avManager.isUseWebRTC() ? 2 : (avMediaModel.userLinkType == LPConstants.LPLinkType.TCP ? 1 : 0)
                    );
                }
            } else {
                // Under WebRTC, smart is "2" and videoOn is the definition level when the user's
                // media model shows audio or video; otherwise both stay "-1".
                LPMediaModel userMediaModel = avManager.getPlayer().getChmUserMediaModel().get(userId);
                if (userMediaModel != null && (userMediaModel.videoOn || userMediaModel.audioOn)) {
                    videoOn = String.valueOf(getVideoDefinitionLevel(userId));
                    smart = "2";
                }
            }

            int[] users_count = getStreamCounts();
            getLPSDKContext().getHubbleManager().onUpLoadFail(errorType, videoOn, smart, tag, selfLagCount, otherLagCount, users_count[0], users_count[1], selfLagV1Count, otherLagV1Count, publishingSamples, playingSamples);
        }


    }

    /**
     * Returns {publish, subscribe}. In mix mode it returns {0, 1} when a presenter is known and
     * {0, 0} otherwise. For example, self publishing with 2 of 3 player models having audio gives
     * {1, 2}.
     */
    public final int[] getStreamCounts() {
        int publish = 0;
        LPMediaModel mediaModel;
        if (getLPSDKContext().getSpeakQueueVM().isMixModeOn()) {
            // do not calculate users in mix mode, only presenter.
            return new int[]{0, (getLPSDKContext().getPresenterUser() != null || !TextUtils.isEmpty(getLPSDKContext().getSpeakQueueVM().getPresenter())) ? 1 : 0};
        }
        // publish stays 0 when there is no recorder, because buildMediaModel then returns null.
        if ((mediaModel = buildMediaModel()) != null && (mediaModel.audioOn || mediaModel.videoOn)) {
            publish = 1;
        }

        int subscripbe = 0;
        LPPlayer player = avManager.getPlayer();
        // Counts only models with audio or video on; null entries and models with both off are
        // skipped.
        if (player != null && player.getChmUserMediaModel() != null) {
            for (Map.Entry<String, LPMediaModel> entry : player.getChmUserMediaModel().entrySet()) {
                mediaModel = entry.getValue();
                if (mediaModel != null && (mediaModel.audioOn || mediaModel.videoOn)) {
                    subscripbe++;
                }
            }
        }
        return new int[]{publish, subscripbe};
    }


    /**
     * Joins values in HashMap iteration order and skips entries whose key is empty. An empty map
     * gives "". Each map is joined separately, so positions in different joined strings line up
     * only through their own iteration orders.
     */
    public final String joinValues(HashMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        int size = map.size();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            builder.append(entry.getValue());
            if (size > 1 && i < size - 1) {
                builder.append(",");
            }
            i++;
        }
        String ret = "";
        if (!TextUtils.isEmpty(builder.toString())) {
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Does nothing without a recorder. Passing false sets skipRelease to 1 and true sets it to 0.
     * hasLowStream is 1 when dual-stream mode is on.
     */
    public void sendMediaPublish(boolean isReleasePubPlayerWhenRecorderInvalid) {
        LPMediaModel mediaModel = buildMediaModel();
        if (mediaModel == null) {
            return;
        }
        mediaModel.skipRelease = !isReleasePubPlayerWhenRecorderInvalid ? 1 : 0;
        mediaModel.hasLowStream = (getLPSDKContext().isDualStreamModelEnabled() ? 1 : 0);
        getLPSDKContext().getRoomServer().requestMediaPublish(mediaModel);
    }

    /**
     * Same model as sendMediaPublish, but skipRelease is always 0 and the request goes to the
     * republish channel.
     */
    public void sendMediaRepublish() {
        LPMediaModel mediaModel = buildMediaModel();
        if (mediaModel == null) {
            return;
        }
        mediaModel.skipRelease = 0;
        mediaModel.hasLowStream = (getLPSDKContext().isDualStreamModelEnabled() ? 1 : 0);
        getLPSDKContext().getRoomServer().requestMediaRepublish(mediaModel);
    }

    /**
     * Called when the published video's capture resolution changed during class: the publish is
     * announced again so that others pick up the new size.
     */
    public void onPublishResolutionChanged() {
        sendMediaRepublish();
    }

    /**
     * Turning speaking off while not publishing announces the publish again, so the room gets the
     * updated keepAlive.
     */
    public void updateSpeakStatus(boolean isSpeakEnabled) {
        speakEnabled = isSpeakEnabled;
        if (!speakEnabled && !avManager.getRecorder().isPublishing()) {
            sendMediaPublish(true);
        }
    }

    /**
     * Returns -1 without a player and 0 without a definition. Low and Std both give 1, then High
     * 2, Super 3, _720P 4 and _1080P 5; any other value gives 0.
     */
    public final int getVideoDefinitionLevel(String userId) {
        LPPlayer player = avManager.getPlayer();
        if (player == null) {
            return -1;
        }
        LPConstants.VideoDefinition videoDefinition = player.getVideoDefinition(userId);
        if (videoDefinition == null) {
            return 0;
        }
        int ret = 0;
        switch (videoDefinition) {
            case Low:
            case Std:
                ret = 1;
                break;
            case High:
                ret = 2;
                break;
            case Super:
                ret = 3;
                break;
            case _720P:
                ret = 4;
                break;
            case _1080P:
                ret = 5;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void stop() {
        // The listener is detached before avManager is dropped. The subjects are completed last so
        // their subscribers get onComplete; a later start() would create new ones.
        destroy();
        if (avManager != null) {
            avManager.setLPPlayerListener(null);
        }
        avManager = null;
        mediaSubject.onComplete();
        mediaRepublishSubject.onComplete();
        republishSubject.onComplete();
        mediaExtSubject.onComplete();
        playCloudVideoPublishSubject.onComplete();
    }

    /**
     * Returns null only when there is no recorder. It updates the current user's model in place,
     * setting media states and session, because updateMediaStates returns the same object.
     */
    public final LPMediaModel buildMediaModel() {
        LPRecorder recorder = avManager.getRecorder();
        if (recorder == null) {
            return null;
        }
        LPMediaModel mediaModel = new LPMediaModel();

        mediaModel.user = updateMediaStates(getLPSDKContext().getCurrentUser());
        mediaModel.user.session = recorder.getPublishSession();
        mediaModel.publishIndex = recorder.getPublishIndex();
        LPConstants.LPLinkType linkType = recorder.getLinkType();
        mediaModel.link_type = linkType;
        // TCP reuses the uplink server's ip with the port fixed at 1935. UDP sends the uplink
        // server object itself, and any other link type leaves publishServer unset.
        if (linkType == LPConstants.LPLinkType.TCP) {
            mediaModel.publishServer = new LPIpAddress();
            mediaModel.publishServer.ipAddr = recorder.getUpLinkServer().ipAddr;
            mediaModel.publishServer.port = 1935;
        } else if (linkType == LPConstants.LPLinkType.UDP) {
            mediaModel.publishServer = recorder.getUpLinkServer();
        }
        mediaModel.videoOn = recorder.isVideoAttached();
        mediaModel.audioOn = recorder.isAudioAttached();
        // keepAlive precedence: a replacement user is always true. In NewSmallGroup it follows
        // active-user status. Elsewhere it is false when keep-alive is disabled, or speakEnabled
        // otherwise.
        if (!TextUtils.isEmpty(getLPSDKContext().getCurrentUser().replaceUserNumber)) { //如果是替身用户，直接设置成true
            mediaModel.keepAlive = true;
        } else {
            if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                mediaModel.keepAlive = getLPSDKContext().getOnlineUserVM().isActiveUser(getLPSDKContext().getCurrentUser());
            } else {
                if (getLPSDKContext().getPartnerConfig().disableKeepAlive) {
                    mediaModel.keepAlive = false;
                } else {
                    mediaModel.keepAlive = speakEnabled;
                }
            }
        }
        // The resolution is copied into width and height and also set through setVideoResolution,
        // so both forms describe the same size.
        LPMediaResolutionModel mediaRes = recorder.getResolution();
        mediaModel.width = mediaRes.width;
        mediaModel.height = mediaRes.height;
        mediaModel.setVideoResolution(mediaRes);

        return mediaModel;
    }

    public final LPUserModel updateMediaStates(LPUserModel userModel) {
        // In the background both states become Backstage and the permission checks are skipped. In
        // the foreground each state is PermissionDeny or Normal depending on its own permission.
        if (!CommonUtils.isAppForeground(getLPSDKContext().getContext())) {
            userModel.videoState = LPConstants.MediaState.Backstage;
            userModel.audioState = LPConstants.MediaState.Backstage;
            return userModel;
        }
        if (ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            userModel.videoState = LPConstants.MediaState.PermissionDeny;
        } else {
            userModel.videoState = LPConstants.MediaState.Normal;
        }

        if (ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            userModel.audioState = LPConstants.MediaState.PermissionDeny;
        } else {
            userModel.audioState = LPConstants.MediaState.Normal;
        }
        return userModel;
    }
}
