package com.baijiayun.livecore.viewmodels.impl;
import android.text.TextUtils;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.utils.LPBroadcastWhiteListUtil;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This view model holds room-wide state. Each value is exposed as an Rx or KVO subject so the UI
 * can observe it. It also keeps the disposables that feed those subjects.
 */
public class LPGlobalViewModel extends LPBaseViewModel {
    private LPKVOSubject<LPConstants.LPPPTShowWay> pptShowWay = new LPKVOSubject<>(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN);
    private LPKVOSubject<String> pageInfo = new LPKVOSubject<>("");
    private LPKVOSubject<String> messageContent = new LPKVOSubject<>("");
    /**
     * This starts as null, so observers must handle a null message before the first real one
     * arrives.
     */
    private LPKVOSubject<LPMessageModel> mNewMessage = new LPKVOSubject<>(null);
    private Set<LPKVModel> whiteList;
    private LPDebugViewModel debugViewModel;
    /**
     * This is created with no initial value, unlike the subjects above that start with a default.
     */
    private LPKVOSubject<LPQuizCacheModel> lpQuizCacheModelLPKVOSubject = new LPKVOSubject<>();
    private int currentUserCount;

    private List<LPQuestionPullResItem> questionList = new ArrayList<>();
    // 服务端 重连之后 的 禁言结果
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;

    //禁音状态
    private LPKVOSubject<Boolean> forbidAllAudioSubscribe = new LPKVOSubject<>(false);

    //云端录制
    private LPKVOSubject<Boolean> cloudRecordSubscribe = new LPKVOSubject<>(false);
    /**
     * This starts with a default record model, so a read before any server push gets that object
     * rather than null.
     */
    private LPKVOSubject<LPCloudRecordModel.LPRecordValueModel> cloudRecordSubscribe2 = new LPKVOSubject<>(new LPCloudRecordModel.LPRecordValueModel());

    //举手权限
    private LPKVOSubject<Boolean> forbidRaiseHandSubscribe = new LPKVOSubject<>(false);

    //分组状态
    private LPKVOSubject<LPDivideGroupModel> divideGroupSubscribe = new LPKVOSubject<>();
    //课件布局状态
    private final LPKVOSubject<LPConstants.RoomLayoutMode> roomLayoutSwitchSubscribe = new LPKVOSubject<>(LPConstants.RoomLayoutMode.BOARD);
    //音视频布局状态
    private LPKVOSubject<LPPlayerViewUpdateModel> playerViewUpdateSubscribe = new LPKVOSubject<>();
    //授权批注颜色
    private LPKVOSubject<Map<String, String>> authPaintColorSubscribe = new LPKVOSubject<>(new HashMap<>());

    //网页信息
    private LPKVOSubject<LPWebPageInfoModel> webPageInfoSubscribe = new LPKVOSubject<>();

    //学生作业上传开关
    private LPKVOSubject<LPAllowUploadHomeworkModel> allowUploadHomeworkSubject = new LPKVOSubject<>(new LPAllowUploadHomeworkModel(false));

    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;

    private PublishSubject<String> publishSubjectMuteAllMic;

    private PublishSubject<Boolean> publishSubjectQuickMute;

    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;

    private PublishSubject<Integer> publishSubjectUserCount;

    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;

    /**
     * A ReplaySubject replays every earlier value to a new subscriber, not just the latest one.
     */
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;

    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;

    /**
     * A BehaviorSubject hands only its most recent value to a new subscriber.
     */
    private BehaviorSubject<LPJsonModel> publishSubjectQuizRes;

    //消息自定义广播
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;

    private PublishSubject<LPResRoomModel> publishSubjectPersonalSeek;

    private PublishSubject<Integer> publishSubjectClassStart;

    private PublishSubject<Integer> publishSubjectClassEnd;

    private PublishSubject<Integer> publishSubjectClassSwitch;

    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;

    private PublishSubject<LPError> publishSubjectOfKickOut;

    private PublishSubject<Boolean> publishSubjectOfScreenStop;

    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;

    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    //媒体播放中
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    //白板大小变化了
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfDocViewUpdate;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdate;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdateCache;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfH5DocViewUpdate;

    private PublishSubject<LPResRoomCloudRecordStartProcessingModel> publishSubjectOfCloudRecordProcess;

    /**
     * BehaviorSubject: a late subscriber gets only the last start time that was emitted.
     */
    private BehaviorSubject<Long> publishSubjectOfRealStartTime;
    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;
    private Disposable disposableOfCloudRecordProcess;

    private PublishSubject<LPDualTeacherInteractionModel> dualTeacherInteractionEffect;

    private BehaviorSubject<LPDualTeacherStarChangeModel> publishSubjectOfDualTeacherInteraction;

    private PublishSubject<LPAnswerModel> publishSubjectOfAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectOfAnswerEnd;
    private PublishSubject<LPResRoomForbidListModel> publishSubjectGetForbidList;

    private PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser;

    //教师端送礼面板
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
    private boolean isQuestionForbidStatus = false;
    //画面不畅
    private PublishSubject<LPPresenterLossRateModel> publishSubjectOfPresenterLossRateModel;
    //下发授权的人
    private BehaviorSubject<LPAdminAuthModel> subjectAdminAuth;
    //抢红包
    private LPKVOSubject<LPRedPacketModel> kvoOfRedPacket;
    private LPKVOSubject<Boolean> forbidOfStudentSwitchPPT = new LPKVOSubject<>(false);
    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    /**
     * This map is not created here, so it is null until it is assigned.
     */
    private Map<Integer, Integer> awardGroupMap;
    // 禁掉学生视频
    private LPKVOSubject<LPDisableOtherStuVideoModel> disableOtherStudentVideo = new LPKVOSubject<>(new LPDisableOtherStuVideoModel(true, false));
    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;
    private BehaviorSubject<Boolean> subjectPPTSwitch;
    //授课老师信息
    private LPKVOSubject<String> subjectObjectOfPresenter;
    /**
     * This starts as true, so the network is treated as connected until a status update says
     * otherwise.
     */
    private AtomicBoolean isNetworkConnected = new AtomicBoolean(true);
    //订阅网络状态
    private Disposable networkSubscription;
    private Disposable subscriptionOfUserOut;
    private Disposable subscriptionOfUserIn;
    private Disposable subscriptionOfUserCount;
    private Disposable broadcastSubscription;
    private Disposable cacheBroadcastSubscription;
    private Disposable announcementSubscription;
    private Disposable subscriptionOfForbidChat;
    private Disposable subscriptionOfUserStatus;
    private Disposable subscriptionOfForbidChatTimer;
    private Disposable subscriptionOfReconnectSuccess;
    private Disposable subscriptionOfRollCall;
    private Disposable subscriptionOfClassStart;
    private Disposable subscriptionOfClassEnd;
    private Disposable subscriptionOfDebug;
    private Disposable subscriptionOfLoginConflict;
    private Disposable subscriptionOfSpeakInvite;
    private Disposable subscriptionOfClassSwitch;
    private Disposable subscriptionOfForbidList;
    private Disposable subscriptionOfBlockedUser;
    private Disposable subscriptionOfQuestionForbidRes;
    private Disposable subscriptionOfQuestionSendRes;
    private Disposable subscriptionOfQuestionPullRes;
    private Disposable subscriptionOfQuestionPubRes;
    private Disposable subscriptionOfSuperGroupForbidChatTimer;
    private Disposable subscriptionOfGroupForbidChatTimer;
    private Disposable subscriptionOfAwardCacheTimer;
    private Disposable disposableOfCloudRecordAllowed;

    private final static String SNIPPET_VIEW_UPDATE = "snippet_view_update";
    /**
     * These are time windows in milliseconds: 60000 is one minute and 1000 is one second.
     */
    private static final long _1minute = 60000L;
    private static final long _1second = 1000L;
    private static final long _1secondMaxSignal = 5L;
    private static final long _1minuteMaxSignal = 60L;
    /**
     * This field is static, so a single list is shared by every instance of this class.
     */
    private static ArrayList<Long> frequencyControlList;

    private OnPhoneRollCallListener rollCallListener;

    private boolean isClassStarted = false;
    // 最大字符长度,默认1024
    private int maxCustomBroadcastLength = 1024;

    // 全体禁言
    private boolean isForbidAll = false;
    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;


    //学生端 禁言 老师 两种状态
    private boolean isForbidMe = false;

    //分组禁言
    private volatile boolean isGroupForbidChat = false;
    //大房间禁言
    private volatile boolean isSuperGroupForbidChat = false;
    //是否开启了云端录制
    private boolean isCloudRecording = false;


    private CompositeDisposable disposables;

    //抽奖开始
    private BehaviorSubject<LPCommandLotteryModel> subjectOfLotteryModelStart;

    // 权限缓存
    private LPAdminAuthModel lpAdminAuthModelCache;

    //定时播放云端视频
    private PublishSubject<LPPlayCloudVideoModel> publishSubjectOfPlayCloudVideo;
    //红包结束
    private PublishSubject<String> publishSubjectOfRedPacketFinish;
    //红包结果榜单
    private PublishSubject<RedPacketTopList> publishSubjectOfRedPacketRankList;


    private BehaviorSubject<LPConstants.StudyRoomMode> subjectOfStudyRoomMode;

    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyTimeRankList;
    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyActiveUserStatus;
    private BehaviorSubject<List<LPStudyRoomTutorModel>> subjectOfStudyRoomGroup;
    private PublishSubject<LPStudyRoomTutorAnswerModel> subjectOfTutorAnswer;

    /**
     * This is created elsewhere. Until then it is null.
     */
    private LPKVOSubject<LPRoomRollCallResultModel> subjectOfRollCallResult;
    /**
     * This defaults to true, so roll-call results are kept unless the flag is turned off.
     */
    private boolean isCacheRollcallResult = true;
    /**
     * Paging counters: no question page has been loaded yet, and the highest known page starts at
     * 1.
     */
    private int questionPageLoaded = 0;
    private int maxQuestionPage = 1;
    /**
     * This records which question page numbers have been seen. Because it is a HashSet, a repeated
     * page number is stored only once.
     */
    private HashSet<Integer> questionPages = new HashSet<>();
    private LPKVModel reusedModel;

    /**
     * The whitelist is filled with the defaults before subscribeObservers runs. Any subscription
     * set up there therefore already sees a non-empty set.
     */
    public LPGlobalViewModel(LPSDKContext partentContext) {
        super(partentContext);
        whiteList = new HashSet<>();
        whiteList.addAll(LPBroadcastWhiteListUtil.getList());
        subscribeObservers();
    }

    /**
     * This rebuilds the whitelist from scratch: it clears it, restores the built-in defaults, then
     * adds the partner keys. Calling it again therefore does not pile up keys from earlier
     * configs. With no partner config, no customerBroadcast, or empty keys, only the defaults
     * remain.
     */
    private void makeCustomBroadcastList() {
        whiteList.clear();
        whiteList.addAll(LPBroadcastWhiteListUtil.getList());
        if (getLPSDKContext().getPartnerConfig() == null || getLPSDKContext()
                .getPartnerConfig().customerBroadcast == null) {
            return;
        }
        if (TextUtils.isEmpty(getLPSDKContext().getPartnerConfig().customerBroadcast.keys)) {
            return;
        }
        // Keys are split on commas only, so spaces stay in the key. "a,b" gives "a" and "b", but
        // "a, b" gives "a" and " b". A leading comma yields an empty key, while trailing empty
        // pieces are dropped by String.split.
        String[] list = getLPSDKContext().getPartnerConfig().customerBroadcast.keys.split(",");
        for (String key : list) {
            // Each partner key is stored with "*" as its value, not a concrete value.
            LPKVModel item = new LPKVModel(key, "*");
            whiteList.add(item);
        }
    }

    /**
     * This asks the room server to resend the cached value of each listed key. Every whitelist
     * entry is requested too. The partner keys must be added to the whitelist before this runs, or
     * their cached state is never asked for.
     */
    private void requestBroadcastCache() {
        // 请求需要自定义的缓存状态
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_all_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("cloud_record");
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_raise_hand_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("play_media");
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_mic_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("answer_start");
        getLPSDKContext().getRoomServer().requestBroadcastCache("divide_group");
        getLPSDKContext().getRoomServer().requestBroadcastCache("room_layout");
        getLPSDKContext().getRoomServer().requestBroadcastCache("interaction");
        getLPSDKContext().getRoomServer().requestBroadcastCache("user_star_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("paint_color");
        getLPSDKContext().getRoomServer().requestBroadcastCache("web_page_info");
        getLPSDKContext().getRoomServer().requestBroadcastCache("allow_upload_homework");
        getLPSDKContext().getRoomServer().requestBroadcastCache("quiz_cache_list");
        getLPSDKContext().getRoomServer().requestBroadcastCache("is_student_can_change_ppt");
        getLPSDKContext().getRoomServer().requestBroadcastCache("admin_auth");
        getLPSDKContext().getRoomServer().requestBroadcastCache("bjy_timer_countdown");
        getLPSDKContext().getRoomServer().requestBroadcastCache("main_screen_notice");

        // This sends one request per whitelist key, so the request count grows with the number of
        // partner keys.
        for (LPKVModel item : whiteList) {
            getLPSDKContext().getRoomServer().requestBroadcastCache(item.key);
        }
    }

    /**
     * This is a second, separate batch of cache requests. These keys are not in the first list and
     * are sent only when this method is called.
     */
    private void requestBroadcastCachePost() {

        getLPSDKContext().getRoomServer().requestBroadcastCache("play_cloud_video");
        getLPSDKContext().getRoomServer().requestBroadcastCache("player_view_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache("doc_view_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache("ppt_video_switch");
        getLPSDKContext().getRoomServer().requestBroadcastCache("disable_other_student_video");
        getLPSDKContext().getRoomServer().requestBroadcastCache("h5_ppt_auth_update");
    }


    /**
     * This is synchronized so setting the flag and emitting the TYPE_ALL result happen together
     * for each caller. publishSubjectforbidAllChat must already be created, or onNext throws a
     * NullPointerException.
     */
    private synchronized void handleSuperGroupForbidChatUI(boolean forbidState) {
        isSuperGroupForbidChat = forbidState;
        publishSubjectforbidAllChat.onNext(getForbidChatResult(forbidState, LPConstants.LPForbidChatType.TYPE_ALL));
    }

    // 大房间 禁言
    private void handleSuperGroupForbidChatWithTime(boolean isReconnect, long validTime) {
        boolean forbidState = validTime > 0;
        AliYunLogHelper.getInstance().addVerboseLog("handleSuperGroupForbidChatWithTime isForbid=" + forbidState);

        // 重连时通知上层，否则只记录状态
        if (isReconnect) {
            handleSuperGroupForbidChatUI(forbidState);
        } else {
            isSuperGroupForbidChat = forbidState;
        }
        // The pending expiry is always cancelled first, so each call replaces the earlier
        // deadline. An unmute call also cancels a running timer, and no new one starts.
        LPRxUtils.dispose(subscriptionOfSuperGroupForbidChatTimer);
        if (forbidState) {
            // 禁言到期后解除
            subscriptionOfSuperGroupForbidChatTimer = Observable.timer(validTime, TimeUnit.SECONDS).subscribe(time -> {
                // 全体禁言已经打开则不再恢复im禁言
                if (isForbidAll) {
                    AliYunLogHelper.getInstance().addVerboseLog("handleSuperGroupForbidChatWithTime disable Forbid return");
                    return;
                }
                isSuperGroupForbidChat = false;
                publishSubjectforbidAllChat.onNext(getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_ALL));
            });
        }
    }


}
