/*
 * Coordinates a live room's audio and video in one of two modes, picked in init from the media
 * server's rtcType. A nonzero rtcType selects an RTC engine plus an RTMP engine, which drive RTC
 * recorder and player implementations. The RTC room is then joined or left as a webrtc-mode
 * observable emits. A zero rtcType selects a single LivePlayer, shared by LPRecorderImpl and
 * LPPlayerImpl. Engine events arrive through rtcEventObserver, rtmpEventObserver and
 * livePlayerListener, which route them to the recorder for the current user, to the player for
 * others, and to avListener for failures and lag. Many RTC callbacks hop to the main thread and
 * re-check player and rtcEngine there, because disconnectEngines can null the engine before the
 * posted work runs.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BJYRtmpEngine;
import com.baijiayun.bjyrtcengine.BJYRtmpEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.WebrtcDebugLog;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LPAVManagerImpl implements LPAVManager {
    public static final String TAG = "LPAVManagerImpl";
    public LivePlayer livePlayer;
    public LPRecorder recorder;
    public LPPlayer player;
    public BJYRtcEngine rtcEngine;
    public BJYRtmpEngine rtmpEngine;
    public LPAVListener avListener;
    /**
     * Starts true but init always overwrites it from rtcType; destroy reads it to decide whether
     * livePlayer must be released.
     */
    public boolean useWebRTC = true;
    /**
     * Set only by destroy; posted error handlers check it so that errors queued before teardown
     * are not raised to the room afterwards.
     */
    public boolean destroyed = false;
    public LPMediaServerInfoModel mediaServerInfo;
    public LPSDKContext sdkContext;
    /**
     * Guards joinWebrtcRoom and leaveWebrtcRoom against repeats; it becomes true after joinRoom
     * even when joinRoom returned an error code.
     */
    public boolean joined;
    public WebrtcDebugLog webrtcDebugLog;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only applied when initWebrtcEngine builds a new engine, so a change made through the setter
     * affects engines created after it, not the current one.
     */
    public BJYRtcCommon.DualStreamType remoteDefaultVideoStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;
    /**
     * Filled by initWebrtcEngine and handed to rtcEngine.joinRoom; the map is never cleared, so
     * each rebuild overwrites the same keys and an optional key set earlier stays.
     */
    public Map<String, Object> joinRoomParams = new HashMap<>();
    /**
     * Holds the webrtc-mode subscription so subscribeWebrtcMode can replace it and destroy can
     * dispose it.
     */
    public Disposable webrtcModeDisposable;

    @Override
    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    @Override
    public boolean isUseWebRTC() {
        return useWebRTC;
    }

    public LPAVManagerImpl(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public LPRecorder getRecorder() {
        return recorder;
    }

    @Override
    public LPPlayer getPlayer() {
        return player;
    }

    @Override
    public void init(int currentUserNumber, LPMediaServerInfoModel mediaServerInfoModel) {
        this.mediaServerInfo = mediaServerInfoModel;
        // rtcType 0 means the LivePlayer path; every other value, including negatives, means the
        // RTC path.
        useWebRTC = mediaServerInfoModel.rtcType != 0;
        AliYunLogHelper.getInstance().addDebugLog("AVManager init rtcType:" + mediaServerInfoModel.rtcType);
        if (useWebRTC) {
            initWebrtcEngine();
            initRtmpEngine();
            subscribeWebrtcMode();
        } else {
            if (livePlayer == null) {
                // The static UDP switch is set before the first LivePlayer is constructed, and
                // only on that first construction.
                LivePlayer.setUpstreamSupportUdp(true);
                livePlayer = new LivePlayer(sdkContext.getContext());
            }
            livePlayer.setLocalUserId(currentUserNumber);
            livePlayer.setAudioMode(LiveSDK.getAudioOutput().getVoiceType());

            // A null current user or an Assistant skips the mic volume level, leaving LivePlayer
            // at whatever level it had.
            if (sdkContext.getCurrentUser() != null && sdkContext.getCurrentUser().getType() !=
                    LPConstants.LPUserType.Assistant) {
                livePlayer.setVolumeLevel(sdkContext.getMicVolumeLevel());
            }
            if (recorder == null)
                recorder = new LPRecorderImpl(livePlayer, mediaServerInfoModel, sdkContext);
            if (player == null) {
                player = new LPPlayerImpl(livePlayer, mediaServerInfoModel, sdkContext);
                // TCP playback is switched on for mock or push-live rooms, or when
                // disablePlayTcpWithIjkLtVersion is nonzero and below the fixed threshold. For
                // example, a value of 100 enables it, 0 never does, and 30000000 does not. This
                // only runs when the player is first created.
                if (sdkContext.getRoomInfo().isMockLive || sdkContext.getRoomInfo().isPushLive
                        || (20240307L > sdkContext.getPartnerConfig().disablePlayTcpWithIjkLtVersion
                        && sdkContext.getPartnerConfig().disablePlayTcpWithIjkLtVersion != 0L)) {
                    // The RTMP engine is created before the player flag is set. rtmpEventObserver
                    // then forwards first-frame and resolution events to LPPlayerImpl by parsing
                    // user ids as ints.
                    initRtmpEngine();
                    player.setPlayTcpWitIjk(true);
                }
            }
            // Attached last, so LivePlayer events reach the recorder and player created above.
            livePlayer.setLivePlayerListener(livePlayerListener);
        }
    }

    @Override
    public void setLPPlayerListener(LPAVListener listener) {
        this.avListener = listener;
    }

    @Override
    public void destroy() {
        AliYunLogHelper.getInstance().addDebugLog("LPAVManagerImpl release");
        destroyed = true;
        avListener = null;
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        destroyWebrtcEngine();

        if (webrtcDebugLog != null) {
            webrtcDebugLog.setListener(0, null);
            webrtcDebugLog.release();
            webrtcDebugLog = null;
        }

        if (!useWebRTC && livePlayer != null) {
            livePlayer.setLivePlayerListener(null);
            livePlayer.release();
            livePlayer = null;
        }
        LPRxUtils.dispose(webrtcModeDisposable);
    }

    /**
     * Disposes the RTC engine and detaches it from player and recorder. It also disposes the RTMP
     * engine and cancels any pending mix-stream retry, so no retry fires against a disposed
     * engine.
     */
    public final void destroyWebrtcEngine() {
        LPLogger.d(TAG, "destroyWebrtcEngine");

        if (rtcEngine != null) {
            rtcEngine.dispose();
            rtcEngine = null;
        }
        if (player != null) {
            player.setWebrtcEngine(null);
        }
        if (recorder != null) {
            recorder.setWebrtcEngine(null);
        }
        if (rtmpEngine != null) {
            rtmpEngine.dispose();
            mainHandler.removeCallbacks(reconnectRunnable);
        }
    }

    @Override
    public void setOnWebrtcStreamStats(int sampleInterpval, OnWebrtcStreamStatsListener listener) {
        // The call is silently ignored unless RTC mode is on, an engine exists and the interval is
        // positive. The debug log is created once and reused; rtcEventObserver feeds it local and
        // remote stream stats.
        if (isUseWebRTC() && rtcEngine != null && sampleInterpval > 0) {
            if (webrtcDebugLog == null) {
                webrtcDebugLog = new WebrtcDebugLog();
            }
            webrtcDebugLog.setListener(sampleInterpval, listener);
        }
    }

    @Override
    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType remoteType) {
        this.remoteDefaultVideoStreamType = remoteType;
    }

    /**
     * Does nothing while an engine exists, so joinWebrtcRoom must null it through
     * disconnectEngines to get a fresh engine. An existing recorder or player is re-pointed at the
     * new engine rather than recreated. When created fresh,
     * LiveSDK.AUTO_PLAY_SHARING_SCREEN_AND_MEDIA picks the replace or multi player.
     */
    public final void initWebrtcEngine() {
        if (rtcEngine == null) {
            rtcEngine = BJYRtcEngine.getInstance(sdkContext.getContext());
            rtcEngine.setVideoResolutionMode(LiveSDK.IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE ? 0 : 1);
            if (recorder == null)
                recorder = new LPRTCRecorderImpl(rtcEngine, sdkContext);
            else
                recorder.setWebrtcEngine(rtcEngine);
            if (player == null) {
                if (LiveSDK.AUTO_PLAY_SHARING_SCREEN_AND_MEDIA) {
                    player = new LPRTCPlayerReplaceImpl(rtcEngine, sdkContext);
                } else {
                    player = new LPRTCPlayerMultiImpl(rtcEngine, sdkContext);
                }
            } else {
                player.setWebrtcEngine(rtcEngine);
            }
            String videoCodecList = sdkContext.getPartnerConfig().webRTCCodec;
            // Only the exact lowercase "h264" is rewritten; any other value, including null,
            // passes through as configured.
            if ("h264".equals(videoCodecList)) {
                videoCodecList = "H264";
            }
            // These reads assume a non-null current user and room info; unlike init's volume
            // check, there is no null guard here.
            joinRoomParams.put("roomid", sdkContext.getRoomInfo().roomId);
            joinRoomParams.put("username", sdkContext.getCurrentUser().getName());
            joinRoomParams.put("uid", sdkContext.getCurrentUser().getUserId());
            joinRoomParams.put("usernumber", sdkContext.getCurrentUser().getNumber());
            joinRoomParams.put("video_codec", videoCodecList);
            joinRoomParams.put("webrtc_info", mediaServerInfo.webRTCInfo);
            joinRoomParams.put("buffer_tcp_default", sdkContext.getPartnerConfig().avConfig.bufferTcpDefault);
            if (sdkContext.getPartnerConfig().videoStreamLowHeight > 0) {
                // The low-stream level is added only for a positive height; a zero or negative
                // height adds nothing, and an earlier value stays in the map.
                joinRoomParams.put("small_stream_level", LPConstants.LPResolutionType.getTypeValue(sdkContext.getPartnerConfig().videoStreamLowHeight));
            }
            // Encoder rotation is enabled only when enableLiveSell is exactly 0.
            joinRoomParams.put("enable_enc_rotate", sdkContext.getRoomInfo().enableLiveSell == 0);

            BJYRtcCommon.BJYEngineType engineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY;
            // rtcType values 2, 3, 4 and 5 select specific engine types; 1 and any unlisted value
            // keep the default type set above.
            switch (mediaServerInfo.rtcType) {
                case 5:
                    engineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_VLOUD;
                    break;
                case 2:
                    engineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_AGORA;
                    break;
                case 3:
                    engineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT;
                    break;
                case 4:
                    engineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC;
                    break;
                default:
            }
            Map<String, Object> params = new HashMap<>();
            params.put("engine_type", engineType);
            String videoCodec;
            // Uppercases video_codec in place inside mediaServerInfo's shared map, then copies
            // every webRTCInfo entry into params. Because putAll runs after engine_type is put, an
            // engine_type key inside webRTCInfo would replace it.
            if (mediaServerInfo.webRTCInfo.get("video_codec") != null && !TextUtils.isEmpty(videoCodec = (String) mediaServerInfo.webRTCInfo.get("video_codec"))) {
                mediaServerInfo.webRTCInfo.put("video_codec", videoCodec.toUpperCase());
            }
            params.putAll(mediaServerInfo.webRTCInfo);
            // The signal server URL goes into the join parameters, not the engine parameters, and
            // only for the default engine type.
            if (engineType == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY) {
                joinRoomParams.put("bjy_signal_server", "wss://" + mediaServerInfo.webRTCSignalUrl);
            }
            // The observer, default stream type and speakerphone are set right after initEngine
            // and before any joinRoom call, which only happens in joinWebrtcRoom.
            rtcEngine.initEngine(params);
            rtcEngine.setRtcEngineObserver(rtcEventObserver);
            rtcEngine.setRemoteDefaultVideoStreamType(remoteDefaultVideoStreamType);
            //初始化WebRTC默认用扬声器播放
            rtcEngine.enableSpeakerphone(true);

            // A null or empty block config leaves the engine's own setting untouched.
            List blockConfig = sdkContext.getPartnerConfig().lpMediaBlockConfig;
            if (blockConfig != null && !blockConfig.isEmpty()) {
                rtcEngine.setBlockConfig(blockConfig);
            }

        }
    }

    public final void initRtmpEngine() {
        // Unlike initWebrtcEngine, this has no null guard: every call re-fetches the instance and
        // re-applies the observer and TCP buffer setting.
        rtmpEngine = BJYRtmpEngine.getInstance(sdkContext.getContext());
        rtmpEngine.setRtmpEngineObserver(rtmpEventObserver);
        rtmpEngine.setBufferTcp(sdkContext.getPartnerConfig().webrtc2TcpDelayV2);
    }

    public final void subscribeWebrtcMode() {
        // The old subscription is disposed first, so a second init does not leave two subscribers
        // joining and leaving. distinctUntilChanged turns true, true, false into one join and one
        // leave. Work runs on the main thread, and the system volume is adjusted before every join
        // or leave.
        LPRxUtils.dispose(webrtcModeDisposable);
        webrtcModeDisposable = sdkContext.getSpeakQueueVM().getObservableOfWebrtcMode().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(enable -> {
                    adjustSystemVolume();
                    if (enable) {
                        joinWebrtcRoom();
                    } else {
                        leaveWebrtcRoom();
                    }
                });
    }

    public final void joinWebrtcRoom() {
        //防止同一个房间执行多次
        if (joined) return;
        // A pending mix-stream retry is cancelled before the old engine is torn down.
        // disconnectEngines nulls rtcEngine, so initWebrtcEngine then builds a new engine and
        // fresh join parameters.
        mainHandler.removeCallbacks(reconnectRunnable);
        disconnectEngines();
        initWebrtcEngine();
        int ret = rtcEngine.joinRoom(joinRoomParams);
        LPLogger.d(TAG, "joinRoom");
        // A return of -2 is reported to the room as an unsupported-device error; joined is still
        // set, so a later leave still runs.
        if (ret == -2) {
            sdkContext.getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_DEVICE_NOT_SUPPORTED, "\u6682\u4e0d\u652f\u6301\u60a8\u7684\u8bbe\u5907"));
        }
        joined = true;
    }

    public final void leaveWebrtcRoom() {
        if (!joined) return;
        LPLogger.d(TAG, "leaveRoom");
        disconnectEngines();
        joined = false;
    }

    /**
     * Tells player and recorder to leave before nulling rtcEngine; posted RTC callbacks then see a
     * null engine and skip their player updates. The RTMP engine is left alone.
     */
    public final void disconnectEngines() {
        if (rtcEngine != null) {
            rtcEngine.dispose();
        }
        if (player != null) {
            player.leaveRoom();
        }
        if (recorder != null) {
            recorder.leaveRoom();
        }
        rtcEngine = null;
    }

    // 在混流模式下调整系统音量
    public final void adjustSystemVolume() {
        // Only acts when mix streaming is supported. It copies the volume proportion from one
        // stream to the other. With mix mode on, a call volume of 3 out of a maximum 5, and a
        // music maximum of 15, music becomes round(3/5*15)=9. With mix mode off, music 9 of 15 and
        // a call maximum of 5 give round(9/15*5)=3.
        if (sdkContext.getSpeakQueueVM().isSupportMixStreaming()) {
            AudioManager audioManager =
                    (AudioManager) sdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (sdkContext.getSpeakQueueVM().isMixModeOn()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(1.0f * audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Math.round(1.0f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    /**
     * The current user is always first, whatever its media state. Each user in the player's media
     * map follows, if its model is non-null and has audio or video on. onDisconnected uses this
     * list to report a connect failure per user.
     */
    public final List<String> collectAVUserIds() {
        List<String> list = new ArrayList<>();
        list.add(sdkContext.getCurrentUser().userId);
        if (player != null && player.getChmUserMediaModel() != null) {
            for (Map.Entry<String, LPMediaModel> entry : player.getChmUserMediaModel().entrySet()) {
                LPMediaModel model = entry.getValue();
                if (model != null && (model.audioOn || model.videoOn)) {
                    list.add(entry.getKey());
                }
            }
        }
        return list;
    }

    /**
     * Receives RTC engine callbacks. Those touching the player are posted to the main thread and
     * re-check player and rtcEngine. Others, such as recorder updates and failure reports, run
     * directly on the calling thread.
     */
    public BJYRtcEventObserver rtcEventObserver = new BJYRtcEventObserver() {
        // Time of the previous disconnect callback, in milliseconds, used to throttle the room
        // error.
        public long lastDisconnectTime = 0L;

        @Override
        public void onDisconnected(int reason, String msg) {
            if (avListener != null) {
                List<String> userIdList = collectAVUserIds();
                for (String userId : userIdList) {
                    avListener.onAVConnectFailed(userId);
                }
            }
            // Per-user failures are reported on every call, but the room error only appears when
            // more than 2000 ms have passed since the previous disconnect. The timestamp updates
            // on each call: disconnects at 0, 1500, 3000 and 6000 ms report at 0 and 6000 only.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastDisconnectTime > 2000) {
                mainHandler.post(() -> {
                    // destroyed only suppresses the room error; the log lines below are still
                    // written after teardown.
                    if (!destroyed)
                        sdkContext.getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_WEBRTC_SERVER_DISCONNECTED, "\u97f3\u89c6\u9891\u670d\u52a1\u5668\u8fde\u63a5\u5df2\u65ad\u5f00"));
                    LPLogger.e(TAG, "onDisconnected " + msg);
                    AliYunLogHelper.getInstance().addErrorLog("onDisconnected " + msg);
                });
            }
            lastDisconnectTime = currentTime;
        }

        @Override
        public void onVideoResolution(int BJY_VIDEO_RESOLUTION, String userId) {
            // The cast expects the RTC player type that initWebrtcEngine installs; the null checks
            // run on the main thread at execution time, not when the event arrived.
            mainHandler.post(() -> {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).setVideoDefinition(userId, BJY_VIDEO_RESOLUTION);
                }
            });
        }

        @Override
        public void onJoinRoomResult(int errorCode) {
            // Logs success for any errorCode; the recorder receives the code and decides what it
            // means.
            LPLogger.d(TAG, "join WebRTC channel success......");
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).onEngineReady(errorCode);
            }
        }

        @Override
        public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode previous_state, Object status) {
        }

        // Routed by user id: the current user's publish result goes to the recorder, anyone else's
        // to the player.
        @Override
        public void onPublishResult(int errorCode, String userId) {
            mainHandler.post(() -> {
                if (sdkContext == null) {
                    return;
                }
                if (sdkContext.getCurrentUser().getUserId().equals(userId)) {
                    //自己推流
                    if (recorder != null)
                        ((LPRTCRecorderImpl) recorder).onPublishResult(errorCode, userId);
                } else if (player != null && rtcEngine != null) {
                    //拉流同学推流
                    ((LPRTCPlayerBase) player).onPublishResultById(errorCode, userId);
                }
            });
        }

        @Override
        public void onUnpublishResult(int errorCode, String userId) {
            mainHandler.post(() -> {
                if (sdkContext == null) {
                    return;
                }
                if (sdkContext.getCurrentUser().getUserId().equals(userId)) {
                    //取消推流
                    if (recorder != null)
                        ((LPRTCRecorderImpl) recorder).onUnpublishResult(errorCode, userId);
                } else if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).onUnpublishResultById(errorCode, userId);
                }
            });
        }

        @Override
        public void onSubscribeResult(int errorCode, String userId, String imgUrl) {
            mainHandler.post(() -> {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).onSubscribeResult(userId, errorCode, imgUrl);
                }
            });
        }


        @Override
        public void onUnsubscribeResult(int errorCode, String userId) {
            mainHandler.post(() -> {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).onUnsubscribeResult(userId, errorCode);
                }
            });
        }

        // Runs on the engine's thread without posting, passing the uplink server id straight to
        // the recorder.
        @Override
        public void onPublishServerReceived(String publishServerId) {
            if (recorder != null) {
                ((LPRTCRecorderImpl) recorder).setUpLinkServerAddress(publishServerId);
            }
        }

        @Override
        public void onSubscribeFailed(String userId, int errorCode, String errorMsg, String regionName) {
            if (avListener != null) {
                if (errorCode == -1) {
                    avListener.onAVConnectFailed(userId);
                } else {
                    avListener.onAVPlayFailed(userId);
                }
            }
            LPLogger.e(TAG, "onSubscribeFailed" + " errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + regionName);
            AliYunLogHelper.getInstance().addErrorLog("onSubscribeFailed" + " errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + regionName);
        }

        @Override
        public void onPublishFailed(int errorCode, String errorMsg, String serverAddress) {
            if (avListener != null) {
                if (errorCode == -1) {
                    avListener.onAVConnectFailed(sdkContext.getCurrentUser().userId);
                } else {
                    avListener.onAVPublishFailed(sdkContext.getCurrentUser().userId);
                }
            }
            LPLogger.e(TAG, "onPublishFailed" + " errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
            AliYunLogHelper.getInstance().addErrorLog("onPublishFailed" + " errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", serverAddress=" + serverAddress);
        }

        @Override
        public void onKickout(String msg) {

        }

        @Override
        public void onAbnormalDisconnect(String reason, String user_id) {

        }

        @Override
        public void onRtcLag(String reason) {
            // Forwards the reason string with a fixed lag level of 1.
            LPLogger.d("onRtcLag" + reason);
            if (avListener != null) {
                avListener.onPlayLag(reason, 1);
            }
        }

        @Override
        public void onRtcLagV1(String reason) {
            if (avListener != null) {
                avListener.onPlayLagV1(reason, 1);
            }
        }

        @Override
        public void onPublishFreeze(BJYRtcCommon.BJYEngineType bjy_engine_type, String freezeType, boolean publishFreeze) {
            LPLogger.d("onPublishFreeze");
            if (avListener != null) {
                avListener.onPlayLag(sdkContext.getCurrentUser().userId, 1);
            }
        }

        @Override
        public void onGetServersResult(Map<String, JSONArray> param) {

        }

        @Override
        public void onScreenshotReady(String userId, String data) {
            LPLogger.d(TAG, "onScreenshotReady: userId=" + userId + "......pic path=" + data);
            LPVideoScreenshot screenshot = new LPVideoScreenshot();
            screenshot.setUserId(userId);
            screenshot.setPath(data);
            if (recorder != null)
                ((LPRTCRecorderImpl) recorder).getScreenshotSubject().setParameter(screenshot);
        }

        @Override
        public void onNetworkQuality(String userId, int txQuality, int rxQuality) {
        }

        @Override
        public void onRemoteVideoAvailable(String userId, int available) {
            mainHandler.post(() -> {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).notifyRemoteVideoAvailable(userId, available);
                }
            });
        }

        @Override
        public void onRemoteAudioAvailable(String userId, int available) {
            mainHandler.post(() -> {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).onRemoteAudioAvailable(userId, available);
                }
            });
        }

        @Override
        public void onFirstFrameAvailable(String userId, int bjy_engine_type) {
            // When the frame comes from the as-camera user, it is credited to the replaced user
            // instead. A null replaced user keeps the original id. The result is copied into a
            // final variable for the lambda.
            if (sdkContext.getSpeakQueueVM().hasAsCameraUser() && TextUtils.equals(userId, sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().getUserId())) {
                IUserModel replacedUser = sdkContext.getSpeakQueueVM().getReplacedUser();
                if (replacedUser != null)
                    userId = replacedUser.getUserId();
            }
            String finalUserId = userId;
            mainHandler.post(() -> {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).onFirstFrameAvailable(finalUserId, bjy_engine_type);
                }
            });
        }

        @Override
        public void onOccurError(final BJYRtcErrors errorEvent) {
            mainHandler.post(() -> {
                // The error is dropped if the manager was destroyed or the engine was disconnected
                // before the post ran. Codes 20006 and 11003 become room errors, 20004 goes to the
                // recorder, and all other codes are only logged.
                if (errorEvent == null || destroyed || rtcEngine == null) {
                    return;
                }
                LPLogger.e(TAG, "onOccurError " + errorEvent.getErrCode() + ", msg:" + errorEvent.getErrDescription());
                AliYunLogHelper.getInstance().addErrorLog("onOccurError " + errorEvent.getErrCode() + ", msg:" + errorEvent.getErrDescription());
                switch (errorEvent.getErrCode()) {
                    case 20006:
                        sdkContext.getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_EXCEED_MAX_STREAM_NUMBER, "\u8d85\u8fc7\u5f53\u524d\u8bbe\u5907\u652f\u6301\u6700\u5927\u6e32\u67d3\u8def\u6570"));
                        break;
                    case 11003:
                        sdkContext.getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_NO_CAMERA_PERMISSION, "\u65e0\u6444\u50cf\u5934\u6743\u9650"));
                        break;
                    case 20004:
                        if (recorder != null) {
                            ((LPRTCRecorderImpl) recorder).onEngineError(errorEvent);
                        }
                        break;
                }
            });
        }

        @Override
        public void onUserJoined_Agora(String uid) {

        }

        @Override
        public void onLocalStreamStats(BJYRtcEventObserver.LocalStreamStats localStreamStats) {
            // Stats with an unknown session type are not passed to the recorder but still reach
            // the debug log when one exists.
            if (localStreamStats.sessionType != BJYRtcCommon.BJYSessionType.BJY_SESSION_TYPE_UNKNOWN) {
                if (recorder != null && rtcEngine != null) {
                    ((LPRTCRecorderImpl) recorder).getPacketLossSubject().setParameter(localStreamStats);
                }
            }
            if (webrtcDebugLog != null) {
                webrtcDebugLog.putLocalStreamState(localStreamStats);
            }
        }

        @Override
        public void onRemoteStreamStats(String id, RemoteStreamStats remoteStreamStats) {
            // Mirrors onLocalStreamStats: unknown session types skip the player but are still
            // logged.
            if (remoteStreamStats.sessType != BJYRtcCommon.BJYSessionType.BJY_SESSION_TYPE_UNKNOWN) {
                if (player != null && rtcEngine != null) {
                    ((LPRTCPlayerBase) player).setRemoteStreamStats(remoteStreamStats);
                }
            }
            if (webrtcDebugLog != null) {
                webrtcDebugLog.putRemoteStreamState(remoteStreamStats);
            }
        }

        @Override
        public void onStreamInfo(HashMap<String, String> stream_infos) {
            if (recorder != null)
                ((LPRTCRecorderImpl) recorder).logStreamInfo(stream_infos);
        }

        @Override
        public void onUserOffline_Agora(String uid, int reason) {

        }

        @Override
        public void onAudioVolumeIndication(HashMap<String, String> speakers) {
            // Each value is parsed as an int, so a non-numeric value throws. Above 160 is HIGH, 86
            // to 160 MIDDLE, 1 to 85 LOW, and 0 or less NONE. For example, 100 gives MIDDLE and 0
            // gives NONE.
            for (String key : speakers.keySet()) {
                int volume = Integer.parseInt(speakers.get(key));
                LPConstants.VolumeLevel volumeLevel;
                if (volume > 0) {
                    if (volume > 160) {
                        volumeLevel = LPConstants.VolumeLevel.HIGH;
                    } else if (volume > 85) {
                        volumeLevel = LPConstants.VolumeLevel.MIDDLE;
                    } else {
                        volumeLevel = LPConstants.VolumeLevel.LOW;
                    }
                } else {
                    volumeLevel = LPConstants.VolumeLevel.NONE;
                }

                // "0" 表示本地用户
                if (key.equals("0")) {
                    if (recorder != null) {
                        if (((LPRTCRecorderImpl) recorder).getVolumeSubject() != null)
                            ((LPRTCRecorderImpl) recorder).getVolumeSubject().setParameter(volumeLevel);
                    }
                } else {
                    if (player != null && rtcEngine != null) {
                        ((LPRTCPlayerBase) player).setVolumeLevel(key, volumeLevel);
                    }
                }
            }
        }

        @Deprecated
        @Override
        public void onStreamLost(double i, double j) {

        }

        @Deprecated
        @Override
        public void onRemoteStreamLost(String userId, double stream_loss_rate, double avg_stream_loss_rate) {

        }

        // 发生 Token 过期
        @Override
        public void onTokenExpired_Agora() {

        }

        @Override
        public void onPhoneStatus(boolean isFreeze) {

        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int ptsWidth, int ptsHeight, String userId) {
            // Not posted to the main thread; ptsHeight is passed in the same second-argument slot
            // that the RTMP observer fills with rotate.
            if (player != null && rtcEngine != null) {
                ((LPRTCPlayerBase) player).notifyVideoSizeChanged(userId, ptsHeight, videoWidth, videoHeight);
            }
        }
    };
    /**
     * Asks an RTC player to retry its mix stream. It is scheduled 5 s after an RTMP play error and
     * cancelled by joinWebrtcRoom and destroyWebrtcEngine.
     */
    public final Runnable reconnectRunnable = () -> {
        if (player instanceof LPRTCPlayerBase) {
            ((LPRTCPlayerBase) player).retryMixStream();
        }
    };

    /**
     * Receives RTMP engine events; they run on the calling thread, except the delayed retry
     * scheduled through mainHandler.
     */
    public BJYRtmpEventObserver rtmpEventObserver = new BJYRtmpEventObserver() {
        // Last frame height seen, updated even when no player exists, so onRtmpLag can report a
        // resolution level.
        public int lastVideoHeight;

        @Override
        public void onRemoteVideoAvailable(String userId, int available) {

        }

        @Override
        public void onRtmpLag(String reason) {
            if (avListener != null) {
                avListener.onRtmpLag(toResolutionLevel(lastVideoHeight));
            }
        }

        // Maps a height to a level by lower bounds: 1080 gives 5, 720 gives 4, 600 gives 3, 360
        // gives 2, 200 gives 1, and anything below 180, including 0 before any frame, gives -1.
        public int toResolutionLevel(int lastVideoHeight) {
            int level = -1;
            if (lastVideoHeight >= 1080) { // 1080P
                level = 5;
            } else if (lastVideoHeight >= 720) {// 720P
                level = 4;
            } else if (lastVideoHeight >= 540) {
                level = 3;
            } else if (lastVideoHeight >= 360) {
                level = 2;
            } else if (lastVideoHeight >= 180) {
                level = 1;
            }
            return level;
        }

        @Override
        public void onOccurError(final BJYRtcErrors errorEvent) {
            // Only play errors with an RTC player schedule a retry. Removing the pending retry
            // first keeps at most one queued, and repeated errors within 5 s push it back.
            if (errorEvent == BJYRtcErrors.PLAY_ERROR && player instanceof LPRTCPlayerBase) {
                // 如果在播放中，ijk 报错，尝试重连
                mainHandler.removeCallbacks(reconnectRunnable);
                mainHandler.postDelayed(reconnectRunnable, 5 * 1000);
            }
            AliYunLogHelper.getInstance().addErrorLog("ijk error " + errorEvent.getErrDescription());
        }

        @Override
        public void onFirstFrameAvailable(String userId, int videoIndex) {
            if (sdkContext.getSpeakQueueVM().hasAsCameraUser() && TextUtils.equals(userId, sdkContext.getSpeakQueueVM().getAsCameraModel().getUser().getUserId())) {
                IUserModel replacedUser = sdkContext.getSpeakQueueVM().getReplacedUser();
                if (replacedUser != null)
                    userId = replacedUser.getUserId();
            }
            if (player instanceof LPRTCPlayerBase) {
                ((LPRTCPlayerBase) player).onFirstFrameAvailable(userId, videoIndex);
            } else if (player instanceof LPPlayerImpl) {
                // LPPlayerImpl takes int ids; a non-numeric id is printed and falls back to 0.
                int ijkUserId = 0;
                try {
                    ijkUserId = Integer.parseInt(userId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ((LPPlayerImpl) player).onAVPlaySuccess(ijkUserId);
            }
        }

        @Override
        public void onFrameResolutionChanged(int width, int height, int ptsWidth, int rotate, String user_id) {
            // Stored before the null check so lag reports still reflect the newest height.
            lastVideoHeight = height;
            if (player == null)
                return;
            if (player instanceof LPRTCPlayerBase) {
                ((LPRTCPlayerBase) player).notifyVideoSizeChanged(user_id, rotate, width, height);
            } else if (player instanceof LPPlayerImpl) {
                // Same int conversion as in onFirstFrameAvailable: a non-numeric id falls back to
                // 0.
                int ijkUserId = 0;
                try {
                    ijkUserId = Integer.parseInt(user_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ((LPPlayerImpl) player).onVideoSizeChanged(ijkUserId, width, height);
            }
        }
    };

    /**
     * Attached to LivePlayer only on the LivePlayer path. It forwards events to LPPlayerImpl or
     * LPRecorderImpl when those are the installed types, and to avListener for speech level,
     * device and audio data events.
     */
    public LivePlayer.LivePlayerListener livePlayerListener = new LivePlayer.LivePlayerListener() {
        @Override
        public void onAVConnectSuccess(int i) {

        }

        @Override
        public void onAVConnectFailed(int uid) {
            LPLogger.d(TAG, "onAVConnectFailed : " + uid);

            if (player instanceof LPPlayerImpl)
                ((LPPlayerImpl) player).notifyAVConnectFailed(uid, avListener);
        }

        @Override
        public void onAVPlaySuccess(int uid) {
            if (player instanceof LPPlayerImpl)
                ((LPPlayerImpl) player).onAVPlaySuccess(uid);
        }

        @Override
        public void onAVPlayFailed(int uid) {
            LPLogger.d(TAG, "onAVPlayFailed : " + uid);

            if (player instanceof LPPlayerImpl)
                ((LPPlayerImpl) player).notifyAVPlayFailed(uid, avListener);
        }

        @Override
        public void onAVPlayLag(int uid, int level) {
            // A uid equal to the recorder's stream id is treated as the local stream's lag; any
            // other uid is a remote stream. The recorder is read without a null check.
            if (uid == recorder.getStreamId()) {
                if (recorder instanceof LPRecorderImpl)
                    ((LPRecorderImpl) recorder).notifyPlayLag(uid, level, avListener);
            } else {
                if (player instanceof LPPlayerImpl) {
                    ((LPPlayerImpl) player).notifyPlayLag(uid, level, avListener);
                }
            }
        }

        @Override
        public void onAVPlaySwitch(int uid) {
            LPLogger.e(TAG, "onAVPlaySwitch " + uid);
            if (player instanceof LPPlayerImpl)
                ((LPPlayerImpl) player).switchStreamByLinkType(uid, avListener);
        }

        @Override
        public void onAVSpeechLevelReport(int level) {
            if (avListener != null) {
                avListener.onAVSpeechLevelReport(level);
            }
        }

        @Override
        public void onOpenAudioRecordSuccess() {
        }

        @Override
        public void onOpenAudioRecordFailed(boolean i) {
            LPLogger.e(TAG, "onOpenAudioRecordFailed " + i);
            if (avListener != null) {
                avListener.onOpenAudioRecordFailed(i);
            }
        }

        @Override
        public void onOpenCameraSuccess() {
        }

        @Override
        public void onOpenCameraFailed(boolean i) {
            LPLogger.e(TAG, "onOpenCameraFailed " + i);
            if (avListener != null) {
                avListener.onOpenCameraFailed(i);
            }
        }

        @Override
        public void onStreamVideoSizeChanged(int uid, int width, int height) {
            if (player instanceof LPPlayerImpl)
                ((LPPlayerImpl) player).onVideoSizeChanged(uid, width, height);
        }

        @Override
        public void onUpserverDisconnect(int uid) {
            // An uplink server disconnect is handled exactly like a connection failure for that
            // uid.
            onAVConnectFailed(uid);
        }

        @Override
        public void onDownserverDisconnect(int uid) {
            LPLogger.e(TAG, "onDownserverDisconnect : " + uid);

            // Reports the downlink disconnect, then runs the same stream switch as onAVPlaySwitch
            // for that uid.
            if (player instanceof LPPlayerImpl)
                ((LPPlayerImpl) player).notifyAVDownDisconnect(uid, avListener);
            onAVPlaySwitch(uid);
        }

        @Override
        public void onAVAudioData(byte[] data) {
            if (avListener != null) {
                avListener.onAVAudioData(data);
            }
        }
    };
}
