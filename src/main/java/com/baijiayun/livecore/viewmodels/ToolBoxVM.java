/*
 * Declares the classroom tool contract for snippets, answer racers, answer sheets, timers, web
 * pages, attention detection, group awards, lotteries, questions and roll call. Most features pair
 * a void request method that issues a command with a getObservableOf method whose RxJava 2 stream
 * carries the matching replies and pushes. A few getters instead return a value synchronously, and
 * start and destroy bound an implementation's lifecycle.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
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

import io.reactivex.Observable;

import java.util.Map;

public interface ToolBoxVM {

    void start();

    void destroy();

    /**
     * View updates have two paths: this call carries a model, while requestSnippetViewUpdateCache
     * takes none and has its own stream, separate from getObservableOfSnippetViewUpdate.
     */
    void requestSnippetViewUpdate(LPDocViewUpdateModel model);

    void requestSnippetViewUpdateCache();

    Observable<LPSnippetPublishModel> getObservableOfSnippetPublish();

    Observable<LPSnippetSubmitModel> getObservableOfSnippetParticipate();

    Observable<LPSnippetSubmitModel> getObservableOfSnippetSubmit();

    Observable<LPSnippetPullResModel> getObservableOfSnippetPullRes();

    Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdate();

    Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdateCache();

    void requestSnippetPublish(LPSnippetPublishModel snippetPublishModel);

    void requestSnippetParticipate(LPSnippetSubmitModel snippetSubmit);

    void requestSnippetSubmit(LPSnippetSubmitModel snippetSubmitModel);

    /**
     * Marked deprecated, so compilers warn at call sites; the overload below takes an
     * LPSnippetPullReqModel instead of a bare number string.
     */
    @Deprecated
    void requestSnippetPullReq(String snippetsNumber);

    void requestSnippetPullReq(LPSnippetPullReqModel snippetPullReq);

    void requestAnswerRacerStart(int answerRacerDuration);

    Observable<LPAnswerRacerStartModel> getObservableOfAnswerRacerStart();

    void requestAnswerRacerEnd(boolean isAutoFinish);

    Observable<LPAnswerRacerEndModel> getObservableOfAnswerRacerEnd();

    void requestAnswerRacerParticipate(IUserModel userModel);

    void requestAnswerStart(LPAnswerModel answerModel);

    Observable<LPAnswerModel> getObservableOfAnswerStart();

    /**
     * The end request names the sheet by a long answerId, while requestAnswerPullReq identifies
     * one by a String number.
     */
    void requestAnswerEnd(boolean isAutoFinish, long answerId);

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    Observable<LPAnswerModel> getObservableOfAnswerUpdate();

    void requestAnswerPullReq(String answerNumber);

    /**
     * Pulled records come as a map keyed by Object, so this signature fixes no key type for
     * callers.
     */
    Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes();

    /**
     * These return a boolean directly rather than a stream; the second overload adds a long
     * publishTime.
     */
    boolean submitAnswers(LPAnswerModel localHasAnswerModel);

    boolean submitAnswers(LPAnswerModel localHasAnswerModel, long publishTime);

    void requestTimerStart(LPTimerModel timerModel);

    void requestTimerRevoke();

    void requestTimerCache();

    Observable<LPTimerModel> getObservableOfTimerStart();

    Observable<LPDataUserModel> getObservableOfTimerRevoke();

    /**
     * This timer variant passes times as longs, its pause request adds an isCountdown flag, and
     * its end stream carries only a Boolean.
     */
    void requestBJTimerStart(long duration, long remainTime, boolean isManual);

    Observable<LPBJTimerModel> getObservableOfBJTimerStart();

    void requestBJTimerPause(long remainTime, long totalTime, boolean isCountdown);

    Observable<LPBJTimerModel> getObservableOfBJTimerPause();

    void requestBJTimerEnd();

    Observable<Boolean> getObservableOfBJTimerEnd();

    void requestComponentDestroy(LPConstants.ComponentType componentType);

    Observable<LPComponentDestroyModel> getObservableOfComponentDestroy();

    void requestOpenWebPage(LPWebPageInfoModel webPageInfoModel);

    Observable<LPWebPageInfoModel> getObservableOfWebPageInfo();

    LPWebPageInfoModel getWebPageInfo();

    void requestAttentionDetection(long time);

    Observable<LPJsonModel> getObservableOfAttentionDetection();

    void requestAttentionReport(boolean isAutoFinish, LPUserModel attentionId);

    Observable<LPAttentionEndModel> getObservableOfAttentionEnd();

    /**
     * The alert request takes an LPAttentionAlertModel, but its stream emits plain String values.
     */
    void requestAttendtionAlert(LPAttentionAlertModel alertModel);

    Observable<String> getObservableOfAttentionAlert();

    void requestGroupAward(int group, String award);

    Observable<LPGroupAwardModel> getObservableOfGroupAward();

    void requestGroupInfoAward();

    Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward();

    /**
     * Awards are read back either as pushes on the two streams above or synchronously through this
     * Integer-to-Integer map.
     */
    Map<Integer, Integer> getAwardGroupMap();

    Observable<LPLotteryResultModel> getObservableOfLottery();

    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart();

    void requestCommandLottery(String lotteryId);

    /**
     * Unlike requestCommandLottery, which returns nothing, sending a result returns an
     * Observable<LPShortResult> to subscribe to; the lottery id here is a long, not a String.
     */
    Observable<LPShortResult> sendLotteryResult(long lotteryId, String code, String remark);

    /**
     * Send and pull requests return an LPError at call time, in addition to the response streams
     * below.
     */
    LPError requestQuestionSend(String strName);

    Observable<LPQuestionSendModel> getObservableOfQuestionSendRes();

    LPError requestQuestionPullReq(LPQuestionPullReqModel questionPullReqModel);

    Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes();

    void requestQuestionPub(LPQuestionPubTriggerModel questionPubTriggetModel);

    Observable<LPQuestionPubModel> getObservableOfQuestionPub();

    Observable<Boolean> getObservableOfQuestionForbidStatus();

    /**
     * Roll call reports through both this callback and the result stream, and
     * getCacheRollCallResult returns a result on demand.
     */
    void setOnRollCallListener(OnPhoneRollCallListener listener);

    void startRollCall(long intervalTime);

    Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult();

    LPRoomRollCallResultModel getCacheRollCallResult();

}
