package com.baijiayun.livecore.viewmodels.impl;

import android.content.res.Resources;
import android.text.TextUtils;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPSDKReportModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LPGlobalViewModel extends LPBaseViewModel {
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;
    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    private PublishSubject<String> publishSubjectMuteAllMic;
    private PublishSubject<Boolean> publishSubjectQuickMute;
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<Integer> publishSubjectUserCount;
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;
    private PublishSubject<LPResRoomModel> publishSubjectPersonalSeek;
    private PublishSubject<Integer> publishSubjectClassStart;
    private PublishSubject<Integer> publishSubjectClassEnd;
    private PublishSubject<Integer> publishSubjectClassSwitch;
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;
    private PublishSubject<LPError> publishSubjectOfKickOut;
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;
    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfDocViewUpdate;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdate;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdateCache;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfH5DocViewUpdate;
    private PublishSubject<LPResRoomCloudRecordStartProcessingModel> publishSubjectOfCloudRecordProcess;
    private Disposable disposableOfCloudRecordProcess;
    private PublishSubject<LPDualTeacherInteractionModel> dualTeacherInteractionEffect;
    private BehaviorSubject<LPDualTeacherStarChangeModel> publishSubjectOfDualTeacherInteraction;
    private PublishSubject<LPAnswerModel> publishSubjectOfAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectOfAnswerEnd;
    private PublishSubject<LPResRoomForbidListModel> publishSubjectGetForbidList;
    private PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser;
    private ReplaySubject<LPInteractionAwardModel> publishSubjectOfAward;
    private PublishSubject<LPTimerModel> publishSubjectTimerStart;
    private PublishSubject<LPDataUserModel> publishSubjectTimerRevoke;
    private PublishSubject<LPComponentDestroyModel> publishSubjectComponentDestroy;
    private PublishSubject<LPBJTimerModel> publishSubjectBJTimer;
    private PublishSubject<LPAnswerModel> publishSubjectAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectAnswerEnd;
    private PublishSubject<LPAnswerModel> publishSubjectAnswerUpdate;
    private PublishSubject<Map<Object, LPAnswerRecordModel>> publishSubjectAnswerPullRes;
    private PublishSubject<List<LPQuestionPullResItem>> publishSubjectOfQuestionQueue;
    private ReplaySubject<Boolean> publishSubjectOfQuestionForbidStatus;
    private PublishSubject<LPQuestionPubModel> publishSubjectOfQuestionPub;
    private PublishSubject<LPPresenterLossRateModel> publishSubjectOfPresenterLossRateModel;
    private BehaviorSubject<LPAdminAuthModel> subjectAdminAuth;
    private BehaviorSubject<Long> publishSubjectOfRealStartTime;
    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;
    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;
    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;
    private Disposable networkSubscription;
    private Disposable subscriptionOfUserOut;
    private Disposable subscriptionOfUserIn;
    private Disposable subscriptionOfUserCount;
    private Disposable subscriptionOfForbidChatTimer;
    private Disposable subscriptionOfGroupForbidChatTimer;
    private volatile boolean isGroupForbidChat;

    /**
     * The group state follows the remaining time, not isForbid. isForbid only decides whether
     * subscribers are told. A time of 0 or less always clears the state and schedules no timer.
     */
    private void handleGroupForbidChatWithTime(boolean isForbid, long timeForbidChat) {
        boolean forbidChat = timeForbidChat > 0;
        AliYunLogHelper.getInstance().addVerboseLog("handleGroupForbidChatWithTime isForbid=" + forbidChat);
        // Volatile because the timer below fires on an RxJava scheduler thread, while this method
        // runs on the caller's thread.
        isGroupForbidChat = forbidChat;
        if (isForbid) {
            publishSubjectforbidAllChat.onNext(getForbidChatResult(forbidChat, LPConstants.LPForbidChatType.TYPE_GROUP));
        }

        // Dispose the old timer first so that only one lift is pending. Otherwise an older,
        // shorter timer could end a newer, longer forbid early.
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        if (forbidChat) {
            // lift the group forbid once the remaining seconds have passed
            subscriptionOfGroupForbidChatTimer = Observable.timer(timeForbidChat, TimeUnit.SECONDS).subscribe(this::onGroupForbidChatTimeout);
        }

    }

    private LPRoomForbidChatResult getForbidChatResult(boolean isForbid, LPConstants.LPForbidChatType type) {
        LPRoomForbidChatResult result = new LPRoomForbidChatResult();
        result.isForbid = isForbid;
        result.type = type;
        return result;
    }

    /**
     * Always publishes, even when the value is unchanged. The subject is a ReplaySubject, so a
     * late subscriber receives every past value in order, not just the last one.
     */
    private void handleSelfForbidChatWithTime(long timeForbidChat) {
        boolean forbidChat = timeForbidChat > 0;
        AliYunLogHelper.getInstance().addDebugLog("handleSelfForbidChatWithTime isForbid=" + forbidChat);
        publishSubjectForbidChatSelf.onNext(forbidChat);

        // A new time replaces any pending countdown. A time of 0 or less cancels it without
        // scheduling another.
        LPRxUtils.dispose(subscriptionOfForbidChatTimer);
        if (forbidChat) {
            subscriptionOfForbidChatTimer = Observable.timer(timeForbidChat, TimeUnit.SECONDS).subscribe(this::onSelfForbidChatTimeout);

        }
    }

    /**
     * Subscriptions and timers are disposed before the subjects complete, so pending callbacks
     * stop first.
     */
    private void unSubscribeObservers() {
        LPRxUtils.dispose(networkSubscription);
        LPRxUtils.dispose(subscriptionOfUserOut);
        LPRxUtils.dispose(subscriptionOfUserIn);
        LPRxUtils.dispose(broadcastSubscription);
        LPRxUtils.dispose(cacheBroadcastSubscription);
        LPRxUtils.dispose(subscriptionOfUserCount);
        LPRxUtils.dispose(announcementSubscription);
        LPRxUtils.dispose(subscriptionOfForbidChat);
        LPRxUtils.dispose(subscriptionOfUserStatus);
        LPRxUtils.dispose(subscriptionOfForbidChatTimer);
        LPRxUtils.dispose(subscriptionOfReconnectSuccess);
        LPRxUtils.dispose(subscriptionOfRollCall);
        LPRxUtils.dispose(subscriptionOfClassStart);
        LPRxUtils.dispose(subscriptionOfClassEnd);
        LPRxUtils.dispose(subscriptionOfDebug);
        LPRxUtils.dispose(subscriptionOfLoginConflict);
        LPRxUtils.dispose(subscriptionOfSpeakInvite);
        LPRxUtils.dispose(subscriptionOfClassSwitch);
        LPRxUtils.dispose(subscriptionOfForbidList);
        LPRxUtils.dispose(subscriptionOfBlockedUser);
        LPRxUtils.dispose(disposableOfCloudRecordProcess);
        LPRxUtils.dispose(subscriptionOfQuestionPullRes);
        LPRxUtils.dispose(subscriptionOfQuestionSendRes);
        LPRxUtils.dispose(subscriptionOfQuestionPubRes);
        LPRxUtils.dispose(subscriptionOfQuestionForbidRes);

        LPRxUtils.dispose(subscriptionOfSuperGroupForbidChatTimer);
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        LPRxUtils.dispose(subscriptionOfAwardCacheTimer);
        LPRxUtils.dispose(disposableOfCloudRecordAllowed);
        // clear() keeps the container usable, so later adds still work. The dispose() further down
        // makes that container reject anything added afterwards.
        compositeDisposable.clear();

        publishSubjectUserOut.onComplete();
        publishSubjectUserIn.onComplete();
        publishSubjectUserCount.onComplete();
        publishSubjectAnnouncement.onComplete();
        publishSubjectPersonalSeek.onComplete();
        publishSubjectForbidChatUser.onComplete();
        publishSubjectForbidChatSelf.onComplete();
        publishSubjectForBroadcastRev.onComplete();
        publishSubjectForBroadcastCacheRev.onComplete();
        publishSubjectClassStart.onComplete();
        publishSubjectClassEnd.onComplete();
        publishSubjectDebug.onComplete();
        publishSubjectOfKickOut.onComplete();
        publishSubjectOfLoginConflict.onComplete();
        publishSubjectOfPlayMedia.onComplete();
        publishSubjectOfShareDesktop.onComplete();
        publishSubjectOfSpeakInvite.onComplete();
        publishSubjectClassSwitch.onComplete();
        publishSubjectOfAnswerStart.onComplete();
        publishSubjectOfAnswerEnd.onComplete();

        publishSubjectTimerStart.onComplete();
        publishSubjectTimerRevoke.onComplete();
        publishSubjectBJTimer.onComplete();
        subjectPPTSwitch.onComplete();
        publishSubjectComponentDestroy.onComplete();
        publishSubjectAnswerStart.onComplete();
        publishSubjectAnswerEnd.onComplete();
        publishSubjectAnswerUpdate.onComplete();
        publishSubjectAnswerPullRes.onComplete();
        publishSubjectGetForbidList.onComplete();
        publishSubjectBlockedUser.onComplete();
        publishSubjectOfDocViewUpdate.onComplete();
        publishSubjectOfH5DocViewUpdate.onComplete();
        publishSubjectOfAward.onComplete();
        dualTeacherInteractionEffect.onComplete();
        publishSubjectMuteAllMic.onComplete();
        publishSubjectQuickMute.onComplete();
        publishSubjectOfDualTeacherInteraction.onComplete();
        publishSubjectOfQuestionQueue.onComplete();
        publishSubjectOfQuestionPub.onComplete();
        publishSubjectOfRealStartTime.onComplete();
        // Only these two subjects are null-checked. Every other subject here must already exist,
        // or this method throws NullPointerException.
        if (publishSubjectOfQuestionForbidStatus != null)
            publishSubjectOfQuestionForbidStatus.onComplete();

        if (publishSubjectOfCloudRecordProcess != null)
            publishSubjectOfCloudRecordProcess.onComplete();
        publishSubjectOfPresenterLossRateModel.onComplete();

        publishSubjectOfRedPacketFinish.onComplete();
        publishSubjectOfRedPacketRankList.onComplete();

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        publishSubjectOfSnippetViewUpdate.onComplete();
        publishSubjectOfSnippetViewUpdateCache.onComplete();
        publishSubjectforbidAllChat.onComplete();
        subjectOfGroupAward.onComplete();
        subjectOfGroupInfoAward.onComplete();
        publishSubjectOfH5PPTAuth.onComplete();
        publishSubjectOfSellUpdateProduct.onComplete();
        subjectOfStudyRoomMode.onComplete();
        subjectOfStudyRoomGroup.onComplete();
        subjectOfStudyTimeRankList.onComplete();
        subjectOfStudyActiveUserStatus.onComplete();
        subjectOfTutorAnswer.onComplete();
        publishSubjectOfMainScreenNotice.onComplete();
        subjectAdminAuth.onComplete();
    }


    /**
     * User fields are filled only when a current user exists; otherwise they keep the model's
     * defaults.
     */
    private void requestSDKReport() {
        LPSDKReportModel LPSDKReportModel = new LPSDKReportModel(getLPSDKContext().getContext());
        LPSDKReportModel.sdkName = "BJLiveCore";
        LPSDKReportModel.sdkVersion = "2.6.8-rocky";
        LPSDKReportModel.partnerId = getLPSDKContext().getPartnerId();
        LPSDKReportModel.roomId = String.valueOf(getLPSDKContext().getRoomInfo().roomId);
        LPSDKReportModel.roomType = getLPSDKContext().getRoomInfo().roomType.getType();
        LPSDKReportModel.webrtcType = getLPSDKContext().getRoomInfo().webRTCType;

        LPUserModel currentUser = getLPSDKContext().getCurrentUser();
        if (currentUser != null) {
            LPSDKReportModel.userId = currentUser.userId;
            LPSDKReportModel.userNumber = currentUser.number;
            LPSDKReportModel.userRole = currentUser.type.getType();
            LPSDKReportModel.userGroup = currentUser.groupId;
        }

        String reportUrl = getLPSDKContext().getPartnerConfig().reportSDKUrl;
        // A null or empty report URL means reporting is off, and nothing is sent.
        if (TextUtils.isEmpty(reportUrl))
            return;
        // Only URLs beginning with "http" are accepted. The path is appended to the configured
        // base, so a base ending in "/" yields a double slash.
        if (reportUrl.startsWith("http") || reportUrl.startsWith("https"))
            reportUrl += "/sdkreport";
        else {
            //非法url
            return;
        }

        getLPSDKContext().getWebServer().sendSdkReport(reportUrl, LPSDKReportModel);
    }

    private Resources getResources() {
        return getLPSDKContext().getContext().getResources();
    }


    /**
     * Sliding-window rate limit over the last 60 seconds. It is synchronized because it reads,
     * prunes and appends one shared list. Rejected calls are not recorded, so they never extend
     * the window.
     */
    private synchronized boolean isRobot() {
        long currentTimeMillis = System.currentTimeMillis();

        if (frequencyControlList == null)
            frequencyControlList = new ArrayList<>();

        Iterator iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            Long time = (Long) iterator.next();

            // An entry exactly 60000 ms old is kept; only older ones are dropped.
            if (currentTimeMillis - time > 60000) {
                iterator.remove();
            }
        }

        //一分钟之内累积次数小于5次
        if (frequencyControlList.size() < 5) {
            // Fewer than 5 entries in the window always passes, with no per-second check.
            frequencyControlList.add(currentTimeMillis);
            return false;
        }

        //只保留了一分钟之内的问题,以防突然大量进入
        if (frequencyControlList.size() >= 60) return true;

        // Entries are appended in time order, so counting backward from the end and stopping at
        // the first entry 1000 ms old or older gives the count for the last second. Example: if
        // the last 6 entries are all under 1000 ms old, the count is 6, which is more than 5, so
        // the call is rejected.
        int last_second_number = 0;
        for (int i = frequencyControlList.size() - 1; i >= 0; i--) {
            if (currentTimeMillis - frequencyControlList.get(i) < 1000) {
                last_second_number++;
            } else {
                break;
            }
        }
        //一分钟内不能超过60次，一秒内不能超过5次
        if (last_second_number > 5) {
            return true;
        } else {
            frequencyControlList.add(currentTimeMillis);
            return false;
        }
    }


    /**
     * "h5_doc" always returns true. Any other channel returns true only when customerBroadcast is
     * null or its keys are empty. channel must not be null.
     */
    private boolean shouldUseCustomCast(String channel) {
        String customKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null
                ? ""
                : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;

        if (channel.equals("h5_doc")) {
            return true;
        }
        return TextUtils.isEmpty(customKeys);
    }

    /**
     * One model is shared by every call, and each call overwrites its key. A model returned
     * earlier therefore changes too, so callers must use the result before the next call.
     */
    private LPKVModel getReusedKVModel(String key) {
        if (reusedModel == null) {
            reusedModel = new LPKVModel();
            // value is set to "*" only when the model is first created; later calls leave whatever
            // value it holds.
            reusedModel.value = "*";
        }

        reusedModel.key = key;
        return reusedModel;
    }
}
