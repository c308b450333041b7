/*
 * Connects a live room's quiz features to two back ends: real-time room-server signals and HTTP
 * calls to the web server. The student streams for start, end, solution and result drop events for
 * teachers, assistants and audition users. Teacher and assistant operations check the caller's
 * role first and return a permission error or an error Observable when it fails. Starting, ending,
 * publishing a solution for, saving and deleting a quiz each go through recordQuizStatus, which
 * updates the quiz status cache and broadcasts it under cacheListEvent. Each HTTP request appends
 * a path constant to the deploy-specific web host and sends the user number, room id and room
 * token.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.QuizVM;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPQuizViewModel extends LPBaseViewModel implements QuizVM {
    /**
     * Relative paths appended to getWebBaseUrl() by the web-server calls below. For example, a
     * list request goes to the deploy host followed by web/quiz/listQuiz.
     */
    public static final String listQuizUrl = "web/quiz/listQuiz";
    public static final String saveQuizUrl = "web/quiz/saveQuiz";
    public static final String deleteQuizUrl = "web/quiz/deleteQuiz";
    public static final String quizDetailUrl = "web/quiz/getQuizDetail";
    public static final String importExcelUrl = "web/quiz/importExcel";
    public static final String exportUrlPath = "web/quiz/getExportUrl";
    public static final String quizInfoUrl = "web/quiz/getQuizInfo";
    /**
     * Broadcast key that recordQuizStatus sends the status cache under and that
     * requestQuizCacheList fetches, so both sides depend on this one value.
     */
    public static final String cacheListEvent = "quiz_cache_list";
    /**
     * Message carried by the permission errors that are returned or emitted when the role check
     * fails.
     */
    public static final String noPermissionMessage = "权限错误";
    /**
     * Model last written by recordQuizStatus. It is reassigned from getQuizCacheList() on every
     * call, so it does not build up state on its own between calls.
     */
    public LPQuizCacheModel cacheModel;

    public LPQuizViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    /**
     * Uses the deploy type's integer code as an index into LPConstants.HOSTS_WEB, so every code
     * must be a valid index of that array.
     */
    public final String getWebBaseUrl() {
        return LPConstants.HOSTS_WEB[getLPSDKContext().getDeployType().getType()];
    }

    public final String getUserNumber() {
        return getLPSDKContext().getCurrentUser().getNumber();
    }

    public final long getRoomId() {
        return getLPSDKContext().getRoomInfo().roomId;
    }


    /**
     * 测试开始
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        // The role and audition checks sit inside filter lambdas, so they run for each incoming
        // event rather than once at subscription. A change in the current user's type takes effect
        // on the next event. Each start event that passes is also written to the debug log.
        return getLPSDKContext().getRoomServer().getObservableOfQuizStart()
                .filter(lpJsonModel -> getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher &&
                        getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant)
                .filter(lpJsonModel -> !getLPSDKContext().isAudition())
                .doOnNext(lpJsonModel -> AliYunLogHelper.getInstance().addDebugLog("测验开始：" + LPJsonUtils.toString(lpJsonModel)));
    }

    /**
     * 测试结束
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        // Same per-event role and audition filtering as the start stream, but without logging.
        return getLPSDKContext().getRoomServer().getObservableOfQuizEnd()
                .filter(lpJsonModel -> getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher &&
                        getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant)
                .filter(lpJsonModel -> !getLPSDKContext().isAudition())
                ;
    }

    /**
     * 测验答案
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizSolution()
                .filter(lpJsonModel -> getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher &&
                        getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant)
                .filter(lpJsonModel -> !getLPSDKContext().isAudition())
                ;
    }

    /**
     * Unlike the other student streams, results come from the global view model rather than the
     * room server, but the same role and audition filters apply.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return getLPSDKContext().getGlobalVM().getObservableOfQuizRes()
                .filter(lpJsonModel -> getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher &&
                        getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant)
                .filter(lpJsonModel -> !getLPSDKContext().isAudition())
                ;
    }

    /**
     * Text is forwarded to the room server unchanged; building the payload is up to the caller.
     */
    @Override
    public void sendSubmit(String text) {
        getLPSDKContext().getRoomServer().sendQuizSubmit(text);
    }

    @Override
    public String getRoomToken() {
        return getLPSDKContext().getRoomToken();
    }

    /**
     * Sends the request with the current user's number as the identity.
     */
    @Override
    public void sendQuizReq() {
        String number = getLPSDKContext().getCurrentUser().getNumber();
        getLPSDKContext().getRoomServer().sendQuizReq(number);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * A null return means the signal was sent. The status is recorded and broadcast before the
     * start request, so a denied caller neither records nor sends anything. isRestarted is passed
     * through unchanged.
     */
    @Override
    public LPError requestQuizStart(String id, boolean isRestarted) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            recordQuizStatus(id, LPConstants.LPQuizCacheStauts.QUIZ_START);
            getLPSDKContext().getRoomServer().requestQuizStart(id, isRestarted);
            return null;
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
    }

    @Override
    public LPError requestQuizEnd(String id) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            recordQuizStatus(id, LPConstants.LPQuizCacheStauts.QUIZ_END);
            getLPSDKContext().getRoomServer().requestQuizEnd(id);
            return null;
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
    }

    @Override
    public LPError requestQuizSolution(String id, Map<String, Object> extraData) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // Same order as start and end: the cache is updated first, then the signal is sent.
            // extraData is forwarded without inspection.
            recordQuizStatus(id, LPConstants.LPQuizCacheStauts.QUIZ_SOLUTION);
            getLPSDKContext().getRoomServer().requestQuizSolution(id, extraData);
            return null;
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
    }

    /**
     * Student submission with no role check. Unlike submitQuizToSuper, it also sends the user's
     * group.
     */
    @Override
    public void submitQuiz(String id, Map<String, Object> extraData) {
        String number = getLPSDKContext().getCurrentUser().getNumber();
        String name = getLPSDKContext().getCurrentUser().getName();
        int group = getLPSDKContext().getCurrentUser().getGroup();
        getLPSDKContext().getRoomServer().submitQuiz(id, number, name, group, extraData);
    }

    @Override
    public void submitQuizToSuper(String id, Map<String, Object> extraData) {
        String number = getLPSDKContext().getCurrentUser().getNumber();
        String name = getLPSDKContext().getCurrentUser().getName();
        getLPSDKContext().getRoomServer().submitQuizToSuper(id, number, name, extraData);
    }

    @Override
    public void requestRoomQuiz() {
        getLPSDKContext().getRoomServer().requestQuizInfo();
    }

    @Override
    public Observable<List<LPQuizModel>> getObservableOfRoomQuiz() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizInfo();
    }


    /**
     * A denied caller gets an Observable that fails at once with noPermissionMessage rather than a
     * thrown exception, so denial arrives through onError.
     */
    @Override
    public Observable<List<LPQuizModel>> getObservableOfListQuiz() {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getQuizList(getWebBaseUrl().concat(listQuizUrl), getUserNumber(), getRoomId(), getRoomToken());
        } else {
            return Observable.error(new RuntimeException(noPermissionMessage));
        }
    }

    /**
     * The save is subscribed here and not returned, so null only means the request was started.
     * The server's id is recorded as QUIZ_ADD later, and only when the reply is non-empty.
     * Failures are only printed.
     */
    @SuppressLint("CheckResult")
    @Override
    public LPError saveQuiz(LPQuizModel quiz) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getWebServer().submitQuiz(getWebBaseUrl().concat(saveQuizUrl), getUserNumber(), getRoomId(), getRoomToken(), quiz)
                    .subscribe(quizId -> {
                        if (!TextUtils.isEmpty(quizId)) {
                            recordQuizStatus(quizId, LPConstants.LPQuizCacheStauts.QUIZ_ADD);
                        }
                    }, Throwable::printStackTrace);
            return null;
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY, noPermissionMessage);
        }
    }

    @Override
    public Observable<Boolean> deleteQuiz(long id) {
        // The delete status is recorded and broadcast before the web request, and whatever the
        // request's outcome.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            recordQuizStatus(String.valueOf(id), LPConstants.LPQuizCacheStauts.QUIZ_DELETE);
            return getLPSDKContext().getWebServer().stopQuiz(getWebBaseUrl().concat(deleteQuizUrl), getUserNumber(), id, getRoomId(), getRoomToken());
        } else {
            return Observable.error(new RuntimeException(noPermissionMessage));
        }
    }

    /**
     * quizType goes to the web server along with the id, behind the same role gate as the other
     * teacher calls.
     */
    @Override
    public Observable<LPQuizModel> getObservableOfQuizDetail(long quizId, LPConstants.LPExamQuizType quizType) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getExamQuiz(getWebBaseUrl().concat(quizDetailUrl), getUserNumber(), quizId, quizType, getRoomId(), getRoomToken());
        } else {
            return Observable.error(new RuntimeException(noPermissionMessage));
        }
    }

    @Override
    public Observable<Boolean> importExcel(String url) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().uploadQuizAttachment(getWebBaseUrl().concat(importExcelUrl), url, getUserNumber(), getRoomId(), getRoomToken());
        } else {
            return Observable.error(new RuntimeException(noPermissionMessage));
        }
    }

    @Override
    public Observable<String> getObservableOfExportUrl(long quizId, LPConstants.LPExamQuizType quizType) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getQuizDownloadUrl(getWebBaseUrl().concat(exportUrlPath), getUserNumber(), quizId, quizType, getRoomId(), getRoomToken());
        } else {
            return Observable.error(new RuntimeException(noPermissionMessage));
        }
    }

    @Override
    public Observable<LPQuizModel> getObservableOfQuizInfo(long quizId) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().getQuiz(getWebBaseUrl().concat(quizInfoUrl), getUserNumber(), quizId, getRoomId(), getRoomToken());
        } else {
            return Observable.error(new RuntimeException(noPermissionMessage));
        }
    }

    /**
     * Reuses the model from getQuizCacheList() when there is one, otherwise starts an empty one.
     * The id's entry is then overwritten, so a later status replaces an earlier one: QUIZ_START
     * then QUIZ_END for id "7" leaves only QUIZ_END. updatedQuizId marks the changed entry, and
     * the whole map is broadcast each time.
     */
    public final void recordQuizStatus(String newId, LPConstants.LPQuizCacheStauts statusType) {
        if ((cacheModel = getQuizCacheList()) == null) {
            // A new model needs its map created here, or the put below would hit a null map.
            cacheModel = new LPQuizCacheModel();
            cacheModel.quizStatusList = new HashMap<>();
        }
        cacheModel.quizStatusList.put(newId, statusType.getType());
        cacheModel.updatedQuizId = newId;
        getLPSDKContext().getRoomServer().requestBroadcastSend(cacheListEvent, LPJsonUtils.toJsonObject(cacheModel)
                , true, true);
    }

    /**
     * Stream of cache models as the global view model tracks them. It is the receiving side of the
     * broadcasts made by recordQuizStatus.
     */
    @Override
    public Observable<LPQuizCacheModel> getObservableOfQuizCacheList() {
        return getLPSDKContext().getGlobalVM().getObservableOfLPQuizCacheModel();
    }

    @Override
    public LPQuizCacheModel getQuizCacheList() {
        return getLPSDKContext().getGlobalVM().getLPQuizCacheModel();
    }

    /**
     * Asks the room server for the broadcast cached under cacheListEvent, the key that
     * recordQuizStatus sends.
     */
    @Override
    public void requestQuizCacheList() {
        getLPSDKContext().getRoomServer().requestBroadcastCache(cacheListEvent);
    }
}
