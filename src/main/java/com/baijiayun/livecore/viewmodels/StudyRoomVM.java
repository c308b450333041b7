/*
 * Declares the study-room contract in RxJava 2 style. Void request methods send commands, and
 * matching getObservableOf methods return streams that callers subscribe to for replies and server
 * pushes, so the request calls return no results themselves. It covers mode switching, hang-up,
 * time ranking, tutor applications and sessions, and questions, with start and destroy bounding an
 * implementation's lifecycle.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.listener.OnCountDownListener;
import com.baijiayun.livecore.models.LPStudyReEnterInfo;
import com.baijiayun.livecore.models.LPStudyRoomHangUp;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;

import io.reactivex.Observable;

import java.util.List;

public interface StudyRoomVM {

    void start();

    void destroy();

    boolean isStudyRoom();

    boolean enableDiscussMode();

    boolean enableTutorMode();

    boolean enableSingleTutor();

    boolean enableTutorOutside();

    boolean isFromTutorOutside();

    /**
     * The new mode is reported on getObservableOfStudyRoomSwitch, while getStudyRoomMode returns
     * the current value on demand.
     */
    void switchStudyRoomMode(LPConstants.StudyRoomMode modeType);

    Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomSwitch();

    void requestHangUp(boolean hangup, String message);

    Observable<LPStudyRoomHangUp> getObservableOfHangUp();

    void requestActiveUserStatus();

    /**
     * Rankings arrive on getObservableOfTimeRank, and getTimeRankList returns a list directly
     * instead of waiting for a push.
     */
    void requestTimeRank();

    Observable<List<LPStudyUserStatus>> getObservableOfTimeRank();

    List<LPStudyUserStatus> getTimeRankList();

    Observable<List<LPStudyUserStatus>> getObservableOfActiveUserStatus();

    LPConstants.StudyRoomMode getStudyRoomMode();

    Observable<LPStudyRoomNote> getObservableOfStudyRoomNote();

    Observable<LPStudyReEnterInfo> getObservableOfReEnterInfo();

    /**
     * Besides the observable replies, this call takes an OnCountDownListener callback, so an
     * application reports through two channels.
     */
    void requestTutorApply(String courseId, int type, OnCountDownListener onCountDownListener);

    Observable<LPStudyRoomTutorModel> getObservableOfStuTutorApply();

    void agreeTutorApply(String courseId);

    void disagreeTutorApply(String courseId);

    void cancelTutorApply(String courseId);

    Observable<LPStudyRoomTutorModel> getObservableOfTutorApplyResponse();

    Observable<LPStudyRoomTutorModel> getObservableOfStudyRoomTutorStart();

    void requestTutorEnd(String courseId);

    Observable<LPStudyRoomTutorModel> getObservableOfStudyRoomTutorEnd();

    void requestTutorGroup();

    Observable<List<LPStudyRoomTutorModel>> getObservableOfStudyRoomTutorGroup();

    List<LPStudyRoomTutorModel> getStudyRoomCurrentTutorGroup();

    /**
     * Unlike the void requests, submitting or recalling a question returns an Observable<Boolean>
     * per call, and the caller subscribes to it to learn the outcome.
     */
    Observable<Boolean> getObservableOfSubmitQuestion(List<String> imgUrl, String content, List<String> subIndex);

    Observable<Boolean> getObservableOfRecallQuestion();

    Observable<List<LPStudyRoomQuestionModel>> getObservableOfQuestionAndAnswerList();

    Observable<LPStudyRoomQuestionModel> getbservableOfQuestionNotAnswer();

    Observable<LPStudyRoomTutorAnswerModel> getObservableOfTutorAnswer();

    Observable<Boolean> getObservableOfTutorClose();

}
