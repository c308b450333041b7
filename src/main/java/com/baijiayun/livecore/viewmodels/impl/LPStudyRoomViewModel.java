/*
 * Backs the study-room features of a live room. Most calls first check isStudyRoom or
 * enableSingleTutor, then pass the request to the room or web server, or expose a server or global
 * stream filtered by the same check. The constructor calls start, which builds the shared state
 * (pending apply ids, tutor group list, subjects) and then subscribes to the tutor broadcasts, so
 * every subject exists before an event can reach it. In the one-to-one tutor flow,
 * requestTutorApply sends the request and runs a countdown; incoming apply broadcasts record both
 * parties as pending; result broadcasts clear them and stop the countdown; agree, disagree and
 * cancel send results back. destroy stops the countdown, clears the state and completes the
 * subjects.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnCountDownListener;
import com.baijiayun.livecore.models.LPStudyReEnterInfo;
import com.baijiayun.livecore.models.LPStudyRoomHangUp;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LPStudyRoomViewModel extends LPBaseViewModel implements StudyRoomVM {

    /**
     * Current tutoring pairs. A group snapshot replaces the contents in place, start events append
     * and end events remove. getStudyRoomCurrentTutorGroup hands out this same mutable list, so
     * callers see every later change.
     */
    public List<LPStudyRoomTutorModel> tutorGroup;
    public PublishSubject<LPStudyRoomTutorModel> tutorApplySubject;
    /**
     * A BehaviorSubject, so a subscriber that arrives late still receives the most recent apply
     * result.
     */
    public BehaviorSubject<LPStudyRoomTutorModel> tutorApplyResultSubject;
    public PublishSubject<LPStudyRoomTutorModel> tutorStartSubject;
    public PublishSubject<LPStudyRoomTutorModel> tutorEndSubject;
    /**
     * The single running apply countdown. Each new request disposes the previous one, and so do a
     * result broadcast and cancelTutorApply.
     */
    public Disposable countDownDisposable;

    /**
     * User ids on either side of an apply that has no result yet. When the current user is a
     * party, its own id is in the set too, which is what the user-out handlers test for.
     */
    public Set<String> pendingTutorApplyIds;

    public LPKVOSubject<List<LPStudyRoomTutorModel>> tutorGroupSubject;

    /**
     * Each stream is added to the base class's compositeDisposable. enableSingleTutor is checked
     * again for every event, so a config change takes effect on the live streams. Payloads are
     * parsed before observeOn, while all state changes run on the main thread.
     */
    public final void subscribeToTutorEvents() {

        compositeDisposable.addAll(
                // 接收学生回复
                getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorApplyResult()
                        .filter(data -> enableSingleTutor())
                        .map(data -> LPJsonUtils.parseJsonObject(data.data, LPStudyRoomTutorModel.class))
                        .filter(data -> TextUtils.equals(getLPSDKContext().getCurrentUser().userId, data.from)
                                || TextUtils.equals(getLPSDKContext().getCurrentUser().userId, data.to)
                                || pendingTutorApplyIds.contains(data.from)
                                || pendingTutorApplyIds.contains(data.to))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // A result passes the filter when the current user is sender or
                            // receiver, or when either id is pending. Both ids are cleared, so a
                            // result for any pending party ends its pending state.
                            pendingTutorApplyIds.remove(data.from);
                            pendingTutorApplyIds.remove(data.to);
                            // The countdown is stopped for every result that passes the filter,
                            // whichever side the current user is on.
                            LPRxUtils.dispose(countDownDisposable); // 发送者和接收者命中谁取消倒计时
                            if (tutorApplyResultSubject != null) {
                                tutorApplyResultSubject.onNext(data);
                            }
                        }),
                // 接收学生申请
                getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorApply()
                        .filter(data -> enableSingleTutor())
                        .map(data -> LPJsonUtils.parseJsonObject(data.data, LPStudyRoomTutorModel.class))
                        .filter(data -> TextUtils.equals(getLPSDKContext().getCurrentUser().userId, data.from)
                                || TextUtils.equals(getLPSDKContext().getCurrentUser().userId, data.to)) // 接收命中才发散
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // Only applies that involve the current user get here. Example:
                            // student S applies to teacher T, and on T's client the set becomes
                            // {S, T}.
                            pendingTutorApplyIds.add(data.from);
                            pendingTutorApplyIds.add(data.to);
                            if (tutorApplySubject != null) {
                                tutorApplySubject.onNext(data);
                            }
                        }),
                // 开始辅导
                getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorStart()
                        .filter(data -> enableSingleTutor())
                        .map(data -> LPJsonUtils.parseJsonObject(data.data, LPStudyRoomTutorModel.class))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // A start event for a pair already in the list (by the model's equals)
                            // is not added twice, but it is still forwarded.
                            if (!tutorGroup.contains(data)) {
                                tutorGroup.add(data);
                            }
                            if (tutorStartSubject != null) {
                                tutorStartSubject.onNext(data);
                            }
                        }),
                // 结束辅导
                getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorEnd()
                        .filter(data -> enableSingleTutor())
                        .map(data -> LPJsonUtils.parseJsonObject(data.data, LPStudyRoomTutorModel.class))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            tutorGroup.remove(data);
                            if (tutorEndSubject != null) {
                                tutorEndSubject.onNext(data);
                            }
                        }),
                // 学习小组 通过 globalVM 自动通知改变
                getLPSDKContext().getGlobalVM().getSubjectOfStudyRoomGroup()
                        .filter(data -> enableSingleTutor())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // Contents are replaced rather than the list reassigned, so references
                            // already handed out stay current.
                            tutorGroup.clear();
                            tutorGroup.addAll(data);
                            if (tutorGroupSubject != null) {
                                tutorGroupSubject.setParameter(data);
                            }
                        }),
                // 申请时对方掉线
                getLPSDKContext().getOnlineUserVM().getObservableOfUserOut()
                        .filter(user -> enableSingleTutor())
                        .filter(user -> !pendingTutorApplyIds.isEmpty())
                        .filter(user -> pendingTutorApplyIds.contains(getLPSDKContext().getCurrentUser().getUserId()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(user -> {
                            // Runs only while the current user has a pending apply. If the
                            // departed user is the current user, the apply is cancelled, which
                            // also stops the countdown. If the departed user is another pending
                            // party, that party's apply is rejected.
                            for(String applyId : pendingTutorApplyIds) {
                                if (TextUtils.equals(applyId, user.getUserId())) {
                                    if (TextUtils.equals(applyId, getLPSDKContext().getCurrentUser().getUserId())) {
                                       cancelTutorApply(applyId);
                                    } else {
                                        disagreeTutorApply(applyId);
                                    }
                                }
                            }
                        }),
                // 申请时对方掉线
                getLPSDKContext().getOnlineUserVM().getPublishSubjectOfActiveUserRemove()
                        .filter(user -> enableSingleTutor())
                        .filter(user -> !pendingTutorApplyIds.isEmpty())
                        .filter(user -> pendingTutorApplyIds.contains(getLPSDKContext().getCurrentUser().getUserId()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(user -> {
                            for(String applyId : pendingTutorApplyIds) {
                                // Same handling as the user-out stream, but here the id comes from
                                // the wrapped active-user model.
                                if (TextUtils.equals(applyId, user.getUser().getUserId())) {
                                    if (TextUtils.equals(applyId, getLPSDKContext().getCurrentUser().getUserId())) {
                                        cancelTutorApply(applyId);
                                    } else {
                                        disagreeTutorApply(applyId);
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Room id rendered as a string for the web server question calls below.
     */
    public final String getRoomIdString() {
        return String.valueOf(getLPSDKContext().getRoomInfo().roomId);
    }

    public final String getRoomToken() {
        return getLPSDKContext().getRoomToken();
    }

    public LPStudyRoomViewModel(LPSDKContext lpContext) {
        super(lpContext);
        // start is called here, so the view model is subscribed and usable as soon as it is
        // constructed.
        start();
    }

    @Override
    public void start() {
        // State is created before subscribeToTutorEvents because the subscriber lambdas read and
        // write these fields.
        pendingTutorApplyIds = new HashSet<>();
        tutorGroup = new ArrayList<>();
        tutorApplyResultSubject = BehaviorSubject.create();
        tutorApplySubject = PublishSubject.create();
        tutorGroupSubject = new LPKVOSubject<>();
        tutorStartSubject = PublishSubject.create();
        tutorEndSubject = PublishSubject.create();
        subscribeToTutorEvents();
    }

    @Override
    public void destroy() {
        // The subjects are completed and not recreated, so observers get onComplete, and streams
        // fetched from the getters after destroy emit nothing more.
        super.destroy();
        LPRxUtils.dispose(countDownDisposable);
        pendingTutorApplyIds.clear();
        tutorGroup.clear();
        tutorApplyResultSubject.onComplete();
        tutorApplySubject.onComplete();
        tutorStartSubject.onComplete();
        tutorEndSubject.onComplete();
    }

    @Override
    public void switchStudyRoomMode(LPConstants.StudyRoomMode mode) {
        // Outside a study room this is a silent no-op.
        if (!isStudyRoom()) return;

        // Only a teacher or assistant sends the change. Anyone else gets a permission-denied
        // LPError through the room error listener, and no request is sent.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestStudyRoomChange(mode);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getLPSDKContext().getContext().getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    @Override
    public Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomSwitch() {
        // isStudyRoom is checked on every emission, not once when the stream is requested.
        return getLPSDKContext().getGlobalVM().getSubjectOfStudyRoomSwitch().filter(data -> isStudyRoom());
    }

    @Override
    public void requestHangUp(boolean isVideo, String openStatus) {
        if (!isStudyRoom()) return;

        getLPSDKContext().getRoomServer().requestHangUp(isVideo, openStatus);
    }

    @Override
    public Observable<LPStudyRoomHangUp> getObservableOfHangUp() {
        return getLPSDKContext().getRoomServer().getObservableOfStudyHangUp().filter(data -> isStudyRoom()).map(data -> LPJsonUtils.parseJsonObject(data.data, LPStudyRoomHangUp.class));
    }

    @Override
    public void requestActiveUserStatus() {
        if (!isStudyRoom()) return;

        getLPSDKContext().getRoomServer().requestStudyActiveUserStatus();
    }

    @Override
    public void requestTimeRank() {
        if (!isStudyRoom()) return;

        getLPSDKContext().getRoomServer().requestStudyTimeRank();
    }

    @Override
    public Observable<List<LPStudyUserStatus>> getObservableOfTimeRank() {
        return getLPSDKContext().getGlobalVM().getSubjectOfStudyTimeRankList().filter(data -> isStudyRoom());
    }

    @Override
    public List<LPStudyUserStatus> getTimeRankList() {
        return getLPSDKContext().getGlobalVM().getSubjectOfStudyTimeRankList().getValue();
    }

    @Override
    public Observable<List<LPStudyUserStatus>> getObservableOfActiveUserStatus() {
        return getLPSDKContext().getGlobalVM().getSubjectOfStudyActiveUserStatus().filter(data -> isStudyRoom());
    }

    @Override
    public LPConstants.StudyRoomMode getStudyRoomMode() {
        if (isStudyRoom()) {
            LPConstants.StudyRoomMode current = getLPSDKContext().getGlobalVM().getSubjectOfStudyRoomSwitch().getValue();
            // A null value means no mode switch has been received yet, and it is reported as None.
            return current == null ? LPConstants.StudyRoomMode.None : current;
        } else {
            return LPConstants.StudyRoomMode.None;
        }
    }

    @Override
    public Observable<LPStudyRoomNote> getObservableOfStudyRoomNote() {
        // The isStudyRoom filter only drops the response. The web request is still created when
        // this method is called.
        return getLPSDKContext().getWebServer().getSelfStudyTip(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken())
                .filter(data->isStudyRoom());
    }

    @Override
    public Observable<LPStudyReEnterInfo> getObservableOfReEnterInfo() {
        // The flag is true only for the Teacher user type, so an assistant passes false.
        return getLPSDKContext().getWebServer().getEntranceInfo(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher)
                .filter(data -> isStudyRoom());
    }

    // 倒计时结束或出错时取消申请并回调超时
    @Override
    public void requestTutorApply(String userNumber, int timeOut, OnCountDownListener onCountDownListener) {
        // With one-to-one tutoring disabled, nothing is sent and the listener gets onTimeOut at
        // once.
        if (!enableSingleTutor()) {
            if (onCountDownListener != null) {
                onCountDownListener.onTimeOut();
            }
            return;
        }
        // The current user is the sender and userNumber is the target. The same id is later used
        // to cancel.
        getLPSDKContext().getRoomServer().requestTutorApply(getLPSDKContext().getCurrentUser().userId, userNumber);
        // Disposing first keeps at most one countdown running.
        LPRxUtils.dispose(countDownDisposable);
        // interval starts at 0 and take(timeOut + 1) emits 0 through timeOut inclusive. With
        // timeOut 3 the ticks are 0, 1, 2, 3 over about three seconds, and the last tick cancels
        // the apply. With timeOut 0 the only tick, 0, fires immediately and times out right away.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(timeOut + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(second -> {
                    if (onCountDownListener != null) {
                        onCountDownListener.onTimeCountDown(second.intValue(), timeOut);
                    }
                    // second is a Long and is unboxed, so this compares numerically with the int
                    // timeOut.
                    if (second == timeOut) {
                        LPRxUtils.dispose(countDownDisposable);
                        cancelTutorApply(userNumber);
                        if (onCountDownListener != null) {
                            onCountDownListener.onTimeOut();
                        }
                    }
                }, throwable -> {
                    // On an error the flow matches a timeout: the countdown stops, the apply is
                    // cancelled and onTimeOut is called.
                    LPRxUtils.dispose(countDownDisposable);
                    cancelTutorApply(userNumber);
                    if (onCountDownListener != null) {
                        onCountDownListener.onTimeOut();
                    }
                });
    }

    @Override
    public Observable<LPStudyRoomTutorModel> getObservableOfStuTutorApply() {
        return tutorApplySubject;
    }

    @Override
    public void agreeTutorApply(String stuUserId) {
        if (!enableSingleTutor()) return;

        // remove returns true only for a student with a pending apply, so a repeated agree or an
        // unknown id does nothing.
        if (pendingTutorApplyIds.remove(stuUserId)) {
            getLPSDKContext().getRoomServer().requestTutorApplyResult(getLPSDKContext().getCurrentUser().userId, stuUserId, true);
            getLPSDKContext().getRoomServer().requestTutorStart(getLPSDKContext().getCurrentUser().userId, stuUserId);
            // After accepting one student, every other pending applicant is rejected and the
            // current user's own id is skipped. Example: with {T, S1, S2}, agreeing to S1 sends
            // accept and start for S1 and a rejection to S2.
            for (String applyId : pendingTutorApplyIds) {
                if (!TextUtils.equals(applyId, getLPSDKContext().getCurrentUser().userId)) {
                    disagreeTutorApply(applyId);
                }
            }
        }
    }

    @Override
    public void disagreeTutorApply(String stuUserId) {
        if (!enableSingleTutor()) return;

        // The pending set is not changed here. The ids are removed when the matching result
        // broadcast comes back.
        getLPSDKContext().getRoomServer().requestTutorApplyResult(getLPSDKContext().getCurrentUser().userId, stuUserId, false);
    }

    @Override
    public void cancelTutorApply(String teacherUserId) {
        if (!enableSingleTutor()) return;

        // Cancelling sends the same negative result as disagreeTutorApply and also stops this
        // client's countdown.
        LPRxUtils.dispose(countDownDisposable);
        getLPSDKContext().getRoomServer().requestTutorApplyResult(getLPSDKContext().getCurrentUser().userId, teacherUserId, false);
    }

    @Override
    public Observable<LPStudyRoomTutorModel> getObservableOfTutorApplyResponse() {
        return tutorApplyResultSubject;
    }

    @Override
    public Observable<LPStudyRoomTutorModel> getObservableOfStudyRoomTutorStart() {
        return tutorStartSubject;
    }

    @Override
    public void requestTutorEnd(String tutorId) {
        if (!enableSingleTutor()) return;

        // tutorGroup is not changed here. The pair is removed only when the end broadcast arrives.
        getLPSDKContext().getRoomServer().requestTutorEnd(tutorId);
    }

    @Override
    public Observable<LPStudyRoomTutorModel> getObservableOfStudyRoomTutorEnd() {
        return tutorEndSubject;
    }

    @Override
    public void requestTutorGroup() {
        if (!enableSingleTutor()) return;

        getLPSDKContext().getRoomServer().requestTutorGroup();
    }

    @Override
    public Observable<List<LPStudyRoomTutorModel>> getObservableOfStudyRoomTutorGroup() {
        // Every call builds a new observable over the group parameter.
        return tutorGroupSubject.newObservableOfParameterChanged()
                .toObservable();
    }

    @Override
    public List<LPStudyRoomTutorModel> getStudyRoomCurrentTutorGroup() {
        return tutorGroup;
    }

    @Override
    public Observable<Boolean> getObservableOfSubmitQuestion(List<String> tutors, String question, List<String> pictures) {
        // This call has no isStudyRoom or tutor check. It sends the current user's name and number
        // along with the chosen tutors and pictures.
        return getLPSDKContext().getWebServer().storeQuestion(
                getRoomIdString(),
                getRoomToken(),
                getLPSDKContext().getCurrentUser().name,
                getLPSDKContext().getCurrentUser().number,
                tutors,
                question,
                pictures);
    }

    @Override
    public Observable<Boolean> getObservableOfRecallQuestion() {
        return getLPSDKContext().getWebServer().recallQuestion(
                getRoomIdString(),
                getRoomToken(),
                getLPSDKContext().getCurrentUser().number);
    }

    @Override
    public Observable<List<LPStudyRoomQuestionModel>> getObservableOfQuestionAndAnswerList() {
        return getLPSDKContext().getWebServer().getQuestionAndAnswerList(
                getRoomIdString(),
                getRoomToken(),
                getLPSDKContext().getCurrentUser().number);
    }

    @Override
    public Observable<LPStudyRoomQuestionModel> getbservableOfQuestionNotAnswer() {
        return getLPSDKContext().getWebServer().getQuestionNotAnswer(
                getRoomIdString(),
                getRoomToken(),
                getLPSDKContext().getCurrentUser().number);
    }

    @Override
    public Observable<LPStudyRoomTutorAnswerModel> getObservableOfTutorAnswer() {
        // Answers are forwarded only while enableTutorOutside holds at the time each one arrives.
        return getLPSDKContext().getGlobalVM().getSubjectOfTutorAnswer()
                .filter(data -> enableTutorOutside());
    }

    /**
     * 关闭原因 close_reason 不为 0 时发出 true
     */
    @Override
    public Observable<Boolean> getObservableOfTutorClose() {
        // Events without close_reason are dropped. A close_reason of 0 maps to false, and a value
        // such as 2 maps to true.
        return getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorClose()
                .filter(data -> data.data.has("close_reason"))
                .map(data -> data.data.get("close_reason").getAsInt())
                .map(integer -> integer != 0);
    }

    @Override
    public boolean isStudyRoom() {
        // Both conditions must hold: classSubType is 1, and the template is not ONEONONE.
        return getLPSDKContext().getRoomInfo().classSubType == 1 &&
                getLPSDKContext().getRoomInfo().templateType != LPConstants.SmallClassTemplateType.ONEONONE; // 自习室的1v1不展示自习室功能
    }

    @Override
    public boolean enableDiscussMode() {
        // Every feature flag below also requires isStudyRoom, so these room settings have no
        // effect in other rooms.
        return isStudyRoom() && getLPSDKContext().getRoomInfo().enableSelfStudyDiscuss == 1;
    }

    @Override
    public boolean enableTutorMode() {
        return isStudyRoom() && getLPSDKContext().getRoomInfo().enableSelfStudyTutor == 1;
    }

    @Override
    public boolean enableSingleTutor() {
        // 仅定向
        return isStudyRoom() && getLPSDKContext().getPartnerConfig().selfStudyTeachQuickly == 1;
    }

    @Override
    public boolean enableTutorOutside() {
        // All three must hold: a study room, the partner config flag for outside tutoring, and a
        // coach assistant in the room.
        return isStudyRoom() && getLPSDKContext().getPartnerConfig().selfStudyTeachOutside && getLPSDKContext().getRoomInfo().haveCoachAssistant;
    }

    @Override
    public boolean isFromTutorOutside() {
        // Read straight from room info, with no study-room check.
        return getLPSDKContext().getRoomInfo().fromSelfStudyTeachOutside;
    }
}
