/*
 * Answers remote debug commands for a live room: the constructor subscribes to the global debug
 * subject, and handleDebugCommand dispatches each payload by its command_type. Control commands
 * push a DebugConfig into the player's or recorder's debug subject. Query commands gather runtime
 * info, per-link statistics or buffered local logs. Each handled command ends with a reply through
 * the room server, addressed with the incoming to and from fields. The helpers read the app and
 * core SDK versions, build and cache a user agent, read the DNS property and resolve stream hosts
 * on a worker thread, and onDestroy ends the subscription and the video subject.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocExtraModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.responsedebug.LPDebugLocalLoginfo;
import com.baijiayun.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPLinkStreamInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRuntimeInfoModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.exception.InvalidMediaStatusException;
import com.baijiayun.livecore.wrapper.impl.LPPlayerImpl;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Instances live from construction, when the debug subscription is opened, until onDestroy
 * disposes it; handling runs on RxJava's IO scheduler, not the thread that emits commands.
 */
public class LPDebugViewModel extends LPBaseViewModel {
    /**
     * Used as the tag for the LPLogger calls in the user_link_switch_trigger branch.
     */
    public final String logTag = LPDocExtraModel.class.getName();
    /**
     * Kept so onDestroy can dispose it; without that the global debug subject would keep calling
     * into this instance.
     */
    public Disposable debugSubscription;
    /**
     * Key read from each payload's data object to choose the branch in handleDebugCommand.
     */
    public static String commandTypeKey = "command_type";
    /**
     * Handed out by getPublishSubjectOfDebugVideo and completed in onDestroy, so subscribers get
     * onComplete when the view model is torn down.
     */
    public PublishSubject<String> debugVideoSubject = PublishSubject.create();


    /**
     * Lazy cache filled by getUserAgent; once it is non-empty, later calls return it without
     * rebuilding.
     */
    public String userAgent;

    public LPDebugViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        // observeOn(io) keeps blocking work (host lookups, the getprop process) off the emitting
        // thread. The filter drops commands while no player exists, because several branches
        // dereference the player without a null check.
        debugSubscription = lpsdkContext.getGlobalVM()
                .getPublishSubjectDebug()
                .observeOn(Schedulers.io())
                .filter(lpResRoomDebugModel -> getLPSDKContext().getAVManager().getPlayer() != null)
                .subscribe(lpResRoomDebugModel -> {
                    // Catching here matters because a throw from the onNext lambda would end the
                    // Rx subscription, so one malformed payload (missing key, bad cast) would stop
                    // every later command.
                    try {
                        handleDebugCommand(lpResRoomDebugModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);
    }


    /**
     * If the package lookup fails, getPackageInfo2 returns null and this dereference throws; in
     * the runtime_info_req branch that exception is absorbed by the constructor's catch, and no
     * reply is sent.
     */
    public static String getAppVersionName(Context context){
        PackageInfo packageInfo = getPackageInfo2(context);
        return packageInfo.versionName;
    }

    /**
     * Asks PackageManager for this app's own package. Any exception is printed and null is
     * returned, so callers must expect null.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }



    /**
     * Only accessor for debugVideoSubject; callers subscribe to it rather than to the field.
     */
    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        return this.debugVideoSubject;
    }



    /**
     * Wraps a host-name lookup as a Callable so buildLinkInfoModel can run it on an executor
     * thread and wait on the Future.
     */
    public static class GetServerIpAddress implements Callable<String> {

        public String host;
        /**
         * ip地址
         */
        public String hostAddress = "";

        public GetServerIpAddress(String host) {
            this.host = host;
        }

        /**
         * InetAddress.getByName returns at once for a literal IP and does a blocking DNS lookup
         * for a name. UnknownHostException is caught, and any other exception reaches the caller
         * of future.get as an ExecutionException.
         */
        @Override
        public String call() {
            InetAddress address = null;
            try {
                address = InetAddress.getByName(host);
                hostAddress = address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return hostAddress;
        }
    }

    /**
     * Returns at most one uplink entry, added first while the recorder publishes, then one entry
     * per downstream media model. If any step throws, filling stops there, but the partly filled
     * list is still returned with commandType set.
     */
    public LPRoomDebugDataLinkInfoModel buildLinkInfoModel() {
        LPRoomDebugDataLinkInfoModel LPRoomDebugDataLinkInfoModel;
        LPRoomDebugDataLinkInfoModel = new LPRoomDebugDataLinkInfoModel();
        // 构建 links
        try {
            // The list is created first inside the try, so even an early failure leaves linkInfo
            // non-null for the reply.
            LPRoomDebugDataLinkInfoModel.linkInfo = new LinkedList<>();

            // 构建 上行
            if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
                LPLinkInfoModel upLinkBean = new LPLinkInfoModel();
                upLinkBean.upLinkServer = getLPSDKContext().getAVManager().getRecorder().getUpLinkServer();
                // Type 0 maps to "TCP"; every other type value maps to "UDP".
                upLinkBean.linkType = getLPSDKContext().getAVManager().getRecorder().getLinkType().getType() == 0 ? "TCP" : "UDP";
                upLinkBean.isAudioOn = getLPSDKContext().getAVManager().getRecorder().isAudioAttached();
                upLinkBean.isVideoOn = getLPSDKContext().getAVManager().getRecorder().isVideoAttached();
                upLinkBean.upLinkIndex = getLPSDKContext().getAVManager().getRecorder().getPublishIndex();
                upLinkBean.upLinkStreamName = getLPSDKContext().getAVManager().getRecorder().getStreamName();

                int streamId = getLPSDKContext().getAVManager().getRecorder().getStreamId();
                getLPSDKContext().getAVManager().getRecorder().getUpStreamInfo(streamId);

                // Whenever this entry is reached, the status is the constant "success"; no
                // connection check is made.
                upLinkBean.upLinkConnectStatus = "success";
                LPRoomDebugDataLinkInfoModel.linkInfo.add(upLinkBean);
            }

            // 构建 下行
            ConcurrentHashMap<String, LPAVMediaModel> downStreamMap = getLPSDKContext().getAVManager().getPlayer().getChmUserStream();
            for (LPAVMediaModel mediaModel : downStreamMap.values()) {
                if (mediaModel != null) {
                    LPLinkInfoModel downLinkBean = new LPLinkInfoModel();
                    downLinkBean.blockCount = mediaModel.streamBlockCount;

                    LPIpAddress lpIpAddress = new LPIpAddress();
                    lpIpAddress.port = mediaModel.userPort;
                    lpIpAddress.url = mediaModel.playUrl;

                    // 单独线程获取ip
                    ExecutorService executorService = Executors.newCachedThreadPool();
                    Future<String> future = executorService.submit(new GetServerIpAddress(mediaModel.userIpAddr));
                    try {
                        lpIpAddress.ipAddr = future.get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    downLinkBean.downLinkServer = lpIpAddress;

                    // The per-stream userLinkType decides this label, but the stream-info linkType
                    // below comes from the player as a whole.
                    downLinkBean.linkType = mediaModel.userLinkType == LPConstants.LPLinkType.TCP ? "TCP" : "UDP";

                    // Every statistic below is read from the "stream" map of the player info. A
                    // missing "stream" map, a missing bufferTimeMax or a value of another boxed
                    // type throws, which the outer catch absorbs, and no further streams are
                    // added.
                    LivePlayerInfo livePlayerInfo = getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(mediaModel.streamId);

                    LPLinkStreamInfoModel lpLinkStreamInfoModel = new LPLinkStreamInfoModel();
                    lpLinkStreamInfoModel.audioBufferLength = (Double) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("audioBufferLength");
                    lpLinkStreamInfoModel.audioBytesPerSecond = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("audioBytesPerSecond");
                    lpLinkStreamInfoModel.audioLossRate = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("audioLossRate");
                    lpLinkStreamInfoModel.linkType = getLPSDKContext().getAVManager().getPlayer().getLinkType().getType();
                    // The raw value is scaled by 1000, so 1.5 is stored as 1500.0.
                    lpLinkStreamInfoModel.bufferTimeMax = (Double) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("bufferTimeMax") * 1000;
                    lpLinkStreamInfoModel.videoBytesPerSecond = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("videoBytesPerSecond");
                    lpLinkStreamInfoModel.videoBufferLength = (Double) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("videoBufferLength");
                    lpLinkStreamInfoModel.videoLossRate = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("videoLossRate");
                    downLinkBean.downLinkStream = lpLinkStreamInfoModel;

                    downLinkBean.downLinkConnectStatus = "success";
                    // Each lookup scans the map for the stream id and throws
                    // InvalidMediaStatusException if no entry matches, for example if the stream
                    // was removed from the map since iteration began.
                    downLinkBean.downLinkStreamName = ((LPPlayerImpl) getLPSDKContext().getAVManager().getPlayer()).buildRoomStreamUrl(getUserIdByStreamId(mediaModel.streamId, downStreamMap), mediaModel.userPublishIndex);
                    downLinkBean.userId = String.valueOf(getUserIdByStreamId(mediaModel.streamId, downStreamMap));
                    downLinkBean.isVideoOn = getLPSDKContext().getAVManager().getPlayer().isVideoPlaying(String.valueOf(getUserIdByStreamId(mediaModel.streamId, downStreamMap)));
                    // Audio is always reported as on for downlinks, while video is asked from the
                    // player by user id.
                    downLinkBean.isAudioOn = true;
                    downLinkBean.timestamp = System.currentTimeMillis();

                    LPRoomDebugDataLinkInfoModel.linkInfo.add(downLinkBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set after the try, so the reply type is correct even when building failed partway.
        LPRoomDebugDataLinkInfoModel.commandType = "link_info_res";
        return LPRoomDebugDataLinkInfoModel;
    }

    /**
     * Disposing first stops new commands from arriving before the video subject is completed.
     */
    @Override
    public void onDestroy() {
        LPRxUtils.dispose(debugSubscription);
        if (debugVideoSubject != null) {
            debugVideoSubject.onComplete();
        }
    }

    /**
     * Commands with an unknown type fall to default and get no reply. If command_type is missing,
     * get returns null and the call throws, which the constructor's catch absorbs.
     */
    public final void handleDebugCommand(LPResRoomDebugModel lpResRoomDebugModel) {
        String commandType = lpResRoomDebugModel.data.get(commandTypeKey).getAsString();
        switch (commandType) {
            case "downlink_link_type_change_trigger": {
                // With WebRTC the command is dropped with only a log line, and no reply is sent.
                if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                    LPLogger.d("LPDebugViewModel : handleDebug : is use webrtc");
                    return;
                }

                // link_type 0 selects TCP and 1 selects UDP. Any other value leaves linkType at
                // DebugConfig's default, and the config is still emitted.
                int linkType = lpResRoomDebugModel.data.get("link_type").getAsInt();
                DebugConfig debugConfig = new DebugConfig();
                debugConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_SWITCH_DOWNLINK;

                if (linkType == 0) {
                    debugConfig.linkType = LPConstants.LPLinkType.TCP;
                } else if (linkType == 1) {
                    debugConfig.linkType = LPConstants.LPLinkType.UDP;

                }
                ((IDebugLink) getLPSDKContext().getAVManager().getPlayer()).getDebugPublishSubject().onNext(debugConfig);

                LPRoomDebugDataModel lpRoomDebugDataModel = new LPRoomDebugDataModel();
                lpRoomDebugDataModel.commandType = "user_link_switch";
                // The reply goes out right after the emission; it does not wait for the switch to
                // finish.
                getLPSDKContext().getRoomServer().responseCommandSendSettings(lpRoomDebugDataModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                break;
            }
            // Mirrors the downlink branch but sends the config to the recorder, which must
            // implement IDebugLink.
            case "uplink_link_type_change_trigger": {
                if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                    LPLogger.d("LPDebugViewModel : handleDebug : is use webrtc");
                    return;
                }
                int linkType = lpResRoomDebugModel.data.get("link_type").getAsInt();
                DebugConfig debugConfig = new DebugConfig();
                debugConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_SWITCH_UPLINK;
                if (linkType == 0) {
                    debugConfig.linkType = LPConstants.LPLinkType.TCP;
                } else if (linkType == 1) {
                    debugConfig.linkType = LPConstants.LPLinkType.UDP;

                }
                ((IDebugLink) getLPSDKContext().getAVManager().getRecorder()).getDebugPublishSubject().onNext(debugConfig);

                LPRoomDebugDataModel lpRoomDebugDataModel = new LPRoomDebugDataModel();
                lpRoomDebugDataModel.commandType = "user_link_switch";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(lpRoomDebugDataModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                break;

            }
            // quality 0 selects LOW; every other value, including negative ones, selects HIGH.
            case "user_settings_trigger": {
                int quality = lpResRoomDebugModel.data.get("quality").getAsInt();
                int speakerVolume = lpResRoomDebugModel.data.get("speaker_volume").getAsInt();

                if (quality == 0) {
                    getLPSDKContext().getAVManager().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType.LOW);

                } else {
                    getLPSDKContext().getAVManager().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH);

                }
                // The volume step is skipped if no AudioManager is returned, but the user_settings
                // reply is still sent.
                AudioManager audioManager = (AudioManager) getLPSDKContext().getContext().getSystemService(Context.AUDIO_SERVICE);

                if (audioManager != null) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    // Asks for index -1 and reads back what the stream reports, treating that as
                    // the lowest accepted volume. Flag 0 changes the volume without showing UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, -1, 0);
                    int min = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    // With max 5 and min 1, a requested 7 restores the earlier volume, while a
                    // requested 3 is applied as is.
                    if (speakerVolume > max || speakerVolume < min) {
                        // 数值不对直接赋值为改变前的
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current, 0);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, speakerVolume, 0);
                    }
                }

                LPRoomDebugDataModel lpRoomDebugDataModel = new LPRoomDebugDataModel();
                lpRoomDebugDataModel.commandType = "user_settings";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(lpRoomDebugDataModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                break;
            }
            // Only the types "uplink" and "downlink" act; any other type does nothing and sends no
            // reply.
            case "user_link_switch_trigger": {
                String type = lpResRoomDebugModel.data.get("type").getAsString();
                if (type.equals("uplink")) {
                    LPLogger.d(logTag, "user_link_switch_tigger : UDP uplink");
                    JsonObject server = lpResRoomDebugModel.data.get("server").getAsJsonObject();
                    String ipAddress = "";
                    int port = 0;
                    String roomName = "";
                    // WebRTC needs only a non-empty server name. Otherwise the recorder must
                    // already be on UDP, and ip and port must be non-empty. Each early return
                    // skips the reply.
                    if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                        if (TextUtils.isEmpty(server.get("name").getAsString())) {
                            return;
                        }
                        roomName = server.get("name").getAsString();
                    } else {
                        if (getLPSDKContext().getAVManager().getRecorder().getLinkType() != LPConstants.LPLinkType.UDP) {
                            return;
                        }
                        if (TextUtils.isEmpty(server.get("ip").getAsString()) || TextUtils.isEmpty(server.get("port").getAsString())) {
                            return;
                        }
                        ipAddress = server.get("ip").getAsString();
                        port = server.get("port").getAsInt();
                    }
                    // The uplink config packs the ip into debugTag, the port into debugIndex and
                    // the room name into debugUrl. For WebRTC, tag and index stay "" and 0;
                    // otherwise debugUrl stays "".
                    DebugConfig debugConfig = new DebugConfig();
                    debugConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH;
                    debugConfig.linkType = LPConstants.LPLinkType.UDP;
                    debugConfig.debugTag = ipAddress;
                    debugConfig.debugIndex = port;
                    debugConfig.debugUrl = roomName;
                    ((IDebugLink) getLPSDKContext().getAVManager().getRecorder()).getDebugPublishSubject().onNext(debugConfig);

                    LPRoomDebugDataModel lpRoomDebugDataModel = new LPRoomDebugDataModel();
                    lpRoomDebugDataModel.commandType = "user_link_switch";
                    getLPSDKContext().getRoomServer().responseCommandSendSettings(lpRoomDebugDataModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                } else if (type.equals("downlink")) {
                    // Unlike the uplink branch, no check is made that the current downlink is UDP
                    // before switching.
                    LPLogger.d(logTag, "user_link_switch_tigger : UDP downlink");

                    JsonObject server = lpResRoomDebugModel.data.get("server").getAsJsonObject();
                    DebugConfig debugConfig = new DebugConfig();
                    debugConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH;
                    debugConfig.linkType = LPConstants.LPLinkType.UDP;
                    // For WebRTC the downlink config goes to the recorder's subject; otherwise it
                    // goes to the player, which must be an LPPlayerImpl.
                    if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                        if (TextUtils.isEmpty(server.get("name").getAsString())) {
                            return;
                        } else {
                            debugConfig.debugUrl = server.get("name").getAsString();
                            ((IDebugLink) getLPSDKContext().getAVManager().getRecorder()).getDebugPublishSubject().onNext(debugConfig);
                        }
                    } else {
                        if (TextUtils.isEmpty(server.get("ip").getAsString()) || TextUtils.isEmpty(server.get("port").getAsString())) {
                            return;
                        } else {
                            debugConfig.debugTag = server.get("ip").getAsString();
                            debugConfig.debugIndex = server.get("port").getAsInt();
                            debugConfig.debugUrl = "";
                            ((LPPlayerImpl) getLPSDKContext().getAVManager().getPlayer()).getDebugPublishSubject().onNext(debugConfig);
                        }
                    }

                    LPRoomDebugDataModel lpRoomDebugDataModel = new LPRoomDebugDataModel();
                    lpRoomDebugDataModel.commandType = "user_link_switch";
                    getLPSDKContext().getRoomServer().responseCommandSendSettings(lpRoomDebugDataModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                }

                break;
            }
            // video_on is carried in debugFlag and audio_on in debugSwitch; the recorder must
            // implement IDebugLink.
            case "user_media_control_trigger": {

                // 传音视频是否打开   打开/关闭
                IDebugLink mediaController = (IDebugLink) getLPSDKContext().getAVManager().getRecorder();
                getLPSDKContext().getAVManager().getRecorder();

                DebugConfig debugConfig = new DebugConfig();
                debugConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_AV_SWITCH;
                debugConfig.debugFlag = lpResRoomDebugModel.data.get("video_on").getAsBoolean();
                debugConfig.debugSwitch = lpResRoomDebugModel.data.get("audio_on").getAsBoolean();
                mediaController.getDebugPublishSubject().onNext(debugConfig);

                LPRoomDebugDataModel lpRoomDebugDataModel = new LPRoomDebugDataModel();
                lpRoomDebugDataModel.commandType = "user_media_control";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(lpRoomDebugDataModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                break;
            }
            // Gathers the room's servers, the link types, the versions, the call volume, the
            // capture definition and the DNS into one runtime reply. Any failure, such as a null
            // package info, aborts the command without a reply.
            case "runtime_info_req": {
                // 用户运行状态，runtime_info

                LPRuntimeInfoModel lpRuntimeInfoModel = new LPRuntimeInfoModel();

                lpRuntimeInfoModel.chatServer = getLPSDKContext().getMasterInfo().chatServer;
                lpRuntimeInfoModel.roomServer = getLPSDKContext().getMasterInfo().roomServer;
                // The master server is the address kept by the SDK context, not a host name from
                // the master info.
                lpRuntimeInfoModel.masterServer = getLPSDKContext().getMasterServerIpAddress();
                lpRuntimeInfoModel.userAgent = getUserAgent();
                lpRuntimeInfoModel.userIp = getLPSDKContext().getMasterInfo().userIp;
                lpRuntimeInfoModel.timestamp = System.currentTimeMillis();
                lpRuntimeInfoModel.downLinkType = getLPSDKContext().getAVManager().getPlayer().getLinkType().getType();
                lpRuntimeInfoModel.upLinkType = getLPSDKContext().getAVManager().getRecorder().getLinkType().getType();
                lpRuntimeInfoModel.appVersionInfo = getAppVersionName(getLPSDKContext().getContext());
                lpRuntimeInfoModel.coreSdkVersionInfo = getCoreSdkVersion(getLPSDKContext().getContext());

                AudioManager audioManager = (AudioManager) getLPSDKContext().getContext().getSystemService(Context.AUDIO_SERVICE);
                // 当前通话音量
                lpRuntimeInfoModel.volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

                // LOW is reported as 0; every other definition is reported as 1.
                lpRuntimeInfoModel.videoDefinition = getLPSDKContext().getAVManager().getRecorder().getVideoDefinition() == LPConstants.LPResolutionType.LOW ? 0 : 1;
                // Runs a shell process and waits for its first line of output, so this reply can
                // be delayed by that process.
                lpRuntimeInfoModel.localDns = getLocalDns();
                // publicIp and userIp carry the same master-info value.
                lpRuntimeInfoModel.publicIp = getLPSDKContext().getMasterInfo().userIp;
                // partnerId
                lpRuntimeInfoModel.partnerId = getLPSDKContext().getPartnerId();

                LPRoomDebugDataRuntimeInfoModel LPRoomDebugDataRuntimeInfoModel = new LPRoomDebugDataRuntimeInfoModel();
                LPRoomDebugDataRuntimeInfoModel.commandType = "runtime_info_res";
                LPRoomDebugDataRuntimeInfoModel.runtimeInfo = lpRuntimeInfoModel;
                getLPSDKContext().getRoomServer().responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);


                break;
            }
            // Can block once per downstream stream while its host is resolved.
            case "link_info_req": {
                LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel = buildLinkInfoModel();
                getLPSDKContext().getRoomServer().responseCommandSendLinkInfo(lpRoomDebugDataLinkInfoModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);

                break;
            }
            // Each log entry is expected as "timestamp#message". The key is the raw timestamp
            // string in a TreeMap, so entries sort by string order, and equal-length millisecond
            // strings sort by time.
            case "local_log_req": {
                ArrayList<String> debugLog = getLPSDKContext().getDebugLog();
                LPDebugLogInfoModel logInfoModel = new LPDebugLogInfoModel();
                logInfoModel.lpDebugLocalLoginfo = new LPDebugLocalLoginfo();
                logInfoModel.lpDebugLocalLoginfo.timeAndInfo = new TreeMap<>();

                for (String log : debugLog) {
                    if (log == null) {
                        continue;
                    }
                    // Only the text before the second '#' is kept as the message. An entry without
                    // '#' or with a non-numeric timestamp throws, which aborts the command before
                    // the list is cleared or any reply is sent.
                    String [] splitLogInfo = log.split("#");
                    String time = splitLogInfo[0];
                    time = formatTimestamp(time);
                    String info = time + "-" + splitLogInfo[1];
                    // For two entries "T#a" and "T#b", the value under key T becomes "F-a\nF-b",
                    // where F is the formatted T.
                    Object existing = logInfoModel.lpDebugLocalLoginfo.timeAndInfo.get(splitLogInfo[0]);
                    if (existing != null) {
                        info = existing + "\n" + info;
                    }


                    logInfoModel.lpDebugLocalLoginfo.timeAndInfo.put(splitLogInfo[0],info);
                }
                // Empties the list returned by getDebugLog once it has been copied, so the same
                // lines are not sent by a later request.
                debugLog.clear();
                logInfoModel.commandType = "local_log_res";
                getLPSDKContext().getRoomServer().responseCommandSendLogInfo(logInfoModel, lpResRoomDebugModel.to, lpResRoomDebugModel.from);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Linear scan over the map that matches on the stream id. It throws
     * InvalidMediaStatusException when no entry matches, so callers never get null.
     */
    public final String getUserIdByStreamId(int streamId, ConcurrentHashMap<String, LPAVMediaModel> chmUserStream) {
        for (Map.Entry<String, LPAVMediaModel> entry : chmUserStream.entrySet()) {
            if (entry.getValue().streamId == streamId) {
                return entry.getKey();
            }
        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId + " in lag");
    }

    /**
     * The input is milliseconds since the epoch as a decimal string, and a non-numeric value
     * throws NumberFormatException. The output uses the default time zone, and a new formatter is
     * made on each call, so no instance is shared between threads.
     */
    public final String formatTimestamp(String time) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        long t = Long.valueOf(time);
        return sdf.format(new Date(t));
    }


    /**
     * 从 meta-data 获取 BJHLLivePlayerCoreVersion 版本号
     *
     * @param context
     * @return
     */
    public final String getCoreSdkVersion(Context context) {
        // Returns "" on NameNotFoundException, and null if the meta-data has no such key. If the
        // application has no meta-data bundle, the dereference throws and the exception is not
        // caught here.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            version = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("BJHLLivePlayerCoreVersion");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Result has the form "Mozilla/5.0 (Linux; U; Android 10; en-us; X Build/Y) AppleWebKit/533.1
     * (KHTML, like Gecko) Version/5.0 Mobile Safari/533.1" for release 10, locale en_US, model X
     * and build id Y. It is cached in userAgent.
     */
    public final String getUserAgent() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        } else {
            final String bestUserAgent = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/5.0 %sSafari/533.1";
            Locale loc = Locale.getDefault();
            StringBuffer buffer = new StringBuffer();
            String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                // default to "1.0"
                buffer.append("1.0");
            }
            buffer.append("; ");
            String language = loc.getLanguage();
            if (language != null) {
                // Language and country are lowercased with the same locale, so en_US becomes
                // "en-us"; the hyphen is added only when the country is non-empty.
                buffer.append(language.toLowerCase(loc));
                String country = loc.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase(loc));
                }
            } else {
                // default to "en"
                buffer.append("en");
            }
            // add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }
            String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            // "Mobile " carries its own trailing space because the template puts the second %s
            // right before "Safari".
            userAgent = String.format(bestUserAgent, buffer, "Mobile ");
        }
        return userAgent;

    }


    /**
     * Runs "getprop net.dns1" and returns its first output line. It returns null on IOException or
     * when the process prints nothing, since readLine returns null at end of stream.
     */
    public final String getLocalDns() {
        Process process = null;
        BufferedReader bufferedReader = null;
        String localDns = null;
        try {
            process = Runtime.getRuntime().exec("getprop net.dns1");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            localDns = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return localDns;
    }
}
