package com.baijiayun.livecore.viewmodels.impl;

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
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPTimerModel;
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
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * View model that owns the room-wide subjects and, in subscribeObservers, connects them to the
 * room server streams.
 */
public class LPGlobalViewModel extends LPBaseViewModel {
    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    private PublishSubject<String> publishSubjectMuteAllMic;
    private PublishSubject<Boolean> publishSubjectQuickMute;
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<Integer> publishSubjectUserCount;
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;
    private BehaviorSubject<LPJsonModel> publishSubjectQuizRes;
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
    private LPKVOSubject<LPRedPacketModel> kvoOfRedPacket;
    private BehaviorSubject<Long> publishSubjectOfRealStartTime;
    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;
    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    private Map<Integer, Integer> awardGroupMap;
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;
    private Disposable networkSubscription;
    private Disposable broadcastSubscription;
    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;
    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;

    /**
     * Creates every subject anew, then subscribes to the room server streams that feed them. The
     * subject fields declared in this class are null until this runs. A second call replaces them
     * with new, empty instances, so anyone holding the earlier objects keeps the old ones.
     */
    public void subscribeObservers() {
        // A new composite is made on every call, and the subscriptions added to disposables later
        // in this method go here. The two custom cast subscriptions go into compositeDisposable
        // instead, which this method does not replace. Subscriptions kept in single fields belong
        // to neither container.
        disposables = new CompositeDisposable();
        publishSubjectUserOut = PublishSubject.create();
        publishSubjectUserIn = PublishSubject.create();
        publishSubjectUserCount = PublishSubject.create();
        publishSubjectAnnouncement = PublishSubject.create();
        // A ReplaySubject stores every value it receives and replays all of them, in order, to
        // each new subscriber. Its buffer is unbounded.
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
        // A BehaviorSubject keeps only the latest value and hands it to each new subscriber.
        // Before the first onNext, a subscriber receives nothing.
        subjectPPTSwitch = BehaviorSubject.create();
        publishSubjectComponentDestroy = PublishSubject.create();
        publishSubjectAnswerStart = PublishSubject.create();
        publishSubjectAnswerEnd = PublishSubject.create();
        publishSubjectAnswerUpdate = PublishSubject.create();
        publishSubjectAnswerPullRes = PublishSubject.create();
        publishSubjectGetForbidList = PublishSubject.create();
        publishSubjectBlockedUser = PublishSubject.create();
        // These four replay the whole history of view updates since this call to every late
        // subscriber, not just the latest one, so memory grows with the number of updates
        // received.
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
        // The group map is replaced by an empty one on every call.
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

        // observeNetworkConnectivity throws IllegalArgumentException when its argument checks
        // fail, for example on a null context. That is only logged, and networkSubscription keeps
        // its previous value, which is null on the first call. Connectivity is watched on an io
        // thread and handled on the main thread.
        try {
            networkSubscription =
                    ReactiveNetwork.observeNetworkConnectivity(getLPSDKContext().getContext())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(connectivity -> _lambda$subscribeObservers$0(connectivity));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Because an error consumer is passed, an error here ends the subscription and is only
        // logged. Subscriptions below that pass no error consumer send their errors to
        // RxJavaPlugins instead.
        broadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastReceive()
                .subscribe(this::handleBroadcast, Throwable::printStackTrace);
        cacheBroadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastCache()
                .subscribe(this::handleBroadcastCache, Throwable::printStackTrace);
        // These two are added to compositeDisposable, not disposables, so they are released with
        // that container.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfCustomCastReceive().subscribe(model -> _lambda$subscribeObservers$1(model), Throwable::printStackTrace));
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfCustomCastCache().subscribe(model -> _lambda$subscribeObservers$2(model), Throwable::printStackTrace));

        subscriptionOfUserIn = getLPSDKContext().getRoomServer()
                .getObservableOfUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$3(model));
        subscriptionOfUserOut = getLPSDKContext().getRoomServer().getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$4(model));
        // An update whose selected key equals the previous one is dropped, so the handler sees
        // only changes. Subscribing and handling both happen on io threads, so anything the
        // handler emits arrives off the main thread.
        subscriptionOfUserCount = getLPSDKContext().getRoomServer()
                .getObservableOfUserCountChange()
                .distinctUntilChanged(value -> _lambda$subscribeObservers$5(value))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(lpResRoomUserCountModel -> _lambda$subscribeObservers$6(lpResRoomUserCountModel));
        // Pushed notice changes and fetched notices share one pipeline. The filter and the handler
        // both run on io threads.
        announcementSubscription =
                getLPSDKContext().getRoomServer().getObservableOfNoticeChange()
                        .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .filter(noticeModel -> _lambda$subscribeObservers$7(noticeModel))
                        .subscribe(noticeModel -> _lambda$subscribeObservers$8(noticeModel));

        // 获取管理端权限监听
        disposables.add(getObservableOfAdminAuth().observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpAdminAuthModel -> _lambda$subscribeObservers$9(lpAdminAuthModel)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfQuizRes().observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> _lambda$subscribeObservers$10(value)));

        subscriptionOfForbidChat = getLPSDKContext().getRoomServer()
                .getObservableOfForbidChat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> _lambda$subscribeObservers$11(message));

        subscriptionOfUserStatus = getLPSDKContext().getRoomServer()
                .getObservableOfUserState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> _lambda$subscribeObservers$12(message));

        // Without observeOn, this handler runs on whichever thread the relogin subject emits on.
        subscriptionOfReconnectSuccess = getLPSDKContext().getReLoginPublishSubject()
                .subscribe(status -> _lambda$subscribeObservers$13(status));
        // The filter sits after observeOn, so it also runs on the main thread.
        subscriptionOfRollCall = getLPSDKContext().getRoomServer()
                .getObservableOfRollCall()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> _lambda$subscribeObservers$14(model))
                .subscribe(lpCallModel -> _lambda$subscribeObservers$17(lpCallModel));

        subscriptionOfClassStart = getLPSDKContext().getRoomServer()
                .getObservableOfClassStart()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> _lambda$subscribeObservers$18(message));

        subscriptionOfClassEnd = getLPSDKContext().getRoomServer()
                .getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> _lambda$subscribeObservers$19(message));

        // doOnNext runs on the main thread for every command, before the subscriber's handler sees
        // the same item.
        subscriptionOfDebug = getLPSDKContext().getRoomServer()
                .getObservableOfCommandReceive() //收到socket命令
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(debugModel -> _lambda$subscribeObservers$20(debugModel))
                .subscribe(debugModel -> _lambda$subscribeObservers$21(debugModel));

        subscriptionOfLoginConflict = getLPSDKContext().getRoomServer()
                .getObservableOfLoginConfict()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResFailModel -> _lambda$subscribeObservers$22(lpResFailModel));

        subscriptionOfSpeakInvite = getLPSDKContext().getRoomServer()
                .getObservableOfSpeakInvite()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> _lambda$subscribeObservers$23(message));

        // Filtering comes before the delay, so rejected events are never held. Accepted ones reach
        // the main thread about 1500 ms after arrival, and disposing within that window drops any
        // event still pending.
        subscriptionOfClassSwitch = getLPSDKContext().getRoomServer()
                .getObservableOfClassSwitch()
                .filter(model -> _lambda$subscribeObservers$24(model))
                .delay(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$25(model));

        subscriptionOfForbidList = getLPSDKContext().getRoomServer()
                .getObservableOfForbidList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$26(model));

        subscriptionOfBlockedUser = getLPSDKContext().getRoomServer()
                .getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$27(model));

        subscriptionOfQuestionPullRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionPullRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$29(model));

        subscriptionOfQuestionSendRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionSendRes()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> _lambda$subscribeObservers$30(model))
                .subscribe(model -> _lambda$subscribeObservers$32(model));

        subscriptionOfQuestionPubRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionPub()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> _lambda$subscribeObservers$33(model))
                .subscribe(model -> _lambda$subscribeObservers$35(model));

        subscriptionOfQuestionForbidRes = getLPSDKContext().getRoomServer()
                .getObservableOfQuestionForbidRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$36(model));

        // delay() emits on the computation scheduler, so this handler runs there and not on the
        // main thread; subscribeOn(mainThread) only sets the thread that subscribes upstream. The
        // disposable lives in its own field rather than in disposables, and each call overwrites
        // it.
        disposableOfCloudRecordProcess =
                getLPSDKContext().getRoomServer().getObservableOfCloudRecordStartProcessing()
                        .delay(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(lpResRoomCloudRecordStartProcessingModel ->
                                _lambda$subscribeObservers$37(lpResRoomCloudRecordStartProcessingModel));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerStart()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> _lambda$subscribeObservers$38(model))
                .subscribe(model -> _lambda$subscribeObservers$39(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> _lambda$subscribeObservers$40(model))
                .subscribe(model -> _lambda$subscribeObservers$41(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$42(model)));

        // This is the only stream added to disposables that passes an error handler.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfAnswerPullRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$43(model),
                        throwable -> _lambda$subscribeObservers$44(throwable)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfForbidChatAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$45(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfForbidAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$46(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfGroupAward()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$47(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfGroupInfoAward()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$48(model)));

        // The filter applies only to the lottery status stream. Lottery start events are merged in
        // after it and reach doOnNext and the subscriber unfiltered. Both steps run on the main
        // thread, with doOnNext first.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfCommandLotteryStatus()
                .filter(model -> _lambda$subscribeObservers$49(model))
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfCommandLotteryStart())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(model -> _lambda$subscribeObservers$50(model))
                .subscribe(model -> _lambda$subscribeObservers$51(model)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyTimeRank()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$52(model)));

        // The map comes after observeOn, so it runs on the main thread.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyActiveUserStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(model -> _lambda$subscribeObservers$53(model))
                .subscribe(activeUserList -> _lambda$subscribeObservers$54(activeUserList)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyRoomSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .map(model -> _lambda$subscribeObservers$55(model))
                .subscribe(newMode -> _lambda$subscribeObservers$56(newMode)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyRoomStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(model -> _lambda$subscribeObservers$57(model))
                .subscribe(model -> _lambda$subscribeObservers$58(model)));

        // Both filters and the map run before observeOn, on the thread the room server emits on.
        // Only the final handler runs on the main thread.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfStudyRoomTutorGroup()
                .filter(model -> _lambda$subscribeObservers$59(model))
                .map(model -> _lambda$subscribeObservers$60(model))
                .filter(list -> _lambda$subscribeObservers$61(list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> _lambda$subscribeObservers$62(list)));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfRollCallResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _lambda$subscribeObservers$63(model)));

    }
}
