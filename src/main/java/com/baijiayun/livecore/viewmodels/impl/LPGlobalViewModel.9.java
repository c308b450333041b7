package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.List;
import java.util.Map;

/**
 * Room-wide state and event streams. LPKVOSubject fields hold a current value readable through
 * getParameter and emit on change. PublishSubject fields reach only current subscribers, while
 * ReplaySubject and BehaviorSubject fields also deliver earlier values to late subscribers.
 */
public class LPGlobalViewModel extends LPBaseViewModel {
    //普通数据
    private LPKVOSubject<LPConstants.LPPPTShowWay> pptShowWay = new LPKVOSubject<>(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN);
    private LPKVOSubject<String> pageInfo = new LPKVOSubject<>("");
    private LPKVOSubject<String> messageContent = new LPKVOSubject<>("");
    /**
     * Starts as null, so the current message can be null before any message arrives.
     */
    private LPKVOSubject<LPMessageModel> mNewMessage = new LPKVOSubject<>(null);
    private LPKVOSubject<LPQuizCacheModel> lpQuizCacheModelLPKVOSubject = new LPKVOSubject<LPQuizCacheModel>();
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;
    private LPDebugViewModel debugViewModel;
    private LPKVOSubject<Boolean> forbidAllAudioSubscribe;
    private LPKVOSubject<Boolean> forbidRaiseHandSubscribe;
    private LPKVOSubject<Boolean> cloudRecordSubscribe;
    private LPKVOSubject<LPCloudRecordModel.LPRecordValueModel> cloudRecordSubscribe2;
    private LPKVOSubject<LPDivideGroupModel> divideGroupSubscribe;
    private final LPKVOSubject<LPConstants.RoomLayoutMode> roomLayoutSwitchSubscribe;
    private LPKVOSubject<LPPlayerViewUpdateModel> playerViewUpdateSubscribe;
    private LPKVOSubject<Map<String, String>> authPaintColorSubscribe;
    private LPKVOSubject<LPWebPageInfoModel> webPageInfoSubscribe;
    private LPKVOSubject<LPAllowUploadHomeworkModel> allowUploadHomeworkSubject;
    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    private PublishSubject<String> publishSubjectMuteAllMic;
    private PublishSubject<Boolean> publishSubjectQuickMute;
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<Integer> publishSubjectUserCount;
    //公告
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    //对自己禁言 facade
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;
    //对其他人禁言 containing forbid and unforbid one user or all user
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;
    //广播
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;
    //课程状态切换 facade
    private PublishSubject<Integer> publishSubjectClassStart;
    private PublishSubject<Integer> publishSubjectClassEnd;
    private PublishSubject<Integer> publishSubjectClassSwitch;
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;
    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    /**
     * Replayed so that a view subscribing after a document update still receives it.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfDocViewUpdate;
    //片段版书对比
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdate;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdateCache;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfH5DocViewUpdate;
    private PublishSubject<LPResRoomCloudRecordStartProcessingModel> publishSubjectOfCloudRecordProcess;
    /**
     * BehaviorSubject, so a new subscriber gets the latest star-interaction state straight away.
     */
    private BehaviorSubject<LPDualTeacherStarChangeModel> publishSubjectOfDualTeacherInteraction;
    private PublishSubject<LPAnswerModel> publishSubjectOfAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectOfAnswerEnd;
    private PublishSubject<LPResRoomForbidListModel> publishSubjectGetForbidList;
    private PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser;
    private ReplaySubject<LPInteractionAwardModel> publishSubjectOfAward;
    private PublishSubject<List<LPQuestionPullResItem>> publishSubjectOfQuestionQueue;
    private PublishSubject<LPPresenterLossRateModel> publishSubjectOfPresenterLossRateModel;
    private LPKVOSubject<LPRedPacketModel> kvoOfRedPacket;
    private LPKVOSubject<Boolean> forbidOfStudentSwitchPPT;
    private LPKVOSubject<LPDisableOtherStuVideoModel> disableOtherStudentVideo;
    private LPKVOSubject<String> subjectObjectOfPresenter;//对象的主讲
    //签到
    private OnPhoneRollCallListener rollCallListener;
    private boolean isClassStarted;
    /**
     * Upper bound on the JSON length of custom broadcast content; longer content makes
     * sendBroadCast return -26.
     */
    private int maxCustomBroadcastLength;
    /**
     * Read through isForbidAll() in sendSpeakInviteRes to decide whether accepting an invite lifts
     * the user's own forbid.
     */
    private boolean isForbidAll;
    private PublishSubject<String> publishSubjectOfRedPacketFinish;
    private LPKVOSubject<LPRoomRollCallResultModel> subjectOfRollCallResult;

    //领取红包后,是否结束
    public Observable<String> getObservableOfRedPacketFinish() {
        // Only finish events accepted by filterRedPacketFinish reach subscribers.
        return publishSubjectOfRedPacketFinish.filter(result -> filterRedPacketFinish(result));
    }


    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastCacheRev() {
        return publishSubjectForBroadcastCacheRev;
    }

    public PublishSubject<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return publishSubjectForbidChatUser;
    }

    public ReplaySubject<Boolean> getPublishSubjectForbidChatSelf() {
        return publishSubjectForbidChatSelf;
    }

    //课程状态切换
    public PublishSubject<Integer> getPublishSubjectClassStart() {
        return publishSubjectClassStart;
    }

    public PublishSubject<Integer> getPublishSubjectClassEnd() {
        return publishSubjectClassEnd;
    }

    public PublishSubject<Integer> getPublishSubjectClassSwitch() {
        return publishSubjectClassSwitch;
    }

    //调试
    public PublishSubject<LPResRoomDebugModel> getPublishSubjectDebug() {
        return publishSubjectDebug;
    }

    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        return cloudRecordSubscribe2.newObservableOfParameterChanged().toObservable();
    }

    //云录制
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return cloudRecordSubscribe.newObservableOfParameterChanged().toObservable();
    }

    //举手
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return forbidRaiseHandSubscribe.newObservableOfParameterChanged().toObservable();
    }

    //全体禁言
    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        // Forbid-all results are events only: a subscriber gets nothing sent before it subscribed.
        return publishSubjectforbidAllChat;
    }

    //全体禁音
    public Observable<Boolean> getObservableOfForbidAllAudioSubscribe() {
        return forbidAllAudioSubscribe.newObservableOfParameterChanged().toObservable();
    }

    //分组讨论
    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        return divideGroupSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return roomLayoutSwitchSubscribe.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Current layout read synchronously; use the observable above to follow changes.
     */
    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        return roomLayoutSwitchSubscribe.getParameter();
    }

    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return playerViewUpdateSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        return authPaintColorSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return webPageInfoSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPAllowUploadHomeworkModel> getObservableOfAllowUpload() {
        return allowUploadHomeworkSubject.newObservableOfParameterChanged().toObservable();
    }

    public PublishSubject<LPResRoomUserInModel> getPublishSubjectUserIn() {
        return publishSubjectUserIn;
    }

    public PublishSubject<LPResRoomUserOutModel> getPublishSubjectUserOut() {
        return publishSubjectUserOut;
    }

    public PublishSubject<Integer> getPublishSubjectUserCount() {
        return publishSubjectUserCount;
    }

    //画面显示模式
    public Observable<LPConstants.LPPPTShowWay> getObservableOfPPTShowWay() {
        return pptShowWay.newObservableOfParameterChanged().toObservable();
    }

    //PPT 页码
    public Observable<String> getObservableOfPageInfo() {
        return pageInfo.newObservableOfParameterChanged().toObservable();
    }
    public Observable<String> getObservableOfMessageContent() {
        return messageContent.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPMessageModel> getObservableOfNewMessage() {
        return mNewMessage.newObservableOfParameterChanged().toObservable();
    }

    //本地桌面共享中
    public Observable<Boolean> getObservableOfShareDesktop() {
        return publishSubjectOfShareDesktop;
    }

    //本地播放音视频中
    public Observable<Boolean> getObservableOfPlayMedia() {
        return publishSubjectOfPlayMedia;
    }

    public PublishSubject<IAnnouncementModel> getPublishSubjectAnnouncement() {
        return publishSubjectAnnouncement;
    }

    //并发登录
    public PublishSubject<LPResRoomLoginConflictModel> getPublishSubjectOfLoginConflict() {
        return publishSubjectOfLoginConflict;
    }


    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        return publishSubjectOfQuestionQueue;
    }

    //邀请发言
    public Observable<LPSpeakInviteModel> getPublishSubjectOfSpeakInvite() {
        return publishSubjectOfSpeakInvite;
    }

    public void setOnRollCallListener(OnPhoneRollCallListener rollCallListener) {
        // Only one roll-call listener is kept; setting a new one replaces the previous one.
        this.rollCallListener = rollCallListener;
    }

    //全体静音
    public Observable<String> getPublishSubjectMuteAllMic() {
        return publishSubjectMuteAllMic;
    }

    //一键静音
    public Observable<Boolean> getObservableOfQuickMute() {
        return publishSubjectQuickMute;
    }

    public boolean isClassStarted() {
        return isClassStarted;
    }

    public void sendSpeakInviteRes(int status) {
        // With forbid-all on, accepting the invite (status 1) lifts this user's own chat forbid,
        // and any other status keeps it. The reply is sent to the room server either way.
        if (isForbidAll()) {
            // 1 表示接受邀请
            setForbidMe(status != 1 && isForbidAll());
        }
        getLPSDKContext().getRoomServer().sendSpeakInviteRes(status);

    }


    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        // Delegates to the debug view model, so debugViewModel has to be set before this is
        // called.
        return debugViewModel.getPublishSubjectOfDebugVideo();
    }


    public PublishSubject<LPAnswerModel> getPublishSubjectOfAnswerStart() {
        return publishSubjectOfAnswerStart;
    }

    public PublishSubject<LPAnswerEndModel> getPublishSubjectOfAnswerEnd() {
        return publishSubjectOfAnswerEnd;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfDocViewUpdate() {
        return publishSubjectOfDocViewUpdate;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfH5DocViewUpdate() {
        return publishSubjectOfH5DocViewUpdate;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdate() {
        return publishSubjectOfSnippetViewUpdate;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdateCache() {
        return publishSubjectOfSnippetViewUpdateCache;
    }

    public LPDebugViewModel getDebugViewModel() {
        return debugViewModel;
    }

    public boolean getForbidStudentSwitchPPTState() {
        // Current state of the switch-PPT forbid flag, read synchronously.
        return forbidOfStudentSwitchPPT.getParameter();
    }

    public Observable<Boolean> getObservableOfForbidStudentSwitchPPT() {
        return forbidOfStudentSwitchPPT.newObservableOfParameterChanged().toObservable();
    }

    public LPDisableOtherStuVideoModel getDisableOtherStudentVideo() {
        return disableOtherStudentVideo.getParameter();
    }

    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        return disableOtherStudentVideo.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return subjectOfRollCallResult.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Latest roll-call result held by the subject, without waiting for a change event.
     */
    public LPRoomRollCallResultModel getCacheRollCallResult() {
        return subjectOfRollCallResult.getParameter();
    }

    /**
     * 向自定义通道发送广播
     *
     * @param key
     * @param content
     * @param isSave  是否存入缓存
     */
    public LPError sendBroadCast(String key, Object content, boolean isSave) {
        // A missing customerBroadcast config leaves an empty key list, so only keys accepted by
        // shouldUseCustomCast can pass the check below.
        String customKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? "" : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        boolean isCustomKey = shouldUseCustomCast(key);
        // This is a substring test against the whole configured key string, not a comparison per
        // key. A key passes if it is custom or appears anywhere in that string; otherwise -25 is
        // returned.
        if (isCustomKey || customKeys.contains(key)) {
            // The length is that of the JSON text of content, checked before the robot check.
            // Oversized content therefore gives -26 even for a robot user.
            if (LPJsonUtils.toString(content).length() > maxCustomBroadcastLength) {
                return LPError.getNewError(-26);
            }
            if (isRobot()) {
                return LPError.getNewError(-27);
            }
            // Custom keys go through the custom-cast channel for any role. Configured keys are
            // only sent when the local user is teacher or assistant; for other roles nothing is
            // sent, yet null (no error) is still returned.
            if (isCustomKey) {
                getLPSDKContext().getRoomServer().requestCustomCastSend(key, LPJsonUtils.toJsonObject(content), isSave, true);
            } else if (getLPSDKContext().isTeacherOrAssistant()) {
                getLPSDKContext().getRoomServer().requestBroadcastSend(key, LPJsonUtils.toJsonObject(content), isSave, true);
            }
            return null;
        }
        return LPError.getNewError(-25);
    }

    public LPError requestBroadcastCache(String key) {
        String customKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? "" : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        boolean isCustomKey = shouldUseCustomCast(key);
        // Same key rules as sendBroadCast, but with no length or role check, since only a cache
        // read is requested.
        if (isCustomKey || customKeys.contains(key)) {
            if (isRobot()) {
                return LPError.getNewError(-27);
            }
            if (isCustomKey) {
                getLPSDKContext().getRoomServer().requestCustomCastCache(key);
            } else {
                getLPSDKContext().getRoomServer().requestBroadcastCache(key);
            }
            return null;
        }
        return LPError.getNewError(-25);
    }

    public PublishSubject<LPResRoomForbidListModel> getPublishSubjectForbidList() {
        return publishSubjectGetForbidList;
    }

    public void requestForbidList() {
        // Group teachers and assistants may also ask for the list. Others get a -13 error through
        // the room error listener instead of a return value.
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestForbidList();
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    //主讲
    public LPKVOSubject<String> getSubjectObjectOfPresenter() {
        return subjectObjectOfPresenter;
    }

    //踢人
    public void requestKickOutUser(String userId, boolean disableJoin, boolean disableLook) {
        // Unlike requestForbidList, group teachers and assistants are not allowed here. Denial is
        // reported as -13 through the room error listener.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestKickOutUser(userId, disableJoin, disableLook);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    //被踢人
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return publishSubjectBlockedUser;
    }

    //互动奖杯
    public ReplaySubject<LPInteractionAwardModel> getPublishSubjectOfAward() {
        return publishSubjectOfAward;
    }

    public LPInteractionAwardModel getSubjectValueOfAward() {
        // ReplaySubject.getValue gives the most recent award, or null if none has been emitted
        // yet.
        return publishSubjectOfAward.getValue();
    }

    //云录制后台转码
    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        // When canCloudRecord() is false no request goes out, but the same stream is still
        // returned. It then emits only for results triggered elsewhere.
        if (canCloudRecord()) {
            getLPSDKContext().getRoomServer().requestCloudRecordStartProcessing();
        }
        return publishSubjectOfCloudRecordProcess;
    }

    //双师明星互动
    public Observable<LPDualTeacherStarChangeModel> getDualTeacherInteraction() {
        return publishSubjectOfDualTeacherInteraction;
    }

    //主讲人丢包率
    public Observable<LPPresenterLossRateModel> getObservableOfPresenterLossRate() {
        return publishSubjectOfPresenterLossRateModel;
    }


    //测验缓存
    public Observable<LPQuizCacheModel> getObservableOfLPQuizCacheModel() {
        return lpQuizCacheModelLPKVOSubject.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Cached quiz state read synchronously, with no change notification.
     */
    public LPQuizCacheModel getLPQuizCacheModel() {
        return lpQuizCacheModelLPKVOSubject.getParameter();
    }

    /**
     * 红包信息
     */
    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        // Red-packet changes pass through filterRedPacket, while getRedPacket returns the stored
        // value unfiltered.
        return kvoOfRedPacket.newObservableOfParameterChanged().toObservable()
                .filter(result -> filterRedPacket(result));
    }

    public LPRedPacketModel getRedPacket() {
        return kvoOfRedPacket.getParameter();
    }

    /**
     * 红包排行榜
     */
    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        return publishSubjectOfRedPacketRankList.filter(result -> filterRedPacketRankList(result));
    }
}
