/*
 * Collects live-room telemetry and sends it to a reporting server over two channels. The older
 * events (enter, exit, disconnect, heartbeat, server switch, UDP block, click) build string-valued
 * maps with fillCommonParam and send them through onEvent. The newer heartbeat, block and fail
 * reports build maps with addCommonParams and send them through onNewEvent. initLiveRoom must be
 * called before the newer reports can include uplink and downlink details; until then they carry
 * placeholder values. enterRoomPayload persists across calls until onDestroy, which clears it and
 * drops the context, SDK context and HTTP client, so later reports are never sent.
 */
package com.baijiayun.livecore.hubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.HttpRequestClient;
import com.baijiayun.livecore.StreamUrls;
import com.baijiayun.livecore.models.LPHeartBeatModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.utils.LPDeviceUuidFactory;
import com.baijiayun.livecore.wrapper.impl.LPRTCPlayerReplaceImpl;
import com.baijiayun.livecore.wrapper.impl.LPRTCRecorderImpl;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.livecore.SystemInfoUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 此类为收集直播埋点信息的类，对外提供单入口发送信息。
 */
public class LPHubbleManager {
    /**
     * Log tag passed to the two-argument printPayload, which prefixes each line with "hubble:".
     */
    public static final String TAG = "LPHubbleManager";

    /**
     * Source-retention marker with no members, so it is dropped at compile time and nothing checks
     * that an event argument is one of the EVENT_ values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventAnnotation {
    }

    /**
     * Event codes that addCommonParams writes under "event": heartbeat, block and fail.
     */
    public static final int EVENT_HEART = 0;
    public static final int EVENT_BLOCK = 1;
    public static final int EVENT_FAIL = 2;

    /**
     * Source-retention marker placed on counters and fail types; like EventAnnotation, it enforces
     * no range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamAnnotation {
    }

    /**
     * Fail codes reported as "failType" by both onUpLoadFail overloads.
     */
    public static final int FAIL_WWW = 0;//获取WWW失败
    public static final int FAIL_MS = 1;//获取ms失败
    public static final int FAIL_RS = 2;//获取rs失败
    public static final int FAIL_MEDIA_CONNECT = 3;//连流失败
    public static final int FAIL_AV_PLAY = 4;//拉流失败
    public static final int FAIL_MEDIA_PUBLISH = 5;//推流失败

    /**
     * Set only by initLiveRoom; while it is null, addCommonParams writes -1 or empty placeholders
     * for every uplink and downlink field.
     */
    private LiveRoom liveRoom;
    // 公共参数
    private Context context;
    /**
     * Read by nearly every payload builder and set to null by onDestroy, after which the builders
     * fall back to placeholders or hit exceptions that they catch.
     */
    private LPSDKContext lpsdkContext;
    /**
     * SDK version from the app's manifest meta-data; it stays null if the lookup fails.
     */
    private String version;
    // 进入房间所需参数
    private HashMap<String, Object> enterRoomPayload = new HashMap<>();

    /**
     * Taken from HttpRequestClient.getInstance(); onDestroy cancels its requests and nulls it, and
     * both send methods then skip sending.
     */
    private HttpRequestClient hubbleWebServer;

    /**
     * Reads the version string once from the application meta-data key
     * "BJHLLivePlayerCoreVersion". If there is no meta-data bundle, the resulting
     * NullPointerException is caught together with a missing package, and version stays null.
     */
    public LPHubbleManager(Context context, LPSDKContext lpsdkContext) {
        this.context = context;
        this.lpsdkContext = lpsdkContext;
        try {
            version = context.getPackageManager().getApplicationInfo(context.getPackageName
                    (), PackageManager.GET_META_DATA).metaData.getString("BJHLLivePlayerCoreVersion");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hubbleWebServer = HttpRequestClient.getInstance();
    }

    /**
     * Builds a new LPDeviceUuidFactory on every call, so each payload filled by fillCommonParam
     * computes the UUID again.
     */
    private static String getUUID(Context context) {
        LPDeviceUuidFactory lpDeviceUuidFactory = new LPDeviceUuidFactory(context);
        return lpDeviceUuidFactory.getDeviceUuid().toString();
    }

    /**
     * Old-channel sender. It mutates the caller's map, adding "bjy"="1", the event id, and a tag
     * such as "live_3" for id "3", and then posts it through requestVideoInfo. The debug print
     * runs only when the SDK context reports the Test deploy type.
     */
    private void onEvent(String eventId, HashMap<String, Object> payload) {
        payload.put("bjy", "1");
        payload.put("event_id", eventId);
        payload.put("event_tag", "live_" + eventId);
        if (null != hubbleWebServer) {
            hubbleWebServer.requestVideoInfo(payload, null);
        }
        if (lpsdkContext != null && lpsdkContext.getDeployType() == LPConstants.LPDeployType.Test) {
            printPayload(payload);
        }
    }

    /**
     * New-channel sender. It posts the map unchanged through requestHeartBeat, without the bjy,
     * event_id and event_tag keys that onEvent adds.
     */
    private void onNewEvent(HashMap<String, Object> payload) {
        if (null != hubbleWebServer) {
            hubbleWebServer.requestHeartBeat(payload, null);
        }
    }

    private void printPayload(HashMap<String, Object> payload) {
    }

    /**
     * Logs each entry as "hubble:key:value" under the given tag.
     */
    private void printPayload(String tag, HashMap<String, Object> payload) {
        for (String key : payload.keySet()) {
            Log.d(tag, "hubble:" + key + ":" + payload.get(key));
        }
    }

    /**
     * Fills the fields shared by all old-channel events, each as a String. Everything runs inside
     * one try, so an exception part way through, such as a null current user, keeps the keys
     * already written and skips the rest, including uuid.
     */
    private void fillCommonParam(HashMap<String, Object> payload) {
        try {
            // The client type is always "3" and the platform is always "android"; time is the
            // wall-clock time in milliseconds.
            payload.put("client_type", String.valueOf(3));
            payload.put("platform", "android");
            payload.put("time", String.valueOf(System.currentTimeMillis()));
            payload.put("fe_version", "");
            payload.put("cef_version", "");
            // The SDK version goes in as app_version here; fillAdditionalInformation later
            // overwrites this key with the host app's versionName for enter-room payloads.
            payload.put("app_version", version);//app version
            payload.put("app_tag", "BJLiveCore");
            if (null != lpsdkContext.getRoomInfo()) {
                payload.put("class_id", String.valueOf(lpsdkContext.getRoomInfo().roomId));
                // A Single room reports class_type "1"; every other room type reports "2".
                payload.put("class_type", String.valueOf(lpsdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.Single ? 1 : 2));
            }
            payload.put("user_name", lpsdkContext.getCurrentUser().name);
            // User id, number and type are added only when present, so these keys may be missing
            // from the payload.
            if (!TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId)) {
                payload.put("user_id", String.valueOf(lpsdkContext.getCurrentUser().userId));
            }
            if (!TextUtils.isEmpty(lpsdkContext.getCurrentUser().number)) {
                payload.put("user_number", String.valueOf(lpsdkContext.getCurrentUser().number));
            }
            if (null != lpsdkContext.getCurrentUser().type) {
                payload.put("user_type", String.valueOf(lpsdkContext.getCurrentUser().type.getType()));
            }
            payload.put("partner_id", lpsdkContext.getPartnerId());
            payload.put("uuid", getUUID(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds app and device details and is used only by enterRoom. A failure anywhere in it is
     * caught, so the payload keeps whatever was already written.
     */
    private void fillAdditionalInformation(HashMap<String, Object> payload) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = null;
            PackageInfo packageInfo = null;
            // A missing package leaves info and packageInfo null, and the "(unknown)" / "(unknow)"
            // placeholders below are used instead.
            try {
                info = packageManager.getApplicationInfo(context.getPackageName(), 0);
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                // package not found: fall back to placeholders
                info = null;
                packageInfo = null;
            }
            final String appName = (String) (info != null ? packageManager.getApplicationLabel(info) : "(unknown)");

            final String appVersion = packageInfo != null ? packageInfo.versionName : "(unknow)";
            String packageName = context.getPackageName();
            // If there is no window manager or display, point stays at 0,0 and mob_resolution
            // reads "0*0". A 1080 by 1920 screen gives "1080*1920".
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm != null ? wm.getDefaultDisplay() : null;
            Point point = new Point();
            if (display != null) {
                display.getSize(point);
            }
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name comes from TelephonyManager; it is null when that service is
            // unavailable.
            String network = manager != null ? manager.getNetworkOperatorName() : null;

            payload.put("app_name", appName);
            // Overwrites the app_version that fillCommonParam wrote; the SDK version moves to
            // sdk_version.
            payload.put("app_version", appVersion);
            payload.put("app_id", packageName);
            payload.put("sdk_version", version);
            payload.put("mob_model", SystemInfoUtils.getDeviceModel());
            payload.put("mob_resolution", point.x + "*" + point.y);
            payload.put("mob_firm", Build.MANUFACTURER);
            payload.put("mob_os", SystemInfoUtils.getSystemVersion());
            payload.put("mob_cpu", Build.HARDWARE + " " + Build.BOARD + " " +
                    Build.CPU_ABI);
            payload.put("mob_ram", SystemInfoUtils.getTotalMemoryGb(context));
            // An empty or missing operator name reports "unknown"; otherwise the operator name and
            // the network type are joined by a space.
            payload.put("mob_network", TextUtils.isEmpty(network) ? "unknown"
                    : network + " " + SystemInfoUtils.getNetworkType(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the new-channel body: identity, uplink state, downlink node list, the eight counters,
     * placeholder block and fail fields, and CPU and memory figures. Callers add or overwrite
     * their own keys after it returns, which is why blockType, failType, downWh, downLink and
     * downServer get default values here. Values keep their native types (ints, strings), unlike
     * the old channel. Everything is inside one try, so an exception skips all later keys.
     */
    @SuppressLint("DefaultLocale")
    private void addCommonParams(@EventAnnotation int event, HashMap<String, Object> payload,
                                 int upBlockCnt, int downBlockCnt, int upCnt, int downCnt, int upBlockCntOp, int downBlockCntOp, int upAccCnt, int downAccCnt) {
        try {
            payload.put("event", event);
            payload.put("sdk", "BJHLLivePlayerCoreVersion " + version);
            payload.put("client", LPConstants.LPEndType.Android.getType());
            payload.put("device", SystemInfoUtils.getDeviceModel());
            // A missing SDK context or empty partner id reports partner "0".
            if (lpsdkContext == null || TextUtils.isEmpty(lpsdkContext.getPartnerId())) {
                payload.put("partner", "0");
            } else {
                payload.put("partner", lpsdkContext.getPartnerId());
            }
            if ((lpsdkContext != null && lpsdkContext.getRoomInfo() != null)) {
                // product is 1 only for NewSmallGroup rooms and 0 for other rooms; without room
                // info, product, room, roomType and webrtcType are all -1.
                payload.put("product", lpsdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup ? 1 : 0);
                payload.put("room", lpsdkContext.getRoomInfo().roomId);
                payload.put("roomType", lpsdkContext.getRoomInfo().liveRoomType);
                payload.put("webrtcType", lpsdkContext.getRoomInfo().webRTCType);
            } else {
                payload.put("product", -1);
                payload.put("room", -1);
                payload.put("roomType", -1);
                payload.put("webrtcType", -1);
            }
            if (lpsdkContext != null
                    && lpsdkContext.getCurrentUser() != null) {
                // An empty user id is sent as "", and the name is URL-encoded as UTF-8. When there
                // is no SDK context or user, the fields fall back to "-1", "", and -1.
                payload.put("uid", TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId) ? "" : lpsdkContext.getCurrentUser().userId);
                payload.put("unum", lpsdkContext.getCurrentUser().number);
                payload.put("uname", URLEncoder.encode(TextUtils.isEmpty(lpsdkContext.getCurrentUser().name) ? "" :
                        lpsdkContext.getCurrentUser().name, "UTF-8"));
                if (null != lpsdkContext.getCurrentUser().getType()) {
                    payload.put("urole", lpsdkContext.getCurrentUser().getType().getType());
                } else {
                    payload.put("urole", -1);
                }
            } else {//异常值
                payload.put("uid", "-1");
                payload.put("unum", "-1");
                payload.put("uname", "");
                payload.put("urole", -1);
            }
            if (liveRoom != null && liveRoom.getRecorder() != null) {
                payload.put("presenter", isPresenter() ? 1 : 0);
                // upLink is the string "-1" when neither audio nor video is attached. Otherwise it
                // is 2 when the room uses WebRTC, 1 for a TCP recorder and 0 for other link types.
                payload.put("upLink", (!liveRoom.getRecorder().isVideoAttached() && !liveRoom.getRecorder()
                        .isAudioAttached()) ? "-1" : liveRoom.isUseWebRTC() ? 2 :
                        liveRoom.getRecorder().getLinkType() == LPConstants.LPLinkType.TCP ? 1 : 0);
                // The uplink node tag is reported only when the upload server has an IP address
                // and some media is attached; in every other case it is "".
                if (null != liveRoom.getRecorder().getUpLinkServer() && !TextUtils.isEmpty
                        (liveRoom.getRecorder().getUpLinkServer().ipAddr)) {
                    payload.put("upNodeList", (!liveRoom.getRecorder().isVideoAttached() && !liveRoom.getRecorder()
                            .isAudioAttached()) ? "" : liveRoom.getRecorder().getUpLinkServer().tag);
                } else {
                    payload.put("upNodeList", "");
                }
                payload.put("upWh", getVideoDefinition());
                if (lpsdkContext.getAVManager() != null) {
                    // Non-WebRTC path: fps and loss come from the live player's info for the
                    // recorder's stream. Loss is the video loss rate while video is attached and
                    // the audio loss rate otherwise, and both default to 0 when there is no player
                    // or no info.
                    if (!lpsdkContext.getAVManager().isUseWebRTC()) {
                        int fpsVal = 0;
                        int lossVal = 0;
                        if (lpsdkContext.getAVManager().getLivePlayer() != null) {
                            LivePlayerInfo lpinfo = lpsdkContext.getAVManager().getLivePlayer().getStreamInfo(liveRoom.getRecorder().getStreamId());
                            if (lpinfo != null) {
                                fpsVal = lpinfo.getCaptureFps();
                                lossVal = liveRoom.getRecorder().isVideoAttached() ? lpinfo.getVideoLossRate() : lpinfo.getAudioLossRate();
                            }
                        }
                        payload.put("fps", fpsVal);
                        payload.put("lossRate", lossVal);
                    } else {
                        // WebRTC path: reads the latest local stream stats held by the recorder's
                        // packet-loss subject, which requires the recorder to be an
                        // LPRTCRecorderImpl. The loss rate is cast to int, which truncates any
                        // fraction.
                        BJYRtcEventObserver.LocalStreamStats localStreamStats = (BJYRtcEventObserver.LocalStreamStats)
                                ((LPRTCRecorderImpl) liveRoom.getRecorder()).getPacketLossSubject().getParameter();
                        if (null != localStreamStats) {
                            payload.put("fps", localStreamStats.fpsSent);
                            payload.put("lossRate", (int) (liveRoom.getRecorder().isVideoAttached() ?
                                    localStreamStats.videoPacketsLostRateSent : localStreamStats.audioPacketsLostRateSent));
                        } else {
                            payload.put("fps", 0);
                            payload.put("lossRate", 0);
                        }
                    }
                } else {
                    payload.put("fps", 0);
                    payload.put("lossRate", 0);
                }
            } else {
                payload.put("presenter", -1);
                payload.put("upLink", -1);
                payload.put("upNodeList", "");
                payload.put("upWh", -1);
                payload.put("fps", 0);
                payload.put("lossRate", 0);
            }
            if (liveRoom != null && liveRoom.getPlayer() != null) {
                // In mix mode, one mixed stream URL stands for the downlink. It is reported only
                // when a presenter is known and the player is an LPRTCPlayerReplaceImpl; in every
                // other case it is "".
                if (liveRoom.getSpeakQueueVM().isMixModeOn()) {//混流模式
                    if (!TextUtils.isEmpty(liveRoom.getSpeakQueueVM().getPresenter())
                            || liveRoom.getPresenterUser() != null) {
                        payload.put("downNodeList", liveRoom.getPlayer() instanceof LPRTCPlayerReplaceImpl ?
                                ((LPRTCPlayerReplaceImpl) liveRoom.getPlayer()).getMixStreamUrl() : "");
                    } else {
                        payload.put("downNodeList", "");
                    }
                } else {
                    // Outside mix mode, the loop joins with commas the node tags of users who have
                    // a media model, a non-empty tag, and audio or video on. For example, users
                    // with tags n1 (video on), n2 (both off) and n3 (audio on) give "n1,n3", in
                    // the map's iteration order.
                    ConcurrentHashMap<String, LPAVMediaModel> map = (ConcurrentHashMap<String, LPAVMediaModel>) liveRoom.getPlayer()
                            .getChmUserStream();
                    ConcurrentHashMap<String, LPMediaModel> mediaModelMap = (ConcurrentHashMap<String,
                            LPMediaModel>) liveRoom.getPlayer().getChmUserMediaModel();
                    StringBuilder sb = new StringBuilder();
                    if (null != map && map.size() != 0) {
                        for (Map.Entry<String, LPAVMediaModel> entry : map.entrySet()) {
                            LPAVMediaModel model = entry.getValue();
                            LPMediaModel mediaModel = mediaModelMap.get(entry.getKey());
                            if (null == mediaModel || null == model) {
                                continue;
                            }
                            if (TextUtils.isEmpty(model.tag)) {
                                continue;
                            }
                            if (!mediaModel.videoOn && !mediaModel.audioOn) {
                                continue;
                            }
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(model.tag);
                        }
                        payload.put("downNodeList", sb.toString());
                    } else {
                        payload.put("downNodeList", "");
                    }
                }
            } else {
                payload.put("downNodeList", "");
            }
            payload.put("upBlockCnt", upBlockCnt);
            payload.put("downBlockCnt", downBlockCnt);
            payload.put("upBlockCntOp", upBlockCntOp);
            payload.put("downBlockCntOp", downBlockCntOp);
            payload.put("upAccCnt", upAccCnt);
            payload.put("downAccCnt", downAccCnt);
            payload.put("upCnt", upCnt);//推流
            payload.put("downCnt", downCnt);//拉流

            // Placeholders for the block and fail fields; onUpLoadBlock and onUpLoadFail replace
            // them after this method returns.
            payload.put("blockType", "");
            payload.put("failType", -1);
            payload.put("downWh", "-1");
            payload.put("downLink", "-1");
            payload.put("downServer", "");
            // On API 26 and above, cpu is always reported as -1; below that, a failed read also
            // gives -1.
            if (Build.VERSION.SDK_INT >= 26) {
                payload.put("cpu", -1);
            } else {
                try {
                    payload.put("cpu", SystemInfoUtils.getCpuUsage());
                } catch (Exception e) {
                    payload.put("cpu", -1);
                    e.printStackTrace();
                }
            }
            if (null != lpsdkContext)
                payload.put("mem", SystemInfoUtils.getUsedMemoryPercent(lpsdkContext.getContext()));
            else
                payload.put("mem", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the recorder's state to a numeric definition code: 0 for audio only, -1 for no media, 1
     * for LOW, 2 for HIGH, 4 for _720, 5 for _1080, and -1 for any other resolution. This method
     * is called only from a branch of addCommonParams where liveRoom and its recorder are
     * non-null.
     */
    private int getVideoDefinition() {
        if (!liveRoom.getRecorder().isVideoAttached() && liveRoom.getRecorder().isAudioAttached()) {
            return 0; //audioOnly
        } else if (!liveRoom.getRecorder().isVideoAttached() && !liveRoom.getRecorder().isAudioAttached()) {
            return -1; //no av transmission
        } else {
            LPConstants.LPResolutionType resolution = liveRoom.getRecorder().getVideoDefinition();
            int wh = -1;
            switch (resolution) {
                case LOW:
                    wh = 1;
                    break;
                case HIGH:
                    wh = 2;
                    break;
                case _720:
                    wh = 4;
                    break;
                case _1080:
                    wh = 5;
                    break;
                default:
                    break;
            }
            return wh;
        }
    }

    /**
     * Gives addCommonParams and isPresenter access to the recorder, the player and the speak
     * queue.
     */
    public void initLiveRoom(LiveRoom LiveRoom) {
        this.liveRoom = LiveRoom;
    }

    /**
     * True when the current user's id matches the presenter's id. Because TextUtils.equals is
     * used, two null ids also count as a match.
     */
    public boolean isPresenter() {
        return liveRoom != null && liveRoom.getCurrentUser() != null && liveRoom.getPresenterUser() !=
                null && TextUtils.equals(liveRoom.getCurrentUser().getUserId(),
                liveRoom.getPresenterUser().getUserId());
    }

    /**
     * Sends info_type 1. Unlike the other builders, it calls lpsdkContext directly outside any
     * try, so it needs a live SDK context with master, room and chat server info, and it must run
     * before onDestroy. Any keys added earlier through enterRoomPayloadPut are sent as well,
     * because the same shared map is reused.
     */
    public void enterRoom() {
        fillCommonParam(enterRoomPayload);
        enterRoomPayload.put("ms", lpsdkContext.getMasterServerIpAddress().getAll());
        enterRoomPayload.put("rs", lpsdkContext.getRoomServer().getCurrentIpAddress());
        enterRoomPayload.put("cs", lpsdkContext.getMasterInfo().chatServer.url);
        enterRoomPayload.put("status", "0");
        enterRoomPayload.put("info_type", "1");
        fillAdditionalInformation(enterRoomPayload);
        onEvent("1", enterRoomPayload);
    }

    /**
     * Sends info_type 2 with only the common fields, in a new map.
     */
    public void exitRoom() {
        HashMap<String, Object> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("info_type", "2");
        onEvent("2", payload);
    }

    /**
     * Adds keys to the shared enter-room map. They appear in the next enterRoom report, and a
     * "time_rs_login" entry is also read back by onUDPDownBlock.
     */
    public void enterRoomPayloadPut(String key, String value) {
        enterRoomPayload.put(key, value);
    }

    /**
     * Sends info_type 10 when the connection drops, with only the common fields.
     */
    public void onDisConnect() {
        HashMap<String, Object> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("info_type", "10");
        onEvent("10", payload);
    }

    /**
     * 心跳包
     */
    public void onHeartbeat(LPHeartBeatModel model, int linkCount) {
        // Sends info_type 3. Without a model, only link_count and the common fields are sent.
        HashMap<String, Object> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("link_count", String.valueOf(linkCount));
        if (null != model) {
            payload.put("link_type0", String.valueOf(model.upOrDownLink));
            payload.put("av_type0", model.audioOnly ? "0" : "1");
            payload.put("watch_number0", model.userNumber);
            // userType is dereferenced without a check, so the model must carry a user type.
            payload.put("watch_user_type0", String.valueOf(model.userType.getType()));
            payload.put("ls0", model.ls);
            // A TCP link is reported as CDN and gets a cdn_tag taken from the stream URL; any
            // other link type is reported as UDP with cdn "0".
            if (model.linkType == LPConstants.LPLinkType.TCP) {
                payload.put("use_udp", "0");
                payload.put("cdn", "1");
                payload.put("cdn_tag", StreamUrls.extractStreamId(model.ls));
            } else {
                payload.put("cdn", "0");
                payload.put("use_udp", "1");
            }
        }
        payload.put("info_type", "3");
        onEvent("3", payload);
    }

    /**
     * 媒体服务器切换
     */
    public void onMediaServerChange(int linkType, boolean isAudioOnly, String lsFrom, String lsTo, int switchCount, LPConstants.LPLinkType type) {
        // Sends info_type 4 for a switch from lsFrom to lsTo.
        HashMap<String, Object> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("link_type", String.valueOf(linkType));
        payload.put("av_type", isAudioOnly ? "0" : "1");
        payload.put("ls_from", lsFrom);
        payload.put("ls_to", lsTo);
        payload.put("switch_count", String.valueOf(switchCount));
        // use_udp is "1" only for UDP; cdn_tag is added only for TCP, so other link types get
        // neither.
        payload.put("use_udp", type == LPConstants.LPLinkType.UDP ? "1" : "0");
        if (type == LPConstants.LPLinkType.TCP) {
            payload.put("cdn_tag", StreamUrls.extractStreamId(lsFrom));
        }
        payload.put("info_type", "4");
        onEvent("4", payload);
    }

    /**
     * UDP下行断流
     */
    public void onUDPDownBlock(boolean isAudioOnly, String ls, String watchNumber, int blockCount, LPConstants.LPLinkType linkType) {
        // Sends info_type 6; link_type is fixed at "1" whatever the link.
        HashMap<String, Object> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("link_type", "1");
        payload.put("av_type", isAudioOnly ? "0" : "1");
        payload.put("ls", ls);
        payload.put("watch_number", watchNumber);
        payload.put("block_counter", String.valueOf(blockCount));
        // enter_stamp is copied from the enter-room map only if the caller stored "time_rs_login"
        // there through enterRoomPayloadPut.
        if (enterRoomPayload.containsKey("time_rs_login")) {
            payload.put("enter_stamp", enterRoomPayload.get("time_rs_login"));
        }
        //是否UDP协议
        payload.put("use_udp", linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
        // cdn is the inverse of use_udp: a UDP link gives use_udp "1" and cdn "0", and a TCP link
        // gives use_udp "0" and cdn "1".
        payload.put("cdn", linkType == LPConstants.LPLinkType.UDP ? "0" : "1");
        if (linkType == LPConstants.LPLinkType.TCP) {
            payload.put("cdn_tag", StreamUrls.extractStreamId(ls));
        }
        payload.put("info_type", "6");
        onEvent("6", payload);
    }

    /**
     * 发送点击事件
     */
    public void onClickEvent(String optType) {
        // Sends info_type 7 carrying the caller's operation type.
        HashMap<String, Object> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("opt_type", optType);
        payload.put("info_type", "7");
        onEvent("7", payload);
    }

    /**
     * Clears the shared map and releases the context, SDK context and client. After this, both
     * send methods skip sending because hubbleWebServer is null.
     */
    public void onDestroy() {
        enterRoomPayload.clear();
        context = null;
        lpsdkContext = null;
        if (hubbleWebServer != null) {
            hubbleWebServer.cancelAllRequests();
            hubbleWebServer = null;
        }
    }

    //hubble新数据字段

    /**
     * 心跳包
     */
    public void onNewHeartbeat(
            @ParamAnnotation int upBlockCnt,
            @ParamAnnotation int downBlockCnt,
            @ParamAnnotation int upCnt,
            @ParamAnnotation int downCnt,
            @ParamAnnotation int upBlockCntOp,
            @ParamAnnotation int downBlockCntOp,
            @ParamAnnotation int upAccCnt,
            @ParamAnnotation int downAccCnt) {
        // Heartbeat on the new channel: the common body with event 0, with the block and fail
        // fields left at their placeholders.
        HashMap<String, Object> payload = new HashMap<>();
        addCommonParams(EVENT_HEART, payload, upBlockCnt, downBlockCnt, upCnt, downCnt, upBlockCntOp, downBlockCntOp, upAccCnt, downAccCnt);
        onNewEvent(payload);
    }

    /**
     * 断流时上报
     */
    public void onUpLoadBlock(
            String blockType,//上下行断流
            String downWh,//下行
            String downLink,//下行
            String downServer,//下行，节点地址
            String upServer,//上行流的服务器地址
            @ParamAnnotation int upBlockCnt,
            @ParamAnnotation int downBlockCnt,
            @ParamAnnotation int upCnt,
            @ParamAnnotation int downCnt,
            @ParamAnnotation int upBlockCntOp,
            @ParamAnnotation int downBlockCntOp,
            @ParamAnnotation int upAccCnt,
            @ParamAnnotation int downAccCnt) {
        // Block report (event 1). The downlink and block fields passed in replace the placeholders
        // from addCommonParams, and upServer is a key that only this report adds.
        HashMap<String, Object> payload = new HashMap<>();
        addCommonParams(EVENT_BLOCK, payload, upBlockCnt, downBlockCnt, upCnt, downCnt, upBlockCntOp, downBlockCntOp, upAccCnt, downAccCnt);
        payload.put("blockType", blockType);
        payload.put("downWh", downWh);
        payload.put("downLink", downLink);
        payload.put("downServer", downServer);
        payload.put("upServer", upServer);
        onNewEvent(payload);
    }

    /**
     * 失败时上报
     */
    public void onUpLoadFail(@ParamAnnotation int failType) {
        // Short fail report (event 2). All eight counters are sent as 0, and the downlink fields
        // are set to the same placeholders that addCommonParams already wrote.
        HashMap<String, Object> payload = new HashMap<>();
        addCommonParams(EVENT_FAIL, payload, 0, 0, 0, 0, 0, 0, 0, 0);
        payload.put("failType", failType);//0：获取WWW失败;1：获取ms失败;2：获取rs失败;3：连流失败;4：拉流失败;5：推流失败
        payload.put("downWh", "-1");
        payload.put("downLink", "-1");
        payload.put("downServer", "");
        onNewEvent(payload);
    }

    /**
     * 失败时上报
     */
    public void onUpLoadFail(@ParamAnnotation int failType,
                             String downWh,//下行
                             String downLink,//下行
                             String downServer,//下行，节点地址
                             @ParamAnnotation int upBlockCnt,
                             @ParamAnnotation int downBlockCnt,
                             @ParamAnnotation int upCnt,
                             @ParamAnnotation int downCnt,
                             @ParamAnnotation int upBlockCntOp,
                             @ParamAnnotation int downBlockCntOp,
                             @ParamAnnotation int upAccCnt,
                             @ParamAnnotation int downAccCnt) {
        // Full fail report (event 2) with the caller's counters and downlink fields.
        HashMap<String, Object> payload = new HashMap<>();
        addCommonParams(EVENT_FAIL, payload, upBlockCnt, downBlockCnt, upCnt, downCnt, upBlockCntOp, downBlockCntOp, upAccCnt, downAccCnt);
        payload.put("failType", failType);//0：获取WWW失败;1：获取ms失败;2：获取rs失败;3：连流失败;4：拉流失败;5：推流失败
        // String.valueOf on a null argument gives the text "null", so these fields are never null,
        // unlike in onUpLoadBlock.
        payload.put("downWh", String.valueOf(downWh));
        payload.put("downLink", String.valueOf(downLink));
        payload.put("downServer", String.valueOf(downServer));
        onNewEvent(payload);
    }
}
