/*
 * Implements the LiveRoom facade an app uses to enter, switch, rejoin and leave a live classroom,
 * passing nearly every query and request on to the single RoomContextImpl held in core. Each enter
 * method fills core with room info, the login user and a sign or join code, then launch builds
 * core's initial task queue and runs it. The queue listener counts failures, retries after a
 * growing delay, sends failure reasons to the Hubble manager and ends in success or error.
 * switchRoom, reconnect and quitRoom rebuild or tear down the same core state, and feature view
 * models are built lazily and dropped by each of them.
 */
package com.baijiayun.livecore.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.hubble.LPHubbleManager;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPGiftModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPTSModel;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.CustomColor;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.CrashHandler;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.livecore.viewmodels.SurveyVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.impl.LPChatViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPCloudFileViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPLiveShowViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPPPTViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPQuizViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPStudyRoomViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSurveyViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPToolBoxViewModel;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class LiveRoomImpl implements LiveRoom {
    /**
     * Set by setOnLiveRoomListener, which also makes it core's error listener. The class start and
     * end checks report through it, and quitRoom clears it.
     */
    public OnLiveRoomListener onLiveRoomListener;
    /**
     * The room context behind every call here. It is built once in the constructor and is never
     * replaced, so all view models and queues share its state.
     */
    public RoomContextImpl core;
    /**
     * The queue built by launch. The retry timer calls retry on this field rather than on the
     * listener's queue argument, so it must still point at the launch queue when the timer fires.
     */
    public LPSDKTaskQueue taskQueue;
    /**
     * Subscription to the kick-out stream. It is replaced after each successful launch, switch or
     * reconnect and disposed in quitRoom.
     */
    public Disposable kickOutDisposable;
    /**
     * Set only by quitRoom and read back by isQuit. The constructor leaves it false.
     */
    public boolean quitting = false;
    /**
     * Counts consecutive failed launch tasks. Each failure adds one and each successful step
     * resets it to 0, so it drives both the give-up test and the retry delay in seconds.
     */
    public int reconnectCount = 0;
    /**
     * The pending retry timer from the most recent launch failure. It is disposed when the launch
     * gives up and again in quitRoom, so no retry fires after either.
     */
    public Disposable reconnectDisposable;

    /**
     * These fields hold view models that are built lazily by their getters, all bound to core.
     * destroyViewModels destroys each one and sets it back to null, so the next get builds a fresh
     * instance.
     */
    public ChatVM chatVM;
    public DocListVM docListVM;
    public CloudFileVM cloudFileVM;
    public SurveyVM surveyVM;
    public QuizVM quizVM;
    public ShapeVM shapeVM;
    public ToolBoxVM toolBoxVM;
    public LiveShowVM liveShowVM;
    public StudyRoomVM studyRoomVM;

    /**
     * Source of random draws for the red packet sensitivity check in requestCloudRobRedPacket.
     */
    public final Random random = new Random();

    /**
     * Builds core for the deploy type the SDK reports, registers this room with the Hubble manager
     * and stamps the page-open time. It then sets the log topic and an SDK version string read
     * from the app's package info.
     */
    public LiveRoomImpl(Context context) {
        if (null == core) {
            this.core = new RoomContextImpl(context, LiveSDK.getDeployType());
            quitting = false;
        }
        // The Hubble manager comes from core, so core must exist before this point. The page-open
        // time is stored as a millisecond string in the enter-room payload.
        LPHubbleManager hubbleManager = core.getHubbleManager();
        hubbleManager.initLiveRoom(this);
        hubbleManager.enterRoomPayloadPut("time_page_open", String.valueOf(System.currentTimeMillis()));

        AliYunLogHelper.getInstance().setTopic("直播");
        // Builds a user agent of the form tag, package and version name joined by underscores; for
        // example, package org.demo at version 1.0 gives APP_org.demo_1.0. A missing package is
        // caught and only printed, and the SDK version is then not set here.
        try {
            PackageManager packageManager = context.getPackageManager();
            @SuppressLint("WrongConstant")
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String packageName = packageInfo.packageName;
            String versionName = packageInfo.versionName;
            String tag = "APP";
            String userAgent = tag + "_" + packageName + "_" + versionName;
            LPSdkVersionUtils.setSdkVersion(userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener goes to core, not into a field, because the queue listener below never calls it
     * directly. It reports only through core's onLaunchSteps, onLaunchSuccess and onLaunchError,
     * and later clears core's copy.
     */
    private void launch(LPLaunchListener listener) {
        core.setLaunchListener(listener);
        taskQueue = core.createInitialTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {
                // Starting the queue only writes a timestamped debug line.
                core.updateDebugLog(System.currentTimeMillis() + "#尝试进入教室");
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue queue) {
                // The success steps run in a fixed order. The queue is stopped and the
                // client-ready time is recorded, then the Hubble enter-room event fires and the
                // online user view model is fetched. After that the global view model gets its
                // launch callback, then core's success callback runs, and then the launch listener
                // is cleared so nothing later reaches it. Last come the post-launch callback and
                // the kick-out subscription.
                queue.stop();
                core.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                core.getHubbleManager().enterRoom();
                // Called only for its side of reaching core's online user view model; the return
                // value is dropped.
                getOnlineUserVM();
                core.getGlobalVM().onRoomLaunchSuccess();
                core.onLaunchSuccess(LiveRoomImpl.this);
                core.setLaunchListener(null);
                core.getGlobalVM().onPostRoomLaunchSuccess();
                // Kick-out handling starts only once the room is up, so a kick during launch does
                // not trigger quitRoom.
                subscribeKickOut();
                AliYunLogHelper.getInstance()
                        .setLiveRoomInfo(String.valueOf(core.getRoomInfo().roomId), core.getCurrentUser());
                AliYunLogHelper.getInstance().addDebugLog("onTaskQueueFinished onRoomLaunchSuccess");
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem currentTaskItem) {
                LPError lpError = currentTaskItem.getError();
                boolean isError = (lpError != null);
                AliYunLogHelper.getInstance().addDebugLog(
                        "currentTaskName=" + currentTaskItem.getTaskName() + ". onLaunchSteps " +
                                queue.getIndexOfTask(currentTaskItem) + "/" + queue.getTaskCount() + ", isError=" + isError);
                if (isError) {
                    // The count is reset on every successful step, so it counts consecutive
                    // failures. A retry that gets past the failing task starts the count over from
                    // zero.
                    reconnectCount++;
                    // 上传上报登录失败原因
                    if (reconnectCount > 3) {
                        if ((currentTaskItem instanceof RoomContextImpl.NetworkCheckTask)
                                || (currentTaskItem instanceof RoomContextImpl.EnterRoomWithCodeTask)
                                || (currentTaskItem instanceof RoomContextImpl.EnterRoomWithSignTask)) {
                            core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_WWW);
                        } else if (currentTaskItem instanceof RoomContextImpl.MasterServerTask) {
                            core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_MS);
                        } else if (currentTaskItem instanceof RoomContextImpl.RoomServerTask) {
                            core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_RS);
                        }
                    }
                    // Error details are read from the task again rather than from lpError, which
                    // holds the same non-null value in this branch.
                    AliYunLogHelper.getInstance().addErrorLog("reconnectTime=" + reconnectCount + ". CurrentTaskName=" + currentTaskItem.getTaskName()
                            + ", code=" + currentTaskItem.getError().getCode() + ", errorMsg=" + currentTaskItem.getError().getMessage());
                    // The launch gives up without retrying in two cases: after the fourth
                    // consecutive failure, or at once when the error code is one of the four codes
                    // listed in isUnrecoverableError. Giving up disposes any pending retry timer,
                    // reports the error once through core, clears the launch listener so no later
                    // callback reaches it, and stops the queue.
                    if (reconnectCount > 3 || isUnrecoverableError(currentTaskItem.getError())) {
                        LPRxUtils.dispose(reconnectDisposable);
                        core.onLaunchError(currentTaskItem.getError());
                        core.setLaunchListener(null);
                        queue.stop();
                        return true;
                    }
                    // 延迟 reconnectCount 秒后重试队列
                    reconnectDisposable = Observable.timer(reconnectCount, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(time -> {
                                AliYunLogHelper.getInstance().addErrorLog("队列重试, 第 " + reconnectCount + "次");
                                taskQueue.retry();
                            });
                    // The debug line is written after the timer is scheduled, so it records the
                    // failure, not the retry.
                    core.updateDebugLog(System.currentTimeMillis() + "#进入教室出错");
                } else {
                    // Progress is reported as the task's index and the queue's task count, for
                    // example 2 of 5, so the app can show launch progress.
                    core.onLaunchSteps(queue.getIndexOfTask(currentTaskItem), queue.getTaskCount());
                    reconnectCount = 0;
                }
                // Returns true when the task failed. That holds the queue until the timer calls
                // retry or until queue.stop ends it.
                return isError;
            }
        });
        taskQueue.start();
    }

    /**
     * Only the error code is compared; the message plays no part in the choice.
     */
    private boolean isUnrecoverableError(LPError error) {
        return error.getCode() == LPError.CODE_ERROR_DEVICE_NOT_SUPPORTED
                || error.getCode() == LPError.CODE_ERROR_WEBRTC_TYPE_NOT_SUPPORT
                || error.getCode() == LPError.CODE_ERROR_ENTER_ROOM_FORBIDDEN
                || error.getCode() == LPError.CODE_ERROR_NEW_SMALL_COURSE;
    }

    /**
     * Disposing first keeps one kick-out subscription even though launch, switchRoom and reconnect
     * each call this. Any kick-out error is logged and then quits the room on the main thread.
     */
    private void subscribeKickOut() {
        LPRxUtils.dispose(kickOutDisposable);
        kickOutDisposable = getObservableOfKickOutWithError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpError -> {
                    AliYunLogHelper.getInstance()
                            .addDebugLog("getObservableOfKickOutWithError code=" + lpError.getCode() +
                                    ", message=" + lpError.getMessage());
                    quitRoom();
                });
    }

    /**
     * Each view model is destroyed and then nulled, so a later getter call builds a new one
     * instead of handing back a destroyed instance. Null checks let this run safely when a view
     * model was never requested or when it is called twice, as switchRoom followed by quitRoom
     * does.
     */
    private void destroyViewModels() {
        if (null != chatVM) {
            chatVM.destroy();
            chatVM = null;
        }

        if (null != docListVM) {
            docListVM.destroy();
            docListVM = null;
        }

        if (null != cloudFileVM) {
            cloudFileVM.destroy();
            cloudFileVM = null;
        }

        if (null != surveyVM) {
            surveyVM.destroy();
            surveyVM = null;
        }

        if (null != quizVM) {
            quizVM.destroy();
            quizVM = null;
        }

        if (null != toolBoxVM) {
            toolBoxVM.destroy();
            toolBoxVM = null;
        }

        if (null != liveShowVM) {
            liveShowVM.destroy();
            liveShowVM = null;
        }

        if (null != studyRoomVM) {
            studyRoomVM.destroy();
            studyRoomVM = null;
        }

        // The shape view model was built with the document list view model, which is destroyed a
        // few steps above.
        if (null != shapeVM) {
            shapeVM.destroy();
            shapeVM = null;
        }
    }

    /**
     * Resources come from core's context and are used only to build localized error messages.
     */
    private Resources getResources2() {
        return core.getContext().getResources();
    }

    @Deprecated
    public void enterRoom2(String roomName, String nickname, LPLaunchListener launchListener) {
        enterRoomWithCode(roomName, nickname, null, null, launchListener);
    }

    @Deprecated
    public void enterRoomWithCode(String code, String nickname, LPConstants.LPUserType type, String avatar, LPLaunchListener launchListener) {
        // The code must be non-null, since trim is called on it. Leading and trailing spaces are
        // removed before it is stored and logged.
        code = code.trim();
        // The room id is left unset on this path, and the room is identified by the code passed to
        // setSubRoomId.
        LPRoomInfo info = new LPRoomInfo();
        core.setRoomInfo(info);
        // No replace role exists on the code path, so an empty one is passed.
        core.setLoginUser(new LPUserModel(nickname, avatar, type), "");
        core.setSubRoomId(code);
        // When the login user is a teacher, it also becomes core's teacher user before the queue
        // starts.
        if (type == LPConstants.LPUserType.Teacher) {
            core.setTeacherUser(core.getCurrentUser());
        }
        // Aliyun日志
        AliYunLogHelper.getInstance().setDefaultConfig(core.getContext());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom code=" + code + ", user=" + core.getCurrentUser().toString());
        AliYunLogHelper.getInstance()
                .setCode(code);
        // Logging is configured before launch, so log lines from the queue carry this room's code.
        launch(launchListener);
    }

    @Deprecated
    public void enterRoomWithRoomId(long roomId, int groupId, String number,
                                    String nickName, LPConstants.LPUserType type, String avatarUrl,
                                    String sign, LPLaunchListener launchListener) {
        // Deprecated overload that enters with an empty replace user number and an empty replace
        // role.
        enterRoomWithRoomId(roomId, groupId, number, nickName, type, avatarUrl, sign, "", "", launchListener);
    }

    @Deprecated
    public void enterRoomWithRoomId(long roomId, int groupId, String number, String nickName,
                                    LPConstants.LPUserType type, String avatarUrl, String sign,
                                    String replaceUserNumber, String replaceUserRole,
                                    LPLaunchListener launchListener) {
        // On the sign path the room id is known at once and set on the room info. The sign is
        // stored in core for the sign-based entry task.
        LPRoomInfo info = new LPRoomInfo();
        info.roomId = roomId;
        core.setRoomInfo(info);
        core.setEnterRoomSign(sign);
        LPUserModel userModel = new LPUserModel(nickName, avatarUrl, type);
        userModel.groupId = groupId;
        userModel.replaceUserNumber = replaceUserNumber;
        userModel.number = number;
        // The replace role is passed separately from the user model, while the replace number
        // rides on the model itself.
        core.setLoginUser(userModel, replaceUserRole);
        if (type == LPConstants.LPUserType.Teacher) {
            core.setTeacherUser(core.getCurrentUser());
        }
        // Aliyun日志
        AliYunLogHelper.getInstance().setDefaultConfig(core.getContext());
        // The log is tagged with room id, sign and user here, whereas the code paths tag by code
        // until launch succeeds.
        AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(roomId), sign, core.getCurrentUser());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom roomId=" + roomId + ", user=" + core.getCurrentUser().toString());
        launch(launchListener);
    }

    /**
     * Works like enterRoomWithCode but reads every value from the model and also copies its
     * customStr onto the login user. The join code must be non-null.
     */
    public void enterRoomWithJoinCode(LPJoinCodeEnterRoomModel joinCodeData, LPLaunchListener launchListener) {
        String code = joinCodeData.joinCode.trim();
        LPRoomInfo info = new LPRoomInfo();
        core.setRoomInfo(info);
        LPUserModel lpUserModel = new LPUserModel(joinCodeData.userName, joinCodeData.userAvatar, joinCodeData.userType);
        lpUserModel.customStr = joinCodeData.customStr;
        core.setLoginUser(lpUserModel, "");
        core.setSubRoomId(code);
        if (joinCodeData.userType == LPConstants.LPUserType.Teacher) {
            core.setTeacherUser(core.getCurrentUser());
        }
        // Aliyun日志
        AliYunLogHelper.getInstance().setDefaultConfig(core.getContext());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom code=" + code + ", user=" + core.getCurrentUser().toString());
        AliYunLogHelper.getInstance()
                .setCode(code);
        launch(launchListener);
    }

    /**
     * Works like the deprecated room-id entry but reads every value from the model and also copies
     * its customStr onto the login user.
     */
    public void enterRoomWithSign(LPSignEnterRoomModel signData, LPLaunchListener launchListener) {
        LPRoomInfo info = new LPRoomInfo();
        info.roomId = signData.roomId;
        core.setRoomInfo(info);
        core.setEnterRoomSign(signData.sign);
        LPUserModel userModel = new LPUserModel(signData.userName, signData.userAvatar, signData.userType);
        userModel.number = signData.userNumber;
        userModel.groupId = signData.groupId;
        userModel.replaceUserNumber = signData.replaceUserNumber;
        userModel.customStr = signData.customStr;
        core.setLoginUser(userModel, signData.replaceUserRole);
        if (signData.userType == LPConstants.LPUserType.Teacher) {
            core.setTeacherUser(core.getCurrentUser());
        }
        // Aliyun日志
        AliYunLogHelper.getInstance().setDefaultConfig(core.getContext());
        AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(signData.roomId), signData.sign, core.getCurrentUser());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom roomId=" + signData.roomId + ", user=" + core.getCurrentUser().toString());
        launch(launchListener);
    }

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener onLiveRoomListener) {
        this.onLiveRoomListener = onLiveRoomListener;
        core.setErrorListener(onLiveRoomListener);
    }

    @Override
    public void setRoomStatusListener(LPRoomStatusListener listener) {
        core.setRoomStatusListener(listener);
    }

    @Override
    public void switchRoom(LPLaunchListener launchListener) {
        // Aliyun日志
        AliYunLogHelper.getInstance().addDebugLog("switchRoom");
        destroyViewModels();
        core.destroyViewModels();
        this.core.setLaunchListener(launchListener);
        this.core.createRoomTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {

            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue queue) {
                // Success runs in the same order as in launch. The one difference is that the
                // listener passed in is called instead of core.onLaunchSuccess.
                queue.stop();
                core.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                core.getHubbleManager().enterRoom();
                getOnlineUserVM();
                core.getGlobalVM().onRoomLaunchSuccess();
                launchListener.onLaunchSuccess(LiveRoomImpl.this);
                core.setLaunchListener(null);
                // Room info may be absent here, so the success log falls back to a line without
                // room and user ids.
                if (core.getRoomInfo() != null) {
                    core.updateDebugLog(System.currentTimeMillis() + "#" + core.getRoomInfo().roomId + "-" + core.getCurrentUser().getUserId() + "-切换教室成功");
                } else {
                    core.updateDebugLog(System.currentTimeMillis() + "#切换教室成功");
                }

                core.getGlobalVM().onPostRoomLaunchSuccess();
                subscribeKickOut();
                AliYunLogHelper.getInstance()
                        .setLiveRoomInfo(String.valueOf(core.getRoomInfo().roomId), core.getCurrentUser());
                AliYunLogHelper.getInstance().addDebugLog("switchRoom onTaskQueueFinished");
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem currentTaskItem) {
                if (core.getRoomInfo() != null) {
                    core.updateDebugLog(System.currentTimeMillis() + "#" + core.getRoomInfo().roomId + "-" + core.getCurrentUser().getUserId() + "-切换教室失败");
                    // Aliyun日志
                    AliYunLogHelper.getInstance().addDebugLog(core.getRoomInfo().roomId + "-" + core.getCurrentUser().getUserId() + "-切换教室失败");
                } else {
                    core.updateDebugLog(System.currentTimeMillis() + "#切换教室失败");
                    // Aliyun日志
                    AliYunLogHelper.getInstance().addErrorLog("切换教室失败");
                }
                LPError lpError = currentTaskItem.getError();
                // The task type decides the Hubble reason: network check, code and sign entry map
                // to FAIL_WWW, the master server task to FAIL_MS and the room server task to
                // FAIL_RS.
                boolean isError = (lpError != null);
                if (isError) {
                    // 上传上报原因
                    if ((currentTaskItem instanceof RoomContextImpl.NetworkCheckTask)
                            || (currentTaskItem instanceof RoomContextImpl.EnterRoomWithCodeTask)
                            || (currentTaskItem instanceof RoomContextImpl.EnterRoomWithSignTask)) {
                        core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_WWW);
                    } else if (currentTaskItem instanceof RoomContextImpl.MasterServerTask) {
                        core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_MS);
                    } else if (currentTaskItem instanceof RoomContextImpl.RoomServerTask) {
                        core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_RS);
                    }
                }
                return isError;
            }
        }).start();
    }

    public PublishSubject<String> getDebugVideoSubject() {
        // Passes the global view model's debug video subject through unchanged.
        return core.getGlobalVM().getPublishSubjectOfDebugVideo();
    }

    public List<String> getBackupPicHosts() {
        return core.getBackupPicHosts();
    }

    public String getDefaultPicHost() {
        return core.getDefaultPicHost();
    }

    @Override
    public boolean isTeacherOrAssistant() {
        // Role checks are answered by core from the current user; isTeacher asks the teacher-only
        // test.
        return core.isTeacherOrAssistant();
    }

    @Override
    public boolean isTeacher() {
        return core.isTeacherOnly();
    }

    @Override
    public boolean isGroupTeacherOrAssistant() {
        return core.isGroupTeacherOrAssistant();
    }

    @Override
    public void reconnect(LPLaunchListener launchListener) {
        destroyViewModels();
        core.releaseRoomResources();
        this.core.setLaunchListener(launchListener);
        // Aliyun日志
        AliYunLogHelper.getInstance().addDebugLog("reconnect");
        core.createEnterRoomQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {
                core.updateDebugLog(System.currentTimeMillis() + "#尝试进入教室");
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue queue) {
                // Success here differs from launch in two ways. The global view model's two launch
                // callbacks are not called directly, and a value is published on the re-login
                // subject instead.
                queue.stop();
                core.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                core.getHubbleManager().enterRoom();
                getOnlineUserVM();
                core.onLaunchSuccess(LiveRoomImpl.this);
                core.setLaunchListener(null);
                // the re-login is heard here: the global view model runs both launch stages on it
                core.getReLoginPublishSubject().onNext(0);
                // The kick-out subscription is renewed because each successful reconnect replaces
                // it.
                subscribeKickOut();
                AliYunLogHelper.getInstance()
                        .setLiveRoomInfo(String.valueOf(core.getRoomInfo().roomId), core.getCurrentUser());
                AliYunLogHelper.getInstance().addDebugLog("reconnect onTaskQueueFinished");
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem currentTaskItem) {
                // Every step is logged with its index and task count before the error check.
                AliYunLogHelper.getInstance().addDebugLog("currentTaskName=" + currentTaskItem.getTaskName() + ". onLaunchSteps " +
                        queue.getIndexOfTask(currentTaskItem) + "/" + queue.getTaskCount());
                LPError lpError = currentTaskItem.getError();
                boolean isError = (lpError != null);
                // Unlike launch, the failure reason goes to Hubble on the first failure, not only
                // after three retries.
                if (isError) {
                    // 上传上报登录失败原因
                    if ((currentTaskItem instanceof RoomContextImpl.NetworkCheckTask)
                            || (currentTaskItem instanceof RoomContextImpl.EnterRoomWithCodeTask)
                            || (currentTaskItem instanceof RoomContextImpl.EnterRoomWithSignTask)) {
                        core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_WWW);
                    } else if (currentTaskItem instanceof RoomContextImpl.MasterServerTask) {
                        core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_MS);
                    } else if (currentTaskItem instanceof RoomContextImpl.RoomServerTask) {
                        core.getHubbleManager().onUpLoadFail(LPHubbleManager.FAIL_RS);
                    }
                    AliYunLogHelper.getInstance().addErrorLog("CurrentTaskName=" + currentTaskItem.getTaskName()
                            + ", code=" + currentTaskItem.getError().getCode() + ", errorMsg=" + currentTaskItem.getError().getMessage());
                    // With a listener, a failure is reported to it, core's listener is cleared and
                    // the queue is stopped. Without one, the failure is only logged, and the true
                    // return value leaves the queue held.
                    if (null != launchListener) {
                        launchListener.onLaunchError(currentTaskItem.getError());
                        core.setLaunchListener(null);
                        queue.stop();
                    }
                } else {
                    // A success step reports progress through core; reconnectCount is neither read
                    // nor changed on this path.
                    core.onLaunchSteps(queue.getIndexOfTask(currentTaskItem), queue.getTaskCount());
                }
                return isError;
            }
        }).start();
    }

    @Override
    public int getMaxActiveUsers() {
        // These getters read core's room info directly and have no null check. Room info is set at
        // the start of each enter method.
        return core.getRoomInfo().maxActiveUsers;
    }


    @Override
    public int getMaxBackUpUsers() {
        return core.getRoomInfo().maxBackupUsers;
    }

    @Override
    public String getRoomBackgroundUrl() {
        return core.getRoomInfo().roomBackgroundUrl;
    }

    @Override
    public boolean getIsDefaultWhiteBoard() {
        return core.getRoomInfo().isDefaultWhiteboard;
    }

    @Override
    public CustomColor getCustomColor() {
        return core.getRoomInfo().customColor;
    }

    @Override
    public String getWhiteboardBackgroundUrl() {
        return core.getRoomInfo().whiteboardUrl;
    }

    @Override
    public Observable<Boolean> getObservableOfQuestionForbidStatus() {
        return core.getGlobalVM().getQuestionForbidStatus();
    }

    @Override
    public void requestForbidList() {
        core.getGlobalVM().requestForbidList();
    }

    /**
     * Both kick-out overloads call the same global view model method. The second flag marks a
     * dual-teacher kick and the third is the kick flag, which defaults to true.
     */
    @Override
    public void requestKickOutUser(String userId) {
        core.getGlobalVM().requestKickOutUser(userId, false, true);
    }

    @Override
    public void requestKickOutUser(String userId, boolean isKick) {
        core.getGlobalVM().requestKickOutUser(userId, false, isKick);
    }

    /**
     * Same as requestKickOutUser, with the dual-teacher flag set to true.
     */
    @Override
    public void requestDualTeacherKickOutUser(String userId) {
        core.getGlobalVM().requestKickOutUser(userId, true, true);
    }

    @Override
    public void requestDualTeacherKickOutUser(String userId, boolean isKick) {
        core.getGlobalVM().requestKickOutUser(userId, true, isKick);
    }

    @Override
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return core.getGlobalVM().getObservableOfBlockedUser();
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate() {
        return core.getGlobalVM().getPublishSubjectOfDocViewUpdate();
    }

    @Override
    public LPAwardConfig[] getAwardConfigs() {
        return core.getAwardConfigs();
    }

    @Override
    public Observable<LPInteractionAwardModel> getObservableOfAward() {
        return core.getGlobalVM().getPublishSubjectOfAward();
    }

    @Override
    public LPInteractionAwardModel getAwardValue() {
        return core.getGlobalVM().getSubjectValueOfAward();
    }

    @Override
    public void requestAward(String address, HashMap<String, LPAwardUserInfo> customMap) {
        // The current user's number is sent as the awarding user. This overload passes a null
        // award type, while the next one passes the caller's type.
        core.getRoomServer().requestAward(getCurrentUser().getNumber(), address, null, customMap);
    }

    @Override
    public void requestAward(String address, String awardType, HashMap<String, LPAwardUserInfo> customMap) {
        core.getRoomServer().requestAward(getCurrentUser().getNumber(), address, awardType, customMap);
    }

    @Override
    public Observable<LPResRoomForbidListModel> getObservableOfForbidList() {
        return core.getGlobalVM().getPublishSubjectForbidList();
    }

    public String getRoomToken() {
        return core.getRoomToken();
    }

    @Override
    public LPRecorder getRecorder() {
        return core.getAVManager().getRecorder();
    }

    @Override
    public LPPlayer getPlayer() {
        return core.getAVManager().getPlayer();
    }

    @Override
    public IUserModel getCurrentUser() {
        return core.getCurrentUser();
    }

    @Override
    public int getGroupId() {
        return core.getGroupId();
    }

    @Override
    public IUserModel getTeacherUser() {
        return core.getTeacherUser();
    }

    @Override
    public IUserModel getPresenterUser() {
        return core.getPresenterUser();
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        // Only core is checked for null here; whatever core returns is passed on, including null.
        if (core == null) {
            return null;
        }
        return core.getSpeakQueueVM();
    }

    @Override
    public ChatVM getChatVM() {
        // Built on first use and cached until destroyViewModels. Each getter in this group follows
        // the same pattern.
        if (null == chatVM) {
            chatVM = new LPChatViewModel(core);
        }
        return chatVM;
    }

    @Override
    public DocListVM getDocListVM() {
        if (null == docListVM) {
            docListVM = new LPDocListViewModel(core);
        }
        return docListVM;
    }

    @Override
    public CloudFileVM getCloudFileVM() {
        if (null == cloudFileVM) {
            cloudFileVM = new LPCloudFileViewModel(core);
        }
        return cloudFileVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (core == null) {
            return null;
        }
        return core.getOnlineUserVM();
    }

    /**
     * A new PPT view model is built on every call and is not cached or destroyed by
     * destroyViewModels. Each one shares the cached document list view model, which is created if
     * it is missing.
     */
    public PPTVM createPPTViewModel(PPTVM.LPPPTFragmentInterface pptFragmentInterface) {
        return new LPPPTViewModel(pptFragmentInterface, core, getDocListVM());
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener shapeReceiver) {
        if (null == shapeVM) {
            shapeVM = new LPShapeViewModel(core, getDocListVM(), shapeReceiver);
        } else {
            ((LPShapeViewModel) shapeVM).addShapeReceiver(shapeReceiver);
        }
        return shapeVM;
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return core.getRoomInfo().autoStartCloudRecord;
    }

    @Override
    public SurveyVM getSurveyVM() {
        if (null == surveyVM) {
            surveyVM = new LPSurveyViewModel(core);
        }
        return surveyVM;
    }

    @Override
    public QuizVM getQuizVM() {
        if (null == quizVM) {
            quizVM = new LPQuizViewModel(core);
        }
        return quizVM;
    }

    @Override
    public ToolBoxVM getToolBoxVM() {
        if (null == toolBoxVM) {
            toolBoxVM = new LPToolBoxViewModel(core);
        }
        return toolBoxVM;
    }

    @Override
    public LiveShowVM getLiveShowVM() {
        if (null == liveShowVM) {
            liveShowVM = new LPLiveShowViewModel(core);
        }
        return liveShowVM;
    }

    @Override
    public StudyRoomVM getStudyRoomVM() {
        if (null == studyRoomVM) {
            studyRoomVM = new LPStudyRoomViewModel(core);
        }
        return studyRoomVM;
    }

    @Override
    public void quitRoom() {
        quitting = true;
        destroyViewModels();
        // The core null check lets the rest of the teardown still run when core is absent.
        if (core != null) {
            core.setErrorListener(null);
            // Aliyun日志
            if (core.getRoomInfo() != null) {
                core.updateDebugLog(System.currentTimeMillis() + "#" + core.getRoomInfo().roomId + "-" + core.getCurrentUser().getUserId() + "-离开教室");
            } else {
                core.updateDebugLog(System.currentTimeMillis() + "#离开教室");
            }
            core.onDestroy();
        }
        onLiveRoomListener = null;
        // This quitRoom may itself be running from the kick-out subscription. Disposing the retry
        // timer stops a pending launch retry from calling taskQueue.retry after quit.
        LPRxUtils.dispose(kickOutDisposable);
        LPRxUtils.dispose(reconnectDisposable);

        // Aliyun 在线日志
        AliYunLogHelper.getInstance().addDebugLog("quitRoom");
        AliYunLogHelper.getInstance().onDestroy();

        // Crash handling is torn down last, after logging has been closed.
        CrashHandler.getInstance().destroy();
    }

    @Override
    public void sendGift(float gold, int number) {
        // Teachers cannot send gifts, and the call returns silently for them.
        if (getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            return;
        }
        // The gift goes from the current user to the room's teacher user. The gold value becomes
        // the amount, the number argument is stored in the gift's type field, and the local clock
        // supplies the timestamp.
        LPResRoomGiftReceiveModel giftModel = new LPResRoomGiftReceiveModel();
        giftModel.from = core.getCurrentUser();
        LPGiftModel giftGiftModel = new LPGiftModel();
        giftModel.gift = giftGiftModel;
        giftGiftModel.amount = gold;
        giftGiftModel.type = number;
        giftGiftModel.timestamp = System.currentTimeMillis();
        giftModel.to = core.getTeacherUser();
        core.getRoomServer().requestGiftSend(giftModel);
    }

    @Override
    public Observable<IGiftModel> getObservableOfGift() {
        // The map passes each value through unchanged; it only widens the element type to
        // IGiftModel.
        return core.getRoomServer().getObservableOfGiftReceive()
                .map(lpResRoomGiftReceiveModel -> lpResRoomGiftReceiveModel);
    }

    @Override
    public Observable<IFreeCallResultModel> requestFreeCall() {
        // The request goes out once the stream listens, so the answer cannot come before it.
        return core.getRoomServer().getObservableOfCallService()
                .map(resRoomCallServiceModel -> (IFreeCallResultModel) resRoomCallServiceModel)
                .mergeWith(Completable.fromAction(() -> core.getRoomServer().requestCallService(core.getCurrentUser().getNumber(),
                        String.valueOf(core.getRoomInfo().roomId), core.getCurrentUser().getUserId())));
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        // The cast lets the global view model's user-in model be exposed as IUserInModel.
        return core.getGlobalVM().getPublishSubjectUserIn()
                .map(resRoomUserInModel -> (IUserInModel) resRoomUserInModel);
    }

    @Override
    public Observable<String> getObservableOfUserOut() {
        // Each user-out event is reduced to the leaving user's id.
        return core.getGlobalVM().getPublishSubjectUserOut()
                .map(resRoomUserOutModel -> resRoomUserOutModel.userId);
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOutWithUserModel() {
        // Unlike the user-out stream above, this one comes from the online user view model and
        // carries the full user model.
        return getOnlineUserVM().getObservableOfUserOut();
    }

    @Override
    public Observable<Integer> getObservableOfUserNumberChange() {
        return core.getGlobalVM().getPublishSubjectUserCount();
    }

    @Override
    public int getCurrentUserCount() {
        return core.getGlobalVM().getCurrentUserCount();
    }

    @Override
    public Observable<Integer> getObservableOfClassSwitch() {
        return core.getGlobalVM().getPublishSubjectClassSwitch();
    }

    @Override
    public void requestClassStart() {
        // Refuses to start twice: a started class reports a status error through the app listener,
        // if one is set, and sends nothing.
        if (core.getGlobalVM().isClassStarted()) {
            if (null != onLiveRoomListener) {
                onLiveRoomListener.onError(LPError.getNewError(LPError.CODE_ERROR_STATUS_ERROR,
                        getResources2().getString(R.string.lp_class_already_start_hint,
                                        getResources2().getString(R.string.lp_override_class_start)
                                )
                        )
                );
            }
            return;
        }

        // The recorder's resolution becomes a numeric code: LOW gives 0, HIGH gives 2, _720 gives
        // 4 and _1080 gives 6, while any other value keeps -1. For example, a recorder set to _720
        // sends code 4.
        int code = -1;
        LPConstants.LPResolutionType videoDefinition = getRecorder().getVideoDefinition();
        switch (videoDefinition) {
            case LOW:
                code = 0;
                break;
            case HIGH:
                code = 2;
                break;
            case _720:
                code = 4;
                break;
            case _1080:
                code = 6;
                break;
            default:
                break;
        }
        // The first argument is always 0, and the large-class definition comes from the partner
        // config.
        core.getRoomServer().requestClassStart(0,
                code,
                core.getPartnerConfig().largeClassDefinition);
        // 上课时间schedule戳记录
        LPTSModel classTs = new LPTSModel();
        // The start time is taken from the local clock in milliseconds and sent as a broadcast
        // under the fixed key shown.
        classTs.ts = System.currentTimeMillis();
        core.getRoomServer().requestBroadcastSend(
                "classroom_real_start_time",
                LPJsonUtils.toJsonObject(classTs),
                true,
                true);
    }

    @Override
    public Observable<Integer> getObservableOfClassStart() {
        return core.getGlobalVM().getPublishSubjectClassStart();
    }

    @Override
    public void requestClassEnd() {
        // 1v1 模板且 fromSelfStudyTeachOutside 时, 任何人可以下课
        if (getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE
                && core.getRoomInfo().fromSelfStudyTeachOutside) {
            core.getRoomServer().requestClassEnd();
        } else if (core.getCurrentUser().type != LPConstants.LPUserType.Teacher
                && core.getCurrentUser().type != LPConstants.LPUserType.Assistant) {
            if (null != onLiveRoomListener) {
                onLiveRoomListener.onError(
                        new LPError(
                                -13,
                                getResources2().getString(
                                        R.string.lp_class_end_hint,
                                        getResources2().getString(R.string.lp_override_role_teacher_or_assistant),
                                        getResources2().getString(R.string.lp_override_class_end)
                                )
                        )
                );
            }
        } else if (core.getCurrentUser().type == LPConstants.LPUserType.Assistant
                && getAdminAuth() != null
                && !getAdminAuth().classStartEnd) {
            if (null != onLiveRoomListener) {
                onLiveRoomListener.onError(
                        LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY,
                                getResources2().getString(R.string.lp_class_start_deny)));
            }
        } else {
            core.getRoomServer().requestClassEnd();
        }
    }

    @Override
    public Observable<Integer> getObservableOfClassEnd() {
        return core.getGlobalVM().getPublishSubjectClassEnd();
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfDebug() {
        return core.getGlobalVM().getPublishSubjectDebug();
    }

    @Override
    public Observable<Long> getObservableOfRealStartTime() {
        return core.getGlobalVM().getPublishSubjectOfRealStartTime();
    }

    @Override
    @Deprecated
    public Observable<String> getObservableOfKickOut() {
        // The deprecated form reduces each kick-out error to its message text.
        return core.getGlobalVM().getObservableOfKickOut().map(LPError::getMessage);
    }

    @Override
    public Observable<LPError> getObservableOfKickOutWithError() {
        return core.getGlobalVM().getObservableOfKickOut();
    }

    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        // Each conflict writes a debug line as it passes through the map. The line is written once
        // per subscriber, since the map runs separately for each one.
        return core.getGlobalVM()
                .getPublishSubjectOfLoginConflict()
                .map(iLoginConflictModel -> {
                    core.updateDebugLog(System.currentTimeMillis() + "#登录冲突");
                    return iLoginConflictModel;
                });
    }

    @Override
    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        // isCloudRecord is checked for each item as it arrives, so updates are dropped while cloud
        // recording is not allowed.
        return core.getGlobalVM().getObservableOfCloudRecordStatus2()
                .filter(bool -> isCloudRecord());
    }

    @Override
    @Deprecated
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return core.getGlobalVM().getObservableOfCloudRecordStatus()
                .filter(bool -> isCloudRecord());
    }

    @Override
    public LPError requestCloudRecord(LPConstants.CloudRecordStatus status) {
        if (!isCloudRecord()) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().cloudRecord) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        core.getGlobalVM().requestCloudRecord(status);
        return null;
    }

    @Override
    public LPError requestCloudRecord(boolean on) {
        if (!isCloudRecord()) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().cloudRecord) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        core.getGlobalVM().requestCloudRecord(on);
        return null;
    }

    @Override
    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        // Processing results are dropped while cloud recording is not allowed at the moment they
        // arrive.
        return core.getGlobalVM().requestCloudRecordStartProcessing()
                .filter(bool -> isCloudRecord());
    }

    @Override
    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return core.getGlobalVM().getObservableOfForbidAllChatStatus();
    }

    @Override
    public void requestForbidAllChat(boolean isForbid) {
        // The call is skipped silently, with no error, only for an assistant whose loaded admin
        // auth denies forbid and kick.
        if (!isAssistant() || getAdminAuth() == null || getAdminAuth().forbidAndKick) {
            core.getGlobalVM().requestForbidAllChat(isForbid);
        }
    }

    @Override
    public void requestForbidAllAudio(boolean isForbidAllAudio) {
        // No role or permission check is made here.
        core.getGlobalVM().requestForbidAllAudio(isForbidAllAudio);
    }

    @Override
    public void requestDivideGroup(LPDivideGroupModel lpDivideGroupModel) {
        core.getGlobalVM().requestDivideGroup(lpDivideGroupModel);
    }

    @Override
    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode roomLayoutMode) {
        core.getGlobalVM().requestRoomLayoutSwitch(roomLayoutMode);
    }

    @Override
    public boolean getForbidAllAudioStatus() {
        return core.getGlobalVM().getForbidAllAudioStatus();
    }

    @Override
    public boolean getForbidAllChatStatus() {
        // All-chat status is read for the group chat type; getForbidStatus takes any type.
        return core.getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP);
    }

    @Override
    public boolean getForbidStatus(LPConstants.LPForbidChatType chatType) {
        return core.getGlobalVM().getForbidAllStatus(chatType);
    }

    @Override
    public boolean getCloudRecordStatus() {
        // Returns false when core or the global view model is missing, instead of throwing.
        if (core == null || core.getGlobalVM() == null) {
            return false;
        }
        return core.getGlobalVM().getCloudRecordStatus();
    }

    @Override
    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        if (core == null || core.getGlobalVM() == null) {
            // Returns a new not-recording value when core or the global view model is missing.
            return new LPCloudRecordModel.LPRecordValueModel(false);
        }
        return core.getGlobalVM().getCloudRecordStatus2();
    }

    @Override
    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        // Group division updates are delivered on the main thread.
        return core.getGlobalVM().getObservableOfDivideGroup()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LPConstants.LPMediaType getRoomMediaType() {
        return core.getRoomInfo().mediaType;
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return core.getGlobalVM().getPublishSubjectAnnouncement()
                .doOnNext(anmt -> AliYunLogHelper.getInstance().addDebugLog("公告：" + anmt.getContent() + "---" + anmt.getLink()));
    }

    @Override
    public void requestAnnouncement() {
        // The three overloads ask the room server for notices by default, by size or by paging
        // direction.
        core.getRoomServer().requestNotice();
    }

    @Override
    public void requestAnnouncement(int size) {
        core.getRoomServer().requestNotice(size);
    }

    @Override
    public void requestAnnouncement(boolean next) {
        core.getRoomServer().requestNotice(next);
    }

    public boolean isAssistant() {
        // Reads the current user's type from core, so a login user must be set.
        return core.getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public LPError changeRoomAnnouncement(String title, String link) {
        // Returns a permission error only for an assistant whose loaded admin auth denies notices,
        // and null once the change is sent. The typed overload below applies the same check but
        // drops the call silently.
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().notice) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        core.getRoomServer().requestNoticeChange(title, link);
        return null;
    }

    @Override
    public void changeRoomAnnouncement(int type, String title, String link) {
        if (!isAssistant() || getAdminAuth() == null || getAdminAuth().notice) {
            core.getRoomServer().requestNoticeChange(type, title, link);
        }
    }

    @Override
    public LPError forbidChat(IUserModel user, long time) {
        // Uses the same assistant check as the whole-room chat ban, but returns a permission error
        // instead of skipping silently. It returns null once the ban is sent.
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().forbidAndKick) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        core.getGlobalVM().forbidSingleChat(user, time);
        return null;
    }

    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        // Each forbid result is cast to IForbidChatModel for callers.
        return core.getGlobalVM().getPublishSubjectForbidChatUser()
                .map(lpResRoomForbidChatModel -> (IForbidChatModel) lpResRoomForbidChatModel);
    }

    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        // Changes to the current user's own chat ban are delivered on the main thread.
        return core.getGlobalVM().getPublishSubjectForbidChatSelf()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllAudioStatus() {
        return core.getGlobalVM().getObservableOfForbidAllAudioSubscribe()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener rollCallListener) {
        core.getGlobalVM().setOnRollCallListener(rollCallListener);
    }

    /**
     * 自定义广播监听
     */
    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return core.getGlobalVM().getPublishSubjectForBroadcastRev();
    }

    /***
     * 自定义缓存监听
     */
    @Override
    public Observable<LPKVModel> getObservableOfBroadcastCache() {
        return core.getGlobalVM().getPublishSubjectForBroadcastCacheRev();
    }

    /***
     * 动态布局切换监听
     */
    @Override
    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return core.getGlobalVM().getObservableOfRoomLayoutSwitch();
    }

    @Override
    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        return core.getGlobalVM().getRoomLayoutSwitchSubscribe();
    }

    /***
     * 自定义广播发送 type 广播类型 data 数据
     */
    @Override
    public LPError sendBroadcast(String type, Object data, boolean isCache) {
        return core.getGlobalVM().sendBroadCast(type, data, isCache);
    }

    @Override
    public LPError requestBroadcastCache(String key) {
        return core.getGlobalVM().requestBroadcastCache(key);
    }

    /**
     * 断网重连成功
     */
    @Override
    public Observable<Integer> getObservableOfReconnected() {
        // Every re-login emission becomes 0. A successful reconnect publishes on this subject,
        // which is how callers learn of it.
        return core.getReLoginPublishSubject()
                .map(integer -> 0);
    }

    @Override
    public String getRoomTitle() {
        return core.getRoomInfo().title;
    }

    @Override
    public long getRoomId() {
        return core.getRoomInfo().roomId;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {
        return core.getRoomInfo().roomType;
    }

    @Override
    public long getRoomStartTime() {
        return core.getRoomInfo().startTime;
    }

    @Override
    public long getRoomStartTimeTs() {
        return core.getRoomInfo().startTimets;
    }

    @Override
    public boolean isClassStarted() {
        return core.getGlobalVM().isClassStarted();
    }

    @Override
    public String getCustomerSupportDefaultExceptionMessage() {
        // All three of core, enter-room config and partner config must be present; otherwise the
        // result is null.
        if (core != null && core.getEnterRoomConfig() != null && core.getPartnerConfig() != null) {
            return core.getPartnerConfig().customerDefaultExceptionMessage;
        }
        return null;
    }

    @Override
    public boolean isQuit() {
        return quitting;
    }

    @Override
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed() {
        return core.getWebServer().checkRecordStatus(String.valueOf(core.getRoomInfo().roomId));
    }

    @Override
    public Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus() {
        return core.getWebServer().getPlaybackStatus(String.valueOf(core.getRoomInfo().roomId));
    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        // Teachers, assistants, group teachers and group assistants see only the room's raise-hand
        // ban, and so do all users in NewSmallGroup rooms. Other students are also banned when the
        // partner config sets disableLiveSpeakRequest to 1, so a room with no ban but that setting
        // at 1 returns true.
        if (isTeacherOrAssistant() || isGroupTeacherOrAssistant()) {
            return core.getGlobalVM().getForbidRaiseHandStatus();
        } else if (core.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return core.getGlobalVM().getForbidRaiseHandStatus();
        } else {
            return core.getGlobalVM().getForbidRaiseHandStatus()
                    || core.getPartnerConfig().disableLiveSpeakRequest == 1;
        }
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return core.getGlobalVM().getObservableOfForbidRaiseHand();
    }

    @Override
    public void requestForbidRaiseHand(boolean isForbid) {
        core.getGlobalVM().requestForbidRaiseHand(isForbid);
    }

    @Override
    public boolean getAutoOpenCameraStatus() {
        // Only the value 1 turns the camera on automatically; any other value means off.
        return core.getRoomInfo().speakCameraTurnOn == 1;
    }

    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        return core.getGlobalVM().getObservableOfShareDesktop();
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return core.getGlobalVM().getObservableOfPlayMedia();
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return core.getPartnerConfig();
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        return core.getFeatureConfig();
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return core.getGlobalVM().getPublishSubjectOfSpeakInvite();
    }

    @Override
    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        return core.getRoomServer().getObservableOfSpeakInviteRes();
    }

    @Override
    public void sendSpeakInvite(int flag) {
        // The response flag is passed through unchanged to the global view model.
        core.getGlobalVM().sendSpeakInviteRes(flag);
    }

    @Override
    public void sendSpeakInviteReq(String user, boolean invite) {
        // Checks the invited user's media state first when they are online. A media error goes to
        // the room error listener and no invite is sent. A user not found online skips the check,
        // and the invite flag is sent as 1 or 0.
        IUserModel userModelById = getOnlineUserVM().getUserById(user);
        if (userModelById != null) {
            LPError error = CommonUtils.getMediaState(core.getContext(), (LPUserModel) userModelById);
            if (error != null) {
                core.getRoomErrorListener()
                        .onError(error);
                return;
            }
        }
        LPSpeakInviteModel data = new LPSpeakInviteModel();
        data.to = user;
        data.invite = invite ? 1 : 0;
        core.getRoomServer().sendSpeakInviteReq(data);
    }

    @Override
    public void sendJSCommonRoomRequest(String message) {
        // The message string is sent as is, with no parsing.
        core.getRoomServer().sendCommonRequest(message);
    }

    @Override
    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdateModel) {
        core.getGlobalVM().requestPlayerViewUpdate(playerViewUpdateModel);
    }

    @Override
    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return core.getGlobalVM().getObservableOfPlayerViewUpdate();
    }


    @Override
    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        return core.getGlobalVM().getPlayerViewUpdate();
    }

    /***
     * js命令通知，类似广播
     */
    public PublishSubject<String> getJSCommandNotifier() {
        return core.getRoomServer().getObservableOfJSCommandNotifier();
    }

    /**
     * 获取 H5 课件播放模式改变
     */
    @Override
    public BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfH5PlayModeChange() {
        return core.getRoomServer().getObservableOfPlayMode();
    }

    public LPLoginModel getMasterInfo() {
        return core.getMasterInfo();
    }

    public LPResRoomLoginModel getRoomLoginModel() {
        return core.getRoomLoginModel();
    }

    @Override
    public String getAVLogFilePath() {
        // Reads the log path from the live player held by core's audio and video manager.
        return core.getAVManager().getLivePlayer().getLogFilePath();
    }

    /**
     * 双师 表情互动
     */
    @Override
    public void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect dualTeacherInteractionEffect, String userUserName, String userDeviceId) {
        // Only teachers and assistants can send the effect; other users are ignored silently. The
        // effect goes out as a broadcast under the fixed key with the device id and the user's
        // name.
        if (core.isTeacherOrAssistant()) {
            LPDualTeacherInteractionModel interactionModel = new LPDualTeacherInteractionModel();
            interactionModel.value = dualTeacherInteractionEffect;
            interactionModel.deviceId = userDeviceId;
            interactionModel.name = userUserName;

            core.getRoomServer()
                    .requestBroadcastSend("interaction_effect",
                            LPJsonUtils.toJsonObject(interactionModel),
                            false,
                            true);
        }
    }

    /**
     * 双师 表情互动
     */
    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect() {
        return core.getGlobalVM().getObservableOfDualTeacherInteractionEffect();
    }

    /**
     * 双师 切换互动界面的互动事件
     */
    @Override
    public Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange() {
        return core.getGlobalVM().getDualTeacherInteraction();
    }

    @Override
    public void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType type, String userNumber) {
        // Only teachers and assistants can broadcast the change, which carries the interface type
        // code and the user number.
        if (core.isTeacherOrAssistant()) {
            core.getRoomServer()
                    .requestBroadcastSend("user_star_change",
                            LPJsonUtils.toJsonObject(new LPDualTeacherStarChangeModel(type.getType(), userNumber)),
                            true,
                            true);
        }
    }

    @Override
    public List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType() {
        // The partner config holds a comma-separated list. Each piece is turned into an interface
        // type by InterfaceType.from, so a list such as a,b gives two entries in the same order.
        String[] arr = core.getPartnerConfig().notStarStudentInterfaceType.split(",");
        List<LPDualTeacherStarChangeModel.InterfaceType> list = new ArrayList<>();
        for (int i = 0, count = arr.length; i < count; i++) {
            list.add(LPDualTeacherStarChangeModel.InterfaceType.from(arr[i]));
        }
        return list;
    }

    @Override
    public boolean isUseWebRTC() {
        return core.getAVManager().isUseWebRTC();
    }

    /**
     * 加载更多问题
     */
    @Override
    public LPError loadMoreQuestions() {
        return core.getGlobalVM().requestPullQuestions();
    }

    @Override
    public LPError sendQuestion(String text) {
        // Rejects null, empty and whitespace-only text with an invalid-argument error. Other text
        // is sent without trimming.
        if (!TextUtils.isEmpty(text) && !text.trim().isEmpty()) {
            return core.getGlobalVM().sendQuestion(text);
        } else {
            return new LPError(LPError.CODE_ERROR_INVALID_ARGUMENT, "问答内容不能为空！");
        }
    }

    @Override
    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        return core.getGlobalVM().getObservableOfQuestionQueue();
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return core.getGlobalVM().getObservableOfQuestionPublish();
    }

    @Override
    public boolean isHasMoreQuestions() {
        return core.getGlobalVM().isHasMoreQuestions();
    }

    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel trigger) {
        core.getRoomServer().requestQuestionPub(trigger);
    }

    @Override
    public Observable<LPRandomSelectValueModel> getObservableOfRandomSelect() {
        return core.getRoomServer().getObservableOfRandomSelect();
    }

    @Override
    public Observable<String> getObservableOfMuteAllMicInDualTeacher() {
        return core.getGlobalVM().getPublishSubjectMuteAllMic();
    }

    @Override
    public Observable<Boolean> getObservableOfQuickMuteAllStudentMic() {
        return core.getGlobalVM().getObservableOfQuickMute();
    }

    @Override
    public void quickMuteAllStudentMic(boolean mute) {
        core.getGlobalVM().requestQuickMuteAllStudentMic(mute);
    }

    @Override
    public void requestAuthPaintColor(Map<String, String> colorMap) {
        core.getGlobalVM().requestAuthPaintColor(colorMap);
    }

    @Override
    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        return core.getGlobalVM().getObservableOfAuthPaintColor();
    }

    @Override
    public Map<String, String> getAuthPaintColor() {
        return core.getGlobalVM().getAuthPaintColor();
    }

    @Override
    public Observable<LPUploadScreenshotResult> uploadScreenshot(String accessKey, String bucket, String fileName, String filePath, String key, String mime, int quality, int retry, int retryInterval, String token) {
        return core.getWebServer().uploadScreenshot(accessKey, bucket, fileName, filePath, key, mime, quality, retry, retryInterval, token);
    }

    /**
     * 获取webrtctoken
     */
    @Override
    public String getWebRTCToken() {
        // Reads the token entry from the master info's WebRTC map. If the key is missing,
        // String.valueOf turns the null into the text null.
        return String.valueOf(core.getMasterInfo().webRTCInfo.get("token"));
    }

    /**
     * 演示者丢包率订阅
     */
    @Override
    @Deprecated
    public Observable<LPPresenterLossRateModel> getObservableOfLPPresenterLossRate() {
        return core.getGlobalVM().getObservableOfPresenterLossRate();
    }

    /**
     * 上行网络评估
     */
    @Override
    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel lossModel) {
        core.getGlobalVM().sendPresenterUplinkLossRate(lossModel);
    }

    @Override
    public void setOnWebrtcStreamStats(int streamType, OnWebrtcStreamStatsListener onWebrtcStreamStatsType) {
        core.getAVManager().setOnWebrtcStreamStats(streamType, onWebrtcStreamStatsType);
    }

    @Override
    public boolean isMixModeOn() {
        return core.getSpeakQueueVM().isMixModeOn();
    }

    /**
     * 老师请求红包雨
     *
     * @param packet 红包数据
     */
    @Override
    public void requestRedPacket(LPRedPacketModel packet) {
        // Only a teacher can request one, and a null packet is ignored; both cases return without
        // any signal.
        if (!isTeacher() || packet == null) return;
        core.getGlobalVM().requestRedPacket(packet);
    }

    /**
     * @param id 红包 id
     * @return id 匹配的当前红包, 否则为 null
     */
    @Override
    public LPRedPacketModel getRedPacketModel(String id) {
        LPRedPacketModel packet = core.getGlobalVM().getRedPacket();
        // Returns the current packet only when its id equals the given id. The comparison is
        // null-safe, so a null id matches only a null packet id.
        if (packet != null && TextUtils.equals(packet.id, id)) {
            return packet;
        }
        return null;
    }

    @Override
    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        return core.getGlobalVM().getObservableOfRedPacket().doOnNext(packet -> {
            // The packet is logged as JSON when it starts, and its id is logged when it finishes.
            AliYunLogHelper.getInstance().addDebugLog("红包雨开始：" + LPJsonUtils.toString(packet));
        });
    }

    @Override
    public Observable<String> getObservableOfRedPacketFinish() {
        return core.getGlobalVM().getObservableOfRedPacketFinish().doOnNext(id -> {
            AliYunLogHelper.getInstance().addDebugLog("红包雨结束：" + id);
        });
    }

    @Override
    public Observable<LPShortResult> requestPublishRedPacket(int first, int end, int count) {
        // Checks run in order: a non-teacher gets error -28, a bad range gets -6 and a partner
        // config that does not enable red packets gets -13. For example, first 5 with end 3 fails
        // the range test. Only then is the server call built with the current user as a JSON
        // object.
        if (!isTeacher()) {
            return Observable.error(new LPException(-28, "仅老师可发布红包雨"));
        } else if (first < 0 || end < first || count < 0) {
            return Observable.error(new LPException(-6, "参数错误"));
        } else if (getPartnerConfig().enableRedPacket != 1) {
            return Observable.error(new LPException(-13, "未启用功能"));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", core.getCurrentUser().userId);
        user.addProperty("number", core.getCurrentUser().number);
        user.addProperty("name", core.getCurrentUser().name);
        user.addProperty("type", core.getCurrentUser().getType().getType());
        return core.getWebServer().createRedPackage(core.getRoomInfo().roomId, first, end, core.getPartnerId(), count, core.getRoomToken(), user);
    }

    @Override
    public Observable<LPShortResult> requestCloudRobRedPacket(int id) {
        LPRedPacketModel packet = core.getGlobalVM().getRedPacket();
        // When the packet being grabbed is the current one, a draw in the range 0 to 1 above its
        // sensitivity fails locally with -61 and never reaches the server. With sensitivity 0.3, a
        // draw of 0.7 is rejected and a draw of 0.2 goes through, so about 30 percent of tries are
        // sent.
        if (packet != null && packet.id.equals(String.valueOf(id))
                && random.nextFloat() > packet.sensitivity) {
            return Observable.error(new LPException(-61, "大于老师的红包灵敏度"));
        }
        // The grab is sent with the same user fields as the publish request: id, number, name and
        // type code.
        JsonObject user = new JsonObject();
        user.addProperty("id", core.getCurrentUser().userId);
        user.addProperty("number", core.getCurrentUser().number);
        user.addProperty("name", core.getCurrentUser().name);
        user.addProperty("type", core.getCurrentUser().getType().getType());
        return core.getWebServer().addRedPackageRecord(core.getRoomInfo().roomId, core.getRoomToken(), id, user);
    }

    @Override
    public Observable<LPShortResult> requestCloudRedPacketRankList(int lastId) {
        // The rank list is paged from the last id the caller already holds.
        return core.getWebServer().getRedPackageRankList(core.getRoomInfo().roomId, core.getRoomToken(), lastId, core.getPartnerId());
    }

    @Override
    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        return core.getGlobalVM().getObservableOfRedPacketRankList();
    }

    @Override
    public Observable<LPShortResult> requestRedPacketStudent() {
        // Exports scores using the current user's number and the room token.
        return core.getWebServer().exportStudentScore(core.getRoomInfo().roomId, core.getRoomToken(), core.getCurrentUser().number, core.getPartnerId());
    }

    @Override
    public boolean isProEnvironment() {
        // Only the exact lowercase value pro counts as the pro environment.
        return "pro".equals(core.getEnterRoomConfig().specialEnvironment);
    }

    @Override
    public boolean isWWWEnvironment() {
        return TextUtils.isEmpty(core.getEnterRoomConfig().specialEnvironment)
                || "www".equals(core.getEnterRoomConfig().specialEnvironment.toLowerCase());
    }

    @Override
    public boolean isOrgUser() {
        return core.getEnterRoomConfig().userData.isOrgUser;
    }

    @Override
    public String getCustomizeTeacherLabel() {
        return core.getPartnerConfig().teacherLabel;
    }

    @Override
    public String getCustomizeAssistantLabel() {
        return core.getPartnerConfig().assistantLabel;
    }

    @Override
    public boolean isParentRoom() {
        // Returns core's room-changed flag.
        return core.isRoomChangedFlag();
    }

    @Override
    public LPConstants.TemplateType getTemplateType() {
        return core.getTemplateType();
    }

    @Override
    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        // Falls back to DEFAULT when room info or its template type is missing.
        if (core.getRoomInfo() != null && core.getRoomInfo().templateType != null) {
            return core.getRoomInfo().templateType;
        }
        return LPConstants.SmallClassTemplateType.DEFAULT;
    }

    @Override
    public String getSmallClassUserPosition() {
        return core.getPartnerConfig().smallClassUserPosition;
    }

    @Override
    public String[] getAuditionTip() {
        return core.getAuditionEndInfo();
    }

    @Override
    public boolean isAudition() {
        return core.isAudition();
    }

    @Override
    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return core.getGlobalVM().getObservableOfAdminAuth();
    }

    @Override
    public LPAdminAuthModel getAdminAuth() {
        return core.getGlobalVM().getAdminAuth();
    }

    @Override
    public Observable<LPExpReportTaskModel> requestExpReportTask() {
        return core.getWebServer().getExpReportTask(getRoomId(), core.getRoomToken());
    }

    /**
     * 轮询 Report 进度
     */
    @Override
    public Observable<LPExpReportProgressModel> requestExpReportProgress() {
        return core.getWebServer().getExpReportProgress(getRoomId(), core.getRoomToken())
                .map(model -> {
                    // Only a report with status 1 gets a URL. The URL is built from the web host
                    // listed at the deploy type's index, plus the room id and room token; other
                    // statuses pass through with no URL set.
                    if (model.status == 1) {// 完成后拼接地址
                        model.url = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()]
                                .concat("web/room/emotionReport?room_id=" + getRoomId() + "&token=" + core.getRoomToken());
                    }
                    return model;
                });
    }

    @Override
    public boolean isGenerateCourseReport() {
        return core.isGenerateCourseReport();
    }

    /**
     * 是否显示评价窗口
     */
    @Override
    public boolean isShowEvaluation() {
        // The evaluation window shows only when the room and the partner config both have the
        // switch set to 1.
        return core.getRoomInfo().hasClassEndEvaluation == 1
                && core.getPartnerConfig().classEndEvalutionSwitch == 1;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        return core.getExpressions();
    }

    @Override
    public void requestPPTVideoSwitch(boolean inMain) {
        core.getGlobalVM().requestPPTVideoSwitch(inMain);
    }

    @Override
    public Observable<Boolean> getObservableOfPPTVideoSwitch() {
        return core.getGlobalVM().getObservableOfPPTSwitch();
    }

    @Override
    public boolean isVideoInMain() {
        return core.getGlobalVM().isVideoInMain();
    }

    /**
     * @return 同步PPT视频窗口, 开关
     */
    @Override
    public boolean isSyncPPTVideo() {
        // A missing partner config counts as off.
        return core.getPartnerConfig() != null
                && core.getPartnerConfig().liveSyncPPTVideoSwitch == 1;
    }

    @Override
    public LPMediaViewModel getMediaViewModel() {
        return core.getMediaVM();
    }

    /***
     *  学生切换 PPT 是否被禁止
     */

    @Override
    public boolean getStudentSwitchPPTState() {
        return core.getGlobalVM().getForbidStudentSwitchPPTState();
    }

    /***
     *  设置远端默认视频流的类型（高清流还是低清流）
     */
    @Override
    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        core.getAVManager().setRemoteDefaultVideoStreamType(type);
    }

    /**
     * @return 老师和助教的用户信息改变被观察者
     */
    @Override
    public Observable<LPUserModel> getObservableOfVideoCloseBackgroundUrl() {
        return getOnlineUserVM().getObservableOfUserUpdate()
                .filter(model -> model.type == LPConstants.LPUserType.Teacher
                        || model.type == LPConstants.LPUserType.Assistant);
    }

    /**
     * @return 用户信息改变被观察者
     */
    @Override
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return getOnlineUserVM().getObservableOfUserUpdate();
    }

    @Override
    @Deprecated
    public void requestMirrorMode(int type) {
        // The deprecated int form treats 1 as mirror on and other values as off, and never applies
        // to all students.
        core.getSpeakQueueVM().requestMirrorModeAllSwitch(type == 1, false);
    }

    @Override
    public void requestMirrorMode(boolean mirror, boolean isAllStudent) {
        core.getSpeakQueueVM().requestMirrorModeAllSwitch(mirror, isAllStudent);
    }

    @Override
    public void requestMirrorMode(String userNumber, String userType, boolean isCancel, boolean mirror) {
        core.getSpeakQueueVM().requestMirrorModeSwitch(userNumber, userType, isCancel, mirror);
    }

    /**
     * 当前情况是否是收流仅音频,仅学生端
     */
    @Override
    public boolean enablePullAudioOnly() {
        // True only for students in rooms where the flag is 1; teachers and assistants always pull
        // video.
        return core.getRoomInfo().enablePullAudioOnly == 1
                && core.getCurrentUser().getType() == LPConstants.LPUserType.Student;
    }

    @Override
    public void setPPTDefinition(boolean isOriginal) {
        // The flag is kept only on this object; no request is sent.
        pptDefinitionOriginal = isOriginal;
    }

    /**
     * ppt课件是否以原图分辨率显示
     */
    @Override
    public boolean isPPTDefinitionOriginal() {
        return pptDefinitionOriginal;
    }

    /**
     * @return params配置为 1 且当前用户是老师时自动上台
     */
    @Override
    public boolean autoOnStage() {
        // True only for a teacher in a room where the flag is 1.
        return core.getRoomInfo().autoOnStage == 1
                && core.getCurrentUser().getType() == LPConstants.LPUserType.Teacher;
    }

    /**
     * @return 是否禁止观看其他学生视频
     */
    @Override
    public boolean disableOtherStudentVideo() {
        // Reads the disable flag from the global view model's current disable-video model.
        return core.getGlobalVM().getDisableOtherStudentVideo().isDisable();
    }

    @Override
    public LPDisableOtherStuVideoModel getDisableOtherStudentVideoData() {
        return core.getGlobalVM().getDisableOtherStudentVideo();
    }

    @Override
    public Observable<Boolean> getObservableOfDisableOtherStudentVideo() {
        // Each update is reduced to its disable flag.
        return core.getGlobalVM().getObservableOfDisableOtherStudentVideo()
                .map(LPDisableOtherStuVideoModel::isDisable);
    }

    @Override
    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideoData() {
        return core.getGlobalVM().getObservableOfDisableOtherStudentVideo();
    }

    /***
     *  房间重进
     */
    @Override
    public Observable<LPResRoomReloadModel> getObservableOfRoomReload() {
        return core.getRoomServer().getObservableOfRoomReload();
    }

    /***
     * WebRTC 类型切换
     */
    @Override
    public Observable<LPResRoomReloadModel> getObservableOfWebrtcChange() {
        return core.getRoomServer().getObservableOfWebrtcTypeChange();
    }

    @Override
    public boolean isCloudRecord() {
        return core.getGlobalVM().canCloudRecord();
    }

    /**
     * Plain flags set and read by the methods above and by the setting-window pair below. Nothing
     * else here reads them.
     */
    public boolean pptDefinitionOriginal;
    public boolean settingWindowShown;

    @Override
    public void setIsShowSettingWindow(boolean isShow) {
        settingWindowShown = isShow;
    }

    @Override
    public boolean isShowSettingWindow() {
        return settingWindowShown;
    }

    @Override
    public void requestH5PPTAuth(boolean isAuth) {
        core.getGlobalVM().requestH5PPTAuth(isAuth);
    }

    @Override
    public Observable<Boolean> getObservableOfH5PPTAuth() {
        return core.getGlobalVM().getObservableOfH5PPTAuth();
    }

    @Override
    public boolean hasH5PPTAuth() {
        // The subject is read twice, and a subject with no value yet counts as no authority.
        return core.getGlobalVM().getObservableOfH5PPTAuth().getValue() == null
                ? false : core.getGlobalVM().getObservableOfH5PPTAuth().getValue();
    }

    @Override
    public boolean isMockLive() {
        return core.isMockLive();
    }

    @Override
    public boolean isPushLive() {
        return core.isPushLive();
    }

    @Override
    public boolean isLongTerm() {
        // Reads room info with no null check, like the other room info getters.
        return core.getRoomInfo().isLongTerm;
    }

    @Override
    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        // Passed straight through from the global view model.
        return core.getGlobalVM().getObservableOfMainScreenNotice();
    }
}
