/*
 * Holds the state of one live-classroom session and builds, on first use, the servers, AV manager
 * and view models, all of which read that state back through this object. Entry runs through task
 * queues. A network check comes first, then an enter-room web request (by code when a sub-room id
 * is set, otherwise by sign), then a master server lookup that returns server addresses, then room
 * server login; chat login runs in a separate queue. The enter-room response is merged and
 * validated before roomInfo, roomToken and currentUser are filled. The inner tasks are non-static
 * and write the outer fields directly, so RoomServerTask depends on masterInfo from
 * MasterServerTask, which depends on masterServerIp and partnerConfig from
 * handleEnterRoomResponse.
 */
package com.baijiayun.livecore.context;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.ChatServerImpl;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.MasterServer;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.hubble.LPHubbleManager;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPRoomServerAdditionUserModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.network.LPWebServer;
import com.baijiayun.livecore.network.RoomServerImpl;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.baijiayun.livecore.wrapper.impl.LPAVManagerImpl;
import com.baijiayun.livecore.wrapper.impl.LPRTCRecorderImpl;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and is written both here and by the inner task classes. For the lazily
 * built members, null means "not built yet or torn down", and each getter below rebuilds on null,
 * so nulling a field is how teardown forces a fresh instance.
 */
public class RoomContextImpl implements LPSDKContext {
    public Context context;
    public LPConstants.LPDeployType deployType;
    public String partnerId;
    public LPRoomInfo roomInfo;
    public LPUserModel currentUser;
    public LPUserModel teacherUser;
    public LPMediaModel mediaInfo;
    public LPLoginModel masterInfo;
    public RoomServerImpl roomServer;
    public ChatServerImpl chatServer;
    public LPWebServer webServer;
    public LPAVManager avManager;
    public LPResRoomLoginModel roomLoginModel;
    public LPResChatLoginModel chatLoginModel;
    public LPEnterRoomNative.LPPartnerConfig partnerConfig;
    public LPEnterRoomNative.LPParentRoomInfo parentRoomInfo;
    public LPLaunchListener launchListener;
    public LPRoomStatusListener roomStatusListener;
    public LPEnterRoomNative enterRoomConfig;
    public String subRoomId;
    public String version;
    public String enterRoomSign;
    public String roomToken;
    /**
     * Set by MasterServerTask from the master server's current address and parsed back by
     * getMasterServerIpAddress.
     */
    public String masterServerAddress;
    //DualTeacher config
    public int dualTeacher = -1;
    public boolean commentAvailable = true;
    /**
     * Appended from socket callbacks and task subscribers, hence the synchronized wrapper;
     * getDebugLog hands out copies, not this list.
     */
    public List<String> debugLogs;
    public String enterSource = "";

    public boolean dualStreamEnabled = false;

    /**
     * Created on the first call to getReLoginPublishSubject and kept for the lifetime of this
     * object.
     */
    public PublishSubject<Integer> reLoginSubject;
    public SharePreferenceUtil userNumberPrefs;

    /**
     * Maps a PPT URL to how many times it failed to load; filled by addPPTLoadFailUrl and cleared
     * in onDestroy.
     */
    public HashMap<String, Integer> pptLoadFailRecord;

    /**
     * Set by RoomServerTask to whether the room now in roomInfo differs from the one the
     * enter-room response returned; the switch-class branch and refreshEnterRoomState branch on
     * it.
     */
    public boolean roomChanged = false;

    // viewModels
    public LPMediaViewModel mediaVM;
    public LPGlobalViewModel globalVM;
    public OnlineUserVM onlineUserVM;
    public SpeakQueueVM speakQueueVM;
    public OnLiveRoomListener roomErrorListener;
    /**
     * Subscription to the room server's websocket error stream; every RoomServerTask run disposes
     * the old one before subscribing again, so at most one is live.
     */
    public Disposable loginDisposable;
    /**
     * Built only when the partner config has a master-server entry with a non-empty wssIp, and
     * only its url is filled; when it stays null, MasterServerTask fails with an invalid-params
     * error.
     */
    public LPIpAddress masterServerIp;
    public LPHubbleManager hubbleManager;
    public LPRoomServerAdditionUserModel roomServerAdditionUser;
    /**
     * Holds only the queues from createInitialTaskQueue and createEnterRoomQueue, which are the
     * only ones onDestroy and releaseRoomResources can stop; the chat and room queues are returned
     * and never kept here.
     */
    public LPSDKTaskQueue taskQueue;

    public String currentPPTUrl = "";

    /**
     * initWebHosts rewrites the static host table on every construction, so LiveSDK environment
     * settings changed before this point take effect; a web server already built keeps its old
     * host.
     */
    public RoomContextImpl(Context context, LPConstants.LPDeployType deployType) {
        this.context = context;
        this.deployType = deployType;
        this.debugLogs = Collections.synchronizedList(new ArrayList<String>());
        this.pptLoadFailRecord = new HashMap<>();
        initWebHosts();
    }

    @Override
    public PublishSubject<Integer> getReLoginPublishSubject() {
        if (reLoginSubject == null) {
            reLoginSubject = PublishSubject.create();
        }
        return reLoginSubject;
    }

    public static void initWebHosts() {
        String domain = "baijiayun.com";
        // A non-empty custom suffix replaces the built-in default domain for every entry below.
        if (!TextUtils.isEmpty(LiveSDK.customEnvironmentSuffix)) {
            domain = LiveSDK.customEnvironmentSuffix;
        }
        if (TextUtils.isEmpty(LiveSDK.customEnvironmentPrefix)) {
            if ("www".equals(LiveSDK.customAPIPrefix)) {
                LPConstants.HOSTS_WEB = new String[]{
                        "https://" + "test-" + LiveSDK.customAPIPrefix + "." + domain + "/",
                        "https://" + "beta-" + LiveSDK.customAPIPrefix + "." + domain + "/",
                        "https://" + LiveSDK.customAPIPrefix + "." + domain + "/",
                };
            } else {
                LPConstants.HOSTS_WEB = new String[]{
                                "https://" + LiveSDK.customAPIPrefix + "." + domain + "/",
                                "https://" + LiveSDK.customAPIPrefix + "." + domain + "/",
                                "https://" + LiveSDK.customAPIPrefix + "." + domain + "/",
                        };
            }
        } else {
            if ("at".equals(LiveSDK.customEnvironmentInfix)) {
                LPConstants.HOSTS_WEB = new String[]{
                                "https://" + LiveSDK.customEnvironmentPrefix + "." + "test-" + LiveSDK.customEnvironmentInfix + "." + domain + "/",
                                "https://" + LiveSDK.customEnvironmentPrefix + "." + "beta-" + LiveSDK.customEnvironmentInfix + "." + domain + "/",
                                "https://" + LiveSDK.customEnvironmentPrefix + "." + LiveSDK.customEnvironmentInfix + "." + domain + "/",
                        };
            } else {
                LPConstants.HOSTS_WEB = new String[]{
                                "https://" + LiveSDK.customEnvironmentPrefix + "." + LiveSDK.customEnvironmentInfix + "." + domain + "/",
                                "https://" + LiveSDK.customEnvironmentPrefix + "." + LiveSDK.customEnvironmentInfix + "." + domain + "/",
                                "https://" + LiveSDK.customEnvironmentPrefix + "." + LiveSDK.customEnvironmentInfix + "." + domain + "/",
                        };
            }
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    public void setRoomInfo(LPRoomInfo info) {
        this.roomInfo = info;
    }

    @Override
    public LPRoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public String getRoomToken() {
        return roomToken;
    }

    public void setEnterRoomSign(String sign) {
        this.enterRoomSign = sign;
    }

    /**
     * Mutates and keeps the given model itself. A non-empty replaceUserNumber marks the user
     * Invisible, otherwise Online; an empty source leaves the previous enterSource in place.
     */
    public void setLoginUser(LPUserModel userInfo, String source) {
        this.currentUser = userInfo;
        this.currentUser.endType = LPConstants.LPEndType.Android;
        this.currentUser.joinTime = new Date();
        if (TextUtils.isEmpty(userInfo.replaceUserNumber)) {
            this.currentUser.status = LPConstants.LPUserState.Online;
        } else {
            this.currentUser.status = LPConstants.LPUserState.Invisible;
        }
        if (!TextUtils.isEmpty(source)) {
            enterSource = source;
        }
    }

    @Override
    public LPUserModel getCurrentUser() {
        return currentUser;
    }

    @Override
    public int getGroupId() {
        // Needs currentUser to be set first, through setLoginUser or the master server reply.
        return currentUser.groupId;
    }

    @Override
    public void setGroupId(int groupId) {
        this.currentUser.groupId = groupId;
    }

    @Override
    public void setTeacherUser(LPUserModel teacherUser) {
        this.teacherUser = teacherUser;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    @Override
    public LPUserModel getTeacherUser() {
        return teacherUser;
    }

    @Override
    public IUserModel getPresenterUser() {
        if (getSpeakQueueVM() == null) {
            return getTeacherUser();
        }
        if (TextUtils.isEmpty(getSpeakQueueVM().getPresenter())) {
            return getTeacherUser();
        } else {
            for (IMediaModel model : getSpeakQueueVM().getSpeakQueueList()) {
                if (model.getUser().getUserId().equals(getSpeakQueueVM().getPresenter())) {
                    return model.getUser();
                }
            }
            return getOnlineUserVM().getUserById(getSpeakQueueVM().getPresenter());
        }
    }

    @Override
    public LPIpAddress getMasterServerIpAddress() {
        LPIpAddress ipAddress = new LPIpAddress();
        String ms = masterServerAddress;
        if (!TextUtils.isEmpty(ms)) {
            String[] strings = ms.split(":");
            if (strings.length == 3) {
                ipAddress.ipAddr = strings[1];
                ipAddress.port = Integer.parseInt(strings[2]);
            } else if (strings.length == 2) {
                ipAddress.ipAddr = strings[0];
                ipAddress.port = Integer.parseInt(strings[1]);
            }
        }
        return ipAddress;
    }

    @Override
    public LPResRoomLoginModel getRoomLoginModel() {
        if (roomLoginModel == null) {
            roomLoginModel = new LPResRoomLoginModel();
        }
        return roomLoginModel;
    }

    @Override
    public LPResChatLoginModel getChatLoginModel() {
        if (chatLoginModel == null) {
            chatLoginModel = new LPResChatLoginModel();
        }
        return chatLoginModel;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public RoomServerImpl getRoomServer() {
        if (roomServer == null) {
            roomServer = new RoomServerImpl(this);
            roomServer.setDebugSignallingListener(debugLog -> {
                updateDebugLog(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + debugLog);
            });
        }
        return roomServer;
    }

    @Override
    public ChatServerImpl getChatServer() {
        if (chatServer == null) {
            chatServer = new ChatServerImpl(this);
        }
        return chatServer;
    }

    @Override
    public LPWebServer getWebServer() {
        if (webServer == null) {
            webServer = LPWebServer.getNewInstance(context, LPConstants.HOSTS_WEB[deployType.getType()], getVersion());
            webServer.setDualTeacher(getDualTeacher());
        }
        return webServer;
    }

    @Override
    public LPMediaModel getMediaInfo() {
        if (mediaInfo == null) {
            mediaInfo = new LPMediaModel();
        }

        return mediaInfo;
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        return enterRoomConfig.featureConfig;
    }

    public final int getDualTeacher() {
        // A missing meta-data bundle or key ends in a NullPointerException (null bundle, or null
        // unboxed into the int field), which the catch turns into 0, so the manifest is read at
        // most once.
        if (dualTeacher < 0) {
            try {
                dualTeacher = (Integer) context.getPackageManager().getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.get("dualTeacher");
            } catch (Exception e) {
                e.printStackTrace();
                dualTeacher = 0;
            }
        }
        return dualTeacher;
    }

    @Override
    public String getVersion() {
        if (TextUtils.isEmpty(version)) {
            try {
                version = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("BJHLLivePlayerCoreVersion");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    @Override
    public LPConstants.LPUserType getRole() {
        return getCurrentUser().type;
    }

    @Override
    public boolean isCommentAvailable() {
        return commentAvailable;
    }

    public void setCommentAvailable(boolean commentAvailable) {
        this.commentAvailable = commentAvailable;
    }

    @Override
    public LPAVManager getAVManager() {
        if (avManager == null) {
            avManager = new LPAVManagerImpl(this);
        }

        return avManager;
    }

    @Override
    public LPMediaViewModel getMediaVM() {
        if (null == mediaVM) {
            mediaVM = new LPMediaViewModel(this);
        }
        return mediaVM;
    }

    @Override
    public LPGlobalViewModel getGlobalVM() {
        if (null == globalVM) {
            globalVM = new LPGlobalViewModel(this);
        }
        return globalVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (null == onlineUserVM) {
            onlineUserVM = new LPOnlineUsersViewModel(this, getGlobalVM(), getSpeakQueueVM());
        }
        return onlineUserVM;
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        if (null == speakQueueVM) {
            speakQueueVM = new LPSpeakQueueViewModel(this);
        }

        return speakQueueVM;

    }

    @Override
    public OnLiveRoomListener getRoomErrorListener() {
        if (null == roomErrorListener) {
            roomErrorListener = liveRoomError -> Log.e("LiveRoomError", "code:" + liveRoomError.getCode() + " message:" + liveRoomError.getMessage());
        }

        return roomErrorListener;
    }

    @Override
    public void setErrorListener(OnLiveRoomListener errorListener) {
        this.roomErrorListener = errorListener;
    }

    @Override
    public LPLoginModel getMasterInfo() {
        return masterInfo;
    }

    @Override
    public LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        this.taskQueue = new LPSDKTaskQueue(listener);
        taskQueue.addTaskItem(new NetworkCheckTask(null));
        if (!TextUtils.isEmpty(subRoomId)) {
            taskQueue.addTaskItem(new EnterRoomWithCodeTask(null));
        } else {
            taskQueue.addTaskItem(new EnterRoomWithSignTask(null));
        }

        taskQueue.addTaskItem(new MasterServerTask(null));
        taskQueue.addTaskItem(new RoomServerTask(null));
        return taskQueue;
    }

    public LPSDKTaskQueue createEnterRoomQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        // Skips the web enter-room step, so enterRoomConfig, partnerConfig and masterServerIp must
        // already exist from an earlier enter-room response.
        this.taskQueue = new LPSDKTaskQueue(listener);
        taskQueue.addTaskItem(new NetworkCheckTask(null));
        taskQueue.addTaskItem(new MasterServerTask(null));
        taskQueue.addTaskItem(new RoomServerTask(null));
        return taskQueue;
    }

    @Override
    public LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        LPSDKTaskQueue taskQueue = new LPSDKTaskQueue(listener);
        taskQueue.addTaskItem(new ChatServerTask(null));
        return taskQueue;
    }

    @Override
    public LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        LPSDKTaskQueue taskQueue = new LPSDKTaskQueue(listener);
        taskQueue.addTaskItem(new MasterServerTask(null));
        taskQueue.addTaskItem(new RoomServerTask(null));
        return taskQueue;
    }

    public void destroyViewModels() {
        // Unlike onDestroy, this leaves the task queue, hubble manager, masterInfo,
        // roomLoginModel, debug logs and listeners in place; it tears down the view models, both
        // sockets and the AV manager, which the lazy getters rebuild on next use.
        LPRxUtils.dispose(loginDisposable);

        if (chatLoginModel != null) {
            chatLoginModel = null;
        }

        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (mediaVM != null) {
            mediaVM.stop();
            mediaVM = null;
        }
        if (globalVM != null) {
            globalVM.onDestroy();
            globalVM = null;
        }

        if (roomServer != null) {
            roomServer.disconnect();
            roomServer = null;
        }

        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }

        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
    }

    /**
     * Returns null when entry is allowed, otherwise the first rejection found; session fields are
     * assigned only after every check passes. mergeRoomConfig must run first, because this reads
     * the merged roomInfo and partner config. It also needs currentUser to be set.
     */
    public final LPError handleEnterRoomResponse(JsonObject jsonObject) {
        // && binds tighter than ||, so a new-small-group room is refused when either the special
        // environment equals "www" (any case) or webRTCType is 0.
        if (enterRoomConfig.roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup &&
                (!TextUtils.isEmpty(enterRoomConfig.specialEnvironment) &&
                        enterRoomConfig.specialEnvironment.equalsIgnoreCase("www") || enterRoomConfig.roomInfo.webRTCType == 0)) {
            return new LPError(LPError.CODE_ERROR_NEW_SMALL_COURSE, "请使用pc客户端进入该课程");
        }
        try {
            // The raw partner_config JSON goes to the player as an org.json copy; a conversion
            // failure is only logged and entry goes on.
            JSONObject object = new JSONObject(jsonObject.getAsJsonObject("partner_config").toString());
            LivePlayer.setParameter(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parsed from enterRoomConfig.partnerConfig, which mergeRoomConfig replaced with the
        // merged object, so mobile and Android overrides are already included.
        partnerConfig = LPJsonUtils.parseJsonObject(enterRoomConfig.partnerConfig, LPEnterRoomNative.LPPartnerConfig.class);
        loadAwardDrawables(partnerConfig.awardConfig);
        AliYunLogHelper.getInstance().setConfig(partnerConfig.aliLogUrl, partnerConfig.aliLogLevel);
        if (enterRoomConfig.roomInfo.forbiddenEndTypes != null) {
            // Any entry equal to the Android end type blocks entry; a null list blocks nothing.
            for (Integer i : enterRoomConfig.roomInfo.forbiddenEndTypes) {
                if (i == LPConstants.LPEndType.Android.getType()) {
                    Log.e("ENTER_ROOM_FORBIDDEN", "前方自爆，请非战斗人员撤离");
                    return new LPError(LPError.CODE_ERROR_ENTER_ROOM_FORBIDDEN, "禁止进入教室");
                }
            }
        }

        // webRTCType 2 is refused outright; the check comes after the forbidden-end-type test, so
        // that error wins when both apply.
        if (enterRoomConfig.roomInfo.webRTCType == 2) {
            return new LPError(LPError.CODE_ERROR_WEBRTC_TYPE_NOT_SUPPORT, "不支持此webrtc类型");
        }

        roomInfo = enterRoomConfig.roomInfo;
        parentRoomInfo = enterRoomConfig.parentRoomInfo;
        partnerId = enterRoomConfig.partnerId;
        currentUser.avatar = enterRoomConfig.userData.avatar;
        currentUser.name = enterRoomConfig.userData.name;
        currentUser.groupId = enterRoomConfig.userData.groupId;
        currentUser.type = enterRoomConfig.userData.type;
        // An empty or "0" number is replaced with a number stored on the device (see
        // getUserNumber).
        currentUser.number = getUserNumber(enterRoomConfig.userData.number);
        // Audition users enter as Invisible, overriding the status setLoginUser chose.
        if (enterRoomConfig.userData.isAudition == 1) {
            currentUser.isAudition = true;
            currentUser.status = LPConstants.LPUserState.Invisible;
        }
        currentUser.audition_duration = enterRoomConfig.userData.auditionDuration;
        currentUser.extraInfo = enterRoomConfig.userData.extraInfo;
        roomToken = enterRoomConfig.token;

        // wssIp only gates the creation; the address handed on is the config's url.
        if (partnerConfig != null && partnerConfig.ms != null && !TextUtils.isEmpty(partnerConfig.ms.wssIp)) {
            LPIpAddress ipAddress = new LPIpAddress();
            masterServerIp = ipAddress;
            masterServerIp.url = partnerConfig.ms.url;
        }

        // Needs partnerConfig; it is non-null here because its fields were already read above.
        applyPptUrl();

        // A process-wide static: shape cursors are allowed only when the partner enables them and
        // the room is not a new small group.
        LPConstants.ENABLE_SHOW_SHAPE_APPEND_CURSOR = (partnerConfig.enableShowShapeAppendCursor && enterRoomConfig.roomInfo.roomType != LPConstants.LPRoomType.NewSmallGroup);
        return null;
    }

    public final void applyPptUrl() {
        // An empty URL leaves the existing static base URL untouched.
        if (!TextUtils.isEmpty(partnerConfig.livePPTWebviewUrl)) {
            LPConstants.BASE_ANIM_PPT_URL = partnerConfig.livePPTWebviewUrl;
        }
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        // Gives an empty list before the partner config is parsed, and the config's own list
        // afterwards.
        return partnerConfig == null ? new ArrayList<>() : partnerConfig.expressions;
    }

    @Override
    public void onDestroy() {
        pptLoadFailRecord.clear();
        // A queue still in Initial state was never started, so stop is only called on one that has
        // run.
        if (taskQueue != null && taskQueue.getState() != LPSDKTaskQueue.TaskQueueState.Initial) {
            taskQueue.stop();
        }
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (mediaVM != null) {
            mediaVM.stop();
            mediaVM = null;
        }
        if (globalVM != null) {
            globalVM.onDestroy();
            globalVM = null;
        }

        if (roomServer != null) {
            roomServer.disconnect();
            roomServer = null;
        }
        LPRxUtils.dispose(loginDisposable);

        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }
        if (debugLogs != null) {
            debugLogs.clear();
        }
        masterInfo = null;
        roomLoginModel = null;
        if (hubbleManager != null) {
            hubbleManager.exitRoom();
            hubbleManager.onDestroy();
            hubbleManager = null;
        }

        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        if (roomStatusListener != null) {
            roomStatusListener.onQuitRoom();
        }
        roomStatusListener = null;
        launchListener = null;
    }

    public void releaseRoomResources() {
        // Releases the queue, the sockets, the view models, the AV manager and the chat login
        // model. It keeps hubble, debug logs, listeners, masterInfo, roomLoginModel and the PPT
        // failure record, and it sends no quit callback.
        if (taskQueue != null && taskQueue.getState() != LPSDKTaskQueue.TaskQueueState.Initial) {
            taskQueue.stop();
        }
        LPRxUtils.dispose(loginDisposable);

        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        if (globalVM != null) {
            globalVM.onDestroy();
            globalVM = null;
        }
        if (mediaVM != null) {
            mediaVM.stop();
            mediaVM = null;
        }
        if (roomServer != null) {
            roomServer.disconnect();
            roomServer = null;
        }

        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }
        if (chatLoginModel != null) {
            chatLoginModel = null;
        }
    }

    public boolean isAssistantOnly() {
        // groupId 0 is what separates this main-room check from the group variants below; a
        // missing user counts as no.
        if (currentUser == null) {
            return false;
        }
        return currentUser.getType() == LPConstants.LPUserType.Assistant && getCurrentUser().groupId == 0;
    }

    public boolean isTeacherOnly() {
        if (currentUser == null) {
            return false;
        }
        return currentUser.getType() == LPConstants.LPUserType.Teacher && getCurrentUser().groupId == 0;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    @Override
    public ArrayList<String> getDebugLog() {
        return new ArrayList<>(debugLogs);
    }

    @Override
    public void updateDebugLog(String content) {
        if (debugLogs != null) {
            debugLogs.add(content);
        }
    }

    @Override
    public LPHubbleManager getHubbleManager() {
        if (hubbleManager == null) {
            hubbleManager = new LPHubbleManager(context, this);
        }
        return hubbleManager;
    }

    @Override
    public String getCurrentPPTUrl() {
        return currentPPTUrl;
    }

    @Override
    public void setCurrentPPTUrl(String currentPPTUrl) {
        this.currentPPTUrl = currentPPTUrl;
    }

    @Override
    public void addPPTLoadFailUrl(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) return;
        if (pptLoadFailRecord.containsKey(originUrl)) {
            int count = 1;
            count = pptLoadFailRecord.get(originUrl) + count;
            pptLoadFailRecord.put(originUrl, count);
        } else {
            pptLoadFailRecord.put(originUrl, 1);
        }
    }

    @Override
    public HashMap<String, Integer> getPPTLoadFailRecord() {
        return pptLoadFailRecord;
    }

    @Override
    public void setLaunchListener(LPLaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    @Override
    public void setRoomStatusListener(LPRoomStatusListener roomStatusListener) {
        this.roomStatusListener = roomStatusListener;
    }

    public void refreshEnterRoomState() {
        // roomChanged true restores the user, room and token from the enter-room response.
        // Otherwise they come from the parent-room entry, whose number is used only when it is
        // non-empty and not "0", else the current number is kept through getUserNumber.
        // teacherUser is cleared in both cases so it is learned again.
        if (roomChanged) {
            currentUser.groupId = getEnterRoomConfig().userData.groupId;
            currentUser.name = getEnterRoomConfig().userData.name;
            currentUser.avatar = getEnterRoomConfig().userData.avatar;
            currentUser.type = getEnterRoomConfig().userData.type;
            currentUser.number = getUserNumber(getEnterRoomConfig().userData.number);
            roomInfo = getEnterRoomConfig().roomInfo;
            roomToken = getEnterRoomConfig().token;
        } else {
            currentUser.groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
            currentUser.type = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.type;
            currentUser.number = !TextUtils.isEmpty(getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.number) &&
                    !"0".equals(getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.number) ?
                    getUserNumber(getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.number) : getUserNumber(currentUser.number);
            currentUser.avatar = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.avatar;
            currentUser.name = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.name;
            roomInfo = getEnterRoomConfig().parentRoomInfo.parentRoomInfo;
            roomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;
        }
        teacherUser = null;
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        return enterRoomConfig;
    }

    @Override
    public void onLaunchSteps(int step, int total) {
        if (launchListener != null) {
            launchListener.onLaunchSteps(step, total);
        }
        if (roomStatusListener != null) {
            roomStatusListener.onLaunchSteps(step, total);
        }
    }

    @Override
    public void onLaunchError(final LPError error) {
        if (launchListener != null) {
            launchListener.onLaunchError(error);
        }
        if (roomStatusListener != null) {
            roomStatusListener.onLaunchError(error);
        }
    }

    @Override
    public void onLaunchSuccess(final LiveRoom liveRoom) {
        if (launchListener != null) {
            launchListener.onLaunchSuccess(liveRoom);
        }
        if (roomStatusListener != null) {
            roomStatusListener.onLaunchSuccess(liveRoom);
        }
    }

    @Override
    public boolean isTeacherOrAssistant() {
        LPUserModel currentUser = getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        return (currentUser.getType() == LPConstants.LPUserType.Teacher
                || currentUser.getType() == LPConstants.LPUserType.Assistant)
                && this.currentUser.groupId == 0;
    }

    @Override
    public boolean isGroupTeacherOrAssistant() {
        LPUserModel currentUser = getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        return (currentUser.getType() == LPConstants.LPUserType.Teacher
                || currentUser.getType() == LPConstants.LPUserType.Assistant)
                && this.currentUser.groupId != 0;
    }

    @Override
    public boolean isPresenter() {
        return getSpeakQueueVM().isPresenterUser(currentUser);
    }

    @Override
    public List<String> getBackupPicHosts() {
        return partnerConfig.backupPicHosts;
    }

    @Override
    public String getDefaultPicHost() {
        return partnerConfig.defaultPicHost;
    }

    @Override
    public boolean getDisplayAccumulateUserSrc() {
        return partnerConfig.displayAccumulateUsers == 1;
    }

    public final void loadAwardDrawables(LPAwardConfig[] awardConfigs) {
        // Does nothing when auto-loading is disabled or no awards are configured. Otherwise it
        // starts two asynchronous Glide loads per award, the picture and the logo, each with its
        // own target that stores the result when it arrives.
        if (!LiveSDK.ENABLE_AUTO_LOAD_AWARD_DRAWABLE || awardConfigs == null) {
            return;
        }
        for (LPAwardConfig lpAwardConfig : awardConfigs) {
            Glide.with(context)
                    .asBitmap()
                    .load(lpAwardConfig.picUrl)
                    .into(new AwardDrawableTarget(context, lpAwardConfig, LPConstants.AwardTypeDrawable.Picture));
            Glide.with(context)
                    .asBitmap()
                    .load(lpAwardConfig.logoUrl)
                    .into(new AwardDrawableTarget(context, lpAwardConfig, LPConstants.AwardTypeDrawable.Logo));
        }
    }

    /**
     * Turns a loaded bitmap into a repeating-tile drawable and stores it under the award key and
     * type in LPConstants; failed loads store nothing.
     */
    public static class AwardDrawableTarget extends SimpleTarget<Bitmap> {
        public LPAwardConfig awardConfig;
        public LPConstants.AwardTypeDrawable awardType;
        public Context context;

        public AwardDrawableTarget(Context context, LPAwardConfig config, LPConstants.AwardTypeDrawable type) {
            this.context = context;
            this.awardConfig = config;
            this.awardType = type;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resource);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            LPConstants.saveAwardTypeDrawable(awardConfig.key, drawable, awardType);
        }
    }

    public final String getUserNumber(String userNumber) {
        // An empty or "0" number is replaced by one kept in shared preferences, in a file named
        // per user type, so the same type gets the same number on later launches. If nothing is
        // stored, a number is made as millis * 1000 plus a random 0..999, e.g. millis 5000 and
        // draw 42 give "5000042", and then saved. The prefs object is cached on first use, so the
        // type is fixed at that moment; currentUser must be set.
        if (TextUtils.isEmpty(userNumber) || userNumber.equals("0")) {
            if (userNumberPrefs == null) {
                userNumberPrefs = new SharePreferenceUtil(context, "liveplayer_sp_usernumber" + getCurrentUser().getType().getType());
            }
            userNumber = userNumberPrefs.getStringValue("userNumber", "");
            if (TextUtils.isEmpty(userNumber)) {
                userNumber = String.valueOf(System.currentTimeMillis() * 1000 + new Random().nextInt(1000));
                userNumberPrefs.putString("userNumber", userNumber);
            }
        }
        return userNumber;
    }

    @Override
    public boolean enableMultiWhiteboard() {
        // Any value except the string "0" enables multiple whiteboards, including a missing one.
        return !"0".equals(partnerConfig.enableMultiWhiteboard);
    }

    @Override
    public boolean enableGroupUsersPublic() {
        if (roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return true;
        } else if (roomInfo.isGroupLive != 0) {
            return false;
        } else if (roomInfo.newGroupLive == 2 || roomInfo.newGroupLive == 1) {
            return partnerConfig.liveClassSwitchKeepGroupNew == 1;
        } else {
            return false;
        }
    }

    @Override
    public boolean enableMyGroupUsersPublish() {
        if (roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return false;
        }
        if (isTeacherOrAssistant()) {
            return false;
        }
        return roomInfo.enableGroupUsersPublic == 0;
    }

    @Override
    public boolean isGroupLive() {
        return roomInfo.isGroupLive != 0 || roomInfo.newGroupLive != 0;
    }

    public LPAwardConfig[] getAwardConfigs() {
        // An empty array stands in for a missing award config, so callers can loop without a null
        // check.
        if (partnerConfig.awardConfig == null) {
            return new LPAwardConfig[0];
        }
        return partnerConfig.awardConfig;
    }

    @Override
    public String[] getAuditionEndInfo() {
        return new String[]{partnerConfig.auditionEndTip, partnerConfig.auditionEndLink};
    }

    @Override
    public boolean isAudition() {
        return currentUser.isAudition;
    }

    public LPConstants.TemplateType getTemplateType() {
        return partnerConfig.templateName;
    }

    @Override
    public boolean isGenerateCourseReport() {
        return partnerConfig != null && partnerConfig.enableGenerateCourseExp == 1;
    }

    @Override
    public float getMicVolumeLevel() {
        if (getCurrentUser() == null) {
            return 100f;
        }
        float micVolumeLevel;
        if (getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            micVolumeLevel = partnerConfig.liveTeacherSpeakerCustomVolume;
        } else {
            micVolumeLevel = partnerConfig.liveStudentSpeakerCustomVolume;
        }
        if (micVolumeLevel < 0) {
            micVolumeLevel = 0;
        } else if (micVolumeLevel > 100) {
            micVolumeLevel = 100;
        }
        return micVolumeLevel;
    }

    @Override
    public void setDualStreamModeEnabled(boolean enabled) {
        dualStreamEnabled = enabled;
    }

    @Override
    public boolean isDualStreamModelEnabled() {
        return dualStreamEnabled;
    }

    public boolean isRoomChangedFlag() {
        return roomChanged;
    }

    /**
     * Merges three sections of the enter-room response in place before anything is parsed. Android
     * config entries overwrite mobile config ones. Mobile entries then overwrite class data keys
     * that already exist and are always added to the partner config. Class data then overwrites
     * shared keys in the partner config, and the partner config overwrites keys the feature config
     * already has. class_data, partner_config and feature_config must all be present, as each is
     * used without a null check.
     */
    public void mergeRoomConfig(JsonObject response) {
        //合并classData和partnerConfig.mobileConfig
        JsonObject classData = response.getAsJsonObject("class_data");
        JsonObject partnerConfig = response.getAsJsonObject("partner_config");
        JsonObject mobileConfig = null;
        if (partnerConfig.has("mobile_config")) {
            mobileConfig = partnerConfig.getAsJsonObject("mobile_config");
            // Android entries are added into the mobile object itself, so for a key such as a with
            // mobile 1 and Android 2, a = 2 is what flows onward.
            if (partnerConfig.has("android_config")) {
                for (Map.Entry<String, JsonElement> entry : partnerConfig.getAsJsonObject("android_config").entrySet()) {
                    mobileConfig.add(entry.getKey(), entry.getValue());
                }
            }
        }

        if (mobileConfig != null) {
            for (Map.Entry<String, JsonElement> entry : mobileConfig.entrySet()) {
                // Class data only takes keys it already has, while the partner config receives
                // every mobile key.
                if (classData.has(entry.getKey())) {
                    classData.add(entry.getKey(), entry.getValue());
                }
                partnerConfig.add(entry.getKey(), entry.getValue());
            }
        }
        // roomInfo is parsed after the mobile overrides but before class data is copied into the
        // partner config; that copy does not change roomInfo.
        enterRoomConfig.roomInfo = LPJsonUtils.parseJsonObject(classData, LPRoomInfo.class);
        // For keys both sections share, the class data value replaces the partner config value.
        for (Map.Entry<String, JsonElement> entry : classData.entrySet()) {
            if (partnerConfig.has(entry.getKey())) {
                partnerConfig.add(entry.getKey(), entry.getValue());
            }
        }
        enterRoomConfig.partnerConfig = partnerConfig;
        //合并partnerConfig和feature_config
        JsonObject featureConfig = response.getAsJsonObject("feature_config");
        // The feature config takes only keys it already has, so partner-only keys never reach
        // LPFeatureConfig.
        for (Map.Entry<String, JsonElement> entry : partnerConfig.entrySet()) {
            if (featureConfig.has(entry.getKey())) {
                featureConfig.add(entry.getKey(), entry.getValue());
            }
        }
        enterRoomConfig.featureConfig = LPJsonUtils.parseJsonObject(featureConfig, LPFeatureConfig.class);
    }

    @Override
    public boolean isMixModeOn() {
        // Unlike isPresenter, this does not build the speak queue view model and reports false
        // until it exists.
        if (speakQueueVM == null) return false;
        return speakQueueVM.isMixModeOn();
    }

    @Override
    public boolean isMockLive() {
        return enterRoomConfig.roomInfo.isMockLive;
    }

    @Override
    public boolean isPushLive() {
        return enterRoomConfig.roomInfo.isPushLive;
    }

    /**
     * Watches connectivity on a background scheduler and reports on the main thread. The first
     * CONNECTED state completes the task, while DISCONNECTED or UNKNOWN fail it with a network
     * error that names the connection type. Other states are ignored, so the task waits, and the
     * subscription stays live until onCancel.
     */
    public class NetworkCheckTask extends LPSDKTaskQueue.TaskItem<Boolean> {

        public Disposable subscription;

        public NetworkCheckTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            subscription = ReactiveNetwork.observeNetworkConnectivity(getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connectivity -> {
                        LPLogger.i("network is : " + connectivity.typeName());
                        if (connectivity.state() == NetworkInfo.State.DISCONNECTED ||
                                connectivity.state() == NetworkInfo.State.UNKNOWN) {
                            if (debugLogs != null) {
                                debugLogs.add(System.currentTimeMillis() + "#" + "离开教室，原因： 网络错误");
                            }
                            setError(LPError.getNewError(LPError.CODE_ERROR_NETWORK_FAILURE,
                                    context.getString(R.string.bjy_live_network_failure, connectivity.typeName())));
                        } else if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                            setResult(true);
                        }
                    });
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(subscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemNetCheck";
        }
    }

    /**
     * Joins by room code. The reply is parsed, merged and then validated in that order, because
     * validation reads the merged values. A rejection goes both to the launch listeners and to the
     * queue through setError, while a request failure is logged to debugLogs as well.
     */
    public class EnterRoomWithCodeTask extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {

        public Disposable subscription;

        public EnterRoomWithCodeTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            subscription = getWebServer().quickEnterRoom(subRoomId, currentUser.name, currentUser.avatar, currentUser.customStr)
                    .subscribe(jsonObject -> {
                        enterRoomConfig = LPJsonUtils.parseJsonObject(jsonObject, LPEnterRoomNative.class);
                        mergeRoomConfig(jsonObject);
                        LPError error = handleEnterRoomResponse(jsonObject);
                        if (error != null) {
                            onLaunchError(error);
                            setError(error);
                        } else {
                            setResult(enterRoomConfig);
                        }
                    }, throwable -> {
                        debugLogs.add(System.currentTimeMillis() + "#" + "连接教室失败");
                        setError(LPError.getNewError(throwable));
                        onLaunchError(LPError.getNewError(throwable));
                    });
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(subscription);
        }

        @Override
        public String getTaskName() {
            return "EnterRoomWithCodeTask";
        }
    }

    /**
     * Joins with the signed request, which reads roomInfo.roomId, enterRoomSign and the user
     * fields set before the queue runs; an Invisible status is sent as a flag. Reply handling
     * matches the code-based task.
     */
    public class EnterRoomWithSignTask extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {

        public Disposable subscription;

        public EnterRoomWithSignTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            subscription = getWebServer().enterRoom(roomInfo.roomId, currentUser.groupId, currentUser.number, currentUser.name, currentUser.type,
                    currentUser.avatar, enterRoomSign, currentUser.status == LPConstants.LPUserState.Invisible, enterSource, currentUser.customStr)
                    .subscribe(jsonObject -> {
                        enterRoomConfig = LPJsonUtils.parseJsonObject(jsonObject, LPEnterRoomNative.class);
                        mergeRoomConfig(jsonObject);
                        LPError error = handleEnterRoomResponse(jsonObject);
                        if (error != null) {
                            onLaunchError(error);
                            setError(error);
                        } else {
                            setResult(enterRoomConfig);
                        }
                    }, throwable -> {
                        // The failure log line is written only when roomInfo exists, though both
                        // error reports always fire.
                        if (getRoomInfo() != null) {
                            debugLogs.add(System.currentTimeMillis() + "#" + "连接教室失败");
                        }
                        setError(LPError.getNewError(throwable));
                        onLaunchError(LPError.getNewError(throwable));
                    });
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(subscription);
        }

        @Override
        public String getTaskName() {
            return "EnterRoomWithSignTask";
        }
    }

    /**
     * Asks the master server for the room's server addresses. It builds the client once per task
     * instance and turns a lost connection into a task error. It connects, records the address,
     * subscribes for the reply and only then sends the request. The reply replaces currentUser and
     * becomes masterInfo, and the client is disconnected once the one reply has been handled.
     */
    public class MasterServerTask extends LPSDKTaskQueue.TaskItem<LPLoginModel> {

        public MasterServer masterServer;
        public Disposable subscription;
        public Disposable masterSubscription;

        public MasterServerTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            // masterServerIp exists only when the partner config named a master server, so without
            // one the task fails here before any socket is opened.
            if (masterServer == null) {
                if (masterServerIp == null) {
                    setError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "master server is null"));
                    return;
                } else {
                    masterServer = new MasterServer(masterServerIp.url, partnerConfig.ms.proxy);
                    masterSubscription = masterServer.getDisconnectSubject()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(client -> {
                                setError(LPError.getNewError(LPError.CODE_ERROR_MASTERSERVER_LOSE_CONNECTION, "ms 服务已断开，请确认网络连接，并尝试重连"));
                            });
                }
            }
            // On a re-run the previous connection is closed first, so connect starts from a clean
            // socket.
            if (masterServer.getWSConnectionState() == BJWebSocketClient.State.Connected) {
                masterServer.disconnect();
            }

            try {
                AliYunLogHelper.getInstance().addDebugLog("LPWSServer TaskItemMasterServer connect");
                masterServer.connect();
            } catch (Exception e) {
                masterServer.disconnect();
                setError(LPError.getNewError(LPError.CODE_ERROR_HOST_UNKNOW));
                e.printStackTrace();
            }
            if (getRoomInfo() != null) {
                debugLogs.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "尝试连接MasterServer");
            }
            // Recorded for getMasterServerIpAddress, which expects host:port, or three
            // colon-separated parts with the host in the middle.
            masterServerAddress = masterServer.getCurrentIpAddress();

            subscription = masterServer.getServerInfoObservable()
                    .subscribe(lpLoginModel -> {
                        getHubbleManager().enterRoomPayloadPut("time_ms_connect", String.valueOf(System.currentTimeMillis()));
                        masterInfo = lpLoginModel;
                        // The master's user model replaces currentUser outright; of the values set
                        // from the enter-room response, only extraInfo is copied back, while the
                        // id and WebRTC info come from the reply.
                        currentUser = masterInfo.user;
                        currentUser.userId = String.valueOf(masterInfo.userId);
                        currentUser.webRTCInfo = masterInfo.webRTCInfo;
                        currentUser.extraInfo = enterRoomConfig.userData.extraInfo;
                        // A teacher logging in becomes the teacher user, so getTeacherUser and
                        // getPresenterUser have a value without a server push.
                        if (currentUser.type == LPConstants.LPUserType.Teacher) {
                            setTeacherUser(currentUser);
                        }
                        setResult(lpLoginModel);
                        if (getRoomInfo() != null) {
                            debugLogs.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "MasterServer连接成功");
                        }
                        masterServer.disconnect();
                    });

            // A missing room type defaults to Multi; the request and the room server login both
            // read it.
            if (roomInfo.roomType == null) {
                roomInfo.roomType = LPConstants.LPRoomType.Multi;
            }
            // The parent room id goes along only when a parent room exists; otherwise an empty
            // string is sent in its place.
            if (parentRoomInfo == null || parentRoomInfo.parentRoomInfo == null) {
                masterServer.sendServerInfoRequest(String.valueOf(roomInfo.roomId), "", roomInfo.roomType.getType(), roomInfo.linkCapability,
                        partnerConfig.liveUDPForeignProxy, partnerConfig.liveTCPForeignProxy,
                        roomInfo.audioCodec, roomInfo.webRTCType, partnerConfig.msConfig, partnerId, currentUser);
            } else {
                masterServer.sendServerInfoRequest(String.valueOf(roomInfo.roomId), String.valueOf(parentRoomInfo.parentRoomInfo.roomId),
                        roomInfo.roomType.getType(), roomInfo.linkCapability,
                        partnerConfig.liveUDPForeignProxy, partnerConfig.liveTCPForeignProxy, roomInfo.audioCodec, roomInfo.webRTCType, partnerConfig.msConfig, partnerId, currentUser);
            }
        }

        @Override
        public void onCancel() {
            if (masterServer != null) {
                masterServer.disconnect();
                masterServer = null;
            }
            LPRxUtils.dispose(subscription);
            LPRxUtils.dispose(masterSubscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemMasterServer";
        }
    }

    /**
     * Logs into the room server using masterInfo and the current room. It resets the socket,
     * rewires error reporting, picks the address, attaches the user as extra params and connects.
     * It then subscribes for the login reply and sends the login. A successful reply configures
     * AV, starts the speak queue and marks the room started; a switch-class reply moves to the
     * parent room by queueing fresh master and room tasks.
     */
    public class RoomServerTask extends LPSDKTaskQueue.TaskItem<LPResRoomLoginModel> {

        public Disposable subscription;

        public RoomServerTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            RoomServerImpl roomServer = getRoomServer();
            if (roomServer.getWSConnectionState() == BJWebSocketClient.State.Connected) {
                roomServer.disconnect();
            }
            // Resetting before connect clears state left from a previous login on the same server
            // object.
            roomServer.reset();
            LPRxUtils.dispose(loginDisposable);
            loginDisposable = getRoomServer().getWebSocketErrorSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(webSocketClient -> {
                        LPError error = new LPError(LPError.CODE_ERROR_ROOMSERVER_LOSE_CONNECTION, "rs服务已断开，请确认网络连接，并尝试重连");
                        // When the task is not attached to a queue, the lost connection is also
                        // sent to the room error listener, since no queue will report it.
                        if (getQueue() == null) {
                            getRoomErrorListener().onError(error);
                        }
                        setError(error);
                    });
            try {
                // The parent room server URL is used only when the current room is the parent room
                // and the master gave a non-empty parent URL. Any exception here, such as a
                // missing nested parent room, falls back to the room's own server URL.
                if (getEnterRoomConfig().parentRoomInfo == null ||
                        getRoomInfo() == null ||
                        getRoomInfo().roomId != getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId) {
                    roomServer.setAddress(masterInfo.roomServer.url);
                } else if (masterInfo.parentRoomServer != null && !TextUtils.isEmpty(masterInfo.parentRoomServer.url)) {
                    roomServer.setAddress(masterInfo.parentRoomServer.url);
                } else {
                    roomServer.setAddress(masterInfo.roomServer.url);
                }
            } catch (Exception e) {
                roomServer.setAddress(masterInfo.roomServer.url);
            }

            roomServer.setBackupIpAddrs(masterInfo.roomServerProxyList);

            // This user summary is sent with every signal as signal_send_by, together with the
            // class and user ids.
            roomServerAdditionUser = new LPRoomServerAdditionUserModel();
            roomServerAdditionUser.userId = String.valueOf(masterInfo.userId);
            roomServerAdditionUser.groupId = currentUser.groupId;
            roomServerAdditionUser.number = currentUser.number;
            roomServerAdditionUser.type = currentUser.type;
            // 添加额外信息
            HashMap<String, Object> additionalInfo = new HashMap<>();
            additionalInfo.put("class_id", String.valueOf(getRoomInfo().roomId));
            additionalInfo.put("user_id", String.valueOf(masterInfo.userId));
            additionalInfo.put("signal_send_by", LPJsonUtils.toJsonObject(roomServerAdditionUser));
            roomServer.setExtraParams(additionalInfo);
            try {
                AliYunLogHelper.getInstance().addDebugLog("LPWSServer TaskItemRoomServer connect");
                roomServer.connect();
            } catch (Exception e) {
                roomServer.disconnect();
                setError(LPError.getNewError(LPError.CODE_ERROR_HOST_UNKNOW));
                e.printStackTrace();
            }
            //房间id是否变化
            roomChanged = getRoomInfo().roomId != enterRoomConfig.roomInfo.roomId;
            // Multi rooms log in with the Limit speak state; every other room type logs in as
            // Free.
            LPConstants.LPSpeakState speakState = LPConstants.LPSpeakState.Free;
            if (getRoomInfo().roomType == LPConstants.LPRoomType.Multi) {
                speakState = LPConstants.LPSpeakState.Limit;
            }
            getHubbleManager().enterRoomPayloadPut("time_rs_connect", String.valueOf(System.currentTimeMillis()));
            // make sure the global view model exists before the login result arrives
            getGlobalVM();
            subscription = roomServer.getObservableOfLogin()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resRoomLoginModel -> {
                        // Non-zero codes fail the launch: 2 means room full, 3 kicked out, 5
                        // audition expired (with the partner's tip and link), 6 class expired, and
                        // anything else is a generic failure. Codes 2, 3 and 5 and the generic
                        // case log a specific line; the rest log a generic line only when roomInfo
                        // exists.
                        if (resRoomLoginModel.code != 0) {
                            AliYunLogHelper.getInstance().addErrorLog("TaskItemRoomServer getObservableOfLogin " + resRoomLoginModel.code);
                            String errorMessage = "";
                            //房间人数超出限制
                            if (resRoomLoginModel.code == 2) {
                                if (getRoomInfo() != null) {
                                    if (currentUser.getUserId() != null) {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser.getUserId() + "-" + "RoomServer连接失败， 房间人数超过限制";
                                    } else {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "RoomServer连接失败， 房间人数超过限制";
                                    }
                                }
                                LPError error = LPError.getNewError(LPError.CODE_ERROR_MAX_STUDENT, "房间人数超过限制");
                                setError(error);
                                onLaunchError(error);
                            } else if (resRoomLoginModel.code == 3) {
                                //kick_out
                                if (getRoomInfo() != null) {
                                    if (currentUser.getUserId() != null) {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser.getUserId() + "-" + "RoomServer连接失败， 您已被踢出房间";
                                    } else {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "RoomServer连接失败， 您已被踢出房间";
                                    }
                                }
                                LPError error = LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, context.getString(R.string.bjy_live_logout_kick_out));
                                setError(error);
                                onLaunchError(error);
                            } else if (resRoomLoginModel.code == 4) {
                                // Code 4 is reported to the launch listeners, and only for
                                // teachers. No setError is called, so the task is neither failed
                                // nor completed here.
                                if (currentUser != null && currentUser.type == LPConstants.LPUserType.Teacher) {
                                    LPError error = LPError.getNewError(LPError.CODE_ERROR_LOGIN_UNIQUE_CONFLICT);
                                    onLaunchError(error);
                                }
                            } else if (resRoomLoginModel.code == 5) {
                                if (getRoomInfo() != null) {
                                    if (currentUser.getUserId() != null) {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser.getUserId() + "-" + "RoomServer连接失败， 试听参加码过期";
                                    } else {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "RoomServer连接失败， 试听参加码过期";
                                    }
                                }
                                LPError error = LPError.getNewError(LPError.CODE_ERROR_LOGIN_AUDITION, partnerConfig.auditionEndTip, partnerConfig.auditionEndLink);
                                setError(error);
                                onLaunchError(error);
                            } else if (resRoomLoginModel.code == 6) {
                                LPError error = LPError.getNewError(LPError.CODE_ERROR_CLASS_EXPIRED, context.getString(R.string.class_expired));
                                setError(error);
                                onLaunchError(error);
                            } else {
                                if (getRoomInfo() != null) {
                                    if (currentUser.getUserId() != null) {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser.getUserId() + "-" + "roomserver登录失败";
                                    } else {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "roomserver登录失败";
                                    }
                                }
                                LPError error = LPError.getNewError(LPError.CODE_ERROR_ROOMSERVER_FAILED, "roomserver登录失败");
                                setError(error);
                                onLaunchError(error);
                            }
                            if (TextUtils.isEmpty(errorMessage)) {
                                if (getRoomInfo() != null) {
                                    if (currentUser.getUserId() != null) {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser.getUserId() + "-" + "RoomServer连接失败";
                                    } else {
                                        errorMessage = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "RoomServer连接失败";
                                    }
                                    debugLogs.add(errorMessage);
                                }
                            } else {
                                debugLogs.add(errorMessage);
                            }
                            return;
                        }
                        if (getRoomInfo() != null) {
                            if (currentUser.getUserId() != null) {
                                debugLogs.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser.getUserId() + "-" + "RoomServer连接成功");
                            } else {
                                debugLogs.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + "RoomServer连接成功");
                            }
                        }

                        // A switch-class reply while still in the entered room moves the session
                        // to the parent room: parent user values and token are copied, and the
                        // room server is disconnected and dropped so getRoomServer builds a new
                        // one. The global view model's observers are rebuilt, and fresh master and
                        // room tasks are appended while the queue is paused. This task never sets
                        // a result; if anything throws, the reply falls through to the normal
                        // login path.
                        if (resRoomLoginModel.switchClass == 1 && !roomChanged) {
                            //切换直播间转移流程
                            onCancel();
                            try {
                                LPEnterRoomNative.LPEnterRoomParentUser result = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser;
                                currentUser.groupId = result.groupId;
                                currentUser.name = result.name;
                                currentUser.type = result.type;
                                currentUser.number = !TextUtils.isEmpty(result.number) && !"0".equals(result.number) ? getUserNumber(result.number) : getUserNumber(currentUser.number);
                                currentUser.avatar = result.avatar;
                                setRoomInfo(getEnterRoomConfig().parentRoomInfo.parentRoomInfo);
                                roomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;
                                LPRxUtils.dispose(loginDisposable);
                                RoomContextImpl.this.roomServer.disconnect();
                                getGlobalVM().onDestroy();
                                RoomContextImpl.this.roomServer = null;
                                getGlobalVM().subscribeObservers();
                                // Pausing keeps the queue from advancing while the two tasks are
                                // appended at its tail.
                                getQueue().pause();
                                getQueue().appendTaskItemAtTailDuringProcessing(new MasterServerTask(null));
                                getQueue().appendTaskItemAtTailDuringProcessing(new RoomServerTask(null));
                                getQueue().resume();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Stored only after error codes and the switch-class case are ruled out,
                        // so roomLoginModel always holds a successful login.
                        roomLoginModel = resRoomLoginModel;

                        getHubbleManager().enterRoomPayloadPut("time_rs_login", String.valueOf(System.currentTimeMillis()));
                        // When the partner enforces link type consistency, the server's link type
                        // is used both ways. Otherwise teachers and assistants download with the
                        // teacher preference and others with the student preference, while upload
                        // always uses the teacher preference.
                        LPMediaServerInfoModel msim = new LPMediaServerInfoModel();
                        msim.roomId = roomInfo.roomId;
                        msim.rtcType = roomInfo.webRTCType;
                        msim.webRTCInfo = masterInfo.webRTCInfo;
                        msim.webRTCSignalUrl = masterInfo.webRTCSignalUrl;
                        msim.cdnDomains = masterInfo.cdnDomains;
                        if (partnerConfig.liveLinkTypeConsistency == 1) {
                            msim.downLinkType = resRoomLoginModel.linkType;
                            msim.upLinkType = msim.downLinkType;
                        } else {
                            if (currentUser.getType() == LPConstants.LPUserType.Teacher ||
                                    currentUser.getType() == LPConstants.LPUserType.Assistant) {
                                msim.downLinkType = partnerConfig.liveTeacherPreferredLinkType;
                            } else {
                                msim.downLinkType = partnerConfig.liveStudentPreferredLinkType;
                            }
                            msim.upLinkType = partnerConfig.liveTeacherPreferredLinkType;
                        }
                        msim.downLinkServerList = masterInfo.downlinkServerList;
                        // The AV manager starts with the master's user id narrowed to int; groupId
                        // is then taken from the login reply, which the speak queue reads when it
                        // starts.
                        getAVManager().init((int) masterInfo.userId, msim);
                        currentUser.groupId = resRoomLoginModel.groupId;
                        getSpeakQueueVM().start();

                        if (getAVManager().getRecorder() instanceof LPRTCRecorderImpl) {
                            ((LPRTCRecorderImpl) getAVManager().getRecorder()).onRoomLoginSuccess();
                        }
                        // 把config应用到roomServer
                        roomServer.applyPartnerConfig(getPartnerConfig());
                        // The room is marked started before setResult, so the next task in the
                        // queue sees a started room server.
                        roomServer.onRoomStarted(RoomContextImpl.this);
                        setResult(resRoomLoginModel);
                    });
            // The login carries the static checkTeacherUnique flag; a non-teacher login forces it
            // to false before the request is built.
            if (currentUser != null && currentUser.type != LPConstants.LPUserType.Teacher) {
                LiveSDK.checkTeacherUnique = false;
            }
            // Sent only after the login subscription exists, so the reply has a listener. New
            // small group rooms are flagged in the request.
            roomServer.sendLoginRequest2(roomInfo.title,
                    speakState,
                    currentUser,
                    roomToken,
                    partnerConfig.liveTeacherPreferredLinkType.getType(), partnerConfig.liveLinkTypeConsistency,
                    partnerId, LiveSDK.checkTeacherUnique, getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup);

        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(subscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemRoomServer";
        }
    }

    /**
     * Logs into the chat server using masterInfo. The address is chosen the same way as for the
     * room server, then backup addresses are set and the socket connects. Login replies are
     * dropped once context is null; the first one that passes resets the retry delay, is stored as
     * chatLoginModel and completes the task. The login message goes out after the subscription is
     * in place.
     */
    public class ChatServerTask extends LPSDKTaskQueue.TaskItem<LPResChatLoginModel> {

        public Disposable subscription;

        public ChatServerTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            chatServer = getChatServer();
            // A server still connected from an earlier run is closed so connect starts over.
            if (chatServer.getWSConnectionState() == BJWebSocketClient.State.Connected) {
                chatServer.disconnect();
            }

            try {
                // Same rule as the room server: the parent chat URL is used only when the current
                // room is the parent room and that URL is non-empty; any exception falls back to
                // the room's own chat URL.
                if (getEnterRoomConfig().parentRoomInfo == null || getRoomInfo() == null ||
                        getRoomInfo().roomId != getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId) {
                    chatServer.setAddress(masterInfo.chatServer.url);
                } else if (masterInfo.parentChatServer != null && !TextUtils.isEmpty(masterInfo.parentChatServer.url)) {
                    chatServer.setAddress(masterInfo.parentChatServer.url);
                } else {
                    chatServer.setAddress(masterInfo.chatServer.url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                chatServer.setAddress(masterInfo.chatServer.url);
            }

            chatServer.setBackupIpAddrs(masterInfo.chatServerProxyList);
            chatServer.connect();
            getHubbleManager().enterRoomPayloadPut("time_cs_connect", String.valueOf(System.currentTimeMillis()));
            subscription = getChatServer().getLoginFlowable()
                    .filter(lpResChatLoginModel -> context != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resChatLoginModel -> {
                        getHubbleManager().enterRoomPayloadPut("time_cs_login", String.valueOf(System.currentTimeMillis()));
                        if (chatServer != null) {
                            chatServer.resetRetryDelay();
                        }
                        chatLoginModel = resChatLoginModel;
                        setResult(resChatLoginModel);
                    });
            chatServer.sendLoginMessage(String.valueOf(roomInfo.roomId), currentUser, partnerId);
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(subscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemChatServer";
        }
    }
}
