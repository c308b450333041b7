/*
 * Turns room-server signals for one live classroom into RxJava subjects and LPKVOSubject values
 * that the UI observes, and sends the matching teacher and assistant commands. The constructor
 * fills the broadcast allow-list and calls subscribeObservers, which creates the subjects and
 * subscribes handler methods to room-server, relogin and connectivity streams; the handlers parse
 * JSON payloads and emit into the subjects. After login, onRoomLaunchSuccess and then
 * onPostRoomLaunchSuccess ask the server to replay cached broadcasts, which return through
 * handleBroadcastCache, while live ones arrive through handleBroadcast; both share
 * handleBroadCastCommon. Forbid-chat flags, question paging counters and the award map are shared
 * between handlers and getters, and onDestroy tears everything down.
 */
package com.baijiayun.livecore.viewmodels.impl;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.baijiayun.livecore.ChatServerImpl;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.RoomContextImpl;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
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
import com.baijiayun.livecore.models.LPQuestionForbidResModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullListItem;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSDKReportModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPStudyRoomStatusModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModelList;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatAllModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomRollCallModel;
import com.baijiayun.livecore.network.RoomServerImpl;
import com.baijiayun.livecore.utils.LPBroadcastWhiteListUtil;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.ToastCompat;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This view model holds room-wide state. Each value is exposed as an Rx or KVO subject so the UI
 * can observe it. It also keeps the disposables that feed those subjects.
 * <p>
 * View model that owns the room-wide subjects and, in subscribeObservers, connects them to the
 * room server streams.
 * <p>
 * 提供全局事件和动作
 * <p>
 * Room-wide state and event streams. LPKVOSubject fields hold a current value readable through
 * getParameter and emit on change. PublishSubject fields reach only current subscribers, while
 * ReplaySubject and BehaviorSubject fields also deliver earlier values to late subscribers.
 */
public class LPGlobalViewModel extends LPBaseViewModel {
    //普通数据
    private LPKVOSubject<LPConstants.LPPPTShowWay> pptShowWay = new LPKVOSubject<>(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN);
    private LPKVOSubject<String> pageInfo = new LPKVOSubject<>("");
    private LPKVOSubject<String> messageContent = new LPKVOSubject<>("");
    private LPKVOSubject<LPMessageModel> mNewMessage = new LPKVOSubject<>(null);
    /**
     * Allow-list of broadcast keys. For keys that no case handles, handleBroadcast and
     * handleBroadcastCache forward a broadcast to the custom-broadcast subjects only when an
     * LPKVModel built from its key and value is contained here. Because this is a HashSet,
     * matching goes through LPKVModel's equals and hashCode. The constructor fills it from
     * LPBroadcastWhiteListUtil, and makeCustomBroadcastList rebuilds it with the
     * partner-configured keys added.
     */
    private Set<LPKVModel> whiteList;
    /**
     * Created in onRoomLaunchSuccess, so it is null until the first launch, and each launch,
     * including the one rerun after a reconnect, replaces it. onDestroy destroys whichever
     * instance is current.
     */
    private LPDebugViewModel debugViewModel;
    /**
     * Set from the "quiz_cache_list" broadcast in handleBroadCastCommon, whether it arrives live
     * or from the cache.
     */
    private LPKVOSubject<LPQuizCacheModel> lpQuizCacheModelLPKVOSubject = new LPKVOSubject<>();
    /**
     * Seeded from the login model in onRoomLaunchSuccess and then overwritten by
     * onUserCountChange, which runs on an io thread.
     */
    private int currentUserCount;

    /**
     * Merged question list, kept sorted by numeric id. onQuestionPub, onQuestionSend and
     * onQuestionPullRes change it, and every emission on publishSubjectOfQuestionQueue passes this
     * same list instance, so a subscriber that keeps the reference sees later changes.
     */
    private List<LPQuestionPullResItem> questionList = new ArrayList<>();
    // 服务端 重连之后 的 禁言结果
    /**
     * 全员或小组禁言的结果
     */
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;

    //禁音状态
    private LPKVOSubject<Boolean> forbidAllAudioSubscribe = new LPKVOSubject<>(false);

    //云端录制
    private LPKVOSubject<Boolean> cloudRecordSubscribe = new LPKVOSubject<>(false);
    /**
     * Holds the full record status, while cloudRecordSubscribe holds only whether that status
     * equals 1. The "cloud_record" case in handleBroadCastCommon sets both together.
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

    /**
     * Fed by onUserOut for real departures and by onUserIn with a made-up user_out for the teacher
     * being replaced.
     */
    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;

    /**
     * Receives an empty string only when a "mute_all_mic" broadcast sets mute, while
     * publishSubjectQuickMute receives every mute value.
     */
    private PublishSubject<String> publishSubjectMuteAllMic;

    /**
     * Gets the parsed mute flag of each "mute_all_mic" broadcast, false as well as true.
     */
    private PublishSubject<Boolean> publishSubjectQuickMute;

    /**
     * Fed by onUserIn after any made-up user_out for a replaced teacher has already been emitted.
     */
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;

    /**
     * Receives the login user count at launch and then only counts that differ from the previous
     * one, because of distinctUntilChanged in subscribeObservers.
     */
    private PublishSubject<Integer> publishSubjectUserCount;

    //公告
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;

    //对自己禁言 facade
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;

    //对其他人禁言 containing forbid and unforbid one user or all user
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;

    /**
     * A BehaviorSubject hands only its most recent value to a new subscriber.
     * A BehaviorSubject despite the field name: a late subscriber receives the last quiz result
     * immediately.
     */
    private BehaviorSubject<LPJsonModel> publishSubjectQuizRes;

    //消息自定义广播
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    /**
     * Fed by allow-listed keys from handleBroadcastCache and, without any allow-list check, by
     * onCustomCastCache.
     */
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;

    private PublishSubject<LPResRoomModel> publishSubjectPersonalSeek;

    //课程状态切换 facade
    private PublishSubject<Integer> publishSubjectClassStart;

    private PublishSubject<Integer> publishSubjectClassEnd;

    //获得班级分班状态
    private PublishSubject<Integer> publishSubjectClassSwitch;

    /**
     * Receives every room command after handleRoomCommand has acted on it, because
     * handleRoomCommand runs in doOnNext before this subject is fed.
     */
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;

    // 踢出教室
    private PublishSubject<LPError> publishSubjectOfKickOut;

    // 屏幕共享
    private PublishSubject<Boolean> publishSubjectOfScreenStop;

    /**
     * Emitted by onLoginConflict only after both servers are disconnected, publishing has stopped
     * and every played stream is closed.
     */
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;

    /**
     * Set from the "sharing" flag of the live "share_desktop" broadcast.
     */
    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    //媒体播放中
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    /**
     * Fed by onSpeakInvite on the main thread.
     */
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    //白板大小变化了
    /**
     * Replay subjects give late subscribers every earlier emission, not only the newest.
     * Replayed so that a view subscribing after a document update still receives it.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfDocViewUpdate;
    //片段版书对比
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdate;
    /**
     * Receives snippet updates that arrive through the broadcast cache; live ones go to
     * publishSubjectOfSnippetViewUpdate.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdateCache;
    /**
     * A ReplaySubject made with create() keeps every item, so each new subscriber receives the
     * full history of H5 document updates.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfH5DocViewUpdate;

    /**
     * Fed by onCloudRecordProcess after the one-second delay set up in subscribeObservers.
     */
    private PublishSubject<LPResRoomCloudRecordStartProcessingModel> publishSubjectOfCloudRecordProcess;

    /**
     * BehaviorSubject: a late subscriber gets only the last start time that was emitted.
     */
    //开始时间（毫秒）
    // 是否开始上课的通知
    private BehaviorSubject<Long> publishSubjectOfRealStartTime;
    /**
     * Receives the can_operate flag of "h5_ppt_auth_update"; as a BehaviorSubject it hands the
     * latest flag to new subscribers.
     */
    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;
    /**
     * Subscription to the cloud-record processing stream, disposed in unSubscribeObservers.
     */
    private Disposable disposableOfCloudRecordProcess;

    /**
     * Fed by the "interaction_effect" broadcast in handleBroadCastCommon.
     */
    private PublishSubject<LPDualTeacherInteractionModel> dualTeacherInteractionEffect;

    /**
     * Holds the latest "user_star_change" model, so late subscribers still get the current star
     * state.
     */
    private BehaviorSubject<LPDualTeacherStarChangeModel> publishSubjectOfDualTeacherInteraction;

    /**
     * Fed by the "answer_start" broadcast that handleBroadcast parses; publishSubjectAnswerStart
     * is a separate stream fed by the room server's answer-start observable.
     */
    private PublishSubject<LPAnswerModel> publishSubjectOfAnswerStart;
    /**
     * Fed by the live "answer_end" broadcast, always with isRevoke set to false.
     */
    private PublishSubject<LPAnswerEndModel> publishSubjectOfAnswerEnd;
    /**
     * Fed by onForbidList with the room server's forbid-list response.
     */
    private PublishSubject<LPResRoomForbidListModel> publishSubjectGetForbidList;

    /**
     * Fed by onBlockedUser; exposed through getObservableOfBlockedUser.
     */
    private PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser;

    //教师端送礼面板
    private ReplaySubject<LPInteractionAwardModel> publishSubjectOfAward;

    /**
     * Fed by the live "tool_timer_start" broadcast and by a cached "tool_timer_cache" whose
     * remaining duration has been recomputed.
     */
    private PublishSubject<LPTimerModel> publishSubjectTimerStart;

    /**
     * Fed by the live "tool_timer_revoke" broadcast, by a cached timer with zero start time and
     * zero duration, and by onUserOut when the teacher leaves.
     */
    private PublishSubject<LPDataUserModel> publishSubjectTimerRevoke;

    /**
     * Fed by "component_destroy" broadcasts and by onUserOut, which emits three destroy models
     * when the teacher leaves.
     */
    private PublishSubject<LPComponentDestroyModel> publishSubjectComponentDestroy;

    /**
     * Fed from both paths; isCache is false for live "bjy_timer_countdown" broadcasts and true for
     * cached ones.
     */
    private PublishSubject<LPBJTimerModel> publishSubjectBJTimer;

    /**
     * Fed by the room server's answer-start observable after the audition filter; distinct from
     * publishSubjectOfAnswerStart.
     */
    private PublishSubject<LPAnswerModel> publishSubjectAnswerStart;
    /**
     * Fed by the room server's answer-end observable after the audition filter.
     */
    private PublishSubject<LPAnswerEndModel> publishSubjectAnswerEnd;
    /**
     * Fed by onAnswerUpdate without filtering.
     */
    private PublishSubject<LPAnswerModel> publishSubjectAnswerUpdate;
    /**
     * Holds the answer records parsed by onAnswerPullResponse; the getter filters it for audition
     * users.
     */
    private PublishSubject<Map<Object, LPAnswerRecordModel>> publishSubjectAnswerPullRes;

    //问答信息集合列表
    private PublishSubject<List<LPQuestionPullResItem>> publishSubjectOfQuestionQueue;

    //问答禁言状态,True：被禁止提问
    private ReplaySubject<Boolean> publishSubjectOfQuestionForbidStatus;

    /**
     * Fed by onQuestionPub after the question list has been updated and before the list itself is
     * re-emitted.
     */
    private PublishSubject<LPQuestionPubModel> publishSubjectOfQuestionPub;
    /**
     * Mirrors the last question-forbid status from onQuestionForbid or onQuestionPullRes;
     * sendQuestion refuses to send while it is true.
     */
    private boolean isQuestionForbidStatus = false;
    //画面不畅
    private PublishSubject<LPPresenterLossRateModel> publishSubjectOfPresenterLossRateModel;
    //下发授权的人
    private BehaviorSubject<LPAdminAuthModel> subjectAdminAuth;
    //抢红包
    private LPKVOSubject<LPRedPacketModel> kvoOfRedPacket;
    //学生禁止切ppt
    private LPKVOSubject<Boolean> forbidOfStudentSwitchPPT = new LPKVOSubject<>(false);
    /**
     * Fed by onGroupInfoAward after awardGroupMap has been rebuilt from the same model.
     */
    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    /**
     * Fed by onGroupAward after that group's count in awardGroupMap has been incremented.
     */
    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    /**
     * This map is not created here, so it is null until it is assigned.
     */
    // map<group, award>
    private Map<Integer, Integer> awardGroupMap;
    // 禁掉学生视频
    private LPKVOSubject<LPDisableOtherStuVideoModel> disableOtherStudentVideo = new LPKVOSubject<>(new LPDisableOtherStuVideoModel(true, false));
    /**
     * Fed with the notice list from the "main_screen_notice" broadcast, live or cached.
     */
    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;
    // 视频与PPT切换
    private BehaviorSubject<Boolean> subjectPPTSwitch;
    //授课老师信息
    private LPKVOSubject<String> subjectObjectOfPresenter;
    /**
     * This starts as true, so the network is treated as connected until a status update says
     * otherwise.
     */
    //重链接相关
    private AtomicBoolean isNetworkConnected = new AtomicBoolean(true);
    //订阅网络状态
    private Disposable networkSubscription;
    /**
     * Each Disposable below holds one subscription made in subscribeObservers or one pending
     * timer, and unSubscribeObservers passes each to LPRxUtils.dispose.
     */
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
    /**
     * These three hold pending timers; each is disposed before a new timer is stored, so only the
     * latest timer of each kind can fire.
     */
    private Disposable subscriptionOfSuperGroupForbidChatTimer;
    private Disposable subscriptionOfGroupForbidChatTimer;
    private Disposable subscriptionOfAwardCacheTimer;
    /**
     * Pending web check started by autoRequestCloudRecord; a new check disposes the previous one
     * first.
     */
    private Disposable disposableOfCloudRecordAllowed;

    private final static String SNIPPET_VIEW_UPDATE = "snippet_view_update";
    private static final long _1minute = 60000L;
    private static final long _1second = 1000L;
    private static final long _1secondMaxSignal = 5L;
    private static final long _1minuteMaxSignal = 60L;
    /**
     * Static, so every instance shares these request timestamps. isRobot creates it lazily and
     * removes entries older than one minute; onDestroy does not clear it.
     */
    private static ArrayList<Long> frequencyControlList;

    //签到
    private OnPhoneRollCallListener rollCallListener;

    /**
     * True between a class-start and a class-end message; onRoomLaunchSuccess reloads it from the
     * login model.
     */
    private boolean isClassStarted = false;
    // 最大字符长度,默认1024
    private int maxCustomBroadcastLength = 1024;

    // 全体禁言
    private boolean isForbidAll = false;
    // 更新商品列表
    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;


    //学生端 禁言 老师 两种状态
    private boolean isForbidMe = false;

    /**
     * Written from message handlers and read elsewhere, hence volatile.
     */
    //是否小组禁言,是否超级小组禁言
    //分组禁言
    private volatile boolean isGroupForbidChat = false;
    //大房间禁言
    private volatile boolean isSuperGroupForbidChat = false;
    //是否开启了云端录制
    private boolean isCloudRecording = false;


    /**
     * Separate from the inherited compositeDisposable. unSubscribeObservers disposes this one,
     * which cannot take new subscriptions afterwards, so subscribeObservers always creates a fresh
     * instance first.
     */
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


    // 自习室
    private BehaviorSubject<LPConstants.StudyRoomMode> subjectOfStudyRoomMode;

    /**
     * Study-room subjects; as BehaviorSubjects they hand the latest list or mode to late
     * subscribers. They are fed only after requests sent when classSubType is 1.
     */
    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyTimeRankList;
    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyActiveUserStatus;
    private BehaviorSubject<List<LPStudyRoomTutorModel>> subjectOfStudyRoomGroup;
    /**
     * Fed by handleRoomCommand for "coach_answer_question" commands whose value is a JSON object.
     */
    private PublishSubject<LPStudyRoomTutorAnswerModel> subjectOfTutorAnswer;

    /**
     * Holds the latest roll-call result. The first result after construction is stored without
     * notifying observers; see onRollCallResult.
     */
    private LPKVOSubject<LPRoomRollCallResultModel> subjectOfRollCallResult;
    /**
     * True until the first roll-call result arrives; onRollCallResult sets it to false on that
     * first result and it is not reset.
     */
    private boolean isCacheRollcallResult = true;
    /**
     * Paging counters: no question page has been loaded yet, and the highest known page starts at
     * 1.
     * Questions are paged 10 per page. These three fields track the page count, the current loaded
     * page and the pages already merged.
     */
    //问答拉取的消息的页数 一页10条
    private int questionPageLoaded = 0;
    //最大页数
    private int maxQuestionPage = 1;
    /**
     * This records which question page numbers have been seen. Because it is a HashSet, a repeated
     * page number is stored only once.
     */
    //问答拉取的消息的页面
    private HashSet<Integer> questionPages = new HashSet<>();
    /**
     * Shared instance handed out by getReusedKVModel. Each call overwrites its key, so a caller
     * that keeps the result sees later keys.
     */
    private LPKVModel reusedModel;

    public LPGlobalViewModel(LPSDKContext partentContext) {
        super(partentContext);
        // The allow-list is created before subscribeObservers, so broadcasts reaching the new
        // subscriptions always find it non-null.
        whiteList = new HashSet<>();
        whiteList.addAll(LPBroadcastWhiteListUtil.getList());
        // subscribeObservers also creates the subjects that the getters return, so the getters are
        // usable as soon as the constructor returns.
        subscribeObservers();
    }

    private void makeCustomBroadcastList() {
        // Starts again from the built-in keys, so keys from an earlier partner configuration do
        // not linger after a relaunch.
        whiteList.clear();
        whiteList.addAll(LPBroadcastWhiteListUtil.getList());
        // With no partner config or no custom-broadcast section, the allow-list keeps only the
        // built-in keys.
        if (getLPSDKContext().getPartnerConfig() == null || getLPSDKContext()
                .getPartnerConfig().customerBroadcast == null) {
            return;
        }
        if (TextUtils.isEmpty(getLPSDKContext().getPartnerConfig().customerBroadcast.keys)) {
            return;
        }
        // Keys are split on commas with no trimming: "a,b" adds "a" and "b", while "a, b" adds "a"
        // and " b" with its leading space. Each key is added with the value "*".
        String[] list = getLPSDKContext().getPartnerConfig().customerBroadcast.keys.split(",");
        for (String key : list) {
            LPKVModel item = new LPKVModel(key, "*");
            whiteList.add(item);
        }
    }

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

        // The allow-list is also requested, so makeCustomBroadcastList must run first for partner
        // keys to be included; onRoomLaunchSuccess keeps that order.
        for (LPKVModel item : whiteList) {
            getLPSDKContext().getRoomServer().requestBroadcastCache(item.key);
        }
    }

    private void requestBroadcastCachePost() {

        getLPSDKContext().getRoomServer().requestBroadcastCache("play_cloud_video");
        getLPSDKContext().getRoomServer().requestBroadcastCache("player_view_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache("doc_view_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache("ppt_video_switch");
        getLPSDKContext().getRoomServer().requestBroadcastCache("disable_other_student_video");
        getLPSDKContext().getRoomServer().requestBroadcastCache("h5_ppt_auth_update");
    }


    /**
     * Synchronized because it is reached from broadcast handlers on the emitting thread as well as
     * from main-thread subscribers. It sets the flag before emitting, so a subscriber that calls
     * getForbidAllStatus sees the new state.
     */
    private synchronized void handleSuperGroupForbidChatUI(boolean forbidState) {
        isSuperGroupForbidChat = forbidState;
        publishSubjectforbidAllChat.onNext(getForbidChatResult(forbidState, LPConstants.LPForbidChatType.TYPE_ALL));
    }

    // 大房间 禁言
    private void handleSuperGroupForbidChatWithTime(boolean isReconnect, long validTime) {
        // validTime is in seconds and any positive value means forbidden. For example 600 emits or
        // records forbidden and starts a 600-second timer that clears it; 0 or a negative value
        // means not forbidden and only cancels any pending timer. Callers pass true from
        // onForbidAll, which emits at once, and false from onForbidChatAll, which emits a combined
        // result itself.
        boolean forbidState = validTime > 0;
        AliYunLogHelper.getInstance().addVerboseLog("handleSuperGroupForbidChatWithTime isForbid=" + forbidState);

        // 重连时通知上层，否则只记录状态
        if (isReconnect) {
            handleSuperGroupForbidChatUI(forbidState);
        } else {
            isSuperGroupForbidChat = forbidState;
        }
        // The old timer is cancelled first, so only the newest duration decides when the forbid
        // ends.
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

    private void handleGroupForbidChatWithTime(boolean isForbid, long timeForbidChat) {
        // The flag is always updated, but the result is emitted only when isForbid is true;
        // onForbidChatAll passes false and emits one combined result after both handlers have run.
        boolean forbidChat = timeForbidChat > 0;
        AliYunLogHelper.getInstance().addVerboseLog("handleGroupForbidChatWithTime isForbid=" + forbidChat);
        isGroupForbidChat = forbidChat;
        if (isForbid) {
            publishSubjectforbidAllChat.onNext(getForbidChatResult(forbidChat, LPConstants.LPForbidChatType.TYPE_GROUP));
        }

        // As with the super-group timer, cancelling first means a new duration replaces rather
        // than adds to the old one.
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        if (forbidChat) {
            // lift the group forbid once the remaining seconds have passed
            subscriptionOfGroupForbidChatTimer = Observable.timer(timeForbidChat, TimeUnit.SECONDS).subscribe(this::onGroupForbidChatTimeout);
        }

    }

    private LPRoomForbidChatResult getForbidChatResult(boolean isForbid, LPConstants.LPForbidChatType type) {
        // Builds a fresh result for each emission, so subscribers never share a mutable result
        // object.
        LPRoomForbidChatResult result = new LPRoomForbidChatResult();
        result.isForbid = isForbid;
        result.type = type;
        return result;
    }

    private void handleSelfForbidChatWithTime(long timeForbidChat) {
        // Any positive number of seconds forbids; 0 or less unforbids. For example 120 emits true
        // now and false after 120 seconds through onSelfForbidChatTimeout.
        boolean forbidChat = timeForbidChat > 0;
        AliYunLogHelper.getInstance().addDebugLog("handleSelfForbidChatWithTime isForbid=" + forbidChat);
        // publishSubjectForbidChatSelf is a ReplaySubject, so a late subscriber receives every
        // earlier true and false in order and ends on the current state.
        publishSubjectForbidChatSelf.onNext(forbidChat);

        // Cancelling any earlier timer means an unforbid, or a shorter forbid, is not undone later
        // by a stale timer.
        LPRxUtils.dispose(subscriptionOfForbidChatTimer);
        if (forbidChat) {
            subscriptionOfForbidChatTimer = Observable.timer(timeForbidChat, TimeUnit.SECONDS).subscribe(this::onSelfForbidChatTimeout);

        }
    }

    private void unSubscribeObservers() {
        // Disposes the subscriptions before completing the subjects, so no handler can emit into a
        // subject after it has completed.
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
        // clear disposes the inherited container's contents but keeps the container usable for
        // later subscriptions.
        compositeDisposable.clear();

        // A completed subject ignores further onNext calls; only subscribeObservers, which creates
        // new subjects, restores the streams.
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
        // Null checks here and below guard subjects that might not have been created.
        if (publishSubjectOfQuestionForbidStatus != null)
            publishSubjectOfQuestionForbidStatus.onComplete();

        if (publishSubjectOfCloudRecordProcess != null)
            publishSubjectOfCloudRecordProcess.onComplete();
        publishSubjectOfPresenterLossRateModel.onComplete();

        publishSubjectOfRedPacketFinish.onComplete();
        publishSubjectOfRedPacketRankList.onComplete();

        // Disposing this container is final, which is why subscribeObservers always creates a new
        // CompositeDisposable.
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

    private void requestSDKReport() {
        // Collects SDK, room and user details and posts them to the partner's report address, when
        // one is configured.
        LPSDKReportModel LPSDKReportModel = new LPSDKReportModel(getLPSDKContext().getContext());
        LPSDKReportModel.sdkName = "BJLiveCore";
        LPSDKReportModel.sdkVersion = "2.6.8-rocky";
        LPSDKReportModel.partnerId = getLPSDKContext().getPartnerId();
        LPSDKReportModel.roomId = String.valueOf(getLPSDKContext().getRoomInfo().roomId);
        LPSDKReportModel.roomType = getLPSDKContext().getRoomInfo().roomType.getType();
        LPSDKReportModel.webrtcType = getLPSDKContext().getRoomInfo().webRTCType;

        LPUserModel currentUser = getLPSDKContext().getCurrentUser();
        // With no current user the report is still sent, only without the user fields.
        if (currentUser != null) {
            LPSDKReportModel.userId = currentUser.userId;
            LPSDKReportModel.userNumber = currentUser.number;
            LPSDKReportModel.userRole = currentUser.type.getType();
            LPSDKReportModel.userGroup = currentUser.groupId;
        }

        String reportUrl = getLPSDKContext().getPartnerConfig().reportSDKUrl;
        // No report is sent when the partner config has no report URL.
        if (TextUtils.isEmpty(reportUrl))
            return;
        // A URL beginning with "https" also passes the "http" test; either way "/sdkreport" is
        // appended. Any other value returns without sending.
        if (reportUrl.startsWith("http") || reportUrl.startsWith("https"))
            reportUrl += "/sdkreport";
        else {
            //非法url
            return;
        }

        getLPSDKContext().getWebServer().reportSdkInfo(reportUrl, LPSDKReportModel);
    }

    private Resources getResources() {
        return getLPSDKContext().getContext().getResources();
    }

    /**
     * Rate check for custom broadcasts. Timestamps older than 60000 ms are dropped first. Fewer
     * than 5 remaining: record and allow. 60 or more: refuse. Otherwise the newest timestamps
     * within the last 1000 ms are counted, and more than 5 refuses. Worked example with calls 10
     * ms apart: calls one to five pass on the first rule, the sixth counts 5 recent and passes,
     * and the seventh counts 6 and is refused. Refused calls are not recorded.
     */
    private synchronized boolean isRobot() {
        long currentTimeMillis = System.currentTimeMillis();

        if (frequencyControlList == null)
            frequencyControlList = new ArrayList<>();

        Iterator iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            Long time = (Long) iterator.next();

            // Anything older than one minute no longer counts toward either limit.
            if (currentTimeMillis - time > 60000) {
                iterator.remove();
            }
        }

        //一分钟之内累积次数小于5次
        if (frequencyControlList.size() < 5) {
            frequencyControlList.add(currentTimeMillis);
            return false;
        }

        //只保留了一分钟之内的问题,以防突然大量进入
        if (frequencyControlList.size() >= 60) return true;

        int last_second_number = 0;
        // Timestamps are appended in call order, so counting from the end and stopping at the
        // first older entry counts exactly those within the last second.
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
     * "h5_doc" always counts as a custom-cast key. Any other key counts only when the partner
     * config has no custom keys, whether the section is missing or its keys string is empty; once
     * keys are configured, other keys go through the ordinary broadcast channel.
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

    private LPKVModel getReusedKVModel(String key) {
        // The shared model is created on first use with value "*", the same wildcard value used
        // for allow-list entries.
        if (reusedModel == null) {
            reusedModel = new LPKVModel();
            reusedModel.value = "*";
        }

        reusedModel.key = key;
        return reusedModel;
    }

    /**
     * Handles live broadcasts. handleBroadCastCommon updates state shared with the cache path
     * first, then the switch handles live-only keys. Keys consumed in the common step fall through
     * to default and are forwarded too if allow-listed. Any missing field or wrong JSON type
     * throws into the outer catch and drops the broadcast; a failure in the common step also skips
     * the switch.
     */
    private void handleBroadcast(LPJsonModel jsonModel) {
        try {
            handleBroadCastCommon(jsonModel, false);

            String key = jsonModel.data.get("key").getAsString();
            boolean isMute = false;
            switch (key) {
                case "share_desktop":
                    // The sharing flag goes straight to subscribers; no state is kept in this
                    // class.
                    boolean sharing = jsonModel.data.get("value").getAsJsonObject().get("sharing").getAsBoolean();
                    publishSubjectOfShareDesktop.onNext(sharing);
                    return;
                case "answer_start":
                    // Every option needs "isRight" and "text", and the value needs isJudgement,
                    // countDownTime, startCountDownTime and description; a missing one throws and
                    // the broadcast is dropped.
                    JsonArray array = jsonModel.data.get("value").getAsJsonObject().get("options").getAsJsonArray();
                    LPAnswerModel answerModel = new LPAnswerModel();

                    List<LPAnswerSheetOptionModel> options = new ArrayList<>();
                    for (JsonElement e : array) {
                        LPAnswerSheetOptionModel o = new LPAnswerSheetOptionModel();
                        o.isCorrect = e.getAsJsonObject().get("isRight").getAsBoolean();
                        // The server's isRight is copied into both isCorrect and isRight, so
                        // readers of either field see the same answer.
                        o.isRight = o.isCorrect;
                        o.text = e.getAsJsonObject().get("text").getAsString();
                        options.add(o);
                    }
                    answerModel.options = options;
                    answerModel.setType(jsonModel.data.get("value").getAsJsonObject().get("isJudgement").getAsBoolean());
                    answerModel.duration = jsonModel.data.get("value").getAsJsonObject().get("countDownTime").getAsLong();
                    answerModel.timeStart = jsonModel.data.get("value").getAsJsonObject().get("startCountDownTime").getAsLong();
                    // The sender's user id is kept so submitAnswers can address the reply back to
                    // whoever started the answer sheet.
                    answerModel.userId = jsonModel.data.get("user_id").getAsString();
                    answerModel.setDescription(jsonModel.data.get("value").getAsJsonObject().get("description").getAsString());
                    AliYunLogHelper.getInstance().addDebugLog("答题器开始：" + LPJsonUtils.toString(answerModel));
                    publishSubjectOfAnswerStart.onNext(answerModel);
                    return;



                case "answer_end":
                    LPAnswerEndModel answerEndModel = new LPAnswerEndModel();
                    // A live answer_end is always reported as a normal end, not a revoke.
                    answerEndModel.isRevoke = false;
                    publishSubjectOfAnswerEnd.onNext(answerEndModel);
                    return;
                case "tool_timer_start":
                    // Unlike most cases, the whole data object, not just its value, is parsed into
                    // the timer model.
                    publishSubjectTimerStart.onNext(LPJsonUtils.gson.fromJson(jsonModel.data, LPTimerModel.class));
                    return;
                case "tool_timer_revoke":
                    LPDataUserModel timerRevoke = LPJsonUtils.gson.fromJson(jsonModel.data, LPDataUserModel.class);
                    publishSubjectTimerRevoke.onNext(timerRevoke);
                    return;
                case "bjy_timer_countdown":
                    JsonObject timerValue = jsonModel.data.get("value").getAsJsonObject();
                    LPBJTimerModel timerModel = LPJsonUtils.gson.fromJson(timerValue, LPBJTimerModel.class);
                    // Marks this as a live countdown; handleBroadcastCache sets true for cached
                    // ones.
                    timerModel.isCache = false;
                    publishSubjectBJTimer.onNext(timerModel);
                    return;
                case "component_destroy":
                    LPComponentDestroyModel componentDestroyModel = LPJsonUtils.gson.fromJson(jsonModel.data, LPComponentDestroyModel.class);
                    publishSubjectComponentDestroy.onNext(componentDestroyModel);
                    return;
                case "interaction":
                    LPInteractionAwardModel awardModel = LPJsonUtils.gson.fromJson(jsonModel.data, LPInteractionAwardModel.class);
                    // Only awards are published; other interaction types are ignored. The live
                    // path publishes at once, while the cache path waits three seconds.
                    if ("award".equals(awardModel.value.type)) {
                        publishSubjectOfAward.onNext(awardModel);
                    }
                    return;

                case "mute_all_mic":

                    // "mute" may arrive as a boolean or as a number
                    try {
                        isMute = jsonModel.data.get("value").getAsJsonObject().get("mute").getAsBoolean();
                    } catch (Exception e) {
                        // The -1 is only a placeholder. If reading the field both as a boolean and
                        // as a number fails, isMute stays false, so quick mute is still published
                        // as false and no mute-all is sent.
                        int intMute = -1;
                        try {
                            intMute = jsonModel.data.get("value").getAsJsonObject().get("mute").getAsInt();
                            isMute = intMute != 0;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Mute-all subscribers are told only about muting, while quick-mute
                    // subscribers also learn about unmuting.
                    if (isMute) {
                        publishSubjectMuteAllMic.onNext("");
                    }
                    publishSubjectQuickMute.onNext(isMute);
                    return;

                case "presenter_uplink_loss_rate":
                    // A missing or non-object value is ignored without emitting.
                    if (jsonModel.data.get("value") == null) return;
                    if (!jsonModel.data.get("value").isJsonObject())
                        return;
                    LPPresenterLossRateModel lossRateModel = LPJsonUtils.parseJsonObject(jsonModel.data.getAsJsonObject("value"), LPPresenterLossRateModel.class);
                    publishSubjectOfPresenterLossRateModel.onNext(lossRateModel);
                    return;

                case "interaction_red_packet":
                    if (jsonModel.data.get("value") == null) return;
                    if (!jsonModel.data.get("value").isJsonObject())
                        return;
                    LPRedPacketModel model = LPJsonUtils.parseJsonObject(jsonModel.data.getAsJsonObject("value"), LPRedPacketModel.class);
                    // The red packet is stored rather than streamed, so getRedPacket returns the
                    // latest one; the audition filter applies only in getObservableOfRedPacket.
                    kvoOfRedPacket.setParameter(model);
                    return;
                case "interaction_red_packet_finish":
                    // Only the red packet's id is forwarded; a missing value or id throws and the
                    // broadcast is dropped.
                    JsonObject value = jsonModel.data.get("value").getAsJsonObject();
                    publishSubjectOfRedPacketFinish.onNext(value.get("id").getAsString());
                    return;
                case "interaction_red_packet_ranking_list":
                    // If value is not a JSON object the cast throws, and the outer catch drops the
                    // broadcast.
                    RedPacketTopList redPacketTopList = LPJsonUtils.parseJsonObject((JsonObject) jsonModel.data.get("value"), RedPacketTopList.class);
                    publishSubjectOfRedPacketRankList.onNext(redPacketTopList);
                    return;
                case "admin_auth":
                    //仅助教处理权限更新
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                        // The value object is keyed by user number, and only the entry for the
                        // current assistant's number is parsed.
                        LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject().getAsJsonObject(getLPSDKContext().getCurrentUser().getNumber()), LPAdminAuthModel.class);
                        subjectAdminAuth.onNext(adminAuthModel);
                    }
                    return;
                case "snippet_view_update":
                    LPDocViewUpdateModel updateModel;
                    // A non-object value, for example a cleared snippet, becomes an update with an
                    // empty list so subscribers can clear their view.
                    if (jsonModel.data.get("value").isJsonObject())
                        updateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
                    else {
                        updateModel = new LPDocViewUpdateModel();
                        updateModel.all = new ArrayList<>();
                    }
                    String senderId = jsonModel.data.get("user_id").getAsString();
                    // The sender's user id is attached so subscribers can tell whose snippet
                    // changed.
                    updateModel.userId = senderId;
                    publishSubjectOfSnippetViewUpdate.onNext(updateModel);
                    return;
                case "player_view_update":
                    LPPlayerViewUpdateModel playerViewUpdateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayerViewUpdateModel.class);
                    String userId = jsonModel.data.get("user_id").getAsString();
                    // Only the live path records the sender in from; the cached update leaves from
                    // unset.
                    playerViewUpdateModel.from = userId;
                    playerViewUpdateSubscribe.setParameter(playerViewUpdateModel);
                    return;
                case "play_cloud_video":
                    // Live cloud-video requests leave isFromBroadcastCache unset; the cache path
                    // sets it to true.
                    LPPlayCloudVideoModel cloudVideoModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayCloudVideoModel.class);
                    publishSubjectOfPlayCloudVideo.onNext(cloudVideoModel);
                    return;
                case "sale_goods_update":
                    String classId = jsonModel.data.get("class_id").getAsString();
                    // The goods update is announced only when class_id equals this room's id
                    // written as a decimal string, for example "12345" for room 12345.
                    if (classId != null && classId.equals(String.valueOf(getLPSDKContext().getRoomInfo().roomId))) {
                        publishSubjectOfSellUpdateProduct.onNext(true);
                    }
                    return;
                default:
                    // The raw JSON value is kept, so the payload can be any JSON type.
                    LPKVModel lpkvModel = new LPKVModel(key, jsonModel.data.get("value"));
                    if (whiteList.contains(lpkvModel)) {
                        publishSubjectForBroadcastRev.onNext(lpkvModel);
                    }
                    return;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies to cache requests. Like handleBroadcast it runs the common step first, then
     * cache-only cases; failures are printed and the reply is dropped.
     */
    private void handleBroadcastCache(LPJsonModel jsonModel) {
        try {
            handleBroadCastCommon(jsonModel, true);

            String key = jsonModel.data.get("key").getAsString();

            switch (key) {
                case "tool_timer_cache":
                    LPTimerModel lpTimerModel = LPJsonUtils.parseJsonObject(jsonModel.data, LPTimerModel.class);
                    // A cached timer with start time 0 and duration 0 is treated as a revoked
                    // timer.
                    if (lpTimerModel.value.startTime == 0 && lpTimerModel.value.duration == 0) {
                        // The timer model goes out on the revoke subject, as the live revoke path
                        // does.
                        publishSubjectTimerRevoke.onNext(lpTimerModel);
                    } else {
                        // remaining seconds since the cached start time
                        lpTimerModel.value.duration = Math.max(0, lpTimerModel.value.duration - ((System.currentTimeMillis() - lpTimerModel.value.startTime) / 1000));
                        // The cached start time is in milliseconds and the duration in seconds.
                        // For example duration 300 with a start 100 000 ms ago leaves 300 − 100 =
                        // 200; a start 400 000 ms ago gives −100, clamped to 0.
                        publishSubjectTimerStart.onNext(lpTimerModel);
                    }
                    return;
                case "bjy_timer_countdown":
                    JsonObject timerValue = jsonModel.data.get("value").getAsJsonObject();
                    LPBJTimerModel timerModel = LPJsonUtils.gson.fromJson(timerValue, LPBJTimerModel.class);
                    timerModel.isCache = true;
                    publishSubjectBJTimer.onNext(timerModel);
                    return;
                case "interaction":
                    LPInteractionAwardModel awardModel = LPJsonUtils.gson.fromJson(jsonModel.data, LPInteractionAwardModel.class);
                    if ("award".equals(awardModel.value.type)) {
                        // Cancelling the pending timer means that, within three seconds, only the
                        // latest cached award is emitted, and it is marked as cached by
                        // markAwardFromCache.
                        LPRxUtils.dispose(subscriptionOfAwardCacheTimer);
                        subscriptionOfAwardCacheTimer = Observable.timer(3000, TimeUnit.MILLISECONDS)
                                .subscribe(aLong -> markAwardFromCache(awardModel, aLong));
                    }
                    return;
                case "admin_auth":
                    //仅助教处理权限更新
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                        // Choice of permission model: an object under the assistant's number is
                        // used; if that entry exists but is not an object, the default is used; if
                        // it is missing or null, a "global" object is used, else the default; if
                        // value itself is missing or not an object, the default is used.
                        boolean setDefaultAuth = false;
                        JsonElement jsonElement = jsonModel.data.get("value");

                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            JsonElement jsonAssistantElement = jsonObject.get(getLPSDKContext().getCurrentUser().getNumber());
                            if (jsonAssistantElement != null && !jsonAssistantElement.isJsonNull()) {
                                if (jsonAssistantElement.isJsonObject()) {
                                    LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject(jsonAssistantElement.getAsJsonObject(), LPAdminAuthModel.class);
                                    // Cached models carry isCache, so onAdminAuth updates its copy
                                    // without showing the permission toast.
                                    adminAuthModel.isCache = true;
                                    subjectAdminAuth.onNext(adminAuthModel);
                                } else {
                                    setDefaultAuth = true;
                                }
                            } else {
                                JsonElement jsonGlobalElement = jsonObject.get("global");
                                if (jsonGlobalElement != null && jsonGlobalElement.isJsonObject()) {
                                    LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject(jsonGlobalElement.getAsJsonObject(), LPAdminAuthModel.class);
                                    adminAuthModel.isCache = true;
                                    subjectAdminAuth.onNext(adminAuthModel);
                                } else {
                                    setDefaultAuth = true;
                                }
                            }
                        } else {
                            setDefaultAuth = true;
                        }

                        LPAdminAuthModel adminAuthModelDefault = getLPSDKContext().getRoomInfo().assistantPermissionDetail;
                        // The default comes from the room info and is emitted only when present;
                        // without it nothing is emitted.
                        if (setDefaultAuth && adminAuthModelDefault != null) {
                            adminAuthModelDefault.isCache = true;
                            subjectAdminAuth.onNext(adminAuthModelDefault);
                        }
                    }
                    return;
                case "snippet_view_update":
                    LPDocViewUpdateModel updateModel;
                    if (jsonModel.data.get("value").isJsonObject())
                        updateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
                    else {
                        updateModel = new LPDocViewUpdateModel();
                        updateModel.all = new ArrayList<>();
                    }
                    String senderId = jsonModel.data.get("user_id").getAsString();
                    updateModel.userId = senderId;

                    // Cached snippet updates go to their own subject, so subscribers can tell
                    // replayed state from live changes.
                    publishSubjectOfSnippetViewUpdateCache.onNext(updateModel);
                    return;
                case "player_view_update":
                    LPPlayerViewUpdateModel playerViewUpdateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayerViewUpdateModel.class);
                    // No sender is attached here, so from keeps whatever the parsed model holds.
                    playerViewUpdateSubscribe.setParameter(playerViewUpdateModel);
                    return;
                case "play_cloud_video":
                    LPPlayCloudVideoModel cloudVideoModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayCloudVideoModel.class);
                    // The flag lets subscribers treat this as replayed state rather than a new
                    // play request.
                    cloudVideoModel.isFromBroadcastCache = true;
                    publishSubjectOfPlayCloudVideo.onNext(cloudVideoModel);
                    return;
                default:
                    LPKVModel lpkvModel = new LPKVModel(key, jsonModel.data.get("value"));
                    // Same allow-list rule as live broadcasts, but into the cache subject.
                    if (whiteList.contains(lpkvModel)) {
                        publishSubjectForBroadcastCacheRev.onNext(lpkvModel);
                    }
                    return;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBroadCastCommon(LPJsonModel lpJsonModel, boolean isPick) {
        // isPick is true when called from handleBroadcastCache. The return statements in the catch
        // blocks leave the whole method, which is fine here because nothing follows the switch.
        String key = lpJsonModel.data.get("key").getAsString();
        switch (key) {
            case "quiz_cache_list":
                LPQuizCacheModel lpQuizCacheModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPQuizCacheModel.class);
                lpQuizCacheModelLPKVOSubject.setParameter(lpQuizCacheModel);
                break;
            case "forbid_all_change":
                try {
                    // The flag is first read as a number, where 1 means forbidden; if that throws,
                    // it is read as a boolean. A missing value throws first, the catch finds it
                    // null and returns without emitting.
                    handleSuperGroupForbidChatUI(lpJsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsInt() == 1);
                } catch (Exception e) {
                    if (lpJsonModel.data.get("value") == null) {
                        return;
                    }
                    handleSuperGroupForbidChatUI(lpJsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsBoolean());
                }
                break;
            case "forbid_mic_change":// 老师全体禁言
                try {
                    // Same number-then-boolean reading as forbid_all_change; requestForbidAllAudio
                    // sends a boolean, which lands in the fallback.
                    forbidAllAudioSubscribe.setParameter(lpJsonModel.data.get("value").getAsJsonObject().get("forbid").getAsInt() == 1);
                } catch (Exception e) {
                    if (lpJsonModel.data.get("value") == null) {
                        return;
                    }
                    boolean forbidMic = lpJsonModel.data.get("value").getAsJsonObject().get("forbid").getAsBoolean();
                    forbidAllAudioSubscribe.setParameter(forbidMic);
                }
                break;
            case "forbid_raise_hand_change":
                try {
                    // Same number-then-boolean reading; if both fail, the stored state is left
                    // unchanged and the error is printed.
                    forbidRaiseHandSubscribe.setParameter(lpJsonModel.data.get("value").getAsJsonObject().get("forbid").getAsInt() == 1);
                } catch (Exception e) {
                    try {
                        boolean forbidRaiseHand = lpJsonModel.data.get("value").getAsJsonObject().get("forbid").getAsBoolean();
                        forbidRaiseHandSubscribe.setParameter(forbidRaiseHand);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case "cloud_record":
                try {
                    LPCloudRecordModel.LPRecordValueModel recordStatus = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPCloudRecordModel.LPRecordValueModel.class);
                    // status 1 means recording; isCloudRecording is kept in step, so
                    // autoRequestCloudRecord skips a start while recording.
                    isCloudRecording = recordStatus.status == 1;
                    cloudRecordSubscribe2.setParameter(recordStatus);
                    cloudRecordSubscribe.setParameter(recordStatus.status == 1);
                } catch (Exception e) {
                    try {
                        if (lpJsonModel.data.get("value") == null) {
                            return;
                        }
                        // Fallback for payloads whose status is a boolean; both subjects and the
                        // flag are updated the same way.
                        boolean recordStatus = lpJsonModel.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                        cloudRecordSubscribe2.setParameter(new LPCloudRecordModel.LPRecordValueModel(recordStatus));
                        cloudRecordSubscribe.setParameter(recordStatus);
                        isCloudRecording = recordStatus;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case "divide_group":
                JsonObject json = lpJsonModel.data.get("value").getAsJsonObject();
                LPDivideGroupModel lpDivideGroupModel = LPJsonUtils.gson.fromJson(json, LPDivideGroupModel.class);
                divideGroupSubscribe.setParameter(lpDivideGroupModel);
                break;
            case "ppt_video_switch":
                // The partner config's isVideoMain decides the default, and an isVideoInMain field
                // in the value overrides it. Each broadcast emits, even when the value has not
                // changed.
                boolean pptSwitch = getLPSDKContext().getPartnerConfig().isVideoMain == 1;
                if (lpJsonModel.data.has("value") && lpJsonModel.data.get("value").isJsonObject()) {
                    JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                    if (jsonObject.has("isVideoInMain")) {
                        pptSwitch = jsonObject.get("isVideoInMain").getAsBoolean();
                    }
                }
                subjectPPTSwitch.onNext(pptSwitch);
                break;
            case "room_layout":
                try {
                    // The layout arrives as a number or as a numeric string, for example 2 or "2";
                    // an empty string leaves the layout unchanged.
                    int rm = lpJsonModel.data.get("value").getAsInt();
                    roomLayoutSwitchSubscribe.setParameter(LPConstants.RoomLayoutMode.from(rm));
                } catch (Exception e) {
                    try {
                        String rm = lpJsonModel.data.get("value").getAsString();
                        if (!TextUtils.isEmpty(rm)) {
                            roomLayoutSwitchSubscribe.setParameter(LPConstants.RoomLayoutMode.from(Integer.parseInt(rm)));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case "paint_color":
                // Gson fills a plain Map from the value object, and the whole map replaces the
                // stored colours.
                Map authPaintColorToolModel = LPJsonUtils.gson.fromJson(lpJsonModel.data.get("value").getAsJsonObject(), Map.class);
                authPaintColorSubscribe.setParameter(authPaintColorToolModel);
                break;
            case "web_page_info":// 房间内链接
                LPWebPageInfoModel model = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPWebPageInfoModel.class);
                webPageInfoSubscribe.setParameter(model);
                break;
            case "allow_upload_homework":// 允许学生上传课堂作业
                LPAllowUploadHomeworkModel lpAllowUploadHomeworkModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPAllowUploadHomeworkModel.class);
                allowUploadHomeworkSubject.setParameter(lpAllowUploadHomeworkModel);
                break;
            case "doc_view_update":
                try {
                    LPDocViewUpdateModel lpDocViewUpdateModel;
                    // A non-object value becomes an update with an empty action and an empty list,
                    // which subscribers can take as a reset.
                    if (lpJsonModel.data.get("value").isJsonObject()) {
                        lpDocViewUpdateModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
                    } else {
                        lpDocViewUpdateModel = new LPDocViewUpdateModel();
                        lpDocViewUpdateModel.action = "";
                        lpDocViewUpdateModel.all = new ArrayList<>();
                    }
                    lpDocViewUpdateModel.userId = lpJsonModel.data.get("user_id").getAsString();
                    // isPick tells subscribers whether this update was replayed from the cache.
                    lpDocViewUpdateModel.isFromCache = isPick;
                    publishSubjectOfDocViewUpdate.onNext(lpDocViewUpdateModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "h5_ppt_auth_update":
                // 嵌入式ppt操作权限变更
                if (lpJsonModel.data.get("value").isJsonObject()) {
                    JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                    boolean auth = jsonObject.get("can_operate").getAsBoolean();
                    publishSubjectOfH5PPTAuth.onNext(auth);
                }
                break;
            case "h5_doc_view_update":
                LPDocViewUpdateModel lpH5DocViewUpdateModel;
                if (lpJsonModel.data.get("value").isJsonObject()) {
                    lpH5DocViewUpdateModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
                } else {
                    lpH5DocViewUpdateModel = new LPDocViewUpdateModel();
                    lpH5DocViewUpdateModel.all = new ArrayList<>();
                }
                lpH5DocViewUpdateModel.userId = lpJsonModel.data.get("user_id").getAsString();
                publishSubjectOfH5DocViewUpdate.onNext(lpH5DocViewUpdateModel);
                break;
            case "h5_doc_play_mode": // h5播放模式变更
                if (lpJsonModel.data.isJsonObject()) {
                    // Unlike the other cases, the whole data object is parsed and pushed into the
                    // room server's play-mode subject instead of one held here.
                    LPResH5PlayModeChangeModel lpResH5PlayModeChangeModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject(), LPResH5PlayModeChangeModel.class);
                    getLPSDKContext().getRoomServer().getObservableOfPlayMode().onNext(lpResH5PlayModeChangeModel);
                }
                break;
            case "interaction_effect":
                LPDualTeacherInteractionModel lpDualTeacherInteractionModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPDualTeacherInteractionModel.class);
                dualTeacherInteractionEffect.onNext(lpDualTeacherInteractionModel);
                break;
            case "play_media":
                // A value without "playing" throws into the caller's catch, so nothing is emitted.
                boolean isPlay = lpJsonModel.data.get("value").getAsJsonObject().get("playing").getAsBoolean();
                publishSubjectOfPlayMedia.onNext(isPlay);
                break;
            case "user_star_change":
                LPDualTeacherStarChangeModel lpDualTeacherStarChangeModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPDualTeacherStarChangeModel.class);
                publishSubjectOfDualTeacherInteraction.onNext(lpDualTeacherStarChangeModel);
                break;
            case "is_student_can_change_ppt":
                try {
                    // Same number-then-boolean reading as the other forbid flags.
                    forbidOfStudentSwitchPPT.setParameter(lpJsonModel.data.get("value").getAsJsonObject().get("forbid").getAsInt() == 1);
                } catch (Exception e) {
                    try {
                        if (lpJsonModel.data.get("value") == null) {
                            return;
                        }
                        boolean forbidSwitch = lpJsonModel.data.get("value").getAsJsonObject().get("forbid").getAsBoolean();
                        forbidOfStudentSwitchPPT.setParameter(forbidSwitch);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case "classroom_real_start_time":
                JsonElement jsonElement = lpJsonModel.data.get("value");
                // The start_time field is forwarded as received; without it, the room info's
                // startTimets is used instead.
                if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("start_time")) {
                    publishSubjectOfRealStartTime.onNext(lpJsonModel.data.get("value").getAsJsonObject().get("start_time").getAsLong());
                } else {
                    //maybe start_time not exist
                    publishSubjectOfRealStartTime.onNext(getLPSDKContext().getRoomInfo().startTimets);
                }
                break;
            case "disable_other_student_video":
                try {
                    int disable = lpJsonModel.data.get("value").getAsJsonObject().get("disable").getAsInt();
                    // isPick goes into the model, so subscribers can tell a replayed state from a
                    // new command. Any parse failure resets to the field's initial state of (true,
                    // false).
                    disableOtherStudentVideo.setParameter(new LPDisableOtherStuVideoModel(isPick, disable == 1));
                } catch (Exception e) {
                    disableOtherStudentVideo.setParameter(new LPDisableOtherStuVideoModel(true, false));
                    e.printStackTrace();
                }
                break;
            case "main_screen_notice":
                // Only the list inside the model is emitted.
                LPMainScreenNoticeModelList noticeModelList = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPMainScreenNoticeModelList.class);
                publishSubjectOfMainScreenNotice.onNext(noticeModelList.noticeModelList);
                break;
            default:
                break;
        }
    }

    private void onCheckRecordStatusForAutoStart(LPCheckRecordStatusModel lpCheckRecordStatusModel) throws Exception {
        // recordStatus 1 means recording is allowed, so recording is requested; any other value
        // logs the server's reason and does nothing.
        if (lpCheckRecordStatusModel.recordStatus == 1) {
            requestCloudRecord(LPConstants.CloudRecordStatus.Recording);
        } else {
            Log.e("LPGlobalViewModel", "auto start cloud record fail " + lpCheckRecordStatusModel.reason);
        }
    }

    private boolean isNotAuditionForAnswerPull(Map map) throws Exception {
        // Used as a filter; audition users do not receive answer pull results.
        return !getLPSDKContext().isAudition();
    }

    private boolean isNotAuditionForRankList(RedPacketTopList redPacketTopList) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private boolean isNotAuditionForRedPacketFinish(String s) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private boolean isNotAuditionForRedPacket(LPRedPacketModel redPacketModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private void markAwardFromCache(LPInteractionAwardModel lpInteractionAwardModel, Long aLong) throws Exception {
        // The same model instance is marked as cached and re-emitted on the award ReplaySubject.
        lpInteractionAwardModel.isFromCache = true;
        publishSubjectOfAward.onNext(lpInteractionAwardModel);
    }

    private void onSelfForbidChatTimeout(Long aLong) throws Exception {
        // Fired by the timer set in handleSelfForbidChatWithTime; it always ends the self forbid.
        publishSubjectForbidChatSelf.onNext(false);
        AliYunLogHelper.getInstance().addDebugLog("timer forbid chat duration is reach");
    }

    private void onGroupForbidChatTimeout(Long aLong) throws Exception {
        // Fired by the group timer; clears the flag before emitting, so getForbidAllStatus already
        // reflects the change.
        isGroupForbidChat = false;
        publishSubjectforbidAllChat.onNext(getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_GROUP));
        AliYunLogHelper.getInstance().addDebugLog("timer forbid chat duration is reach");
    }

    private void onSuperGroupForbidChatTimeout(Long aLong) throws Exception {
        isGroupForbidChat = false;
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        handleSuperGroupForbidChatUI(false);
        AliYunLogHelper.getInstance().addVerboseLog("timer forbid chat duration is reach");
    }

    private void onRollCallResult(LPRoomRollCallResultModel lpRoomRollCallResultModel) throws Exception {
        if (subjectOfRollCallResult != null) {
            //缓存的点名结果只在有历史记录时静默写入
            if (isCacheRollcallResult) {
                isCacheRollcallResult = false;
                if (lpRoomRollCallResultModel.hasHistory) {
                    subjectOfRollCallResult.setParameterWithoutNotify(lpRoomRollCallResultModel);
                }
            } else {
                subjectOfRollCallResult.setParameter(lpRoomRollCallResultModel);
            }
        }
    }

    private void onStudyRoomGroup(List<LPStudyRoomTutorModel> list) throws Exception {
        // The null check guards calls made before subscribeObservers has created the subject.
        if (subjectOfStudyRoomGroup != null) {
            subjectOfStudyRoomGroup.onNext(list);
        }
    }

    /**
     * Used as a filter in subscribeObservers, so an empty tutor group list never replaces the last
     * non-empty one.
     */
    @SuppressWarnings("unused")
    private static boolean isStudyRoomGroupNotEmpty(List<LPStudyRoomTutorModel> list) throws Exception {
        return !list.isEmpty();
    }

    private List<LPStudyRoomTutorModel> parseStudyRoomGroup(LPJsonModel lpJsonModel) throws Exception {
        JsonElement jsonElement = lpJsonModel.data.get("tutor_group");
        // The anonymous TypeToken keeps the generic element type, so Gson builds
        // LPStudyRoomTutorModel objects rather than maps.
        return LPJsonUtils.gson.fromJson(jsonElement, new TypeToken<List<LPStudyRoomTutorModel>>() {

        }.getType());
    }

    /**
     * Used as a filter, so messages without tutor_group never reach the parser.
     */
    @SuppressWarnings("unused")
    private static boolean hasStudyRoomGroup(LPJsonModel lpJsonModel) throws Exception {
        return lpJsonModel.data.has("tutor_group");
    }

    private void onStudyRoomStatus(LPStudyRoomStatusModel lpStudyRoomStatusModel) throws Exception {
        if (subjectOfStudyRoomMode != null) {
            subjectOfStudyRoomMode.onNext(lpStudyRoomStatusModel.status);
        }
        if (publishSubjectOfRealStartTime != null) {
            // The study-room start time arrives in seconds and is converted to milliseconds, for
            // example 120 becomes 120000, and it shares the real-start-time subject.
            publishSubjectOfRealStartTime.onNext(lpStudyRoomStatusModel.startTime * 1000L);
        }
    }

    private static LPStudyRoomStatusModel parseStudyRoomStatus(LPJsonModel lpJsonModel) throws Exception {
        return LPJsonUtils.parseJsonObject(lpJsonModel.data, LPStudyRoomStatusModel.class);
    }

    private void onStudyRoomMode(LPConstants.StudyRoomMode studyRoomMode) throws Exception {
        if (subjectOfStudyRoomMode != null) {
            subjectOfStudyRoomMode.onNext(studyRoomMode);
        }
    }

    private static LPConstants.StudyRoomMode parseStudyRoomMode(LPJsonModel lpJsonModel) throws Exception {
        // Only the status field of the parsed model is used as the new mode.
        return LPJsonUtils.parseJsonObject(lpJsonModel.data, LPStudyRoomStatusModel.class).status;
    }

    private void onStudyActiveUserStatus(List<LPStudyUserStatus> list) throws Exception {
        if (subjectOfStudyActiveUserStatus != null) {
            subjectOfStudyActiveUserStatus.onNext(list);
        }
    }

    private List<LPStudyUserStatus> parseStudyUserList(LPJsonModel lpJsonModel) throws Exception {
        // Parses user_list with a TypeToken so the list holds LPStudyUserStatus objects.
        return LPJsonUtils.gson.fromJson(lpJsonModel.data.get("user_list"), new TypeToken<List<LPStudyUserStatus>>() {

        }.getType());
    }

    private void onStudyTimeRankList(LPJsonModel lpJsonModel) throws Exception {
        // Parses on the main thread, since subscribeObservers moves this stream there before the
        // call.
        List<LPStudyUserStatus> list = LPJsonUtils.gson.fromJson(lpJsonModel.data.get("user_list"), new TypeToken<List<LPStudyUserStatus>>() {

        }.getType());
        if (subjectOfStudyTimeRankList != null) {
            subjectOfStudyTimeRankList.onNext(list);
        }
    }

    private void onLotteryStart(LPCommandLotteryModel lpCommandLotteryModel) throws Exception {
        // The BehaviorSubject keeps the latest lottery, so a late subscriber still sees a lottery
        // already in progress.
        subjectOfLotteryModelStart.onNext(lpCommandLotteryModel);
    }

    private static void logLotteryStart(LPCommandLotteryModel lpCommandLotteryModel) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("口令抽奖开始:" + lpCommandLotteryModel.command + "--剩余时间:"
                + lpCommandLotteryModel.duration);
    }

    /**
     * Applied only to lottery status replies, where a positive duration and begin time mean a
     * lottery is running; start messages are merged after this filter and pass unchecked.
     */
    @SuppressWarnings("unused")
    private static boolean isLotteryAvailable(LPCommandLotteryModel lpCommandLotteryModel) throws Exception {
        return lpCommandLotteryModel.duration > 0L && lpCommandLotteryModel.beginTime > 0L;
    }

    private void onGroupInfoAward(LPGroupInfoAwardModel lpGroupInfoAwardModel) throws Exception {
        // The map is rebuilt from the server's full list; if a group appears twice, the later
        // count wins.
        awardGroupMap.clear();
        for (LPGroupInfoAwardModel.GroupsBean groupsBean : lpGroupInfoAwardModel.groups) {
            awardGroupMap.put(groupsBean.group, groupsBean.count);
        }
        subjectOfGroupInfoAward.onNext(lpGroupInfoAwardModel);
    }

    private void onGroupAward(LPGroupAwardModel lpGroupAwardModel) throws Exception {
        // A group not yet in the map starts at 0, so its first award gives 1; a group at 2 goes to
        // 3.
        Integer count = 0;
        if (awardGroupMap.containsKey(lpGroupAwardModel.group)) {
            count = awardGroupMap.get(lpGroupAwardModel.group);
        }
        awardGroupMap.put(lpGroupAwardModel.group, (count == null ? 0 : count) + 1);
        subjectOfGroupAward.onNext(lpGroupAwardModel);
    }

    private void onForbidAll(LPRoomForbidAllModel lpRoomForbidAllModel) throws Exception {
        //group为0时作用于全体
        if (lpRoomForbidAllModel.group == 0) {
            isGroupForbidChat = lpRoomForbidAllModel.duration > 0;
            LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
            handleSuperGroupForbidChatWithTime(true, lpRoomForbidAllModel.duration);
        } else if (lpRoomForbidAllModel.group == getLPSDKContext().getCurrentUser().groupId) {
            handleGroupForbidChatWithTime(true, lpRoomForbidAllModel.duration);
        }
    }

    private void onForbidChatAll(LPRoomForbidChatAllModel lpRoomForbidChatAllModel) throws Exception {
        // Both handlers update state silently, then one combined result is emitted, with the
        // room-wide forbid taking precedence. For example superDuration 0 and duration 120 gives
        // forbidden of type TYPE_GROUP; both 0 gives not forbidden of type TYPE_ALL.
        handleSuperGroupForbidChatWithTime(false, lpRoomForbidChatAllModel.superDuration);
        handleGroupForbidChatWithTime(false, lpRoomForbidChatAllModel.duration);
        LPRoomForbidChatResult forbidChatResult;
        if (isSuperGroupForbidChat) {
            forbidChatResult = getForbidChatResult(true, LPConstants.LPForbidChatType.TYPE_ALL);
        } else if (isGroupForbidChat) {
            forbidChatResult = getForbidChatResult(true, LPConstants.LPForbidChatType.TYPE_GROUP);
        } else {
            forbidChatResult = getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_ALL);
        }
        publishSubjectforbidAllChat.onNext(forbidChatResult);
    }

    private static void printError(Throwable throwable) throws Exception {
        // Error consumer for the answer-pull stream; it prints the error, and the stream then ends
        // as usual for an RxJava error.
        throwable.printStackTrace();
    }

    private void onAnswerPullResponse(LPJsonModel lpJsonModel) throws Exception {
        // Requires a "record" object; the map keys are the JSON property names, exposed as
        // Map<Object, ...>.
        JsonObject data = lpJsonModel.data;
        JsonElement jsonElement = data.get("record");
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Type type = new TypeToken<Map<String, LPAnswerRecordModel>>() {

        }.getType();
        Map<Object, LPAnswerRecordModel> map = LPJsonUtils.gson.fromJson(jsonObject, type);
        publishSubjectAnswerPullRes.onNext(map);
    }

    private void onAnswerUpdate(LPAnswerModel lpAnswerModel) throws Exception {
        publishSubjectAnswerUpdate.onNext(lpAnswerModel);
    }

    private void onAnswerEnd(LPAnswerEndModel lpAnswerEndModel) throws Exception {
        publishSubjectAnswerEnd.onNext(lpAnswerEndModel);
    }

    @SuppressWarnings("unused")
    private boolean isAnswerEndAvailable(LPAnswerEndModel lpAnswerEndModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private void onAnswerStart(LPAnswerModel lpAnswerModel) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("答题器开始：" + LPJsonUtils.toString(lpAnswerModel));
        publishSubjectAnswerStart.onNext(lpAnswerModel);
    }

    @SuppressWarnings("unused")
    private boolean isAnswerStartAvailable(LPAnswerModel lpAnswerModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private void onCloudRecordProcess(LPResRoomCloudRecordStartProcessingModel lpResRoomCloudRecordStartProcessingModel) throws Exception {
        publishSubjectOfCloudRecordProcess.onNext(lpResRoomCloudRecordStartProcessingModel);
    }

    private void onQuestionForbid(LPQuestionForbidResModel lPQuestionForbidResModel) throws Exception {
        // The forbid is applied when the target matches the current user by user id or by number;
        // forbids for other users are ignored.
        if (getLPSDKContext().getCurrentUser().getUserId().equals(lPQuestionForbidResModel.to.getUserId())
                || getLPSDKContext().getCurrentUser().getNumber().equals(lPQuestionForbidResModel.to.getNumber())) {
            publishSubjectOfQuestionForbidStatus.onNext(lPQuestionForbidResModel.isForbid);
            isQuestionForbidStatus = lPQuestionForbidResModel.isForbid;
        }
    }

    private void onQuestionPub(LPQuestionPubModel lpQuestionPubModel) throws Exception {
        // An existing question with the same id is removed first, so a republished question
        // appears only once.
        LPQuestionPullResItem toRemoveItem = null;
        for (LPQuestionPullResItem model : questionList) {
            if (lpQuestionPubModel.id.equals(model.id)) {
                questionList.remove(model);
                toRemoveItem = model;
                break;
            }
        }

        LPQuestionPullResItem resItem = new LPQuestionPullResItem();
        resItem.id = lpQuestionPubModel.id;
        resItem.status = lpQuestionPubModel.status;

        // Empty content keeps the removed entry's items, so a status-only update does not erase
        // the question's text.
        if (lpQuestionPubModel.content == null || lpQuestionPubModel.content.isEmpty()) {
            List<LPQuestionPullListItem> list = toRemoveItem != null ? toRemoveItem.itemList : new ArrayList<>();
            resItem.itemList = list;
        } else {
            resItem.itemList = lpQuestionPubModel.content;
        }

        questionList.add(resItem);
        // Ids are compared as integers, so "9" sorts before "10"; an id that is not a number
        // throws, and the item is not emitted.
        Collections.sort(questionList, (lhs, rhs) -> {
            int lhsId = Integer.parseInt(lhs.id);
            int rhsId = Integer.parseInt(rhs.id);
            return lhsId - rhsId;
        });

        // Pages hold 10 questions and are rounded up: total 25 gives 3, total 30 gives 3, total 0
        // gives 0.
        if (lpQuestionPubModel.categoryModel.total % 10 != 0) {
            maxQuestionPage = lpQuestionPubModel.categoryModel.total / 10 + 1;
        } else {
            maxQuestionPage = lpQuestionPubModel.categoryModel.total / 10;
        }

        // Marks the currently loaded page as seen, so requestPullQuestions will not fetch it
        // again.
        questionPages.add(questionPageLoaded);
        publishSubjectOfQuestionPub.onNext(lpQuestionPubModel);
        publishSubjectOfQuestionQueue.onNext(questionList);
    }

    @SuppressWarnings("unused")
    private boolean isQuestionPubAvailable(LPQuestionPubModel lpQuestionPubModel) throws Exception {
        return !getLPSDKContext().isAudition() && lpQuestionPubModel != null;
    }

    private void onQuestionSend(LPQuestionSendModel lpQuestionSendModel) throws Exception {
        //根据总数更新最大页数
        if (lpQuestionSendModel.lpQuestionCategoryModel.total % 10 != 0) {
            maxQuestionPage = lpQuestionSendModel.lpQuestionCategoryModel.total / 10 + 1;
        } else {
            maxQuestionPage = lpQuestionSendModel.lpQuestionCategoryModel.total / 10;
        }

        // A new question has a single item built from the send result.
        LPQuestionPullResItem lpQuestionPullResItem = new LPQuestionPullResItem();
        lpQuestionPullResItem.id = lpQuestionSendModel.id;
        lpQuestionPullResItem.status = lpQuestionSendModel.status;

        LPQuestionPullListItem lpQuestionPullListItem = new LPQuestionPullListItem();
        lpQuestionPullListItem.content = lpQuestionSendModel.content;
        lpQuestionPullListItem.from = lpQuestionSendModel.from;
        lpQuestionPullListItem.time = lpQuestionSendModel.time;

        List<LPQuestionPullListItem> pullListItemList = new ArrayList<>();
        pullListItemList.add(lpQuestionPullListItem);

        lpQuestionPullResItem.itemList = pullListItemList;

        questionList.add(lpQuestionPullResItem);
        Collections.sort(questionList, (lhs, rhs) -> {
            int lhsId = Integer.parseInt(lhs.id);
            int rhsId = Integer.parseInt(rhs.id);
            return lhsId - rhsId;
        });
        publishSubjectOfQuestionQueue.onNext(questionList);
        // The loaded page is the number of full pages held, for example 23 questions give 2.
        questionPageLoaded = questionList.size() / 10;
        questionPages.add(questionPageLoaded);
    }

    @SuppressWarnings("unused")
    private boolean isQuestionSendAvailable(LPQuestionSendModel lpQuestionSendModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private void onQuestionPullRes(LPQuestionPullResModel lpQuestionPullResModel) throws Exception {
        //发送禁用消息
        publishSubjectOfQuestionForbidStatus.onNext(lpQuestionPullResModel.forbidStatus);
        isQuestionForbidStatus = lpQuestionPullResModel.forbidStatus;

        // A null list ends here without re-emitting the queue.
        if (lpQuestionPullResModel.list == null) {
            return;
        }

        // An empty page re-emits the current list, so a waiting UI still gets an answer.
        if (lpQuestionPullResModel.list.isEmpty()) {
            publishSubjectOfQuestionQueue.onNext(questionList);
            return;
        }

        // questionPageLoaded is the page that requestPullQuestions asked for; if it was already
        // merged, nothing is appended.
        if (questionPages.contains(questionPageLoaded)) {
            publishSubjectOfQuestionQueue.onNext(questionList);
            return;
        }

        questionPages.add(questionPageLoaded);

        // Pages are appended and then sorted by id. For example, 10 questions merged into an empty
        // list give a loaded page of 1, so the next request asks for page 1.
        questionList.addAll(lpQuestionPullResModel.list);
        questionPageLoaded = questionList.size() / 10;

        Collections.sort(questionList, (lhs, rhs) -> {
            int lhsId = Integer.parseInt(lhs.id);
            int rhsId = Integer.parseInt(rhs.id);
            return lhsId - rhsId;
        });

        if (lpQuestionPullResModel.lpQuestionCategoryModel.total % 10 != 0) {
            maxQuestionPage = lpQuestionPullResModel.lpQuestionCategoryModel.total / 10 + 1;
        } else {
            maxQuestionPage = lpQuestionPullResModel.lpQuestionCategoryModel.total / 10;
        }

        publishSubjectOfQuestionQueue.onNext(questionList);
    }

    private void onBlockedUser(LPResRoomBlockedUserModel lpResRoomBlockedUserModel) throws Exception {
        // Forwards the room server's blocked-user model unchanged.
        publishSubjectBlockedUser.onNext(lpResRoomBlockedUserModel);
    }

    private void onForbidList(LPResRoomForbidListModel lpResRoomForbidListModel) throws Exception {
        publishSubjectGetForbidList.onNext(lpResRoomForbidListModel);
    }

    private void onClassSwitch(LPResRoomClassSwitchModel lpResRoomClassSwitchModel) throws Exception {
        // The id of the room currently entered, taken from the enter-room config.
        long subRoomId = ((RoomContextImpl) getLPSDKContext()).getEnterRoomConfig().roomInfo.roomId;
        // A non-empty class id is compared only while in the parent room. A mismatch with the
        // entered room id ignores the message. An empty id, or no check, always switches.
        if (!TextUtils.isEmpty(lpResRoomClassSwitchModel.classId) && ((RoomContextImpl) getLPSDKContext()).isRoomChangedFlag()) {
            if (!String.valueOf(subRoomId).equals(lpResRoomClassSwitchModel.classId)) {
                return;
            }
        }
        ((RoomContextImpl) getLPSDKContext()).refreshEnterRoomState();
        ((RoomServerImpl) getLPSDKContext().getRoomServer()).disconnect();
        ((ChatServerImpl) getLPSDKContext().getChatServer()).disconnect();
        //通知外部分班切换
        publishSubjectClassSwitch.onNext(0);
    }

    /**
     * Class switches are acted on only when the entered room has a parent room.
     */
    @SuppressWarnings("unused")
    private boolean isClassSwitchAvailable(LPResRoomClassSwitchModel lpResRoomClassSwitchModel) throws Exception {
        return getLPSDKContext().getEnterRoomConfig().parentRoomInfo != null;
    }

    private void onSpeakInvite(LPSpeakInviteModel lpSpeakInviteModel) throws Exception {
        publishSubjectOfSpeakInvite.onNext(lpSpeakInviteModel);
    }

    private void onLoginConflict(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) throws Exception {
        //断开连接，停止推流
        ((RoomServerImpl) getLPSDKContext().getRoomServer()).disconnect();
        ((ChatServerImpl) getLPSDKContext().getChatServer()).disconnect();
        if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
            getLPSDKContext().getAVManager().getRecorder().stopPublishing();
        }

        //播放器停止拉流
        Map<String, ?> map = getLPSDKContext().getAVManager().getPlayer().getChmUserStream();
        // Each key of the player's stream map is passed to playAVClose, so all remote streams
        // stop.
        for (String key : map.keySet()) {
            getLPSDKContext().getAVManager().getPlayer().playAVClose(key);
        }

        getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_LOGIN_CONFLICT, "login conflict"));

        publishSubjectOfLoginConflict.onNext(lpResRoomLoginConflictModel);

    }

    private void onDebug(LPResRoomDebugModel lpResRoomDebugModel) throws Exception {
        publishSubjectDebug.onNext(lpResRoomDebugModel);
    }

    // Handles room commands: logout / goback kick-outs, screen-throw stop and tutor answers
    private void handleRoomCommand(LPResRoomDebugModel lpResRoomDebugModel) throws Exception {
        // Commands without data or without command_type are ignored.
        if (lpResRoomDebugModel == null || lpResRoomDebugModel.data == null || lpResRoomDebugModel.data.get("command_type") == null) {
            return;
        }
        String commandType = lpResRoomDebugModel.data.get("command_type").getAsString();

        // Default message for every plain kick-out below.
        String kickOutInfo = getLPSDKContext().getContext().getString(R.string.bjy_live_logout_kick_out);
        if ("logout".equals(commandType)) {
            // Code 2 means the room closed, 3 that the presenter left, and 4 that the audition
            // ended; any other code, or no code at all, falls back to the not_block rule.
            if (lpResRoomDebugModel.data.has("code")) {
                int code = lpResRoomDebugModel.data.get("code").getAsInt();
                switch (code) {
                    case 2:
                        publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGOUT_CLASS_ROOM_CLOSE, getLPSDKContext().getContext().getString(R.string.bjy_live_logout_class_room_close)));
                        break;
                    case 3:
                        publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGOUT_PRESENTER_LEAVE, getLPSDKContext().getContext().getString(R.string.bjy_live_logout_presenter_leave)));
                        break;
                    case 4:
                        String[] auditionEndInfo = getLPSDKContext().getAuditionEndInfo();
                        // getAuditionEndInfo is read as two strings passed to the error.
                        publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_AUDITION, auditionEndInfo[0], auditionEndInfo[1]));
                        break;
                    default:
                        // not_block == 1 means the user is only logged out, not blocked
                        if (lpResRoomDebugModel.data.has("not_block")) {
                            // A not_block of 1 gives CODE_ERROR_LOGIN_KICK_OUT_WITHOUT_BLOCK; any
                            // other value, or a missing field, gives CODE_ERROR_LOGIN_KICK_OUT.
                            if (lpResRoomDebugModel.data.get("not_block").getAsInt() == 1) {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT_WITHOUT_BLOCK, kickOutInfo));
                            } else {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, kickOutInfo));
                            }
                        } else {
                            publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, kickOutInfo));
                        }
                        break;
                }
            } else {
                if (lpResRoomDebugModel.data.has("not_block")) {
                    if (lpResRoomDebugModel.data.get("not_block").getAsInt() == 1) {
                        publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT_WITHOUT_BLOCK, kickOutInfo));
                    } else {
                        publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, kickOutInfo));
                    }
                } else {
                    publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, kickOutInfo));
                }
            }
        }

        // Unlike logout, goback acts only when the command is addressed to the current user's id.
        if ("goback".equals(commandType) && lpResRoomDebugModel.to.equals(getLPSDKContext().getCurrentUser().userId)) {
            if (lpResRoomDebugModel.data.has("not_block")) {
                if (lpResRoomDebugModel.data.get("not_block").getAsInt() == 1) {
                    publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT_WITHOUT_BLOCK, kickOutInfo));
                } else {
                    publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, kickOutInfo));
                }
            } else {
                publishSubjectOfKickOut.onNext(LPError.getNewError(LPError.CODE_ERROR_LOGIN_KICK_OUT, kickOutInfo));
            }
        }

        if ("throw_screen_stop".equals(commandType)) {
            // Screen-throw stop is always reported as true.
            publishSubjectOfScreenStop.onNext(true);
        }

        if ("coach_answer_question".equals(commandType)) {
            // Only an object value is parsed; anything else is ignored.
            JsonElement jsonElement = lpResRoomDebugModel.data.get("value");
            if (jsonElement instanceof JsonObject) {
                LPStudyRoomTutorAnswerModel lpStudyRoomTutorAnswerModel = LPJsonUtils.parseJsonObject(((JsonObject) jsonElement), LPStudyRoomTutorAnswerModel.class);
                subjectOfTutorAnswer.onNext(lpStudyRoomTutorAnswerModel);
            }
        }
    }

    private void onClassEnd(LPResRoomClassEndModel msg) throws Exception {
        // Class end resets the flag and stops local video and publishing.
        isClassStarted = false;
        if (getLPSDKContext().getAVManager().getRecorder().isVideoAttached()) {
            getLPSDKContext().getAVManager().getRecorder().detachVideo();
        }
        if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
            getLPSDKContext().getAVManager().getRecorder().stopPublishing();
        }
    }

    private void onClassStart(LPResRoomClassStartModel msg) throws Exception {
        // The flag is set before emitting, so subscribers see isClassStarted as true;
        // autoRequestCloudRecord then decides whether to start cloud recording.
        isClassStarted = true;
        publishSubjectClassStart.onNext(0);
        autoRequestCloudRecord();
    }

    private void handleRollCall(LPRoomRollCallModel lpRoomRollCallModel) throws Exception {
        // With no listener, the roll call is ignored entirely and no timeout timer starts.
        if (rollCallListener == null) {
            return;
        }

        // The timeout fires on the main thread after the roll call's duration in seconds. The
        // disposable is held only here and in the answer callback.
        Disposable disposableOfTimer = Observable.timer(lpRoomRollCallModel.duration, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRollCallTimeout);

        // Answering sends the response to the server and cancels the timeout, so onRollCallTimeout
        // never runs after an answer.
        rollCallListener.onRollCall(lpRoomRollCallModel.duration, () -> {
            getLPSDKContext().getRoomServer().responseRollCall();
            LPRxUtils.dispose(disposableOfTimer);
        });
    }

    private void onRollCallTimeout(Long aLong) throws Exception {
        // Teachers and assistants end the roll call on the server; any role with a listener is
        // told about the timeout.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().endRollCall();
        }

        if (rollCallListener != null) {
            rollCallListener.onRollCallTimeOut();
        }
    }

    private boolean isNotAuditionForRollCall(LPRoomRollCallModel lpRoomRollCallModel) throws Exception {
        // Audition users are filtered out of roll calls.
        return !getLPSDKContext().isAudition();
    }

    private void onReconnectSuccess(Integer status) throws Exception {
        // A successful relogin reruns both launch stages, which re-requests state and caches,
        // rebuilds the allow-list and replaces debugViewModel.
        onRoomLaunchSuccess();
        onPostRoomLaunchSuccess();
    }

    private void onUserState(LPResRoomUserStateModel lpUserStateModel) throws Exception {
        // A forbidSendMessage entry starts a timed self forbid, where a duration of 0 or less
        // means not forbidden; without one, the self forbid is cleared.
        if (lpUserStateModel.userState != null && lpUserStateModel.userState.forbidSendMessage != null) {
            LPResRoomUserStateModel.LPResUserStateDetailForbidModel lpUserStateDetailForbidModel = lpUserStateModel.userState.forbidSendMessage;
            handleSelfForbidChatWithTime(lpUserStateDetailForbidModel.duration);
        } else {
            publishSubjectForbidChatSelf.onNext(false);
        }
    }

    private void onForbidChat(LPRoomForbidChatModel lpRoomForbidChatModel) throws Exception {
        // A forbid aimed at the current user, matched by number, updates the self forbid first;
        // every forbid is then forwarded to publishSubjectForbidChatUser.
        if (lpRoomForbidChatModel.to.number.equals(getLPSDKContext().getCurrentUser().getNumber())) {
            handleSelfForbidChatWithTime(lpRoomForbidChatModel.duration);
        }
        publishSubjectForbidChatUser.onNext(lpRoomForbidChatModel);
    }

    private void onQuizRes(LPJsonModel lpJsonModel) throws Exception {
        // The BehaviorSubject keeps the latest quiz result for late subscribers.
        publishSubjectQuizRes.onNext(lpJsonModel);
    }

    private void onAdminAuth(LPAdminAuthModel lpAdminAuthModel) throws Exception {
        // The toast is shown only when the model differs from the last one seen, the current user
        // is an assistant, and the model did not come from the cache; the last-seen copy is
        // updated in every case.
        if (!lpAdminAuthModel.equals(lpAdminAuthModelCache)) {
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant && !lpAdminAuthModel.isCache) {
                ToastCompat.showToast(getLPSDKContext().getContext(), getLPSDKContext().getContext().getString(R.string.lp_class_assistant_permission_update), Toast.LENGTH_SHORT);
            }
        }
        lpAdminAuthModelCache = lpAdminAuthModel;
    }

    private void onNotice(LPResRoomNoticeModel lpResRoomNoticeModel) throws Exception {
        publishSubjectAnnouncement.onNext(lpResRoomNoticeModel);
    }

    /**
     * Used as a filter, so sticky notices never reach publishSubjectAnnouncement.
     */
    private static boolean isNotSticky(LPResRoomNoticeModel model) throws Exception {
        return !model.isSticky;
    }

    private void onUserCountChange(LPResRoomUserCountModel lpResRoomUserCountModel) throws Exception {
        // Stores the count before emitting, so getCurrentUserCount already matches what
        // subscribers receive.
        currentUserCount = lpResRoomUserCountModel.userCount;
        publishSubjectUserCount.onNext(currentUserCount);
    }

    /**
     * Key for distinctUntilChanged: counts 30, 30, 31 are delivered as 30 and 31.
     */
    private static Integer userCountOf(LPResRoomUserCountModel lpResRoomUserCountModel) throws Exception {
        return lpResRoomUserCountModel.userCount;
    }

    // When the teacher leaves, revoke the timer and destroy the answer, racer and timer tools
    private void onUserOut(LPResRoomUserOutModel lpResRoomUserOutModel) throws Exception {
        // The teacher check needs a known teacher; other users' departures are only forwarded.
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(lpResRoomUserOutModel.userId)) {
            publishSubjectTimerRevoke.onNext(new LPDataUserModel());

            // One model instance is reused and its component changed between emissions; onNext
            // delivers synchronously, but a subscriber that keeps the instance sees "tool_timer"
            // afterwards.
            LPComponentDestroyModel lpComponentDestroyModel = new LPComponentDestroyModel();
            LPComponentDestroyModel.ValueBean valueBean = new LPComponentDestroyModel.ValueBean();
            lpComponentDestroyModel.value = valueBean;
            valueBean.component = "tool_answer";
            publishSubjectComponentDestroy.onNext(lpComponentDestroyModel);
            valueBean.component = "tool_answer_racer";
            publishSubjectComponentDestroy.onNext(lpComponentDestroyModel);
            valueBean.component = "tool_timer";
            publishSubjectComponentDestroy.onNext(lpComponentDestroyModel);
        }
        if (lpResRoomUserOutModel != null) {
            publishSubjectUserOut.onNext(lpResRoomUserOutModel);
        }
    }

    // A new teacher entering replaces the old one, so a user_out is sent for the previous teacher
    private void onUserIn(LPResRoomUserInModel lpResRoomUserInModel) throws Exception {
        // The made-up user_out uses the stored teacher's id and, when the login model exists, its
        // class id, and is emitted before the new teacher's user_in.
        if (lpResRoomUserInModel.getUser().getType() == LPConstants.LPUserType.Teacher && getLPSDKContext().getTeacherUser() != null) {
            LPResRoomUserOutModel lpResRoomUserOutModel = new LPResRoomUserOutModel();
            if (getLPSDKContext().getRoomLoginModel() != null) {
                lpResRoomUserOutModel.classId = getLPSDKContext().getRoomLoginModel().classId;
            }
            lpResRoomUserOutModel.userId = getLPSDKContext().getTeacherUser().userId;
            lpResRoomUserOutModel.messageType = "user_out";
            publishSubjectUserOut.onNext(lpResRoomUserOutModel);
        }
        publishSubjectUserIn.onNext(lpResRoomUserInModel);
    }

    private void onCustomCastCache(LPJsonModel lpJsonModel) throws Exception {
        // Unlike handleBroadcastCache, custom-cast cache replies skip the allow-list; a missing
        // key throws before the try.
        String key = lpJsonModel.data.get("key").getAsString();
        try {
            LPKVModel lpKVModel = new LPKVModel(key, lpJsonModel.data.get("value"));
            publishSubjectForBroadcastCacheRev.onNext(lpKVModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCustomCastReceive(LPJsonModel lpJsonModel) throws Exception {
        // Live custom casts are also forwarded without the allow-list check.
        String key = lpJsonModel.data.get("key").getAsString();
        try {
            LPKVModel lpKVModel = new LPKVModel(key, lpJsonModel.data.get("value"));
            publishSubjectForBroadcastRev.onNext(lpKVModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNetworkConnectivity(Connectivity connectivity) throws Exception {
        // CONNECTED sets the flag and reports CODE_ERROR_NETWORK_MOBILE on mobile or mobile DUN
        // types. Any other state clears the flag, but only DISCONNECTED reports an error, with
        // code -1 and the network type name; CONNECTING, for example, only clears the flag.
        if (connectivity.state() == NetworkInfo.State.CONNECTED) {
            isNetworkConnected.set(true);
            int type = connectivity.type();
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_NETWORK_MOBILE));
            }
        } else {
            isNetworkConnected.set(false);
            if (connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(
                        -1,
                        getLPSDKContext().getContext().getString(R.string.bjy_live_network_failure, connectivity.typeName())
                ));
            }
        }
    }

    public void subscribeObservers() {
        // Public and rerunnable: every call replaces the subjects, so references callers took
        // earlier stop receiving. Subjects are created before any subscription because the
        // handlers emit into them.
        disposables = new CompositeDisposable();
        publishSubjectUserOut = PublishSubject.create();
        publishSubjectUserIn = PublishSubject.create();
        publishSubjectUserCount = PublishSubject.create();
        publishSubjectAnnouncement = PublishSubject.create();
        publishSubjectForbidChatSelf = ReplaySubject.create();
        publishSubjectForbidChatUser = PublishSubject.create();
        publishSubjectForBroadcastRev = PublishSubject.create();
        publishSubjectForBroadcastCacheRev = PublishSubject.create();
        publishSubjectClassStart = PublishSubject.create();
        publishSubjectClassEnd = PublishSubject.create();
        publishSubjectDebug = PublishSubject.create();
        publishSubjectOfKickOut = PublishSubject.create();
        publishSubjectOfScreenStop = PublishSubject.create();
        publishSubjectOfLoginConflict = PublishSubject.create();
        publishSubjectOfShareDesktop = PublishSubject.create();
        publishSubjectOfPlayMedia = PublishSubject.create();
        publishSubjectOfSpeakInvite = PublishSubject.create();
        publishSubjectClassSwitch = PublishSubject.create();
        publishSubjectPersonalSeek = PublishSubject.create();
        publishSubjectOfAnswerStart = PublishSubject.create();
        publishSubjectOfAnswerEnd = PublishSubject.create();
        publishSubjectTimerStart = PublishSubject.create();
        publishSubjectTimerRevoke = PublishSubject.create();
        publishSubjectBJTimer = PublishSubject.create();
        subjectPPTSwitch = BehaviorSubject.create();
        publishSubjectComponentDestroy = PublishSubject.create();
        publishSubjectAnswerStart = PublishSubject.create();
        publishSubjectAnswerEnd = PublishSubject.create();
        publishSubjectAnswerUpdate = PublishSubject.create();
        publishSubjectAnswerPullRes = PublishSubject.create();
        publishSubjectGetForbidList = PublishSubject.create();
        publishSubjectBlockedUser = PublishSubject.create();
        publishSubjectOfDocViewUpdate = ReplaySubject.create();
        publishSubjectOfH5DocViewUpdate = ReplaySubject.create();
        publishSubjectOfSnippetViewUpdate = ReplaySubject.create();
        publishSubjectOfSnippetViewUpdateCache = ReplaySubject.create();
        publishSubjectOfAward = ReplaySubject.create();
        publishSubjectOfCloudRecordProcess = PublishSubject.create();
        dualTeacherInteractionEffect = PublishSubject.create();
        publishSubjectMuteAllMic = PublishSubject.create();
        publishSubjectQuickMute = PublishSubject.create();
        publishSubjectOfDualTeacherInteraction = BehaviorSubject.create();
        publishSubjectOfQuestionQueue = PublishSubject.create();
        publishSubjectOfQuestionForbidStatus = ReplaySubject.create();
        publishSubjectOfQuestionPub = PublishSubject.create();
        publishSubjectOfRealStartTime = BehaviorSubject.create();
        publishSubjectOfPresenterLossRateModel = PublishSubject.create();
        kvoOfRedPacket = new LPKVOSubject<>();
        publishSubjectOfRedPacketFinish = PublishSubject.create();
        publishSubjectOfRedPacketRankList = PublishSubject.create();
        publishSubjectforbidAllChat = PublishSubject.create();
        subjectObjectOfPresenter = new LPKVOSubject<>("");
        publishSubjectQuizRes = BehaviorSubject.create();
        subjectOfGroupAward = PublishSubject.create();
        subjectOfGroupInfoAward = BehaviorSubject.create();
        subjectOfLotteryModelStart = BehaviorSubject.create();
        publishSubjectOfPlayCloudVideo = PublishSubject.create();
        publishSubjectOfH5PPTAuth = BehaviorSubject.create();
        awardGroupMap = new HashMap<>();
        publishSubjectOfSellUpdateProduct = PublishSubject.create();
        subjectOfStudyRoomMode = BehaviorSubject.create();
        subjectOfStudyTimeRankList = BehaviorSubject.create();
        subjectOfStudyActiveUserStatus = BehaviorSubject.create();
        subjectOfStudyRoomGroup = BehaviorSubject.create();
        subjectOfRollCallResult = new LPKVOSubject<>();
        subjectOfTutorAnswer = PublishSubject.create();
        publishSubjectOfMainScreenNotice = PublishSubject.create();
        subjectAdminAuth = BehaviorSubject.create();

        // ReactiveNetwork can throw IllegalArgumentException here; it is printed, no network
        // subscription is made, and isNetworkConnected stays at its initial true.
        try {
            networkSubscription =
                    ReactiveNetwork.observeNetworkConnectivity(getLPSDKContext().getContext())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(connectivity -> onNetworkConnectivity(connectivity));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Without observeOn, broadcast handlers run on whatever thread the room server emits on.
        broadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastReceive()
                .subscribe(this::handleBroadcast, Throwable::printStackTrace);
        cacheBroadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastCache()
                .subscribe(this::handleBroadcastCache, Throwable::printStackTrace);
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfCustomCastReceive().subscribe(model -> onCustomCastReceive(model), Throwable::printStackTrace));
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfCustomCastCache().subscribe(model -> onCustomCastCache(model), Throwable::printStackTrace));

        subscriptionOfUserIn = getLPSDKContext().getRoomServer()
                .getObservableOfUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onUserIn(model));
        subscriptionOfUserOut = getLPSDKContext().getRoomServer().getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onUserOut(model));
        // distinctUntilChanged drops repeated counts, and the handler runs on an io thread.
        subscriptionOfUserCount = getLPSDKContext().getRoomServer()
                .getObservableOfUserCountChange()
                .distinctUntilChanged(value -> userCountOf(value))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(lpResRoomUserCountModel -> onUserCountChange(lpResRoomUserCountModel));
        // Notice changes and full notices are merged and handled on an io thread, with sticky ones
        // filtered out.
        announcementSubscription =
                getLPSDKContext().getRoomServer().getObservableOfNoticeChange()
                        .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .filter(noticeModel -> isNotSticky(noticeModel))
                        .subscribe(noticeModel -> onNotice(noticeModel));

        // 获取管理端权限监听
        disposables.add(getObservableOfAdminAuth().observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpAdminAuthModel -> onAdminAuth(lpAdminAuthModel)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfQuizRes().observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onQuizRes(value)));

        subscriptionOfForbidChat = getLPSDKContext().getRoomServer()
                .getObservableOfForbidChat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onForbidChat(message));

        subscriptionOfUserStatus = getLPSDKContext().getRoomServer()
                .getObservableOfUserState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onUserState(message));

        // Each relogin reruns both launch stages through onReconnectSuccess.
        subscriptionOfReconnectSuccess = getLPSDKContext().getReLoginPublishSubject()
                .subscribe(status -> onReconnectSuccess(status));
        subscriptionOfRollCall = getLPSDKContext().getRoomServer()
                .getObservableOfRollCall()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> isNotAuditionForRollCall(model))
                .subscribe(lpCallModel -> handleRollCall(lpCallModel));

        subscriptionOfClassStart = getLPSDKContext().getRoomServer()
                .getObservableOfClassStart()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onClassStart(message));

        subscriptionOfClassEnd = getLPSDKContext().getRoomServer()
                .getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onClassEnd(message));

        // doOnNext runs handleRoomCommand before onDebug, so kick-out and other command effects
        // are emitted before the raw command reaches publishSubjectDebug.
        subscriptionOfDebug = getLPSDKContext().getRoomServer()
                .getObservableOfCommandReceive() //收到socket命令
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(debugModel -> handleRoomCommand(debugModel))
                .subscribe(debugModel -> onDebug(debugModel));

        subscriptionOfLoginConflict = getLPSDKContext().getRoomServer()
                .getObservableOfLoginConfict()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResFailModel -> onLoginConflict(lpResFailModel));

        subscriptionOfSpeakInvite = getLPSDKContext().getRoomServer()
                .getObservableOfSpeakInvite()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onSpeakInvite(message));

        // Messages are filtered first, then delayed 1500 ms, then moved to the main thread before
        // onClassSwitch.
        subscriptionOfClassSwitch = getLPSDKContext().getRoomServer()
                .getObservableOfClassSwitch()
                .filter(model -> isClassSwitchAvailable(model))
                .delay(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onClassSwitch(model));

        subscriptionOfForbidList = getLPSDKContext().getRoomServer()
                .getObservableOfForbidList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onForbidList(model));

        subscriptionOfBlockedUser = getLPSDKContext().getRoomServer()
                .getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onBlockedUser(model));

        subscriptionOfQuestionPullRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionPullRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onQuestionPullRes(model));

        subscriptionOfQuestionSendRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionSendRes()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> isQuestionSendAvailable(model))
                .subscribe(model -> onQuestionSend(model));

        subscriptionOfQuestionPubRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionPub()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> isQuestionPubAvailable(model))
                .subscribe(model -> onQuestionPub(model));

        subscriptionOfQuestionForbidRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionForbidRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onQuestionForbid(model));

        // After the one-second delay, items arrive on RxJava's computation scheduler, since no
        // observeOn follows.
        disposableOfCloudRecordProcess =
                getLPSDKContext().getRoomServer().getObservableOfCloudRecordStartProcessing()
                        .delay(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(lpResRoomCloudRecordStartProcessingModel ->
                                onCloudRecordProcess(lpResRoomCloudRecordStartProcessingModel));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerStart()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> isAnswerStartAvailable(model))
                .subscribe(model -> onAnswerStart(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> isAnswerEndAvailable(model))
                .subscribe(model -> onAnswerEnd(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onAnswerUpdate(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerPullRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onAnswerPullResponse(model),
                        throwable -> printError(throwable)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfForbidChatAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onForbidChatAll(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfForbidAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onForbidAll(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfGroupAward()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onGroupAward(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfGroupInfoAward()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onGroupInfoAward(model)));

        // Status replies pass isLotteryAvailable, start messages are merged in unfiltered, and
        // both are logged before reaching onLotteryStart.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfCommandLotteryStatus()
                .filter(model -> isLotteryAvailable(model))
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfCommandLotteryStart())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(model -> logLotteryStart(model))
                .subscribe(model -> onLotteryStart(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyTimeRank()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onStudyTimeRankList(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyActiveUserStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(model -> parseStudyUserList(model))
                .subscribe(activeUserList -> onStudyActiveUserStatus(activeUserList)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyRoomSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .map(model -> parseStudyRoomMode(model))
                .subscribe(newMode -> onStudyRoomMode(newMode)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyRoomStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(model -> parseStudyRoomStatus(model))
                .subscribe(model -> onStudyRoomStatus(model)));

        // Parsing and both filters run on the emitting thread; only onStudyRoomGroup runs on the
        // main thread.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorGroup()
                .filter(model -> hasStudyRoomGroup(model))
                .map(model -> parseStudyRoomGroup(model))
                .filter(list -> isStudyRoomGroupNotEmpty(list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onStudyRoomGroup(list)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfRollCallResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onRollCallResult(model)));

    }

    /**
     * TYPE_GROUP with a non-zero group id reports a group forbid or a room-wide one; otherwise
     * only the room-wide forbid counts. For example, in group 2 with only a group forbid,
     * TYPE_GROUP gives true and TYPE_ALL gives false.
     */
    public boolean getForbidAllStatus(LPConstants.LPForbidChatType lpForbidChatType) {
        if (lpForbidChatType == LPConstants.LPForbidChatType.TYPE_GROUP && getLPSDKContext().getGroupId()!=0) {
            return isGroupForbidChat || isSuperGroupForbidChat;
        }
        //本角色是学生 或 传入的类型是全局类型，需要看SuperGroup的禁言状态
        return isSuperGroupForbidChat;
    }

    public Boolean getCloudRecordStatus() {
        // Reads the stored KVO value; it starts as false before any "cloud_record" broadcast.
        return cloudRecordSubscribe.getParameter();
    }

    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        return cloudRecordSubscribe2.getParameter();
    }

    /**
     * The stored Boolean is unboxed; it starts as false.
     */
    public boolean getForbidAllAudioStatus() {
        return forbidAllAudioSubscribe.getParameter();
    }

    public boolean getForbidRaiseHandStatus() {
        return forbidRaiseHandSubscribe.getParameter();
    }

    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        return playerViewUpdateSubscribe.getParameter();
    }

    public Map<String, String> getAuthPaintColor() {
        return authPaintColorSubscribe.getParameter();
    }

    public LPWebPageInfoModel getWebPageInfo() {
        return webPageInfoSubscribe.getParameter();
    }

    public LPAllowUploadHomeworkModel getAllowUpload() {
        return allowUploadHomeworkSubject.getParameter();
    }

    @Override
    public void onDestroy() {
        unSubscribeObservers();
        if (debugViewModel != null) debugViewModel.onDestroy();
        rollCallListener = null;
    }

    /**
     * isForbidAll is set by callers, and is read by the room-wide forbid timer and by
     * sendSpeakInviteRes.
     */
    public boolean isForbidAll() {
        return isForbidAll;
    }

    public boolean isForbidMe() {
        return isForbidMe;
    }

    public void setForbidAll(boolean forbidAll) {
        isForbidAll = forbidAll;
    }

    public void setForbidMe(boolean forbidMe) {
        isForbidMe = forbidMe;
    }

    /**
     * More pages exist while the page count exceeds the loaded page, for example 3 pages with 2
     * loaded gives true.
     */
    public boolean isHasMoreQuestions() {
        return maxQuestionPage > questionPageLoaded;
    }

    /**
     * 房间初始化成功
     */
    public void onRoomLaunchSuccess() {
        // Video and live-wall templates switch the layout to GALLERY without notifying observers.
        if (getLPSDKContext().getPartnerConfig().templateName == LPConstants.TemplateType.VIDEO
                || getLPSDKContext().getPartnerConfig().templateName == LPConstants.TemplateType.LIVE_WALL) {
            roomLayoutSwitchSubscribe.setParameterWithoutNotify(LPConstants.RoomLayoutMode.GALLERY);
        }
        //学生禁止切ppt
        forbidOfStudentSwitchPPT.setParameter(getLPSDKContext().getPartnerConfig().liveStudentDisablePageChangeDefault == 1);

        //请求自己的如player_update等状态
        getLPSDKContext().getRoomServer().requestUserState(getLPSDKContext().getCurrentUser().getNumber());
        //请求禁言all
        getLPSDKContext().getRoomServer().requestForbidChatAll(getLPSDKContext().getCurrentUser().groupId);

        //构造房间后缓存的自定义广播列表
        this.makeCustomBroadcastList();

        //获取缓存的广播
        requestBroadcastCache();

        // Requires the login model; onRoomLaunchSuccess runs only after login.
        isClassStarted = getLPSDKContext().getRoomLoginModel().started;

        //老师端发送课程开始和结束时间
        if (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher) {
            // Only teachers publish the class start and end times from the room info.
            getLPSDKContext().getRoomServer().sendClassTime(getLPSDKContext().getRoomInfo().startTime
                    , getLPSDKContext().getRoomInfo().endTime);
        }

        //自定义广播最大长度
        if (getLPSDKContext().getPartnerConfig() != null && getLPSDKContext().getPartnerConfig().customerBroadcast != null) {
            // Without a custom-broadcast config, the length limit keeps its previous value, 1024
            // at first.
            maxCustomBroadcastLength = getLPSDKContext().getPartnerConfig().customerBroadcast.maxLength;
        }

        debugViewModel = new LPDebugViewModel(getLPSDKContext());

        // The login count is stored and emitted directly, without going through
        // distinctUntilChanged.
        currentUserCount = getLPSDKContext().getRoomLoginModel().userCount;
        publishSubjectUserCount.onNext(getLPSDKContext().getRoomLoginModel().userCount);
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
        getLPSDKContext().getRoomServer().requestCommandLotteryStatus();

        // classSubType 1 is the study-room case: study state and rank are requested, and tutor
        // groups only when quick teaching is enabled; other rooms request the cached real start
        // time instead.
        if (getLPSDKContext().getRoomInfo().classSubType == 1) {
            //获取学习中，学习不活跃的学生列表 广播
            getLPSDKContext().getRoomServer().requestStudyActiveUserStatus();
            getLPSDKContext().getRoomServer().requestStudyTimeRank();
            //获取自习室状态
            getLPSDKContext().getRoomServer().requestStudyRoomStatus();

            if (getLPSDKContext().getPartnerConfig().selfStudyTeachQuickly == 1) {
                getLPSDKContext().getRoomServer().requestTutorGroup();
            }
        } else {
            getLPSDKContext().getRoomServer().requestBroadcastCache("classroom_real_start_time");
        }

        getLPSDKContext().getRoomServer().requestRollCallResult(String.valueOf(getLPSDKContext().getRoomInfo().roomId));
    }

    public int getCurrentUserCount() {
        return currentUserCount;
    }

    /**
     * 房间第二阶段初始化
     */
    public void onPostRoomLaunchSuccess() {
        //学生
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            // Only non-teacher, non-assistant users request the quiz state.
            getLPSDKContext().getRoomServer().sendQuizReq(getLPSDKContext().getCurrentUser().getNumber());
        }

        // Second-stage cache keys are requested only after the first-stage state.
        requestBroadcastCachePost();

        //初始化：请求学生课件权限
        getLPSDKContext().getRoomServer().requestStudentPPTAuth(false, new LPResRoomStudentPPTAuthModel());

        // Drawing permission is requested only for NewSmallGroup rooms.
        if(getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup){
            //初始化白板是否有画笔权限
            getLPSDKContext().getRoomServer().requestStudentDrawingAuth(false,new LPReRoomStudentAuthModel());
        }

        //获取镜像模式列表
        getLPSDKContext().getRoomServer().requestMirrorModeList();

        //上报SDK信息
        requestSDKReport();
    }

    public boolean isNetworkConnected() {
        return isNetworkConnected.get();
    }

    /**
     * 禁言
     */
    public void requestForbidAllChat(boolean forbidAll) {
        // Teachers and assistants also broadcast and cache forbid_all_change; group teachers and
        // assistants only send the forbid requests. Forbidding lasts 60 × 60 × 24 = 86400 seconds,
        // and -1 lifts it. The same request goes to both the room and chat servers.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonElement element = LPJsonUtils.jsonParser.parse(
                    "{forbidAll:" + (forbidAll ? 1 : 0) + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend("forbid_all_change", element, true, true);

            int forbidTime;
            if (forbidAll) {
                //禁言24小时
                forbidTime = 60 * 60 * 24;
            } else {
                //解除禁言
                forbidTime = -1;
            }
            getLPSDKContext().getRoomServer().requestForbidAll(getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), forbidTime);
            getLPSDKContext().getChatServer().requestForbidAll(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), forbidTime);
        } else if (getLPSDKContext().isGroupTeacherOrAssistant()) {
            int forbidTime;
            if (forbidAll) {
                //禁言24小时
                forbidTime = 60 * 60 * 24;
            } else {
                //解除禁言
                forbidTime = -1;
            }
            getLPSDKContext().getRoomServer().requestForbidAll(getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), forbidTime);
            getLPSDKContext().getChatServer().requestForbidAll(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), forbidTime);
        } else {
            // Other roles get CODE_ERROR_PERMISSION_DENY through the room error listener, and
            // nothing is sent.
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_forbid_chat_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission))));
        }

    }

    /**
     * 全体举手开关
     */
    public void requestForbidRaiseHand(boolean forbid) {
        // The flag is sent as 1 or 0 and saved, which the number-first reading in
        // handleBroadCastCommon expects.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonElement element = LPJsonUtils.jsonParser.parse(
                    "{forbid:" + (forbid ? 1 : 0) + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend("forbid_raise_hand_change", element, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY));
        }
    }

    /**
     * 全体禁麦开关
     */
    public void requestForbidAllAudio(boolean forbidAllAudio) {
        // The flag is written as a JSON boolean, so receivers take the boolean fallback in
        // handleBroadCastCommon.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonElement element = LPJsonUtils.jsonParser.parse(
                    "{forbid:" + forbidAllAudio + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend("forbid_mic_change", element, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY));
        }
    }

    /**
     * 刷新拉取问答列表信息
     */
    public LPError requestPullQuestions() {

        // Returns error -29 when every page is loaded or the question feature is off. null means a
        // request was sent, and the result arrives through onQuestionPullRes.
        if (questionPageLoaded >= maxQuestionPage || getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1) {
            return new LPError(-29, "没有更多问题信息");
        }

        // A page already merged is not fetched again; the current list is re-emitted and -29
        // returned.
        if (questionPages.contains(questionPageLoaded)) {
            //当前页已经加载过
            publishSubjectOfQuestionQueue.onNext(questionList);
            return new LPError(-29, "没有更多问题信息");
        }

        LPQuestionPullReqModel reqModel = new LPQuestionPullReqModel();
        // Requests page questionPageLoaded with 10 questions per page, matching the divide-by-10
        // paging used elsewhere.
        reqModel.page = questionPageLoaded;
        reqModel.countPerPage = 10;

        //学生拉取状态1，其他角色拉取状态15
        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            reqModel.status = 1;
        } else {
            reqModel.status = 15;
        }
        reqModel.number = getLPSDKContext().getCurrentUser().getNumber();
        reqModel.isSelf = 2;
        getLPSDKContext().getRoomServer().requestQuestionPullReq(reqModel);

        return null;
    }

    /**
     * 发送问题消息给老师
     *
     * @param content 提问内容
     */
    public LPError sendQuestion(String content) {
        // Refused while forbidden or when the feature is off, and refused for audition users; null
        // means the question was sent, and the reply arrives through onQuestionSend.
        if (isQuestionForbidStatus || getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1) {
            return new LPError(LPError.CODE_ERROR_QUESTION_SEND_FORBID, "已被老师禁止提问");
        }

        if (getLPSDKContext().isAudition()) {
            return new LPError(-36, "试听不支持该功能");
        }
        getLPSDKContext().getRoomServer().requestQuestionSend(content);
        return null;
    }

    public Observable<Boolean> getQuestionForbidStatus() {
        // The ReplaySubject gives late subscribers every earlier forbid status in order.
        return publishSubjectOfQuestionForbidStatus;
    }

    /**
     * 录制请求
     */
    public void requestCloudRecord(boolean isRecord) {
        // Sends the room's WebRTC type and record signal with the request; other roles get a
        // permission error.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("webrtc_type", getLPSDKContext().getRoomInfo().webRTCType);
            params.put("record_signal", getLPSDKContext().getRoomInfo().recordSignal);
            getLPSDKContext().getRoomServer().requestRecordCourse(isRecord, getLPSDKContext().getCurrentUser().type, params);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_recorder_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission),
                            getResources().getString(R.string.lp_override_cloud_record))));
        }
    }

    /**
     * 录制请求
     */
    public void requestCloudRecord(LPConstants.CloudRecordStatus status) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            Map<String, Object> params = new HashMap<>();
            params.put("webrtc_type", getLPSDKContext().getRoomInfo().webRTCType);
            params.put("record_signal", getLPSDKContext().getRoomInfo().recordSignal);
            // Recording sends no trigger; Stopped sends "end" and any other status sends "pause".
            if (status != LPConstants.CloudRecordStatus.Recording) {
                //trigger=pause/end
                params.put("trigger", status == LPConstants.CloudRecordStatus.Stopped ? "end" : "pause");
            }

            getLPSDKContext().getRoomServer().requestRecordCourse(status, getLPSDKContext().getCurrentUser().type, params);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_recorder_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission),
                            getResources().getString(R.string.lp_override_cloud_record))));
        }
    }

    /**
     * 请求分组
     */
    public void requestDivideGroup(LPDivideGroupModel divideGroupModel) {
        // The model is turned into a JSON string and parsed back, so the broadcast carries exactly
        // Gson's field names.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            String modelStr = LPJsonUtils.gson.toJson(divideGroupModel);
            JsonElement jsonElement = LPJsonUtils.gson.fromJson(modelStr,
                    JsonElement.class);
            getLPSDKContext().getRoomServer().requestBroadcastSend("divide_group", jsonElement, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 切换布局
     */
    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode roomLayoutMode) {
        // The layout is sent as a plain number, which the number-first reading of room_layout
        // expects.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            //layout_mode,Integer
            JsonPrimitive jsonElement = new JsonPrimitive(roomLayoutMode.getLayoutMode());
            getLPSDKContext().getRoomServer().requestBroadcastSend("room_layout", jsonElement, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 课件/蒙层/悬浮窗层级等设置
     */
    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdateModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(playerViewUpdateModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("player_view_update", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 设置个人禁言/解除禁言
     */
    public void forbidSingleChat(IUserModel userModel, long forbidTime) {
        // Allowed for a group teacher or assistant within their own group, or for any teacher or
        // assistant; && binds before ||. The request goes to both the room and chat servers.
        if (getLPSDKContext().isGroupTeacherOrAssistant() && userModel.getGroup() == getLPSDKContext().getCurrentUser().getGroup() || getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestForbidChat(getLPSDKContext().getCurrentUser(), LPUserModel.newLPUserModel(userModel), forbidTime);
            getLPSDKContext().getChatServer().requestForbidChat(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), LPUserModel.newLPUserModel(userModel), forbidTime);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_forbid_chat_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission))));
        }
    }

    /**
     * 设置授权画笔颜色
     */
    public void requestAuthPaintColor(Map<String, String> paintColorModel) {
        // The whole colour map is broadcast and saved; receivers replace their map with it.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(paintColorModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("paint_color", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 设置全体麦克风禁言开关,true开启
     */
    public void requestQuickMuteAllStudentMic(boolean isMute) {
        // Sent without saving, so users who join later do not get it from the cache.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mute", isMute);
            getLPSDKContext().getRoomServer().requestBroadcastSend("mute_all_mic", jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 教师打开网页时，向所有人发送当前的web地址
     */
    public void requestOpenWebPage(LPWebPageInfoModel webPageInfoModel) {
        // Saved, so late joiners receive the page through the cache request for web_page_info.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(webPageInfoModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("web_page_info", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 更新允许上传作业的状态
     */
    public void requestUpdateAllowUploadHomeWork(LPAllowUploadHomeworkModel allowUploadHomeworkModel) {
        // Saved, so late joiners receive the homework setting from the cache.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(allowUploadHomeworkModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("allow_upload_homework", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 发送主讲上行丢包率
     */
    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel presenterLossRateVo) {
        // No role check and not saved; every receiver gets it through the live
        // presenter_uplink_loss_rate case.
        JsonObject dataJson = LPJsonUtils.toJsonObject(presenterLossRateVo);
        getLPSDKContext().getRoomServer().requestBroadcastSend("presenter_uplink_loss_rate", dataJson, false, true);
    }

    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastRev() {
        // Returns the live allow-listed broadcast subject itself.
        return publishSubjectForBroadcastRev;
    }

    //领取红包后,是否结束
    public Observable<String> getObservableOfRedPacketFinish() {
        // Only finish events accepted by isNotAuditionForRedPacketFinish reach subscribers.
        return publishSubjectOfRedPacketFinish.filter(result -> isNotAuditionForRedPacketFinish(result));
    }

    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastCacheRev() {
        return publishSubjectForBroadcastCacheRev;
    }

    public PublishSubject<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return publishSubjectForbidChatUser;
    }

    /**
     * Returns the ReplaySubject itself, so subscribers receive the whole forbid history.
     */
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
        // Emits when the stored record status changes; use getCloudRecordStatus2 for the current
        // value.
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
        // A PublishSubject, so subscribers get only later forbid results; getForbidAllStatus gives
        // the current state.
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
        // Emits on layout changes; setParameterWithoutNotify in onRoomLaunchSuccess changes the
        // value without emitting.
        return roomLayoutSwitchSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        // Current layout, BOARD until changed.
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
        // A PublishSubject: only counts emitted after subscribing are delivered;
        // getCurrentUserCount gives the latest.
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

    /**
     * A listener must be set before a roll call arrives, or handleRollCall ignores it.
     */
    public void setOnRollCallListener(OnPhoneRollCallListener rollCallListener) {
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
        // Only while forbid-all is set: accepting (status 1) clears isForbidMe and any other
        // status sets it. Otherwise isForbidMe is unchanged.
        if (isForbidAll()) {
            // 1 表示接受邀请
            setForbidMe(status != 1 && isForbidAll());
        }
        getLPSDKContext().getRoomServer().sendSpeakInviteRes(status);

    }

    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        // Usable only after onRoomLaunchSuccess has created debugViewModel.
        return debugViewModel.getPublishSubjectOfDebugVideo();
    }

    public PublishSubject<LPAnswerModel> getPublishSubjectOfAnswerStart() {
        return publishSubjectOfAnswerStart;
    }

    public PublishSubject<LPAnswerEndModel> getPublishSubjectOfAnswerEnd() {
        return publishSubjectOfAnswerEnd;
    }

    /**
     * A ReplaySubject: late subscribers receive every document update, both live and cached.
     */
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
        // Starts from the partner default set in onRoomLaunchSuccess and follows
        // "is_student_can_change_ppt" after that.
        return forbidOfStudentSwitchPPT.getParameter();
    }

    public Observable<Boolean> getObservableOfForbidStudentSwitchPPT() {
        return forbidOfStudentSwitchPPT.newObservableOfParameterChanged().toObservable();
    }

    public LPDisableOtherStuVideoModel getDisableOtherStudentVideo() {
        // Starts as (true, false) and follows "disable_other_student_video".
        return disableOtherStudentVideo.getParameter();
    }

    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        return disableOtherStudentVideo.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return subjectOfRollCallResult.newObservableOfParameterChanged().toObservable();
    }

    /**
     * May hold the first cached roll-call result, which was stored without notifying observers.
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
        // customKeys is empty when the partner has no custom-broadcast config, so only custom keys
        // pass.
        String customKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? "" : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        boolean isCustomKey = shouldUseCustomCast(key);
        // The configured key string is split on commas and each key is compared whole. A key
        // passes if it is custom or equals one of the configured keys; otherwise -25 is returned.
        if (isCustomKey || Arrays.asList(customKeys.split(",")).contains(key)) {
            // Content is measured as its JSON text: with the default limit 1024, content
            // serialising to 1500 characters is rejected. The rate check runs after the length
            // check, so rejected content does not count toward the limit.
            if (LPJsonUtils.toString(content).length() > maxCustomBroadcastLength) {
                return LPError.getNewError(LPError.CODE_ERROR_INVALID_SIGNAL_VALUE);
            }
            if (isRobot()) {
                return LPError.getNewError(LPError.CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH);
            }
            // Custom keys go through the custom channel for any role. Configured keys are
            // broadcast only by teachers or assistants; for other roles nothing is sent, yet null
            // is still returned.
            if (isCustomKey) {
                getLPSDKContext().getRoomServer().requestCustomCastSend(key, LPJsonUtils.toJsonObject(content), isSave, true);
            } else if (getLPSDKContext().isTeacherOrAssistant()) {
                getLPSDKContext().getRoomServer().requestBroadcastSend(key, LPJsonUtils.toJsonObject(content), isSave, true);
            }
            return null;
        }
        return LPError.getNewError(LPError.CODE_ERROR_INVALID_SIGNAL_KEY);
    }

    public LPError requestBroadcastCache(String key) {
        String customKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? "" : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        boolean isCustomKey = shouldUseCustomCast(key);
        // Like sendBroadCast, but configured keys are matched as a substring of the key string,
        // and there is no length or role check, since only a cache read is requested.
        if (isCustomKey || customKeys.contains(key)) {
            // Cache requests share the isRobot rate limit with sends.
            if (isRobot()) {
                return LPError.getNewError(LPError.CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH);
            }
            // Replies arrive through onCustomCastCache for custom keys, and through
            // handleBroadcastCache for the others.
            if (isCustomKey) {
                getLPSDKContext().getRoomServer().requestCustomCastCache(key);
            } else {
                getLPSDKContext().getRoomServer().requestBroadcastCache(key);
            }
            return null;
        }
        return LPError.getNewError(LPError.CODE_ERROR_INVALID_SIGNAL_KEY);
    }

    public PublishSubject<LPResRoomForbidListModel> getPublishSubjectForbidList() {
        return publishSubjectGetForbidList;
    }

    public void requestForbidList() {
        // Group teachers and assistants may also request the forbid list.
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestForbidList();
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    //主讲
    public LPKVOSubject<String> getSubjectObjectOfPresenter() {
        // Returned directly; this class only creates it, with an empty string.
        return subjectObjectOfPresenter;
    }

    //踢人
    public void requestKickOutUser(String userId, boolean disableJoin, boolean disableLook) {
        // Only a teacher or assistant can kick; disableJoin and disableLook are passed on
        // unchanged.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestKickOutUser(userId, disableJoin, disableLook);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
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
        // ReplaySubject.getValue returns the latest award, or null before any.
        return publishSubjectOfAward.getValue();
    }

    //云录制后台转码
    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        // The request is sent only when cloud recording is possible; the subject is returned
        // either way.
        if (canCloudRecord()) {
            getLPSDKContext().getRoomServer().requestCloudRecordStartProcessing();
        }
        return publishSubjectOfCloudRecordProcess;
    }

    //双师明星互动
    public Observable<LPDualTeacherStarChangeModel> getDualTeacherInteraction() {
        // A BehaviorSubject: subscribers get the latest star change at once.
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
     * Latest quiz cache model, or null before any "quiz_cache_list".
     */
    public LPQuizCacheModel getLPQuizCacheModel() {
        return lpQuizCacheModelLPKVOSubject.getParameter();
    }

    /**
     * 红包信息
     */
    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        // Red-packet changes pass through isNotAuditionForRedPacket, while getRedPacket returns the
        // stored value unfiltered.
        return kvoOfRedPacket.newObservableOfParameterChanged().toObservable()
                .filter(result -> isNotAuditionForRedPacket(result));
    }

    /**
     * Latest red packet, unfiltered.
     */
    public LPRedPacketModel getRedPacket() {
        return kvoOfRedPacket.getParameter();
    }

    /**
     * 红包排行榜
     */
    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        // Rank lists pass the audition filter before reaching subscribers.
        return publishSubjectOfRedPacketRankList.filter(result -> isNotAuditionForRankList(result));
    }

    //发起答题器
    public void requestAnswerSheetStart(LPAnswerSheetModel answerSheetModel) {
        // Not saved, so an answer sheet already running is not replayed to later joiners through
        // this key.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(answerSheetModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("answer_start",
                    jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    //结束答题器
    public void requestAnswerSheetEnd() {
        // Sends an empty object as the value; receivers only look at the key.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(new Object());
            getLPSDKContext().getRoomServer().requestBroadcastSend("answer_end",
                    jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Sends the live start unsaved, then adds start_time in milliseconds and saves it as
     * tool_timer_cache, so late joiners can compute the remaining time in handleBroadcastCache.
     */
    public void requestTimerStart(LPTimerModel timerModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = LPJsonUtils.toJsonObject(timerModel.value);
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_start", value, false, true);
            value.addProperty("start_time", System.currentTimeMillis());
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_cache", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * The live revoke and the cached timer both carry an empty object, replacing the cached timer.
     */
    public void requestTimerRevoke() {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = LPJsonUtils.toJsonObject(new Object());
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_revoke", value, false, true);
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_cache", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Saved, so the countdown is replayed to late joiners with isCache set.
     */
    public void requestBJTimer(LPBJTimerModel bjTimerModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = LPJsonUtils.toJsonObject(bjTimerModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("bjy_timer_countdown", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Saved, and the second-stage cache request replays it to late joiners.
     */
    public void requestPPTVideoSwitch(boolean isVideoInMain) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject value = new JsonObject();
            value.addProperty("isVideoInMain", isVideoInMain);
            getLPSDKContext().getRoomServer().requestBroadcastSend("ppt_video_switch", value, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * The component name comes from ComponentType and is sent live only.
     */
    public void requestComponentDestroy(LPConstants.ComponentType componentType) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            LPComponentDestroyModel.ValueBean valueBean = new LPComponentDestroyModel.ValueBean();
            valueBean.component = componentType.getComponentType();
            JsonObject value = LPJsonUtils.toJsonObject(valueBean);
            getLPSDKContext().getRoomServer().requestBroadcastSend("component_destroy", value, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return subjectAdminAuth;
    }

    /**
     * Latest permission model, or null before any.
     */
    public LPAdminAuthModel getAdminAuth() {
        return subjectAdminAuth.getValue();
    }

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

    /**
     * False until the first ppt_video_switch arrives.
     */
    public boolean isVideoInMain() {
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

    /**
     * Audition users receive no answer records.
     */
    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        return publishSubjectAnswerPullRes
                .filter(this::isNotAuditionForAnswerPull);
    }

    /**
     * A null model returns false and sends nothing; otherwise the answers go to the user who
     * started the sheet, and true is returned.
     */
    public boolean submitAnswers(LPAnswerModel answerModel, long timeUsed) {
        if (answerModel == null) {
            return false;
        }
        LPReRoomAnswerSendModel lpReRoomAnswerSendModel = new LPReRoomAnswerSendModel();
        lpReRoomAnswerSendModel.commandType = "submit_answer";
        lpReRoomAnswerSendModel.toUserId = answerModel.userId;
        lpReRoomAnswerSendModel.answers = answerModel.options;
        lpReRoomAnswerSendModel.timeUsed = timeUsed;
        getLPSDKContext().getRoomServer().sendAnswerResponse(lpReRoomAnswerSendModel,
                getLPSDKContext().getCurrentUser().getUserId(),
                lpReRoomAnswerSendModel.toUserId);
        return true;
    }

    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return publishSubjectOfQuestionPub;
    }

    /**
     * A BehaviorSubject: subscribers get the latest start time in milliseconds at once.
     */
    public Observable<Long> getPublishSubjectOfRealStartTime() {
        return publishSubjectOfRealStartTime;
    }

    public Observable<LPError> getObservableOfKickOut() {
        return publishSubjectOfKickOut;
    }

    /**
     * Emits true for each throw_screen_stop command.
     */
    public PublishSubject<Boolean> getObservableOfScreenStop() {
        return publishSubjectOfScreenStop;
    }

    // 是否需要进行开始云录制
    public void autoRequestCloudRecord() {
        // Runs when auto start or secret recording is configured, cloud recording is possible,
        // this user is the presenter, and recording is not already on. Any pending check is
        // cancelled, and a server check decides through onCheckRecordStatusForAutoStart.
        if ((getLPSDKContext().getRoomInfo().autoStartCloudRecord == 1 || getLPSDKContext().getPartnerConfig().useSecretCloudRecord)
                && canCloudRecord() && getLPSDKContext().isPresenter() && !isCloudRecording) {
            LPRxUtils.dispose(disposableOfCloudRecordAllowed);
            disposableOfCloudRecordAllowed = getLPSDKContext().getWebServer()
                    .checkRecordStatus(String.valueOf(getLPSDKContext().getRoomInfo().roomId))
                    .subscribe(this::onCheckRecordStatusForAutoStart, Throwable::printStackTrace);
        }
    }

    // 判断是否可以进行云录制
    public boolean canCloudRecord() {
        // Needs cloudRecordType 1, and is never allowed in study rooms, where classSubType is 1.
        return getLPSDKContext().getPartnerConfig().cloudRecordType == 1
                && getLPSDKContext().getRoomInfo().classSubType != 1;
    }

    // 请求与取消h5 ppt动画的操作权限
    public void requestH5PPTAuth(boolean can_operate) {
        // Group teachers and assistants may also grant or revoke the H5 PPT permission; the flag
        // is saved for late joiners.
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("can_operate", can_operate);

            getLPSDKContext().getRoomServer().requestBroadcastSend("h5_ppt_auth_update", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY,
                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * A BehaviorSubject: subscribers get the current permission at once.
     */
    public BehaviorSubject<Boolean> getObservableOfH5PPTAuth() {
        return publishSubjectOfH5PPTAuth;
    }

    public Observable<LPDualTeacherInteractionModel> getObservableOfDualTeacherInteractionEffect() {
        return dualTeacherInteractionEffect;
    }

    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return publishSubjectQuizRes;
    }

    /**
     * ofType only casts, since the subject carries nothing else.
     */
    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        return subjectOfGroupAward.ofType(LPGroupAwardModel.class);
    }

    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return subjectOfGroupInfoAward.ofType(LPGroupInfoAwardModel.class);
    }

    /**
     * The live map, changed on the main thread by the award handlers.
     */
    public Map<Integer, Integer> getAwardGroupMap() {
        return awardGroupMap;
    }

    /**
     * A BehaviorSubject: late subscribers see the current lottery.
     */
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
        // Sent with no role check and saved, so late joiners receive it from the cache.
        getLPSDKContext().getRoomServer().requestBroadcastSend("interaction_red_packet",
                LPJsonUtils.toJsonObject(lpRedPacketModel),
                true,
                true);
    }

    // 更新对应主屏信息列表
    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        // A PublishSubject: only notices emitted after subscribing are delivered.
        return publishSubjectOfMainScreenNotice;
    }
}
