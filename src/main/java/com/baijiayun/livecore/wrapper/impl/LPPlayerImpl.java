/*
 * Plays remote users' audio and video streams in a live room over a UDP link (through livePlayer)
 * or a TCP/RTMP link (through livePlayer or, when playTcpWithIjk is set, through rtmpEngine). A
 * public play call either plays at once from the publisher's own server or, when the user has a
 * session, sends a subscribe request to the room server and plays from the address in the reply.
 * Every started stream is recorded in playingUserStream under the user id; stopping, replaying,
 * stream-id lookups and the per-second loss-rate timer all work from that map. The public play and
 * close entry points must run on the Android main thread. Link-type changes, down-link server
 * switches and debug configs restart the recorded streams through replayAll or the switch methods.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijia.baijiashilian.liveplayer.ijkwrapper.TextureRenderView;
import com.baijia.baijiashilian.liveplayer.render.ViESurfaceViewRenderer;
import com.baijia.baijiashilian.liveplayer.render.ViETextureViewRenderer;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BJYRtmpEngine;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.iPlayer.SurfaceRenderView;
import com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayer;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.StreamUrls;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LimitedQueue;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.exception.CalledFromWrongThreadException;
import com.baijiayun.livecore.wrapper.exception.InvalidMediaStatusException;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;
import com.baijiayun.livecore.wrapper.model.LPMediaSubscribeCacheModel;
import com.baijiayun.livecore.wrapper.model.LPSwitchModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Serves as the IDebugLink: configs posted to debugPublishSubject either move every UDP stream to
 * a debug address and port or change the down-link type.
 */
public class LPPlayerImpl extends LPPlayerBase implements IDebugLink {
    public final String TAG = LPPlayerImpl.class.getName();
    // playing users
    public ConcurrentHashMap<String, LPAVMediaModel> playingUserStream;
    // intercept play request
    public ConcurrentHashMap<String, LPMediaSubscribeCacheModel> mediaSubscribeCache;
    /**
     * Stream offset per user, chosen by playVideoWithDefinition and read by the subscribe-reply
     * play path and by shouldSkipPlayVideo; a user with no entry counts as offset 0.
     */
    public ConcurrentHashMap<String, Integer> videoDefinitionOffsets;
    /**
     * Per-user CDN and down-link indexes; nextCdnPushUrl advances tcpIndex on every TCP switch, so
     * repeated switches rotate through the CDNs.
     */
    public ConcurrentHashMap<String, LPSwitchModel> switchModels;
    /**
     * Users whose downstream reported a disconnect. While a user is absent and debugModel is set,
     * UDP plays use the debug address; when present, the entry is removed and the address from the
     * reply is used for that one play.
     */
    public ConcurrentHashMap<String, String> downDisconnectedUsers;
    /**
     * Position in serverInfo.downLinkServerList that buildPlayUrl uses for UDP;
     * switchUdpDownLinkServer moves it forward and wraps it around.
     */
    public int downLinkServerIndex = 0;
    public LPConstants.LPLinkType linkType;
    /**
     * Added to subscribe requests only when non-empty; setLinkTypeTcpWithCdn sets it.
     */
    public String preferredCdn = "";
    /**
     * When false, setLinkType and setLinkTypeTcpWithCdn refuse the change and return false; it
     * follows the partner's liveLinkTypeConsistency setting.
     */
    public boolean linkTypeSwitchable = true;
    /**
     * Definition currently playing per user, found by using the stream offset as an index into the
     * user's definition list; read by getVideoDefinition.
     */
    public Map<String, LPConstants.VideoDefinition> videoDefinitionMap = new HashMap<>();
    public LivePlayer livePlayer;
    public BJYRtmpEngine rtmpEngine;
    public LPMediaServerInfoModel serverInfo;
    public PublishSubject<LPConstants.LPLinkType> linkTypeSubject;
    public PublishSubject<LPConstants.LPLinkType> presenterUpStreamLinkTypeSubject;
    public PublishSubject<LPVideoSizeModel> videoSizeSubject;
    public PublishSubject<IMediaModel> userMediaSubject;
    public PublishSubject<LPResRoomMediaSubscribeResModel> mediaSubscribeResSubject;
    public Disposable videoResolutionSubscription;
    public Disposable mediaSubscribeSubscription;
    public Disposable videoSizeSubscription;
    public Disposable mediaSubscription;

    public PublishSubject<DebugConfig> debugPublishSubject;
    public Disposable debugSubscription;
    public DebugConfig debugModel;
    /**
     * Chooses rtmpEngine over livePlayer for TCP streams and changes which render view is made;
     * set through setPlayTcpWitIjk.
     */
    public boolean playTcpWithIjk = false;

    /**
     * The maps and subjects are created before setLinkType runs, because setLinkType emits on
     * linkTypeSubject and may call replayAll, which reads playingUserStream.
     */
    public LPPlayerImpl(LivePlayer player, LPMediaServerInfoModel serverInfo, LPSDKContext sdkContext) {
        super(sdkContext);
        livePlayer = player;
        this.serverInfo = serverInfo;

        this.sdkContext = sdkContext;
        rtmpEngine = BJYRtmpEngine.getInstance(sdkContext.getContext());

        playingUserStream = new ConcurrentHashMap<>();
        mediaModels = new ConcurrentHashMap<>();
        mediaSubscribeCache = new ConcurrentHashMap<>();
        videoDefinitionOffsets = new ConcurrentHashMap<>();
        switchModels = new ConcurrentHashMap<>();
        downDisconnectedUsers = new ConcurrentHashMap<>();

        linkTypeSubject = PublishSubject.create();
        presenterUpStreamLinkTypeSubject = PublishSubject.create();
        videoSizeSubject = PublishSubject.create();
        userMediaSubject = PublishSubject.create();
        mediaSubscribeResSubject = PublishSubject.create();
        // Runs before initLinkTypeSwitchable, so linkTypeSwitchable still holds its default true
        // and the server's down-link type is always applied; linkType starts null, so any non-null
        // value counts as a change, and replayAll returns at once on the empty map.
        setLinkType(serverInfo.downLinkType);
        initLinkTypeSwitchable();
        initSubscriptions();
        LPLogger.d("******LPPlayerImpl", "LPPlayerImpl");
    }

    public final void initLinkTypeSwitchable() {
        // Only a consistency value of 0 allows switching; any other value locks the link type.
        linkTypeSwitchable = sdkContext.getPartnerConfig().liveLinkTypeConsistency == 0;
    }

    private void initSubscriptions() {
        videoResolutionSubscription = sdkContext.getRoomServer()
                .getObservableOfVideoResolutionChange().observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomVideoResolutionChangeModel -> {
                    // Handles a publisher's change of available resolutions: it refreshes the
                    // stored definition list, publishes the updated model, and restarts a playing
                    // video only when its offset no longer fits the new list.
                    if (resRoomVideoResolutionChangeModel == null || TextUtils.isEmpty(resRoomVideoResolutionChangeModel.userId)) {
                        return;
                    }
                    String mediaId = resRoomVideoResolutionChangeModel.userId;
                    if (!mediaModels.containsKey(mediaId)) {
                        return;
                    }
                    LPMediaModel mediaModel = mediaModels.get(mediaId);
                    if (mediaModel == null) {
                        return;
                    }
                    // A missing list adopts the incoming list, or an empty one; an existing list
                    // is cleared and refilled in place, so holders of that list see the new
                    // definitions.
                    if (mediaModel.videoDefinitions == null) {
                        if (resRoomVideoResolutionChangeModel.definitions == null) {
                            mediaModel.videoDefinitions = new ArrayList<>();
                        } else {
                            mediaModel.videoDefinitions = (ArrayList<LPConstants.VideoDefinition>) resRoomVideoResolutionChangeModel.definitions;
                        }
                    } else {
                        mediaModel.videoDefinitions.clear();
                        if (resRoomVideoResolutionChangeModel.definitions != null) {
                            mediaModel.videoDefinitions.addAll(resRoomVideoResolutionChangeModel.definitions);
                        }
                    }
                    userMediaSubject.onNext(mediaModel);
                    LPAVMediaModel avMediaModel = playingUserStream.get(mediaId);
                    if (avMediaModel == null) {
                        return;
                    }

                    if (avMediaModel.mediaType == LPConstants.LPMediaType.Audio) {
                        return;
                    }

                    // Offset 0 is the first definition and is always kept, so only success is
                    // re-sent. Other offsets keep playing while the list is longer than offset
                    // minus 7: offset 8 (index 1) survives a list of size 2, but when the list
                    // shrinks to size 1, playback restarts at offset 0.
                    if (avMediaModel.videoOffset == 0) {
                        notifyPlayVideoSuccess(mediaId);
                        return;
                    } else if (mediaModel.videoDefinitions.size() > (avMediaModel.videoOffset - 7)) {
                        return;
                    }
                    // The view is read before stopPlayInternal, because stopping removes the
                    // user's entry from videoViews.
                    LPVideoView videoView = videoViews.get(mediaId);
                    stopPlayInternal(mediaId);
                    playVideoInternal(mediaId, videoView, 0);

                });
        // Forwards subscribe replies to mediaSubscribeResSubject, where each pending
        // subscribeMedia call filters them by user.
        mediaSubscribeSubscription = sdkContext.getRoomServer()
                .getObservableOfMediaSubscribe().observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomMediaSubscribeResModel -> mediaSubscribeResSubject.onNext(resRoomMediaSubscribeResModel));
        // Applies a new video size to the watermark. When there is no view under the stream's id
        // and the id has an underscore suffix, the real user id is tried. With no view at all, the
        // size is kept in videoSizeModels so that playVideoWithDefinition can apply it later.
        videoSizeSubscription = getObservableOfVideoSizeChange().observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpVideoSizeModel -> {
                    String userId = lpVideoSizeModel.userId;
                    LPVideoView videoView = videoViews.get(userId);
                    if (videoView == null && lpVideoSizeModel.userId.contains("_")) {
                        userId = LPMediaIdUtils.getRealUserIdFromMediaId(lpVideoSizeModel.userId);
                        videoView = videoViews.get(userId);
                    }

                    if (videoView != null) {
                        videoView.resizeWaterMark(lpVideoSizeModel.height, lpVideoSizeModel.width);
                    } else {
                        videoSizeModels.put(userId, lpVideoSizeModel);
                    }
                });
        // A republish from the media view model restarts that user's playback through replay.
        mediaSubscription = sdkContext.getMediaVM().getRepublishSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(lpMediaModel -> replay(lpMediaModel.user.userId));
        debugPublishSubject = PublishSubject.create();
        // A link-switch debug config is stored in debugModel, so later UDP plays also use its
        // address, and every UDP stream moves to it at once; a down-link debug config only changes
        // the link type.
        debugSubscription = debugPublishSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(debugConfig -> {
            LPLogger.d(TAG, "mDebugPublishSubject : accept");
            if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH) {
                debugModel = debugConfig;
                switchUdpIpAndPort(debugConfig.debugTag, debugConfig.debugIndex);
            } else if (debugConfig.debugType == DebugConfig.DebugType.TYPE_DEBUG_SWITCH_DOWNLINK) {
                setLinkType(debugConfig.linkType);
            }
        });
    }

    /**
     * Disposes the room and timer subscriptions and completes the subjects, which ends the
     * flowables and observables handed out by the getters; release calls this.
     */
    public final void disposeSubscriptions() {
        LPRxUtils.dispose(videoResolutionSubscription);
        LPRxUtils.dispose(mediaSubscribeSubscription);
        LPRxUtils.dispose(videoSizeSubscription);
        LPRxUtils.dispose(lossRateTimerSubscription);
        LPRxUtils.dispose(mediaSubscription);
        mediaSubscribeResSubject.onComplete();
        linkTypeSubject.onComplete();
        videoSizeSubject.onComplete();
        presenterUpStreamLinkTypeSubject.onComplete();
        LPRxUtils.dispose(debugSubscription);
        debugPublishSubject.onComplete();
    }

    /**
     * Returns silently when the user has no media model. The cache entry is created once per user
     * and keeps the session from that time, while its type is overwritten on each call. The
     * previous waiting subscription is disposed, so only the newest request's reply starts
     * playback.
     */
    public final void subscribeMedia(String userId, LPConstants.LPMediaType type, LPConstants.VideoDefinition definition, boolean isReConnect) {
        LPMediaSubscribeCacheModel cacheModel = mediaSubscribeCache.get(userId);
        LPMediaModel lpMediaModel = mediaModels.get(userId);
        if (lpMediaModel == null) {
            return;
        }
        if (cacheModel == null) {
            cacheModel = new LPMediaSubscribeCacheModel();
            cacheModel.session = lpMediaModel.user.session;
            mediaSubscribeCache.put(userId, cacheModel);
        }
        cacheModel.type = type;

        LPRxUtils.dispose(cacheModel.subscriptionOfMediaSubscribe);
        // Subscribes before the request is sent, because a PublishSubject does not replay, so a
        // fast reply would otherwise be lost. A reply for this user must arrive within 5 seconds;
        // a timeout reports a warning to the room error listener, and any error ends the wait.
        cacheModel.subscriptionOfMediaSubscribe = mediaSubscribeResSubject
                .filter(response -> response.playUserId.equals(userId))
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playAfterMediaSubscribe, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        if (sdkContext != null) {
                            sdkContext.getRoomErrorListener().onError(new LPError(LPError.CODE_WARNING_PLAYER_MEDIA_SUBSCRIBE_TIME_OUT, throwable));
                        }
                    }
                    LPMediaSubscribeCacheModel temp = mediaSubscribeCache.get(userId);
                    if (temp != null) {
                        LPRxUtils.dispose(temp.subscriptionOfMediaSubscribe);
                    }
                    throwable.printStackTrace();
                });

        // For the presenter, the presenter's upstream link type is published before the subscribe
        // request goes out.
        if (isPresenterUser2(userId)) {
            presenterUpStreamLinkTypeSubject.onNext(lpMediaModel.link_type);
        }

        // The request names the viewer, the user to play, the room, the link type this player
        // wants and, for video, the requested definition (null for audio or a switch).
        LPResRoomMediaSubscribeModel reqModel = new LPResRoomMediaSubscribeModel();
        reqModel.userId = sdkContext.getCurrentUser().userId;
        reqModel.playUserId = userId;
        reqModel.classId = String.valueOf(sdkContext.getRoomInfo().roomId);
        reqModel.isRetry = isReConnect;
        reqModel.linkType = linkType;
        reqModel.session = lpMediaModel.user.session;
        reqModel.definition = new LPResRoomMediaSubscribeModel.LPResRoomMediaSubscribeDefinitionModel();
        reqModel.definition.type = definition;
        reqModel.userNumber = sdkContext.getCurrentUser().number;

        if (!TextUtils.isEmpty(preferredCdn)) {
            reqModel.preferredCdn = preferredCdn;
        }
        LPLogger.d("******LPPlayerImpl", "requestMediaSubscribe : " + reqModel.session);
        sdkContext.getRoomServer().requestMediaSubscribe(reqModel);
    }

    /**
     * 订阅返回后进行播放
     */
    public final void playAfterMediaSubscribe(LPResRoomMediaSubscribeResModel model) {
        String userId = model.playUserId;
        LPMediaSubscribeCacheModel cacheModel = mediaSubscribeCache.get(userId);
        if (cacheModel == null) {
            LPLogger.d("******LPPlayerImpl", "playAfterMediaSubscribe : cacheModel is NULL");
            return;
        }
        if (model.code != 0) {
            AliYunLogHelper.getInstance().addDebugLog("playAfterMediaSubscribe code=" + model.code + ", type=" + cacheModel.type);
            if (cacheModel.type == LPConstants.LPMediaType.Audio) {
                playAudioInternal(userId);
            } else {
                LPVideoView videoView = videoViews.get(userId);
                playVideoInternal(userId, videoView, 0);
            }
            return;
        }
        AliYunLogHelper.getInstance().addDebugLog("playAfterMediaSubscribe : type" + model.linkType);

        LPAVMediaModel mediaModel = new LPAVMediaModel();

        if (cacheModel.type == LPConstants.LPMediaType.Audio) {
            mediaModel.mediaType = LPConstants.LPMediaType.Audio;
            if (model.linkType == LPConstants.LPLinkType.UDP) {
                playAudioInternalUDP(userId, model.udp, mediaModel);
                mediaModel.userLinkType = LPConstants.LPLinkType.UDP;
                mediaModel.userIpAddr = model.udp.ipAddr;
                mediaModel.tag = model.udp.ipAddr;
                mediaModel.userPort = model.udp.port;
            } else {
                mediaModel.userLinkType = LPConstants.LPLinkType.TCP;
                mediaModel.userIpAddr = model.tcp.pull;
                mediaModel.tag = model.tcp.tag;
                mediaModel.userPort = 1935;
                playAudioInternalTCP(userId, model.tcp, mediaModel);
            }
        } else {
            mediaModel.mediaType = LPConstants.LPMediaType.Video;
            if (model.linkType == LPConstants.LPLinkType.UDP) {
                mediaModel.userLinkType = LPConstants.LPLinkType.UDP;
                mediaModel.userIpAddr = model.udp.ipAddr;
                mediaModel.tag = model.udp.ipAddr;
                mediaModel.userPort = model.udp.port;
                playVideoInternalUDP(userId, model.udp, mediaModel);
            } else {
                mediaModel.userLinkType = LPConstants.LPLinkType.TCP;
                mediaModel.userIpAddr = model.tcp.pull;
                mediaModel.tag = model.tcp.tag;
                mediaModel.userPort = 1935;
                playVideoInternalTCP(userId, model.tcp, mediaModel);
            }
        }

        if (!cacheModel.subscriptionOfMediaSubscribe.isDisposed()) {
            cacheModel.subscriptionOfMediaSubscribe.dispose();
        }
        // The record is stored only when no record for the user remains, so a skipped inner play
        // call keeps the earlier record for the user.
        playingUserStream.putIfAbsent(userId, mediaModel);
    }

    /**
     * Throws NullPointerException for a null view. Returns true when the user has no media model,
     * or when the user is already playing video at the same offset and the model's skipRelease is
     * 1, so a repeat request does not restart a running stream.
     */
    public final boolean shouldSkipPlayVideo(String userId, LPVideoView videoView) {
        if (videoView == null) {
            LPLogger.d("******LPPlayerImpl", "shouldSkipPlayVideo " + userId + " : video view is null");
            throw new NullPointerException("video view is null");
        }
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            AliYunLogHelper.getInstance().addDebugLog("shouldSkipPlayVideo " + userId + " : true1");
            return true;
        }
        int videoOffset = videoDefinitionOffsets.containsKey(userId) ? videoDefinitionOffsets.get(userId) : 0;
        if (playingUserStream.containsKey(userId) && mediaModels.get(userId).skipRelease == 1
                && playingUserStream.get(userId).videoOffset == videoOffset
                && playingUserStream.get(userId).mediaType == LPConstants.LPMediaType.Video) {
            LPLogger.d("******LPPlayerImpl", "saVideoDefinitionOffset : chmPlayingUserStream.containsKey(userId) " + playingUserStream.containsKey(userId)
                    + " : chmUserMediaModel.get(userId).skipRelease == 1 " + (mediaModels.get(userId).skipRelease == 1)
                    + " : chmPlayingUserStream.get(userId).videoOffset == offset " + (playingUserStream.get(userId).videoOffset == videoOffset)
                    + " : chmPlayingUserStream.get(userId).mediaType == LPConstants.LPMediaType.Video " + (playingUserStream.get(userId).mediaType == LPConstants.LPMediaType.Video)
            );
            AliYunLogHelper.getInstance().addDebugLog("shouldSkipPlayVideo " + userId + " : true2");
            return true;
        }
        LPLogger.d("******LPPlayerImpl", "shouldSkipPlayVideo " + userId + " : false");
        return false;
    }

    /**
     * Plays a subscribed video over UDP: the RTP URL comes from the reply address (or the debug
     * address), while the publish server's ip and port go to livePlayer as well. userId must parse
     * as an int, or Integer.parseInt throws NumberFormatException. The passed record receives the
     * stream id and on/off flags and is stored by the caller.
     */
    public final void playVideoInternalUDP(String userId, LPIpAddress udp, LPAVMediaModel mediaModel) {
        LPVideoView videoView = videoViews.get(userId);

        boolean shouldSkip = shouldSkipPlayVideo(userId, videoView);
        if (shouldSkip) {
            return;
        }
        stopPlayInternal(userId);

        LPMediaModel lpMediaModel = mediaModels.get(userId);
        if (lpMediaModel == null) {
            return;
        }

        LPIpAddress publishServer = lpMediaModel.publishServer;
        LiveSDK.USE_IJK_PULL_STREAM = false;

        // 调试线路：未断开时使用调试地址
        if (TextUtils.isEmpty(downDisconnectedUsers.get(userId)) && debugModel != null) {
            udp.ipAddr = debugModel.debugTag;
            udp.port = debugModel.debugIndex;
            LPLogger.d("******LPPlayerImpl", "playVideoInternalUDP : debug");
        } else {
            downDisconnectedUsers.remove(userId);
        }

        String ipAddr = publishServer.ipAddr;
        int port = publishServer.port;

        AliYunLogHelper.getInstance().addDebugLog("playVideoInternalUDP : ip " + ipAddr + " : port " + port);
        View videoRenderView = obtainHolderView(videoView, videoView.getPreferredViewType(), LPConstants.LPLinkType.UDP);
        String avUrl = StreamUrls.buildRtpUrl(udp.ipAddr, udp.port);

        int videoOffset = videoDefinitionOffsets.containsKey(userId) ? videoDefinitionOffsets.get(userId) : 0;
        AliYunLogHelper.getInstance().addDebugLog("playVideoInternalUDP userId:" + userId + ", avUrl:" + avUrl + " : " + ipAddr);
        int streamId = livePlayer.playAVStart(
                avUrl, false, Integer.parseInt(userId), ipAddr, port,
                videoRenderView, videoOffset);

        if (lpMediaModel.videoDefinitions != null && lpMediaModel.videoDefinitions.size() > videoOffset) {
            videoDefinitionMap.put(userId, lpMediaModel.videoDefinitions.get(videoOffset));
        }
        // Puts the view back, because stopPlayInternal above removed the user's entry.
        videoViews.put(userId, videoView);

        mediaModel.streamId = streamId;
        mediaModel.userPublishIndex = lpMediaModel.publishIndex;
        mediaModel.playUrl = avUrl;
        mediaModel.isAudioOn = lpMediaModel.audioOn;
        mediaModel.isVideoOn = lpMediaModel.videoOn;
    }

    /**
     * Plays a subscribed video over TCP from the reply's pull host. The stream name adds the
     * offset to the numeric user id, for example user 1000 at offset 8 gives stream id 1008 with
     * the publish index.
     */
    public final void playVideoInternalTCP(String userId, LPResRoomMediaSubscribeResModel.LPMediaSubscribeResTCPModel tcp, LPAVMediaModel mediaModel) {
        LPVideoView videoView = videoViews.get(userId);
        boolean shouldSkip = shouldSkipPlayVideo(userId, videoView);
        if (shouldSkip) {
            return;
        }
        stopPlayInternal(userId);

        LPMediaModel lpMediaModel = mediaModels.get(userId);
        if (lpMediaModel == null) {
            return;
        }
        View videoRenderViewNew = obtainHolderView(videoView, videoView.getPreferredViewType(), LPConstants.LPLinkType.TCP);
        int publishIndex = lpMediaModel.publishIndex;
        int videoOffset = videoDefinitionOffsets.containsKey(userId) ? videoDefinitionOffsets.get(userId) : 0;
        String streamName = StreamUrls.buildStreamName(String.valueOf(serverInfo.roomId), String.valueOf(Integer.parseInt(userId) + videoOffset), publishIndex);
        String playUrl = StreamUrls.buildRtmpAddress(tcp.pull, streamName);


        int streamId;

        if (playTcpWithIjk) {
            LiveSDK.USE_IJK_PULL_STREAM = true;
            streamId = playRtmpStream(Integer.parseInt(userId), playUrl, false, videoView);
        } else {
            LiveSDK.USE_IJK_PULL_STREAM = false;
            streamId = livePlayer.playAVStart(
                    playUrl, false, Integer.parseInt(userId), "", 0,
                    videoRenderViewNew, videoOffset);
        }
        videoViews.put(userId, videoView);

        if (lpMediaModel.videoDefinitions != null && lpMediaModel.videoDefinitions.size() > videoOffset) {
            videoDefinitionMap.put(userId, lpMediaModel.videoDefinitions.get(videoOffset));
        }
        AliYunLogHelper.getInstance().addDebugLog("playVideoInternalTCP useIjk:" + LiveSDK.USE_IJK_PULL_STREAM + ", userId=" + userId + ",playUrl=" + playUrl);

        mediaModel.streamId = streamId;
        mediaModel.userPublishIndex = lpMediaModel.publishIndex;
        mediaModel.playUrl = playUrl;
        mediaModel.isAudioOn = lpMediaModel.audioOn;
        mediaModel.isVideoOn = lpMediaModel.videoOn;
    }

    /**
     * Plays at normal speed 1.0.
     */
    public final int playRtmpStream(int userId, String playUrl, boolean isAudioOnly, LPVideoView videoView) {
        float speed = 1.0f;
        return playRtmpStreamWithSpeed(userId, playUrl, isAudioOnly, speed, videoView);
    }

    /**
     * With a view, a new SurfaceRenderView replaces the view's holder, and display mode 1 is used
     * only when mix streaming is supported and the view's mix aspect ratio is Fill (otherwise 0).
     * Video is started only when the holder is a SurfaceRenderView, so a null view with
     * isAudioOnly false starts nothing, although the speed is still set. The returned stream id is
     * the numeric user id itself.
     */
    public final int playRtmpStreamWithSpeed(int userId, String playUrl, boolean isAudioOnly, float speed, LPVideoView videoView) {
        AliYunLogHelper.getInstance().addDebugLog("播放rtmp流,地址链接：" + playUrl + ",mediaId=" + userId + ", audioOnly=" + isAudioOnly);
        String mediaId = String.valueOf(userId);
        if (videoView != null) {
            SurfaceRenderView surfaceRenderView = new SurfaceRenderView(sdkContext.getContext());
            videoView.setHolderView(surfaceRenderView);
            videoView.setZOrderMediaOverlay(false);
            int mode = (sdkContext.getSpeakQueueVM().isSupportMixStreaming() && videoView.getMixModeAspectRatio() == LPConstants.LPAspectRatio.Fill) ? 1 : 0;
            rtmpEngine.setDisplayMode(mode);
        }
        if (isAudioOnly) {
            rtmpEngine.playAV(mediaId, playUrl, true, false, null, parseStreamIndex(mediaId));
        } else {
            if (videoView != null && videoView.holderView instanceof SurfaceRenderView) {
                rtmpEngine.playAV(mediaId, playUrl, true, true, (SurfaceRenderView) videoView.holderView, parseStreamIndex(mediaId));
            }
        }
        rtmpEngine.setSpeed(mediaId, speed);
        LiveSDK.USE_IJK_PULL_STREAM = true;
        return userId;
    }

    /**
     * Closes only when the engine state lies strictly between UINT and STOPPING in enum order;
     * returns whether a close was issued and, if so, clears the global ijk flag.
     */
    public final boolean closeRtmpStream(String mediaIdStr) {
        if (rtmpEngine.getState(mediaIdStr).ordinal() > bjyMediaPlayer.PLAYER_STATE.UINT.ordinal() &&
                rtmpEngine.getState(mediaIdStr).ordinal() < bjyMediaPlayer.PLAYER_STATE.STOPPING.ordinal()) {
            LPLogger.d(TAG, "playCloseRtmpStream......mediaId=" + mediaIdStr);
            rtmpEngine.playAVClose(mediaIdStr, parseStreamIndex(mediaIdStr));
            LiveSDK.USE_IJK_PULL_STREAM = false;
            return true;
        }
        return false;
    }

    /**
     * Returns the number after the first underscore, for example "1001_2" gives 2; an id without
     * an underscore gives 0, and a non-numeric suffix makes parseInt throw NumberFormatException.
     */
    public final int parseStreamIndex(String mediaIdStr) {
        int streamIndex = 0;
        if (mediaIdStr.contains("_")) {
            streamIndex = Integer.parseInt(mediaIdStr.substring(mediaIdStr.indexOf("_") + 1));
        }
        return streamIndex;
    }

    /**
     * With playTcpWithIjk set, this always returns false, so the holder is rebuilt on each play.
     * Otherwise plain SurfaceView and TextureView holders match, but the ijk wrapper subclasses do
     * not, so a view made for ijk is not reused by livePlayer.
     */
    public final boolean isViewTypeMatched(View view, LPConstants.LPVideoViewType type) {
        if (view == null) {
            return false;
        }
        // ijk 模式下不复用已有的渲染视图
        switch (type) {
            case SURFACE_VIEW:
                if (playTcpWithIjk) {
                    return false;
                } else {
                    return view instanceof SurfaceView && !(view instanceof com.baijia.baijiashilian.liveplayer.ijkwrapper.SurfaceRenderView);
                }
            case TEXTURE_VIEW:
                if (playTcpWithIjk) {
                    return false;
                } else {
                    return view instanceof TextureView && !(view instanceof TextureRenderView);
                }
            default:
                return false;
        }
    }

    /**
     * Returns null for a null video view or a type that is neither surface nor texture. A holder
     * of the wrong kind is cleared and a new renderer is created and stored with its type; a
     * matching holder is reused as is.
     */
    public final View obtainHolderView(LPVideoView videoView, LPConstants.LPVideoViewType type, LPConstants.LPLinkType linkType) {
        if (videoView == null) {
            return null;
        }

        // TCP through ijk always renders on a surface, whatever view type is preferred.
        if (playTcpWithIjk && linkType == LPConstants.LPLinkType.TCP) {
            type = LPConstants.LPVideoViewType.SURFACE_VIEW;
        }

        if (!isViewTypeMatched(videoView.getHolderView(), type)) {
            videoView.clearHolderView();
        }
        View holderView;
        if (videoView.getHolderView() == null) {
            if (type == LPConstants.LPVideoViewType.SURFACE_VIEW) {
                SurfaceView surfaceView;
                if (playTcpWithIjk && linkType == LPConstants.LPLinkType.TCP) {
                    surfaceView = new com.baijia.baijiashilian.liveplayer.ijkwrapper.SurfaceRenderView(sdkContext.getContext());
                } else {
                    surfaceView = ViESurfaceViewRenderer.CreateRenderer(sdkContext.getContext(), true);
                }
                surfaceView.setZOrderMediaOverlay(true);
                holderView = surfaceView;
            } else if (type == LPConstants.LPVideoViewType.TEXTURE_VIEW) {
                holderView = ViETextureViewRenderer.CreateRenderer(sdkContext.getContext(), true);
            } else {
                return null;
            }
            videoView.setHolderView(holderView);
            videoView.setViewType(type);
        } else {
            holderView = videoView.getHolderView();
        }
        return holderView;
    }

    /**
     * Opens the switch for the server-pushed type, so that type is applied even when the partner
     * config locks switching, and then restores the lock from config.
     */
    public void onLinkTypeChange(LPResRoomLinkTypeChangeModel model) {
        if (sdkContext == null) {
            return;
        }
        linkTypeSwitchable = true;
        setLinkType(model.linkType);
        initLinkTypeSwitchable();
    }

    @Override
    public void handleMediaModel(LPMediaModel model) {

    }

    @Override
    public void handlePlayCloudVideo(LPPlayCloudVideoModel model) {

    }

    /**
     * A user without a session plays directly from the publisher's server; otherwise the play
     * waits for the subscribe reply. Each call restarts the loss-rate timer.
     */
    @Override
    public void playAudio(String userId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException("must be called from Android main thread");
        }
        LPMediaModel lpMediaModel = mediaModels.get(userId);
        if (lpMediaModel == null) {
            return;
        }
        if (TextUtils.isEmpty(lpMediaModel.user.session)) {
            playAudioInternal(userId);
        } else {
            subscribeMedia(userId, LPConstants.LPMediaType.Audio, null, false);
        }
        startLossRateTimer();
    }

    @Override
    public void playVideo(String userId, LPVideoView view) {
        playVideoByMediaId(userId, view, false);
    }

    @Override
    public void playVideo(String userId, LPVideoView view, LPConstants.VideoDefinition definition) {
        playVideoWithDefinition(userId, view, definition, false);
    }

    @Override
    public void changeVideoDefinition(String userId, LPConstants.VideoDefinition definition) {
        LPVideoView lpVideoView = videoViews.get(userId);
        if (lpVideoView == null) {
            return;
        }
        playVideo(userId, lpVideoView, definition);
    }

    @Override
    public LPConstants.VideoDefinition getVideoDefinition(String userId) {
        return videoDefinitionMap.get(userId);
    }

    /**
     * Maps a media id to its real user id and plays the first definition in the user's list, or a
     * null definition (offset 0) when the list is empty.
     */
    public final void playVideoByMediaId(String mediaId, LPVideoView videoView, boolean isReConnect) {
        String userId = LPMediaIdUtils.getRealUserIdFromMediaId(mediaId);
        LPMediaModel mediaModel = mediaModels.get(userId);

        if (mediaModel == null) {
            return;
        }


        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > 0) {
            playVideoWithDefinition(userId, videoView, mediaModel.videoDefinitions.get(0), isReConnect);
        } else {
            playVideoWithDefinition(userId, videoView, null, isReConnect);
        }

    }

    /**
     * Must be called on the main thread, and a null view throws at playDisplayFullRect. When the
     * user has a session or no media model, the view and offset are stored before subscribeMedia,
     * because the reply handler reads both; subscribeMedia then returns silently if there is no
     * model. The watermark is set up in every case.
     */
    public final void playVideoWithDefinition(String userId, LPVideoView videoView, LPConstants.VideoDefinition definition, boolean isReConnect) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException("must be called from Android main thread");
        }

        LPMediaModel mediaModel = mediaModels.get(userId);

        int index = 0;
        if (mediaModel != null && definition != null && mediaModel.videoDefinitions != null) {
            index = Math.max(0, mediaModel.videoDefinitions.indexOf(definition));
        }

        // Maps the definition's list position to the stream offset. Position 0 gives 0, positions
        // 1 and 2 get 7 added (8 and 9), and any higher position is used as is. A definition
        // missing from the list falls back to position 0 and so offset 0.
        int offset = index > 0 && index <= 2 ? 7 : 0;
        int videoOffset = index + offset;

        // Fit aspect ratio sends 0 and every other ratio sends 1, keyed by the numeric user id.
        livePlayer.playDisplayFullRect(videoView.getAspectRatio() == LPConstants.LPAspectRatio.Fit ? 0 : 1, Integer.parseInt(userId));

        if (mediaModel != null && TextUtils.isEmpty(mediaModel.user.session)) {
            playVideoInternal(userId, videoView, videoOffset);
        } else {
            videoViews.put(userId, videoView);
            videoDefinitionOffsets.put(userId, videoOffset);
            subscribeMedia(userId, LPConstants.LPMediaType.Video, definition, isReConnect);
        }

        // The partner watermark is set only when mix streaming is unsupported; a size cached by
        // the size handler is applied now, and the mark is visible only on the presenter's view.
        if (!sdkContext.getSpeakQueueVM().isSupportMixStreaming()) {
            videoView.setWaterMark(sdkContext.getPartnerConfig().waterMark);
        }

        if (videoSizeModels.containsKey(userId)) {
            LPVideoSizeModel lpVideoSizeModel = videoSizeModels.get(userId);
            if (lpVideoSizeModel != null) {
                videoView.resizeWaterMark(lpVideoSizeModel.height, lpVideoSizeModel.width);
            }
        }
        if (isPresenterUser2(userId)) {
            videoView.setWaterMarkVisibility(View.VISIBLE);
        } else {
            videoView.setWaterMarkVisibility(View.INVISIBLE);
        }

        startLossRateTimer();
    }

    /**
     * 直接播放
     */
    public final void playVideoInternal(String userId, LPVideoView videoView, int videoOffset) {
        boolean shouldSkip = shouldSkipPlayVideo(userId, videoView);
        if (shouldSkip) {
            return;
        }
        stopPlayInternal(userId);
        LPMediaModel mediaModel = mediaModels.get(userId);

        LPConstants.LPLinkType liveType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;
        LPIpAddress publishServer = mediaModel.publishServer;
        String ipAddr = publishServer.ipAddr;
        int port = publishServer.port;
        View videoRenderView = obtainHolderView(videoView, videoView.getPreferredViewType(), liveType);


        // For TCP, when the publisher itself pushed over UDP and the first CDN has a push host,
        // that host is used instead of the publish server; the matching CDN key is stored as
        // tcpIndex for later rotation.
        if (liveType == LPConstants.LPLinkType.TCP) {
            ipAddr = mediaModel.link_type == LPConstants.LPLinkType.UDP && !TextUtils.isEmpty(serverInfo.cdnDomains.firstEntry().getValue().push) ? serverInfo.cdnDomains.firstEntry().getValue().push : ipAddr;
            LPSwitchModel model = new LPSwitchModel();
            model.tcpIndex = findCdnIndex(ipAddr, serverInfo.cdnDomains);
            model.udpIndex = -1;
            switchModels.put(userId, model);
        } else if (liveType == LPConstants.LPLinkType.UDP) {
            LPSwitchModel model = new LPSwitchModel();
            model.tcpIndex = -1;
            model.udpIndex = findDownLinkIndex(ipAddr, serverInfo.downLinkServerList);
            switchModels.put(userId, model);
        }

        // The offset is added to the numeric user id as in the TCP reply path. For UDP,
        // buildPlayUrl ignores ipAddr and uses the current down-link server, returning an empty
        // URL when downLinkServerIndex is out of range.
        String playUrl = buildPlayUrl(liveType, String.valueOf(Integer.parseInt(userId) + videoOffset), publishIndex, ipAddr);
        AliYunLogHelper.getInstance().addDebugLog("playVideoInternal userId:" + userId + ", useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", avUrl:" + playUrl + " : ipAddr " + ipAddr);
        int streamId;
        if (playTcpWithIjk && liveType == LPConstants.LPLinkType.TCP) {
            streamId = playRtmpStream(Integer.parseInt(userId), playUrl, false, videoView);
        } else {
            streamId = livePlayer.playAVStart(playUrl, false, Integer.parseInt(userId), ipAddr, port,
                    videoRenderView, videoOffset);
        }

        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > videoOffset) {
            videoDefinitionMap.put(userId, mediaModel.videoDefinitions.get(videoOffset));
        }

        videoViews.put(userId, videoView);

        LPAVMediaModel mediaModel1 = new LPAVMediaModel();
        mediaModel1.streamId = streamId;
        mediaModel1.userLinkType = liveType;
        mediaModel1.mediaType = LPConstants.LPMediaType.Video;
        mediaModel1.userPublishIndex = publishIndex;
        mediaModel1.userIpAddr = ipAddr;
        mediaModel1.tag = !TextUtils.isEmpty(getMediaTag(userId)) ? getMediaTag(userId) : ipAddr;
        mediaModel1.userPort = port;
        mediaModel1.playUrl = playUrl;
        mediaModel1.videoOffset = videoOffset;
        mediaModel1.isAudioOn = mediaModel.audioOn;
        mediaModel1.isVideoOn = mediaModel.videoOn;
        playingUserStream.put(userId, mediaModel1);

        notifyPlayVideoSuccess(userId);
    }

    /**
     * Returns the recorded tag, or an empty string when the user is not playing or has no tag.
     */
    public final String getMediaTag(String userId) {
        LPAVMediaModel mediaModel = playingUserStream.get(userId);
        return mediaModel != null && !TextUtils.isEmpty(mediaModel.tag) ? mediaModel.tag : "";
    }

    /**
     * Returns the TreeMap key of the first CDN, in key order, whose push host equals ipAddr, or 0
     * when none match or the map is null or empty.
     */
    public final int findCdnIndex(String ipAddr, TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains) {
        if (cdnDomains != null && cdnDomains.size() > 0) {
            for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> integerLPNetworkCDNEntry : cdnDomains.entrySet()) {
                if (ipAddr.equals(integerLPNetworkCDNEntry.getValue().push)) {
                    return integerLPNetworkCDNEntry.getKey();
                }
            }
        }
        return 0;
    }

    public final int findDownLinkIndex(String ipAddr, ArrayList<LPIpAddress> servers) {
        return 0;
    }

    /**
     * With consistency 1, the publisher's own link type is kept. Otherwise a TCP publisher stays
     * TCP and every other publisher takes this player's linkType, for example a UDP publisher is
     * played over TCP after setLinkType(TCP).
     */
    public final LPConstants.LPLinkType resolveLinkType(LPConstants.LPLinkType type) {
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            return type;
        } else {
            if (type == LPConstants.LPLinkType.TCP) {
                return type;
            } else {
                return linkType;
            }
        }
    }

    /**
     * For TCP, the stream name goes to the pull host paired with the matching push host; if there
     * is no pair, a host starting with "push" has "push" replaced by "pull" (all occurrences, so
     * "push-a" becomes "pull-a"), and any other host is used as is. For UDP, the current down-link
     * server builds an RTP URL. The global ijk flag is set to match the chosen route.
     */
    public final String buildPlayUrl(LPConstants.LPLinkType liveType, String userId, int publishIndex, String ipAddr) {
        String playUrl;
        if (liveType == LPConstants.LPLinkType.TCP) {
            playUrl = StreamUrls.buildStreamName(String.valueOf(serverInfo.roomId), userId, publishIndex);
            String address = "";
            Collection<LPLoginModel.LPNetworkCDN> values = serverInfo.cdnDomains.values();

            for (LPLoginModel.LPNetworkCDN cdnModel : values) {
                if (ipAddr.equals(cdnModel.push)) {
                    address = cdnModel.pull;
                    break;
                }
            }
            if (TextUtils.isEmpty(address)) {
                if (ipAddr.startsWith("push")) {
                    address = ipAddr.replace("push", "pull");
                } else {
                    address = ipAddr;
                }
            }
            playUrl = StreamUrls.buildRtmpAddress(address, playUrl);
        } else if (serverInfo.downLinkServerList != null && serverInfo.downLinkServerList.size() > downLinkServerIndex) {
            playUrl = StreamUrls.buildRtpUrl(serverInfo.downLinkServerList.get(downLinkServerIndex).ipAddr, serverInfo.downLinkServerList.get(downLinkServerIndex).port);
        } else {
            return "";
        }
        LiveSDK.USE_IJK_PULL_STREAM = liveType == LPConstants.LPLinkType.TCP && playTcpWithIjk;
        return playUrl;
    }

    /**
     * Does nothing for a user who is not playing. Whether rtmpEngine or livePlayer closes the
     * stream follows the global LiveSDK.USE_IJK_PULL_STREAM as last set by any play or close call.
     * The user's view, definition and record are then dropped and listeners are told that playback
     * closed.
     */
    public final void stopPlayInternal(String userId) {
        if (!playingUserStream.containsKey(userId)) {
            return;
        }

        AliYunLogHelper.getInstance().addDebugLog("playAVCloseInternal : " + userId + " : " + playingUserStream.get(userId).streamId);
        if (LiveSDK.USE_IJK_PULL_STREAM) {
            closeRtmpStream(userId);
        } else {
            livePlayer.playAVClose(playingUserStream.get(userId).streamId);
        }
        playingUserStream.remove(userId);
        if (videoViews.get(userId) != null) {
            videoViews.remove(userId);
        }
        videoDefinitionMap.remove(userId);
        notifyPlayClose(userId);
    }

    /**
     * 重新播放所有的流
     */
    public final synchronized void replayAll() {
        if (playingUserStream.size() == 0) {
            return;
        }
        ConcurrentHashMap<String, LPAVMediaModel> tempPlayingUserStream = playingUserStream;
        playingUserStream = new ConcurrentHashMap<String, LPAVMediaModel>();

        Set<Map.Entry<String, LPAVMediaModel>> entrySet = tempPlayingUserStream.entrySet();
        for (Map.Entry<String, LPAVMediaModel> chmEntry : entrySet) {
            String userId = chmEntry.getKey();
            LPAVMediaModel mediaModel = chmEntry.getValue();
            playingUserStream.put(userId, mediaModel);
            LPVideoView videoView = videoViews.get(userId);

            int videoOffset = mediaModel.videoOffset;
            stopPlayInternal(userId);
            if (mediaModel.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                LPMediaModel lpMediaModel = mediaModels.get(userId);
                if (lpMediaModel != null) {
                    AliYunLogHelper.getInstance().addDebugLog("replayAll : ip " + lpMediaModel.publishServer.ipAddr + " : port " + lpMediaModel.publishServer.port);
                    // Undoes the offset mapping, so offsets 8 and 9 return to list positions 1 and
                    // 2 and other offsets are used as positions directly; a position past the list
                    // end replays with a null definition.
                    int definitionIndex = videoOffset == 8 || videoOffset == 9 ? videoOffset - 7 : videoOffset;
                    if (lpMediaModel.videoDefinitions != null && lpMediaModel.videoDefinitions.size() > definitionIndex) {
                        playVideo(userId, videoView, lpMediaModel.videoDefinitions.get(definitionIndex));
                    } else {
                        playVideo(userId, videoView, null);
                    }
                }
            } else {
                playAudio(userId);
            }
        }
        tempPlayingUserStream.clear();
    }

    /**
     * With no switch record, the first CDN is used; otherwise the stored tcpIndex is incremented
     * in place and wrapped by the CDN count, then the CDN at that position in key order is taken.
     * With 3 CDNs and tcpIndex 2, the next index is 3 % 3 = 0, the first CDN.
     */
    public final String nextCdnPushUrl(String userId) {
        TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains = serverInfo.cdnDomains;
        int tcpIndex;
        if (switchModels.get(userId) == null) {
            tcpIndex = 0;
        } else {
            LPSwitchModel temp = switchModels.get(userId);
            tcpIndex = ++temp.tcpIndex;
        }
        int size = cdnDomains.size();
        tcpIndex = tcpIndex % size;
        int i = 0;
        for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> integerLPNetworkCDNEntry : cdnDomains.entrySet()) {
            if (i == tcpIndex) {
                return integerLPNetworkCDNEntry.getValue().push;
            }
            i++;
        }
        return "";
    }


    /**
     * Restarts the user on the next CDN's TCP stream. The URL is built from the plain user id
     * without an offset, and the record gets no offset or play URL. Success is notified only when
     * a listener list exists.
     */
    public final void switchTcpPlay(String userId, boolean isAudioMode) {
        stopPlayInternal(userId);
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }
        LPConstants.LPLinkType liveType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;
        String ipAddr = nextCdnPushUrl(userId);
        int port = mediaModel.publishServer.port;
        String playUrl = buildPlayUrl(liveType, userId, publishIndex, ipAddr);

        int streamId;
        if (playTcpWithIjk) {
            streamId = playRtmpStream(Integer.parseInt(userId), playUrl, isAudioMode, null);
        } else {
            streamId = livePlayer.playAV(playUrl, isAudioMode, Integer.parseInt(userId), ipAddr, port);
        }
        AliYunLogHelper.getInstance().addDebugLog("switch tcp play useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", avUrl:" + playUrl);
        LPAVMediaModel mediaModel1 = new LPAVMediaModel();
        mediaModel1.streamId = streamId;
        mediaModel1.userLinkType = liveType;
        if (isAudioMode) {
            mediaModel1.mediaType = LPConstants.LPMediaType.Audio;
        } else {
            mediaModel1.mediaType = LPConstants.LPMediaType.Video;
        }

        mediaModel1.userPublishIndex = publishIndex;
        mediaModel1.userIpAddr = ipAddr;
        mediaModel1.tag = !TextUtils.isEmpty(getMediaTag(userId)) ? getMediaTag(userId) : ipAddr;
        mediaModel1.userPort = port;
        playingUserStream.put(userId, mediaModel1);

        if (playerListeners == null) {
            return;
        }

        if (isAudioMode) {
            notifyPlayAudioSuccess(userId);
        } else {
            notifyPlayVideoSuccess(userId);
        }
    }

    /**
     * Keeps the view across stopPlayInternal, which removes it, and then subscribes again with the
     * retry flag, so the reply chooses the new address.
     */
    public final void switchUdpPlay(String userId, boolean isAudioMode) {
        AliYunLogHelper.getInstance().addDebugLog("switchUdp");
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }
        LPVideoView videoView = videoViews.get(userId);
        stopPlayInternal(userId);

        if (videoView != null) {
            videoViews.put(userId, videoView);
        }
        subscribeMedia(userId, isAudioMode ? LPConstants.LPMediaType.Audio : LPConstants.LPMediaType.Video, null, true);
    }

    /**
     * Returns true only when the user is already playing and skipRelease is 1. A playing user with
     * any other skipRelease value is stopped here as a side effect, so callers need not stop
     * first.
     */
    public final boolean shouldSkipPlayAudio(String userId) {
        if (playingUserStream.containsKey(userId)) {
            if (mediaModels.get(userId).skipRelease == 1) {
                LPLogger.d("******LPPlayerImpl", "shouldSkipPlayAudio " + userId + " : true");
                return true;
            } else {
                stopPlayInternal(userId);
            }
        }
        LPLogger.d("******LPPlayerImpl", "shouldSkipPlayAudio " + userId + " : false");
        return false;
    }


    /**
     * Plays a subscribed audio stream over UDP, with the same debug-address redirect as the video
     * path; no view is passed to livePlayer.
     */
    public final void playAudioInternalUDP(String userId, LPIpAddress udp, LPAVMediaModel mediaModel) {
        boolean shouldSkip = shouldSkipPlayAudio(userId);
        if (shouldSkip) {
            return;
        }
        LiveSDK.USE_IJK_PULL_STREAM = false;

        // 调试线路：未断开时使用调试地址
        if (TextUtils.isEmpty(downDisconnectedUsers.get(userId)) && debugModel != null) {
            udp.ipAddr = debugModel.debugTag;
            udp.port = debugModel.debugIndex;
            LPLogger.d("******LPPlayerImpl", "playAudioInternalUDP : debug");
        } else {
            downDisconnectedUsers.remove(userId);
        }

        String playUrl = StreamUrls.buildRtpUrl(udp.ipAddr, udp.port);

        LPIpAddress publishServer = mediaModels.get(userId).publishServer;
        String ipAddr = publishServer.ipAddr;
        int port = publishServer.port;
        AliYunLogHelper.getInstance().addDebugLog("playAudioInternalUDP : " + playUrl + " : " + ipAddr);
        int streamId = livePlayer.playAV(playUrl, true, Integer.parseInt(userId), ipAddr, port, null);

        mediaModel.streamId = streamId;
        mediaModel.userPublishIndex = mediaModels.get(userId).publishIndex;
        mediaModel.playUrl = playUrl;
    }

    /**
     * Audio uses the plain user id in the stream name, because audio has no definition offset.
     */
    public final void playAudioInternalTCP(String userId, LPResRoomMediaSubscribeResModel.LPMediaSubscribeResTCPModel tcp, LPAVMediaModel mediaModel) {
        boolean shouldSkip = shouldSkipPlayAudio(userId);
        if (shouldSkip) {
            return;
        }
        int publishIndex = mediaModels.get(userId).publishIndex;
        String streamName = StreamUrls.buildStreamName(String.valueOf(serverInfo.roomId), userId, publishIndex);
        String playUrl = StreamUrls.buildRtmpAddress(tcp.pull, streamName);

        if (playTcpWithIjk) {
            LiveSDK.USE_IJK_PULL_STREAM = true;
            int streamId = playRtmpStream(Integer.parseInt(userId), playUrl, true, null);
            mediaModel.streamId = streamId;
        } else {
            LiveSDK.USE_IJK_PULL_STREAM = false;
            int streamId = livePlayer.playAV(playUrl, true, Integer.parseInt(userId), "", 0, null);
            mediaModel.streamId = streamId;
        }
        AliYunLogHelper.getInstance().addDebugLog("playAudioInternalTCP useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", url:" + playUrl);
        mediaModel.userPublishIndex = mediaModels.get(userId).publishIndex;
        mediaModel.playUrl = playUrl;
    }

    /**
     * Plays audio directly from the publisher's details, using the same link resolution and
     * switch-record setup as playVideoInternal but with no offset. TCP audio passes an empty host
     * and port 0 to livePlayer, while UDP audio passes the publish server's ip and port.
     */
    public final void playAudioInternal(String userId) {
        boolean shouldSkip = shouldSkipPlayAudio(userId);
        if (shouldSkip) {
            return;
        }
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }
        LPConstants.LPLinkType liveType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;
        LPIpAddress publishServer = mediaModel.publishServer;
        String ipAddr = publishServer.ipAddr;
        int port = publishServer.port;

        if (liveType == LPConstants.LPLinkType.TCP) {
            ipAddr = mediaModel.link_type == LPConstants.LPLinkType.UDP && !TextUtils.isEmpty(serverInfo.cdnDomains.firstEntry().getValue().push) ? serverInfo.cdnDomains.firstEntry().getValue().push : ipAddr;
            LPSwitchModel model = new LPSwitchModel();
            model.tcpIndex = findCdnIndex(ipAddr, serverInfo.cdnDomains);
            model.udpIndex = -1;
            switchModels.put(userId, model);
        } else if (liveType == LPConstants.LPLinkType.UDP) {
            LPSwitchModel model = new LPSwitchModel();
            model.tcpIndex = -1;
            model.udpIndex = findDownLinkIndex(ipAddr, serverInfo.downLinkServerList);
            switchModels.put(userId, model);
        }

        String playUrl = buildPlayUrl(liveType, userId, publishIndex, ipAddr);
        AliYunLogHelper.getInstance().addDebugLog("playAudioInternal useIJK:" + LiveSDK.USE_IJK_PULL_STREAM + ", AVUrl=" + playUrl + " : ipAddr " + ipAddr);
        int streamId;
        if (liveType == LPConstants.LPLinkType.TCP) {
            if (playTcpWithIjk) {
                streamId = playRtmpStream(Integer.parseInt(userId), playUrl, true, null);
            } else {
                streamId = livePlayer.playAV(playUrl, true, Integer.parseInt(userId), "", 0, null);
            }
        } else {
            streamId = livePlayer.playAV(playUrl, true, Integer.parseInt(userId), ipAddr, port, null);
        }
        LPAVMediaModel mediaModel1 = new LPAVMediaModel();
        mediaModel1.streamId = streamId;
        mediaModel1.userLinkType = liveType;
        mediaModel1.mediaType = LPConstants.LPMediaType.Audio;
        mediaModel1.userPublishIndex = publishIndex;
        mediaModel1.userIpAddr = ipAddr;
        mediaModel1.tag = !TextUtils.isEmpty(getMediaTag(userId)) ? getMediaTag(userId) : ipAddr;
        mediaModel1.userPort = port;
        mediaModel1.playUrl = playUrl;
        playingUserStream.put(userId, mediaModel1);

        notifyPlayAudioSuccess(userId);
    }

    public final void printPlayingUsers() {
        Set<String> keySet = playingUserStream.keySet();
        for (String userId : keySet) {
            LPLogger.i("current playing:" + userId);
        }
    }

    /**
     * Restarts a user's audio on a debug RTP address. The tag falls back to the debug address
     * instead of the publish ip.
     */
    public final void switchUdpAudio(String userId, String debugTag, int debugIndex) {
        boolean shouldSkip = shouldSkipPlayAudio(userId);
        if (shouldSkip) {
            return;
        }
        LPMediaModel mediaModel = mediaModels.get(userId);
        if (mediaModel == null) {
            return;
        }
        LPConstants.LPLinkType liveType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;
        LPIpAddress publishServer = mediaModel.publishServer;
        String ipAddr = publishServer.ipAddr;
        int port = publishServer.port;
        LPSwitchModel model = new LPSwitchModel();
        model.tcpIndex = -1;
        model.udpIndex = findDownLinkIndex(ipAddr, serverInfo.downLinkServerList);
        switchModels.put(userId, model);
        AliYunLogHelper.getInstance().addDebugLog("switchUPDAudio : " + debugTag + " : publish.ipAdd " + ipAddr);
        String playUrl = StreamUrls.buildRtpUrl(debugTag, debugIndex);
        int streamId = livePlayer.playAV(playUrl, true, Integer.parseInt(userId), ipAddr, port, null);
        LPAVMediaModel mediaModel1 = new LPAVMediaModel();
        mediaModel1.streamId = streamId;
        mediaModel1.userLinkType = liveType;
        mediaModel1.mediaType = LPConstants.LPMediaType.Audio;
        mediaModel1.userPublishIndex = publishIndex;
        mediaModel1.userIpAddr = ipAddr;
        mediaModel1.tag = !TextUtils.isEmpty(getMediaTag(userId)) ? getMediaTag(userId) : debugTag;
        mediaModel1.userPort = port;
        mediaModel1.playUrl = playUrl;
        playingUserStream.put(userId, mediaModel1);

        notifyPlayAudioSuccess(userId);
    }

    /**
     * Restarts a user's video on a debug RTP address at the given offset; shouldSkipPlayVideo
     * guarantees a media model exists here.
     */
    public final void switchUdpVideo(String userId, LPVideoView videoView, int videoOffset, String debugTag, int debugIndex) {
        boolean shouldSkip = shouldSkipPlayVideo(userId, videoView);
        if (shouldSkip) {
            return;
        }
        stopPlayInternal(userId);
        View videoRenderView = obtainHolderView(videoView, videoView.getPreferredViewType(), LPConstants.LPLinkType.UDP);
        LPMediaModel mediaModel = mediaModels.get(userId);
        LPConstants.LPLinkType liveType = resolveLinkType(mediaModel.link_type);
        int publishIndex = mediaModel.publishIndex;
        LPIpAddress publishServer = mediaModel.publishServer;
        String ipAddr = publishServer.ipAddr;
        int port = publishServer.port;
        LPSwitchModel model = new LPSwitchModel();
        model.tcpIndex = -1;
        model.udpIndex = findDownLinkIndex(ipAddr, serverInfo.downLinkServerList);
        switchModels.put(userId, model);
        AliYunLogHelper.getInstance().addDebugLog("switchUPDVideo userId:" + userId + ",ipAdd: " + debugTag + " : publish.ipAdd " + ipAddr);
        String playUrl = StreamUrls.buildRtpUrl(debugTag, debugIndex);
        int streamId = livePlayer.playAVStart(playUrl, false, Integer.parseInt(userId), ipAddr, port,
                videoRenderView, videoOffset);

        if (mediaModel.videoDefinitions != null && mediaModel.videoDefinitions.size() > videoOffset) {
            videoDefinitionMap.put(userId, mediaModel.videoDefinitions.get(videoOffset));
        }
        videoViews.put(userId, videoView);

        LPAVMediaModel mediaModel1 = new LPAVMediaModel();
        mediaModel1.streamId = streamId;
        mediaModel1.userLinkType = liveType;
        mediaModel1.mediaType = LPConstants.LPMediaType.Video;
        mediaModel1.userPublishIndex = publishIndex;
        mediaModel1.userIpAddr = ipAddr;
        mediaModel1.tag = !TextUtils.isEmpty(getMediaTag(userId)) ? getMediaTag(userId) : ipAddr;
        mediaModel1.userPort = port;
        mediaModel1.playUrl = playUrl;
        mediaModel1.videoOffset = videoOffset;
        mediaModel1.isAudioOn = mediaModel.audioOn;
        mediaModel1.isVideoOn = mediaModel.videoOn;
        playingUserStream.put(userId, mediaModel1);

        notifyPlayVideoSuccess(userId);
    }

    /**
     * Must be called on the main thread; it stops the user's stream and logs the users still
     * playing.
     */
    @Override
    public void playAVClose(String userId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new CalledFromWrongThreadException("must be called from Android main thread");
        }
        stopPlayInternal(userId);
        printPlayingUsers();
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return linkType;
    }

    /**
     * Returns false when switching is locked. Streams are replayed only when the type really
     * changes and consistency is not 1, but the type is emitted on every accepted call, even when
     * unchanged.
     */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        if (!linkTypeSwitchable) {
            return false;
        }
        if (this.linkType != linkType) {
            this.linkType = linkType;
            AliYunLogHelper.getInstance().addDebugLog("setLinkType " + this.linkType);
            if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {
                replayAll();
            }
        }
        linkTypeSubject.onNext(linkType);
        return true;
    }

    /**
     * Always forces TCP and, unless consistency is 1, replays all streams even when TCP was
     * already set.
     */
    @Override
    public boolean setLinkTypeTcpWithCdn(String preferredCdn) {
        if (!linkTypeSwitchable) {
            return false;
        }
        this.preferredCdn = preferredCdn;
        linkType = LPConstants.LPLinkType.TCP;
        AliYunLogHelper.getInstance().addDebugLog("setLinkTypeTcpWithCdn preferredCdn " + this.preferredCdn);
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {
            replayAll();
        }
        linkTypeSubject.onNext(linkType);
        return true;
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        // Items are dropped, not buffered, while a subscriber has no pending demand.
        return linkTypeSubject.toFlowable(BackpressureStrategy.DROP);
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfPresenterUpStreamLinkType() {
        return presenterUpStreamLinkTypeSubject.toFlowable(BackpressureStrategy.DROP);
    }

    /**
     * Needs at least two servers. The index wraps, so with 3 servers index 2 moves to 0. Every
     * recorded stream is then replayed.
     */
    @Override
    public boolean switchUdpDownLinkServer() {
        if (serverInfo.downLinkServerList != null && serverInfo.downLinkServerList.size() > 1) {
            this.downLinkServerIndex = (this.downLinkServerIndex + 1) % serverInfo.downLinkServerList.size();
            replayAll();
            return true;
        }
        return false;
    }

    /**
     * Unknown stream ids are logged and ignored. Otherwise the listener hears the lag, and the
     * count is stored on the user's record.
     */
    public void notifyPlayLag(int streamId, int lagCount, LPAVListener avListener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (avListener != null) {
            avListener.onPlayLag(userId, lagCount);
        }
        LPAVMediaModel flvAVMediaModel = playingUserStream.get(userId);
        if (flvAVMediaModel.streamBlockCount != lagCount) {
            flvAVMediaModel.streamBlockCount = lagCount;
        }
    }

    /**
     * Handles a failed stream. A TCP publisher is replayed through the public entry points, with a
     * retry subscribe for video that has a view. Other publishers are counted as switched when
     * this player is on UDP, reported to the listener, and then moved by TCP CDN rotation or by a
     * UDP re-subscribe, matching the player's current link type.
     */
    public void switchStreamByLinkType(int streamId, LPAVListener avListener) {
        String userId;
        try {
            userId = getMediaIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        LPMediaModel mediaModel = mediaModels.get(userId);
        LPAVMediaModel avMediaModel = playingUserStream.get(userId);
        if (mediaModel == null || avMediaModel == null) {
            return;
        }
        if (mediaModel.link_type == LPConstants.LPLinkType.TCP) {
            LPVideoView videoView = videoViews.get(userId);
            if (avMediaModel.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                playVideoByMediaId(userId, videoView, true);
            } else {
                playAudio(userId);
            }
            return;
        }

        if (linkType == LPConstants.LPLinkType.UDP) {
            avMediaModel.streamSwitchCount++;
        }

        if (avListener != null) {
            avListener.onPlaySwitch(userId, avMediaModel.userLinkType, avMediaModel.mediaType, avMediaModel.streamSwitchCount);
        }

        if (this.linkType == LPConstants.LPLinkType.TCP) {
            switchTcpPlay(userId, avMediaModel.mediaType == LPConstants.LPMediaType.Audio);
        } else if (this.linkType == LPConstants.LPLinkType.UDP) {
            switchUdpPlay(userId, avMediaModel.mediaType == LPConstants.LPMediaType.Audio);
        }
    }

    /**
     * Restarts every non-TCP publisher on the debug address, as video at offset 0 when the
     * publisher's video is on and a view exists, and as audio otherwise. Each user is stopped
     * first, so the skip checks in the switch methods do not block the restart.
     */
    public void switchUdpIpAndPort(String debugTag, int debugIndex) {
        Set<String> keySet = mediaModels.keySet();
        for (String userId : keySet) {
            LPMediaModel mediaModel = mediaModels.get(userId);
            if (mediaModel != null && mediaModel.link_type != LPConstants.LPLinkType.TCP) {
                LiveSDK.USE_IJK_PULL_STREAM = false;
                boolean isVideo = mediaModel.isVideoOn();
                LPVideoView videoView = videoViews.get(userId);
                stopPlayInternal(userId);
                if (isVideo && videoView != null) {
                    switchUdpVideo(userId, videoView, 0, debugTag, debugIndex);
                } else {
                    switchUdpAudio(userId, debugTag, debugIndex);
                }
            } else {
                LPLogger.d("******LPPlayerImpl", "switchUDPIpAndPort : null or tcp");
            }
        }
    }

    public void onPlayReset() {

    }

    /**
     * Only students and assistants on TCP are moved to UDP; setLinkType may still refuse the
     * change if switching is locked.
     */
    public void switchStudentToUdp() {
        if (getLinkType() == LPConstants.LPLinkType.TCP && (sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Student
                || sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Assistant)) {
            setLinkType(LPConstants.LPLinkType.UDP);
        }
    }

    /**
     * A stream id of -1, a missing player or a missing info object all give null.
     */
    @Override
    public Map<Object, Object> getStreamInfo(int streamId) {
        if (streamId != -1 && livePlayer != null) {
            LivePlayerInfo playerInfo = livePlayer.getStreamInfo(streamId);
            if (playerInfo == null) {
                return null;
            }
            return playerInfo.getPlayInfoObject();
        }
        return null;
    }

    public void notifyAVPlayFailed(int streamId, LPAVListener avListener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (avListener != null) {
            avListener.onAVPlayFailed(userId);
        }
        AliYunLogHelper.getInstance().addErrorLog("onAVPlayFailed " + streamId);
    }

    /**
     * Marks the user as disconnected, so that their next UDP play uses the reply address instead
     * of the debug address.
     */
    public void notifyAVDownDisconnect(int streamId, LPAVListener avListener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
            downDisconnectedUsers.put(userId, userId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (avListener != null) {
            avListener.onAVDownDisconnect(userId);
        }
        AliYunLogHelper.getInstance().addErrorLog("onAVPlayDisconnect " + streamId);
    }

    /**
     * Looks up the media id for the stream and notifies readiness; an unknown stream is only
     * logged.
     */
    public void onAVPlaySuccess(int streamId) {
        try {
            String mediaId = getMediaIdByStreamId(streamId);
            notifyReadyToPlay(mediaId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
        }
        AliYunLogHelper.getInstance().addDebugLog("onAVPlaySuccess " + streamId);

    }

    public void notifyAVConnectFailed(int streamId, LPAVListener avListener) {
        String userId;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (avListener != null) {
            avListener.onAVConnectFailed(userId);
        }
        AliYunLogHelper.getInstance().addErrorLog("onAVConnectFailed " + streamId);
    }

    /**
     * Scans the records linearly and converts the matching user key to its media id; throws
     * InvalidMediaStatusException when no record has the stream id, which callers catch.
     */
    public final String getMediaIdByStreamId(int streamId) {
        Set<Map.Entry<String, LPAVMediaModel>> entries = playingUserStream.entrySet();
        for (Map.Entry<String, LPAVMediaModel> entry : entries) {
            if (entry.getValue().streamId == streamId) {
                return LPMediaIdUtils.getMediaIdFromFakeUserId(entry.getKey());
            }
        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId);
    }

    /**
     * Same scan as getMediaIdByStreamId, but returns the raw map key.
     */
    public final String getUserIdByStreamId(int streamId) {
        Set<Map.Entry<String, LPAVMediaModel>> entries = playingUserStream.entrySet();
        for (Map.Entry<String, LPAVMediaModel> entry : entries) {
            if (entry.getValue().streamId == streamId) {
                return entry.getKey();
            }
        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId);
    }

    /**
     * True only while a view is registered for the user; an empty or null id throws
     * NullPointerException.
     */
    @Override
    public boolean isVideoPlaying(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            return videoViews.get(userId) != null;
        }
        throw new NullPointerException("userId == null");
    }

    @Override
    public boolean isRemoteVideoAvailable(String userId) {
        return playingUserStream.get(userId) != null && playingUserStream.get(userId).isVideoOn;
    }

    @Override
    public boolean isRemoteAudioAvailable(String userId) {
        return playingUserStream.get(userId) != null && playingUserStream.get(userId).isAudioOn;
    }

    /**
     * Video replays through playVideo, and so picks the first definition. Audio is closed first,
     * because shouldSkipPlayAudio would otherwise keep a running stream whose skipRelease is 1.
     */
    @Override
    public void replay(String userId) {
        if (isVideoPlaying(userId)) {
            playVideo(userId, videoViews.get(userId));
        } else {
            playAVClose(userId);
            playAudio(userId);
        }
    }

    @Override
    public void mute() {
        livePlayer.setOutputMute(true);

    }

    @Override
    public void unMute() {
        livePlayer.setOutputMute(false);
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        // distinctUntilChanged() drops a model only when it equals the one emitted just before it.
        return videoSizeSubject.distinctUntilChanged();
    }

    @Override
    public void enableSpeakerPhone(boolean flg) {
        AudioManager audioManager = (AudioManager) sdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(flg);
        }
    }

    @Override
    public ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream() {
        return playingUserStream;
    }

    /**
     * Builds a stream name from the room id, a publish id and an offset used as the publish index.
     */
    public String buildRoomStreamUrl(String publishId, int offset) {
        return StreamUrls.buildStreamName(String.valueOf(serverInfo.roomId), String.valueOf(publishId), offset);
    }

    /**
     * Base cleanup runs first, then the subscriptions and subjects end, and the listeners and
     * playback maps are emptied; streams are not closed here.
     */
    @Override
    public void release() {
        super.release();
        disposeSubscriptions();
        if (playerListeners != null) {
            playerListeners.clear();
        }
        playingUserStream.clear();
        videoViews.clear();
        mediaSubscribeCache.clear();
        videoDefinitionMap.clear();
    }

    @Override
    public void leaveRoom() {
    }

    @Override
    public void setRemoteVideoStreamType(String userId, BJYRtcCommon.DualStreamType type) {
    }

    @Override
    public void setWebrtcEngine(BJYRtcEngine rtcEngine) {
    }

    @Override
    public void setPlayTcpWitIjk(boolean useIjk) {
        playTcpWithIjk = useIjk;
    }

    /**
     * A stream id with no record leaves userId null, so no size is published.
     */
    public void onVideoSizeChanged(int streamId, int width, int height) {
        String userId = null;

        try {
            userId = getMediaIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        videoSizeSubject.onNext(new LPVideoSizeModel(String.valueOf(userId), width, height));
    }

    @Override
    public PublishSubject<DebugConfig> getDebugPublishSubject() {
        return debugPublishSubject;
    }

    /**
     * Emits nothing and completes at once.
     */
    @Override
    public Flowable<Boolean> getObservableDebugStateUI() {
        return Flowable.empty();
    }


//--------------------------------------------  统计相关 --------------------------------------------------//


    public Map<String, Queue<Integer>> lossRateQueues = new ConcurrentHashMap<>();
    /**
     * Rolling loss-rate samples per user, each a LimitedQueue sized by packetLossDuration.
     */
    public Disposable lossRateTimerSubscription;

    /**
     * Disposes any earlier timer, so only one runs. Each second, every non-TCP record with stream
     * info has its video or audio loss rate, matching its media type, added to the user's queue.
     * The queue average is reported as remote stream stats; for example samples 2, 4 and 6 give
     * 4.0. Observable.interval runs on RxJava's computation scheduler, off the main thread.
     */
    public final void startLossRateTimer() {
        LPRxUtils.dispose(lossRateTimerSubscription);
        lossRateTimerSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribe(aLong -> {
            for (Map.Entry<String, LPAVMediaModel> streamEntry : getChmUserStream().entrySet()) {
                if (streamEntry.getValue().userLinkType == LPConstants.LPLinkType.TCP) {
                    continue;
                }
                if (streamEntry.getValue() == null) {
                    continue;
                }
                Map<Object, Object> streamInfo = getStreamInfo(streamEntry.getValue().streamId);
                if (streamInfo == null) {
                    continue;
                }
                if (!streamInfo.containsKey("stream")) {
                    continue;
                }
                // The stream info's "stream" entry is expected to be a map with int values under
                // "videoLossRate" and "audioLossRate".
                Map<Object, Object> streamMap = (Map<Object, Object>) streamInfo.get("stream");
                int videoLossRate = (int) streamMap.get("videoLossRate");
                int audioLossRate = (int) streamMap.get("audioLossRate");
                int lossRate = streamEntry.getValue().mediaType == LPConstants.LPMediaType.Video ? videoLossRate : audioLossRate;
                Queue<Integer> lossRateQueue;
                if (lossRateQueues.containsKey(streamEntry.getKey())) {
                    lossRateQueue = lossRateQueues.get(streamEntry.getKey());
                    lossRateQueue.add(lossRate);
                } else {
                    lossRateQueue = new LimitedQueue<>(sdkContext.getPartnerConfig().packetLossDuration);
                    lossRateQueue.add(lossRate);
                    lossRateQueues.put(streamEntry.getKey(), lossRateQueue);
                }
                BJYRtcEventObserver.RemoteStreamStats remoteStreamStats = new BJYRtcEventObserver.RemoteStreamStats();
                remoteStreamStats.uid = streamEntry.getKey();
                double sum = 0;
                for (int temp : lossRateQueue) {
                    sum += temp;
                }

                if (streamEntry.getValue().mediaType == LPConstants.LPMediaType.Video) {
                    remoteStreamStats.receivedVideoLostRate = (sum / lossRateQueue.size());
                } else {
                    remoteStreamStats.receivedAudioLossRate = (sum / lossRateQueue.size());
                }
                setRemoteStreamStats(remoteStreamStats);
            }
        });

    }

    /**
     * Converts a possibly fake user id to its media id and drops any underscore suffix, so "123_1"
     * becomes "123", then compares it with the current presenter id held by the global view model.
     */
    public final boolean isPresenterUser2(String presenterId) {
        String playUserId = LPMediaIdUtils.getMediaIdFromFakeUserId(presenterId);
        if (playUserId.contains("_")) {
            playUserId = playUserId.substring(0, playUserId.indexOf("_"));
        }
        return ((String) sdkContext.getGlobalVM().getSubjectObjectOfPresenter().getParameter()).equals(playUserId);
    }
}
