package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import java.util.List;
import java.util.Map;

public class LPGlobalViewModel extends LPBaseViewModel {
    private PublishSubject<LPError> publishSubjectOfKickOut; // 踢出教室
    private PublishSubject<Boolean> publishSubjectOfScreenStop; // 屏幕共享

    private PublishSubject<LPDualTeacherInteractionModel> dualTeacherInteractionEffect;
    private PublishSubject<LPTimerModel> publishSubjectTimerStart;
    private PublishSubject<LPDataUserModel> publishSubjectTimerRevoke;
    private PublishSubject<LPComponentDestroyModel> publishSubjectComponentDestroy;
    private PublishSubject<LPBJTimerModel> publishSubjectBJTimer;
    private PublishSubject<LPAnswerModel> publishSubjectAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectAnswerEnd;
    private PublishSubject<LPAnswerModel> publishSubjectAnswerUpdate;
    private PublishSubject<Map<Object, LPAnswerRecordModel>> publishSubjectAnswerPullRes;
    private PublishSubject<LPQuestionPubModel> publishSubjectOfQuestionPub;

    /**
     * A BehaviorSubject despite the field name: a late subscriber receives the last quiz result
     * immediately.
     */
    private BehaviorSubject<LPJsonModel> publishSubjectQuizRes;

    /**
     * These behavior subjects replay their latest value to new subscribers; the publish subjects
     * above only reach subscribers present at emission time.
     */
    private BehaviorSubject<LPAdminAuthModel> subjectAdminAuth;
    private BehaviorSubject<Long> publishSubjectOfRealStartTime; // 是否开始上课的通知
    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;

    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    // map<group, award>
    private Map<Integer,Integer> awardGroupMap;

    // 更新商品列表
    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;

    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;

    private Disposable disposableOfCloudRecordAllowed;

    private BehaviorSubject<Boolean> subjectPPTSwitch; // 视频与PPT切换
    private boolean isCloudRecording;

    private BehaviorSubject<LPCommandLotteryModel> subjectOfLotteryModelStart;

    private PublishSubject<LPPlayCloudVideoModel> publishSubjectOfPlayCloudVideo;

    private BehaviorSubject<LPConstants.StudyRoomMode> subjectOfStudyRoomMode;
    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyTimeRankList;
    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyActiveUserStatus;
    private BehaviorSubject<List<LPStudyRoomTutorModel>> subjectOfStudyRoomGroup;
    private PublishSubject<LPStudyRoomTutorAnswerModel> subjectOfTutorAnswer;

    //发起答题器
    public void requestAnswerSheetStart(LPAnswerSheetModel answerSheetModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(answerSheetModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("answer_start",
                    jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    //结束答题器
    public void requestAnswerSheetEnd() {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // The end command carries an empty JSON object as its payload.
            JsonObject jsonObject = LPJsonUtils.toJsonObject(new Object());
            getLPSDKContext().getRoomServer().requestBroadcastSend("answer_end",
                    jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public void requestTimerStart(LPTimerModel timerModel) {
        // Each teacher tool request checks the role first; other roles get LPError -13 through the
        // room error listener and nothing is broadcast.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // timerModel and its value must be non-null; only value is serialized, not the whole
            // model.
            JsonObject value = LPJsonUtils.toJsonObject(timerModel.value);
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_start", value, false, true);
            // start_time is stamped with this device's wall-clock milliseconds and added only
            // after the start broadcast call, so the cached timer value carries a local time, not
            // a server time.
            value.addProperty("start_time", System.currentTimeMillis());
            // Unlike the start broadcast, the cache send passes true as its third argument, so the
            // timer value is sent under a second key together with its start time.
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_cache", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public void requestTimerRevoke() {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = LPJsonUtils.toJsonObject(new Object());
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_revoke", value, false, true);
            // The same empty object goes to the cache key that start fills with the timer value,
            // so the cached entry after a revoke holds no timer fields.
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_cache", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public void requestBJTimer(LPBJTimerModel bjTimerModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = LPJsonUtils.toJsonObject(bjTimerModel);
            // Unlike the start and end commands, the countdown is sent with true as the third
            // argument.
            getLPSDKContext().getRoomServer().requestBroadcastSend("bjy_timer_countdown", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public void requestPPTVideoSwitch(boolean isVideoInMain) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = new JsonObject();
            value.addProperty("isVideoInMain", isVideoInMain);
            getLPSDKContext().getRoomServer().requestBroadcastSend("ppt_video_switch", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public void requestComponentDestroy(LPConstants.ComponentType componentType) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            LPComponentDestroyModel.ValueBean valueBean = new LPComponentDestroyModel.ValueBean();
            // componentType must be non-null; only its component type value goes into the payload.
            valueBean.component = componentType.getComponentType();
            JsonObject value = LPJsonUtils.toJsonObject(valueBean);
            getLPSDKContext().getRoomServer().requestBroadcastSend("component_destroy", value, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return subjectAdminAuth;
    }

    public LPAdminAuthModel getAdminAuth() {
        // Null until the first admin auth value has been pushed into the subject.
        return subjectAdminAuth.getValue();
    }

    /**
     * Returning the subject itself lets any caller emit into the stream as well as subscribe to
     * it.
     */
    public PublishSubject<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return publishSubjectComponentDestroy;
    }

    public PublishSubject<LPTimerModel> getObservableOfTimerStart() {
        return publishSubjectTimerStart;
    }

    public PublishSubject<LPDataUserModel> getObservableOfTimerRevoke() {
        return publishSubjectTimerRevoke;
    }

    public PublishSubject<LPBJTimerModel> getObservableOfBJTimer() {
        return publishSubjectBJTimer;
    }

    public Observable<Boolean> getObservableOfPPTSwitch() {
        return subjectPPTSwitch;
    }

    public boolean isVideoInMain() {
        // Before the first switch value arrives the subject is empty, so this reports false,
        // meaning the PPT stays in the main area.
        if (subjectPPTSwitch.getValue() == null) return false;
        return subjectPPTSwitch.getValue();
    }

    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        return publishSubjectAnswerStart;
    }

    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        return publishSubjectAnswerEnd;
    }

    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return publishSubjectAnswerUpdate;
    }

    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        // Pull results reach subscribers only after passing this filter.
        return publishSubjectAnswerPullRes
                .filter(this::_lambda$getObservableOfAnswerPullRes$71);
    }

    public boolean submitAnswers(LPAnswerModel answerModel, long timeUsed) {
        // A null model sends nothing and returns false.
        if (answerModel == null) {
            return false;
        }
        LPReRoomAnswerSendModel lpReRoomAnswerSendModel = new LPReRoomAnswerSendModel();
        lpReRoomAnswerSendModel.commandType = "submit_answer";
        // The response is addressed to the user id carried in answerModel and sent from the
        // current user's id.
        lpReRoomAnswerSendModel.toUserId = answerModel.userId;
        lpReRoomAnswerSendModel.answers = answerModel.options;
        lpReRoomAnswerSendModel.timeUsed = timeUsed;
        getLPSDKContext().getRoomServer().sendAnswerResponse(lpReRoomAnswerSendModel,
                getLPSDKContext().getCurrentUser().getUserId(),
                lpReRoomAnswerSendModel.toUserId);
        // True means the response was handed to the room server, not that delivery was confirmed.
        return true;
    }

    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return publishSubjectOfQuestionPub;
    }

    public Observable<Long> getPublishSubjectOfRealStartTime() {
        return publishSubjectOfRealStartTime;
    }

    public Observable<LPError> getObservableOfKickOut() {
        return publishSubjectOfKickOut;
    }

    public PublishSubject<Boolean> getObservableOfScreenStop() {
        return publishSubjectOfScreenStop;
    }

    // 是否需要进行开始云录制
    public void autoRequestCloudRecord() {
        // All four conditions must hold: auto-start or secret cloud record enabled,
        // canCloudRecord, presenter role, and not already recording. Checking isCloudRecording
        // keeps repeated calls from issuing a new request while recording.
        if ((getLPSDKContext().getRoomInfo().autoStartCloudRecord == 1 || getLPSDKContext().getPartnerConfig().useSecretCloudRecord)
                && canCloudRecord() && getLPSDKContext().isPresenter() && !isCloudRecording) {
            // Any earlier pending request is disposed first, so at most one request subscription
            // is alive and its result cannot arrive after a newer one.
            LPRxUtils.dispose(disposableOfCloudRecordAllowed);
            disposableOfCloudRecordAllowed = getLPSDKContext().getWebServer()
                    .b(String.valueOf(getLPSDKContext().getRoomInfo().roomId))
                    .subscribe(this::_lambda$autoRequestCloudRecord$72);
        }
    }

    // 判断是否可以进行云录制
    public boolean canCloudRecord() {
        // Both rules apply: cloudRecordType must equal 1 and classSubType must differ from 1.
        return getLPSDKContext().getPartnerConfig().cloudRecordType == 1
                && getLPSDKContext().getRoomInfo().classSubType != 1;
    }

    // 请求与取消h5 ppt动画的操作权限
    public void requestH5PPTAuth(boolean can_operate) {
        // Group teachers and group assistants are also allowed here, unlike the other tool
        // requests, which accept only teacher or assistant.
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("can_operate", can_operate);

            getLPSDKContext().getRoomServer().requestBroadcastSend("h5_ppt_auth_update", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public BehaviorSubject<Boolean> getObservableOfH5PPTAuth() {
        return publishSubjectOfH5PPTAuth;
    }

    public Observable<LPDualTeacherInteractionModel> getObservableOfDualTeacherInteractionEffect() {
        return dualTeacherInteractionEffect;
    }

    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return publishSubjectQuizRes;
    }

    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        // ofType wraps the subject in a new Observable, so callers of this getter cannot push
        // values into it, unlike getters that return the subject itself.
        return subjectOfGroupAward.ofType(LPGroupAwardModel.class);
    }

    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return subjectOfGroupInfoAward.ofType(LPGroupInfoAwardModel.class);
    }

    public Map<Integer, Integer> getAwardGroupMap() {
        // Returns the field itself, not a copy; changes by a caller are seen by every other holder
        // of this map.
        return awardGroupMap;
    }

    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return subjectOfLotteryModelStart;
    }

    public PublishSubject<LPPlayCloudVideoModel> getObservableOfPlayCloudVideo() {
        return publishSubjectOfPlayCloudVideo;
    }

    public PublishSubject<Boolean> getObservableOfSellUpdate() {
        return publishSubjectOfSellUpdateProduct;
    }

    public BehaviorSubject<LPConstants.StudyRoomMode> getSubjectOfStudyRoomSwitch() {
        return subjectOfStudyRoomMode;
    }

    public BehaviorSubject<List<LPStudyUserStatus>> getSubjectOfStudyTimeRankList() {
        return subjectOfStudyTimeRankList;
    }

    public BehaviorSubject<List<LPStudyUserStatus>> getSubjectOfStudyActiveUserStatus() {
        return subjectOfStudyActiveUserStatus;
    }

    public BehaviorSubject<List<LPStudyRoomTutorModel>> getSubjectOfStudyRoomGroup() {
        return subjectOfStudyRoomGroup;
    }

    public PublishSubject<LPStudyRoomTutorAnswerModel> getSubjectOfTutorAnswer() {
        return subjectOfTutorAnswer;
    }

    // 发送红包指令
    public void requestRedPacket(LPRedPacketModel lpRedPacketModel) {
        // No role check is made here; the payload is broadcast for any current role.
        getLPSDKContext().getRoomServer().requestBroadcastSend("interaction_red_packet",
                LPJsonUtils.toJsonObject(lpRedPacketModel),
                true,
                true);
    }

    // 更新对应主屏信息列表
    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        return publishSubjectOfMainScreenNotice;
    }
}
