/*
 * Serves as the room's tool box for classroom tools: code snippets, answer racers, answer sheets,
 * timers, attention checks, lotteries, questions and roll call. Snippet and answer-racer traffic
 * is handled here. start() turns room-server websocket messages of each type into PublishSubjects
 * that deliver on the Android main thread. The request methods build JSON carrying a
 * "message_type" key and send it through the room server. Most other calls forward to the SDK
 * context's global view model or room server, and the answer-sheet calls choose between those two
 * paths with shouldUseGlobalVm(). The subjects live from construction until destroy() completes
 * them.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Map;

/**
 * Its websocket subscriptions go into the inherited compositeDisposable. Because the constructor
 * already runs start(), a second start() call would create fresh subjects. Anyone subscribed to
 * the old subjects would then stop getting messages, while a second set of socket subscriptions is
 * added.
 */
public class LPToolBoxViewModel extends LPBaseViewModel implements ToolBoxVM {

    /**
     * Key under which every hand-built JSON request here names its message type, including the one
     * added on top of a serialized pull request model.
     */
    public static final String MESSAGE_TYPE_KEY = "message_type";

    /**
     * The "_trigger" types are written into outgoing snippet messages. The plain publish,
     * participate, submit and pull_res types are the incoming types that start() listens for.
     */
    public static final String SNIPPET_PUBLISH_TRIGGER = "snippet_publish_trigger";
    public static final String SNIPPET_PUBLISH = "snippet_publish";
    public static final String SNIPPET_PARTICIPATE_TRIGGER = "snippet_participate_trigger";
    public static final String SNIPPET_PARTICIPATE = "snippet_participate";
    public static final String SNIPPET_SUBMIT_TRIGGER = "snippet_submit_trigger";
    public static final String SNIPPET_SUBMIT = "snippet_submit";
    public static final String SNIPPET_PULL_REQ = "snippet_pull_req";
    public static final String SNIPPET_PULL_RES = "snippet_pull_res";
    /**
     * Used as the broadcast key both for sending a view update and for asking for its cached
     * value; the matching incoming streams come from the global view model.
     */
    public static final String SNIPPET_VIEW_UPDATE = "snippet_view_update";

    /**
     * Start, end and participate triggers are sent by the request methods. Start and end without a
     * trigger suffix are the incoming types that start() subscribes to.
     */
    public static final String ANSWER_RACER_START_TRIGGER = "answer_racer_start_trigger";
    public static final String ANSWER_RACER_START = "answer_racer_start";
    public static final String ANSWER_RACER_PARTICIPATE_TRIGGER = "answer_racer_participate_trigger";
    public static final String ANSWER_RACER_END_TRIGGER = "answer_racer_end_trigger";
    public static final String ANSWER_RACER_END = "answer_racer_end";
    /**
     * Values written to LPBJTimerModel.action; the three BJ timer getters split the single global
     * BJ timer stream by comparing against them.
     */
    public static final String ACTION_START = "start";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";

    /**
     * PublishSubjects hold no replay, so a subscriber sees only snippet messages that arrive after
     * it subscribes.
     */
    public PublishSubject<LPSnippetPublishModel> snippetPublishSubject;
    public PublishSubject<LPSnippetSubmitModel> snippetParticipateSubject;
    public PublishSubject<LPSnippetSubmitModel> snippetSubmitSubject;
    public PublishSubject<LPSnippetPullResModel> snippetPullResSubject;

    /**
     * Same no-replay rule as the snippet subjects; these relay answer racer start and end messages
     * from the room server.
     */
    public PublishSubject<LPAnswerRacerStartModel> answerRacerStartSubject;
    public PublishSubject<LPAnswerRacerEndModel> answerRacerEndSubject;

    /**
     * start() runs during construction, so the subjects and their getters are non-null as soon as
     * the object exists.
     */
    public LPToolBoxViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        start();
    }

    // true when no special environment is configured or it is "www"
    public final boolean isDefaultEnvironment() {
        // The empty check covers null too, and the || short-circuits, so toLowerCase is only
        // reached for a non-empty value. The match ignores case: "WWW" gives true, "test" gives
        // false.
        return TextUtils.isEmpty(getLPSDKContext().getEnterRoomConfig().specialEnvironment)
                || "www".equals(getLPSDKContext().getEnterRoomConfig().specialEnvironment.toLowerCase());
    }

    /**
     * Both conditions must hold. In a NewSmallGroup room this is false whatever the environment,
     * and so is any room with a non-default environment; the answer-sheet methods use it to pick
     * the global view model path.
     */
    public final boolean shouldUseGlobalVm() {
        return LPConstants.LPRoomType.NewSmallGroup != getLPSDKContext().getRoomInfo().roomType && isDefaultEnvironment();
    }

    @Override
    public void start() {
        // The subjects are created before the socket subscriptions below, so the onNext lambdas
        // never run against a null field.
        snippetPublishSubject = PublishSubject.create();
        snippetParticipateSubject = PublishSubject.create();
        snippetSubmitSubject = PublishSubject.create();
        snippetPullResSubject = PublishSubject.create();

        answerRacerStartSubject = PublishSubject.create();
        answerRacerEndSubject = PublishSubject.create();

        // Each observable is built from the room server cast to LPWSServer, the model class to
        // parse into, and the one message type it is tied to.
        final Observable<LPSnippetPublishModel> observableOfSnippetPublish =
                LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                        LPSnippetPublishModel.class,
                        SNIPPET_PUBLISH));
        final Observable<LPSnippetSubmitModel> observableOfSnippetParticipate =
                LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                        LPSnippetSubmitModel.class,
                        SNIPPET_PARTICIPATE));
        final Observable<LPSnippetSubmitModel> observableOfSnippetSubmit =
                LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                        LPSnippetSubmitModel.class,
                        SNIPPET_SUBMIT));
        final Observable<LPSnippetPullResModel> observableOfSnippetPullRes =
                LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                        LPSnippetPullResModel.class,
                        SNIPPET_PULL_RES));

        // observeOn moves delivery to the Android main thread, so UI code subscribed to the public
        // subjects receives models there. Every subscription is kept in compositeDisposable.
        compositeDisposable.add(observableOfSnippetPublish.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> snippetPublishSubject.onNext(model)));
        compositeDisposable.add(observableOfSnippetParticipate.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> snippetParticipateSubject.onNext(model)));
        compositeDisposable.add(observableOfSnippetSubmit.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> snippetSubmitSubject.onNext(model)));
        compositeDisposable.add(observableOfSnippetPullRes.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> snippetPullResSubject.onNext(model)));

        // Built the same way as the snippet observables, for the answer racer start and end
        // message types.
        final Observable<LPAnswerRacerStartModel> observableOfAnswerRacerStart =
                LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                        LPAnswerRacerStartModel.class,
                        ANSWER_RACER_START));
        final Observable<LPAnswerRacerEndModel> observableOfAnswerRacerEnd =
                LPObservable.create(new LPWSResponseEmitter<>((LPWSServer) getLPSDKContext().getRoomServer(),
                        LPAnswerRacerEndModel.class,
                        ANSWER_RACER_END));

        // As with the snippets, racer messages are relayed to the subjects on the main thread, and
        // the subscriptions are kept in compositeDisposable.
        compositeDisposable.add(observableOfAnswerRacerStart.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> answerRacerStartSubject.onNext(model)));
        compositeDisposable.add(observableOfAnswerRacerEnd.observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> answerRacerEndSubject.onNext(model)));

    }

    /**
     * Each snippet getter hands out its subject typed as Observable, so callers can subscribe to
     * it but cannot push values through the return type.
     */
    @Override
    public Observable<LPSnippetPublishModel> getObservableOfSnippetPublish() {
        return snippetPublishSubject;
    }

    @Override
    public Observable<LPSnippetSubmitModel> getObservableOfSnippetParticipate() {
        return snippetParticipateSubject;
    }

    @Override
    public Observable<LPSnippetSubmitModel> getObservableOfSnippetSubmit() {
        return snippetSubmitSubject;
    }

    @Override
    public Observable<LPSnippetPullResModel> getObservableOfSnippetPullRes() {
        return snippetPullResSubject;
    }

    /**
     * Snippet view updates do not pass through this class's subjects; both the live stream and the
     * cache stream come straight from the global view model.
     */
    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdate() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSnippetViewUpdate();
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdateCache() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSnippetViewUpdateCache();
    }

    @Override
    public void requestSnippetPublish(LPSnippetPublishModel snippetPublishModel) {
        // The caller's model is mutated here: its messageType is overwritten before serialization,
        // so the object keeps the trigger type after the call returns.
        snippetPublishModel.messageType = SNIPPET_PUBLISH_TRIGGER;
        try {
            JsonObject msgJsonObj = LPJsonUtils.toJsonObject(snippetPublishModel);
            // webrtc_info is removed from the sender block before sending. If "from" is absent or
            // anything else throws, the exception is logged and nothing is sent.
            msgJsonObj.getAsJsonObject("from").remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
        } catch (Exception e) {
            AliYunLogHelper.getInstance().addDebugLog("snippet_publish_trigger send failed: " + e);
        }
    }

    @Override
    public void requestSnippetParticipate(LPSnippetSubmitModel snippetSubmitModel) {
        // Same pattern as requestSnippetPublish: the caller's model is mutated, webrtc_info is
        // stripped, and failures are logged.
        snippetSubmitModel.messageType = SNIPPET_PARTICIPATE_TRIGGER;
        try {
            JsonObject msgJsonObj = LPJsonUtils.toJsonObject(snippetSubmitModel);
            msgJsonObj.getAsJsonObject("from").remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
        } catch (Exception e) {
            AliYunLogHelper.getInstance().addDebugLog("snippet_participate_trigger send failed: " + e);
        }
    }

    @Override
    public void requestSnippetSubmit(LPSnippetSubmitModel snippetSubmitModel) {
        // Same mutate, serialize, strip and send sequence as the publish and participate requests,
        // with the submit trigger type.
        snippetSubmitModel.messageType = SNIPPET_SUBMIT_TRIGGER;
        try {
            JsonObject msgJsonObj = LPJsonUtils.toJsonObject(snippetSubmitModel);
            msgJsonObj.getAsJsonObject("from").remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
        } catch (Exception e) {
            AliYunLogHelper.getInstance().addDebugLog("snippet_submit_trigger send failed: " + e);
        }
    }

    /**
     * The older overload builds the message from the id alone, with only message_type and id
     * fields.
     */
    @Override
    @Deprecated
    public void requestSnippetPullReq(String id) {
        JsonObject msgJsonObj = new JsonObject();
        msgJsonObj.addProperty(MESSAGE_TYPE_KEY, SNIPPET_PULL_REQ);
        msgJsonObj.addProperty("id", id);
        getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
    }

    @Override
    public void requestSnippetPullReq(LPSnippetPullReqModel reqModel) {
        // The model is serialized first and message_type is added afterward. Gson's
        // JsonObject.addProperty replaces an existing member, so the pull request type wins over
        // any message_type field in the model.
        JsonObject msgJsonObj = LPJsonUtils.toJsonObject(reqModel);
        msgJsonObj.addProperty(MESSAGE_TYPE_KEY, SNIPPET_PULL_REQ);
        getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
    }

    @Override
    public void requestSnippetViewUpdate(LPDocViewUpdateModel cacheMsg) {
        // Only a teacher or assistant can broadcast a view update. For any other role the call
        // does nothing and gives no error.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestBroadcastSend(SNIPPET_VIEW_UPDATE, LPJsonUtils.toJsonObject(cacheMsg), true, true);
        }
    }

    @Override
    public void requestSnippetViewUpdateCache() {
        // Unlike the send above, asking for the cached view update has no role check.
        getLPSDKContext().getRoomServer().requestBroadcastCache(SNIPPET_VIEW_UPDATE);
    }

    @Override
    public void requestAnswerRacerStart(int delay) {
        // The delay goes unchanged into "prepare_time". Calls from users who are neither teacher
        // nor assistant are ignored.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject msgJsonObj = new JsonObject();
            msgJsonObj.addProperty(MESSAGE_TYPE_KEY, ANSWER_RACER_START_TRIGGER);
            msgJsonObj.addProperty("prepare_time", delay);
            getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
        }
    }

    @Override
    public Observable<LPAnswerRacerStartModel> getObservableOfAnswerRacerStart() {
        return answerRacerStartSubject;
    }

    @Override
    public Observable<LPAnswerRacerEndModel> getObservableOfAnswerRacerEnd() {
        return answerRacerEndSubject;
    }

    @Override
    public void requestAnswerRacerEnd(boolean isRevoke) {
        // Ending is limited to teacher or assistant like starting. The flag is sent as
        // "is_revoke".
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject msgJsonObj = new JsonObject();
            msgJsonObj.addProperty(MESSAGE_TYPE_KEY, ANSWER_RACER_END_TRIGGER);
            msgJsonObj.addProperty("is_revoke", isRevoke);
            getLPSDKContext().getRoomServer().sendRequest(msgJsonObj);
        }
    }

    @Override
    public void requestAnswerRacerParticipate(IUserModel user) {
        // Participation has no role check. The user is serialized in full under "user", next to
        // the trigger type.
        JsonObject msgJSON = new JsonObject();
        msgJSON.addProperty(MESSAGE_TYPE_KEY, ANSWER_RACER_PARTICIPATE_TRIGGER);
        msgJSON.add("user", LPJsonUtils.toJsonObject(user));
        getLPSDKContext().getRoomServer().sendRequest(msgJSON);
    }

    @Override
    public void requestAnswerStart(LPAnswerModel answer) {
        // On the global path, an answer sheet model is built from the answer. Its countdown start
        // is the local clock in milliseconds at request time, and the countdown length is the
        // answer's duration copied unchanged. Otherwise the answer model goes to the room server
        // as is.
        if (shouldUseGlobalVm()) {
            final LPAnswerSheetModel model = new LPAnswerSheetModel();
            model.isJudgement = answer.isJudgement();
            model.startCountDownTime = System.currentTimeMillis();
            model.countDownTime = answer.duration;
            model.desc = answer.getDescription();
            model.options = answer.options;
            getLPSDKContext().getGlobalVM().requestAnswerSheetStart(model);
        } else {
            getLPSDKContext().getRoomServer().requestAnswerStart(answer);
        }
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        // Both branches read from the global view model, but from different streams: its publish
        // subject on the global path, and its other answer-start observable otherwise.
        if (shouldUseGlobalVm()) {
            return getLPSDKContext().getGlobalVM().getPublishSubjectOfAnswerStart();
        } else {
            return getLPSDKContext().getGlobalVM().getObservableOfAnswerStart();
        }
    }

    @Override
    public void requestAnswerEnd(boolean isRevoke, long teacherCanSubmit) {
        // The global path takes no arguments, so isRevoke and teacherCanSubmit only matter when
        // the room server path is chosen.
        if (shouldUseGlobalVm()) {
            getLPSDKContext().getGlobalVM().requestAnswerSheetEnd();
        } else {
            getLPSDKContext().getRoomServer().requestAnswerEnd(isRevoke, teacherCanSubmit);
        }
    }

    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        if (shouldUseGlobalVm()) {
            return getLPSDKContext().getGlobalVM().getPublishSubjectOfAnswerEnd();
        } else {
            return getLPSDKContext().getGlobalVM().getObservableOfAnswerEnd();
        }
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerUpdate();
    }

    @Override
    public void requestAnswerPullReq(String answerId) {
        getLPSDKContext().getRoomServer().requestAnswerPullReq(answerId);
    }

    @Override
    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerPullRes();
    }

    /**
     * This overload is the two-argument version with teacherCanSubmit fixed at 0.
     */
    @Override
    public boolean submitAnswers(LPAnswerModel answer) {
        return getLPSDKContext().getGlobalVM().submitAnswers(answer, 0);
    }

    @Override
    public boolean submitAnswers(LPAnswerModel answer, long teacherCanSubmit) {
        return getLPSDKContext().getGlobalVM().submitAnswers(answer, teacherCanSubmit);
    }

    @Override
    public void requestTimerStart(LPTimerModel model) {
        getLPSDKContext().getGlobalVM().requestTimerStart(model);
    }

    @Override
    public void requestTimerRevoke() {
        getLPSDKContext().getGlobalVM().requestTimerRevoke();
    }

    @Override
    public void requestTimerCache() {
        // The timer cache is requested as a room-server broadcast cache under "tool_timer_cache",
        // while timer start and revoke go through the global view model.
        getLPSDKContext().getRoomServer().requestBroadcastCache("tool_timer_cache");
    }

    @Override
    public Observable<LPTimerModel> getObservableOfTimerStart() {
        return getLPSDKContext().getGlobalVM().getObservableOfTimerStart();
    }

    @Override
    public Observable<LPDataUserModel> getObservableOfTimerRevoke() {
        return getLPSDKContext().getGlobalVM().getObservableOfTimerRevoke();
    }

    @Override
    public void requestBJTimerStart(long current, long total, boolean isDisplay) {
        // startTimer is in whole seconds. Integer division truncates, so 12,345 ms gives 12. type
        // is "1" when the timer is shown and "0" otherwise.
        LPBJTimerModel model = new LPBJTimerModel();
        model.startTimer = System.currentTimeMillis()/1000;
        model.current = current;
        model.total = total;
        model.type = isDisplay ? "1" : "0";
        model.action = ACTION_START;
        getLPSDKContext().getGlobalVM().requestBJTimer(model);
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerStart() {
        // Only models whose action is "start" pass. Pause and stop events on the same global
        // stream are dropped here and picked up by their own getters.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(model -> ACTION_START.equals(model.action));
    }

    @Override
    public void requestBJTimerPause(long current, long total, boolean isDisplay) {
        // A pause carries the current and total values and the display type but leaves startTimer
        // unset.
        LPBJTimerModel model = new LPBJTimerModel();
        model.current = current;
        model.total = total;
        model.type = isDisplay ? "1" : "0";
        model.action = ACTION_PAUSE;
        getLPSDKContext().getGlobalVM().requestBJTimer(model);
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerPause() {
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(model -> ACTION_PAUSE.equals(model.action));
    }

    @Override
    public void requestBJTimerEnd() {
        // A stop sets only the action; every other field keeps the default of a new
        // LPBJTimerModel.
        LPBJTimerModel model = new LPBJTimerModel();
        model.action = ACTION_STOP;
        getLPSDKContext().getGlobalVM().requestBJTimer(model);
    }

    @Override
    public Observable<Boolean> getObservableOfBJTimerEnd() {
        // Stop events carry no useful payload for subscribers, so each one is turned into true.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(model -> ACTION_STOP.equals(model.action))
                .map(model -> true);
    }

    @Override
    public void requestComponentDestroy(LPConstants.ComponentType type) {
        getLPSDKContext().getGlobalVM().requestComponentDestroy(type);
    }

    @Override
    public Observable<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return getLPSDKContext().getGlobalVM().getObservableOfComponentDestroy();
    }

    @Override
    public void requestOpenWebPage(LPWebPageInfoModel model) {
        getLPSDKContext().getGlobalVM().requestOpenWebPage(model);
    }

    @Override
    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return getLPSDKContext().getGlobalVM().getObservableOfWebPageInfo();
    }

    @Override
    public LPWebPageInfoModel getWebPageInfo() {
        return getLPSDKContext().getGlobalVM().getWebPageInfo();
    }

    @Override
    public void requestAttentionDetection(long time) {
        getLPSDKContext().getRoomServer().requestAttentionDetection(time);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfAttentionDetection() {
        // Only messages whose data has a "status" field equal to 0 pass. A message without
        // "status" is dropped rather than treated as 0.
        return getLPSDKContext().getRoomServer().getObservableOfAttentionDetection()
                .filter(jsonModel -> {
                    return jsonModel.data.has("status") &&
                            jsonModel.data.get("status").getAsInt() == 0;
                });
    }

    @Override
    public void requestAttentionReport(boolean isActive, LPUserModel user) {
        // The caller's user model is changed in place: its ip is set to the master info's userIp
        // before the report is sent.
        user.ip = getLPSDKContext().getMasterInfo().userIp;
        getLPSDKContext().getRoomServer().requestAttentionReport(isActive, user);
    }

    @Override
    public Observable<LPAttentionEndModel> getObservableOfAttentionEnd() {
        return getLPSDKContext().getRoomServer().getObservableOfAttentionEnd();
    }

    @Override
    public void requestAttendtionAlert(LPAttentionAlertModel model) {
        getLPSDKContext().getRoomServer().requestAttentionAlert(model);
    }

    @Override
    public Observable<String> getObservableOfAttentionAlert() {
        // An alert reaches this user only if its "to" value is non-null and contains the current
        // user's number. Subscribers receive just the content string.
        return getLPSDKContext().getRoomServer().getObservableOfAttentionAlert()
                .filter(model -> model.to != null && model.to.contains(getLPSDKContext().getCurrentUser().number))
                .map(model -> model.content);
    }

    @Override
    public void requestGroupAward(int total, String nextShowGroup) {
        getLPSDKContext().getRoomServer().requestGroupAward(total, nextShowGroup);
    }

    @Override
    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        return getLPSDKContext().getGlobalVM().getObservableOfGroupAward();
    }

    @Override
    public void requestGroupInfoAward() {
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
    }

    @Override
    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return getLPSDKContext().getGlobalVM().getObservableOfGroupInfoAward();
    }

    @Override
    public Map<Integer, Integer> getAwardGroupMap() {
        return getLPSDKContext().getGlobalVM().getAwardGroupMap();
    }

    @Override
    public Observable<LPLotteryResultModel> getObservableOfLottery() {
        // Standard and command lottery results are merged into one stream. The doOnNext log runs
        // for each result on each subscription, so two subscribers log the same result twice.
        return getLPSDKContext().getRoomServer().getObservableOfStandardLottery()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfCommandLottery())
                .doOnNext(model -> {
                    // 记录抽奖信息
                    AliYunLogHelper.getInstance().addDebugLog("抽奖结果：" + LPJsonUtils.toString(model));
                });
    }

    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return getLPSDKContext().getGlobalVM().getObservableOfCommandLotteryStart();
    }

    @Override
    public void requestCommandLottery(String code) {
        getLPSDKContext().getRoomServer().requestCommandLottery(code);
    }

    @Override
    public Observable<LPShortResult> sendLotteryResult(long id, String thePrize, String theCode) {
        // The arguments are passed in the web server's order: room id, room token, current user
        // number, then code, prize and id. That is the reverse of this method's own parameter
        // order.
        return getLPSDKContext().getWebServer().saveAwardContact(
                getLPSDKContext().getRoomInfo().roomId,
                getLPSDKContext().getRoomToken(),
                getLPSDKContext().getCurrentUser().number,
                theCode,
                thePrize,
                id
        );
    }

    @Override
    public LPError requestQuestionSend(String content) {
        return getLPSDKContext().getGlobalVM().sendQuestion(content);
    }

    @Override
    public LPError requestQuestionPullReq(LPQuestionPullReqModel pullReq) {

        // The request is sent only when enableLiveQuestionAnswer is exactly 1. The request's
        // number is first set to the current user's number, and null is returned to mean no error.
        // Any other flag value returns an LPError with code -29 and sends nothing.
        if (getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer == 1) {
            pullReq.number = getLPSDKContext().getCurrentUser().getNumber();
            getLPSDKContext().getRoomServer().requestQuestionPullReq(pullReq);
            return null;
        } else {
            return new LPError(-29, "没有更多问题信息");
        }
    }

    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel triggerModel) {
        getLPSDKContext().getRoomServer().requestQuestionPub(triggerModel);
    }

    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionPullRes();
    }

    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionSendRes();
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionPub();
    }

    @Override
    public Observable<Boolean> getObservableOfQuestionForbidStatus() {
        return getLPSDKContext().getGlobalVM().getQuestionForbidStatus();
    }

    /**
     * The listener is stored on the global view model rather than here, so roll call callbacks do
     * not depend on this object staying alive.
     */
    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener rollCallListener) {
        getLPSDKContext().getGlobalVM().setOnRollCallListener(rollCallListener);
    }

    @Override
    public void startRollCall(long timeout) {
        getLPSDKContext().getRoomServer().startRollCall(timeout);
    }

    @Override
    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return getLPSDKContext().getGlobalVM().getObservableOfRollCallResult();
    }

    @Override
    public LPRoomRollCallResultModel getCacheRollCallResult() {
        return getLPSDKContext().getGlobalVM().getCacheRollCallResult();
    }

    @Override
    public void destroy() {
        // super.destroy() runs first, and then each subject is completed, so current subscribers
        // get onComplete. A completed PublishSubject ignores any later onNext.
        super.destroy();
        snippetPublishSubject.onComplete();
        snippetParticipateSubject.onComplete();
        snippetSubmitSubject.onComplete();
        snippetPullResSubject.onComplete();

        answerRacerStartSubject.onComplete();
        answerRacerEndSubject.onComplete();
    }
}
