/*
 * Keeps the live room's speaking state: the queue of students applying to speak, the list of
 * streams on stage, the presenter id, the drawing-permission set and the mirror-mode sets. start()
 * must run first; it takes the player from the AV manager and then subscribes to the room-server
 * and global events, whose handlers rewrite these shared fields and re-emit them through subjects
 * that views observe. Media updates flow dispatchMediaPublish → startAsCamera or publishMedia →
 * updateMediaPublish. That path edits activeUserList, recomputes webrtc mode and, in mix mode,
 * folds all streams into the one shared mixedStreamModel. destroy() completes the subjects, clears
 * the lists and drops pending handler posts.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPPlayerBase;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Every subscription made in subscribeObservers goes into the inherited compositeDisposable, and
 * every public subject here is created either in subscribeObservers or lazily by its getter.
 */
public class LPSpeakQueueViewModel extends LPBaseViewModel implements SpeakQueueVM {
    /**
     * Used as both userId and number of the synthetic user built by createMixStreamUser. While mix
     * mode is on it is also written into the presenter parameter, which lets stopMixMode tell the
     * mix placeholder apart from a real presenter id.
     */
    public static final String FAKE_MIX_STREAM_USER_ID = "-1";

    /**
     * Pending speak applications, wrapped as a synchronized list. Loops that must not interleave
     * with other threads hold its monitor explicitly, because iterating a synchronized list is not
     * atomic on its own.
     */
    public List<LPUserModel> speakApplyUsers;
    /**
     * Emits each applicant. The same user is emitted again on a repeated application even though
     * the list keeps only one entry.
     */
    public PublishSubject<IMediaModel> speakApplySubject;
    /**
     * Countdown started by requestSpeakApply(listener). Disposing it stops the ticks and also
     * prevents its completion callback, which would withdraw the application and report a timeout.
     */
    public Disposable speakApplyDisposable;
    public PublishSubject<IMediaModel> speakApplyDenySubject;
    /**
     * Created only by getObservableOfMediaDeny, so deny events that arrive before anyone asks for
     * it are dropped.
     */
    public PublishSubject<IMediaModel> mediaDenySubject;
    /**
     * Assigned in start() and may be null if the AV manager has none. Its getChmUserMediaModel map
     * is the playback queue, keyed by media id.
     */
    public LPPlayer player;
    /**
     * Created lazily by getObservableOfSpeakResponse. It carries both server results and the
     * synthetic response built when an applicant leaves the room.
     */
    public PublishSubject<IMediaControlModel> speakResponseSubject;
    /**
     * Created lazily. It is only fed when the current user is a teacher or assistant.
     */
    public PublishSubject<IMediaControlModel> speakApplyResResultSubject;

    /**
     * Per-stream on/off changes for views. In mix mode this carries mixedStreamModel in place of
     * the individual streams.
     */
    public PublishSubject<IMediaModel> mediaPublishSubject;
    public PublishSubject<List<IMediaModel>> activeUsersSubject;

    public List<IMediaModel> activeUserList;
    /**
     * -1 means not decided yet, 0 means off and 1 means on; isMixModeOn tests for 1.
     * updateMediaPublish only moves -1 to 1, and only when mix streaming is supported.
     */
    public int mixModeState = -1;
    /**
     * In mix mode the individual stream model still goes out here, while mediaPublishSubject gets
     * only the aggregate.
     */
    public PublishSubject<IMediaModel> mixModeMediaPublishSubject;
    /**
     * Starts false. Observers see only changes, because getObservableOfWebrtcMode uses
     * newObservableOfParameterChanged.
     */
    public LPKVOSubject<Boolean> webrtcModeSubject = new LPKVOSubject<>(false);
    /**
     * Receives the presenter id from each active-user list, and "" when the presenter steps down.
     */
    public PublishSubject<String> presenterInSubject;
    /**
     * In mix mode, emits the synthetic mix user dressed as the new presenter on each presenter
     * change.
     */
    public PublishSubject<IUserModel> mixModePresenterChangeSubject;
    // 当前主讲人user_id
    public String presenterId;
    /**
     * A ReplaySubject, so late subscribers receive every past value. getDrawingAuth reads the
     * latest one.
     */
    public ReplaySubject<Boolean> drawingAuthSubject;

    // 拥有画笔权限的学生 number 集合
    public Set<String> studentsDrawingAuth;
    /**
     * One instance is reused for the whole session; every mix-mode change mutates its flags and
     * user and then re-emits the same object.
     */
    public LPResRoomActiveUserModel mixedStreamModel;

    // 替身摄像头的流
    public IMediaModel asCameraMediaModel;
    // 被替换角色的信息
    public IUserModel replacedUser;

    /**
     * Emits this client's mirror mode, but only when it differs from selfMirrorMode.
     */
    public BehaviorSubject<BJYRtcCommon.VideoMirrorMode> selfMirrorModeSubject;
    /**
     * The last mode computed for this client. The mirror handlers compare against it to decide
     * whether to emit.
     */
    public BJYRtcCommon.VideoMirrorMode selfMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;

    /**
     * Every mirror-switch message is forwarded here unchanged.
     */
    public BehaviorSubject<LPMirrorModeModel> mirrorModeSubject;

    /**
     * User numbers whose video is mirrored horizontally; kept in step by the mirror switch and
     * mirror list handlers.
     */
    public Set<String> horizontalMirrorSet;
    /**
     * User numbers whose video is mirrored vertically; kept in the same way as the horizontal set.
     */
    public Set<String> verticalMirrorSet;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * created this view model. destroy() removes its pending posts.
     */
    public Handler mainHandler;

    /**
     * Only the containers are created here. The eager subjects come later in subscribeObservers,
     * so getters such as getObservableOfMediaPublish return null until start() has run.
     */
    public LPSpeakQueueViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        asCameraMediaModel = null;
        replacedUser = null;
        speakApplyUsers = Collections.synchronizedList(new Vector<LPUserModel>());
        activeUserList = Collections.synchronizedList(new ArrayList<IMediaModel>());
        studentsDrawingAuth = new HashSet<>();
        mixedStreamModel = new LPResRoomActiveUserModel();
        horizontalMirrorSet = new HashSet<>();
        verticalMirrorSet = new HashSet<>();
        mainHandler = new Handler();
    }

    /**
     * The eager subjects are created before any subscription so that the handlers below find them
     * non-null. speakResponseSubject, mediaDenySubject and speakApplyResResultSubject stay null
     * until their getters are called.
     */
    public final void subscribeObservers() {
        activeUsersSubject = PublishSubject.create();
        presenterInSubject = PublishSubject.create();
        speakApplySubject = PublishSubject.create();
        speakApplyDenySubject = PublishSubject.create();
        drawingAuthSubject = ReplaySubject.create();
        mediaPublishSubject = PublishSubject.create();
        mixModeMediaPublishSubject = PublishSubject.create();
        mixModePresenterChangeSubject = PublishSubject.create();
        selfMirrorModeSubject = BehaviorSubject.create();
        mirrorModeSubject = BehaviorSubject.create();

        // Published media: what the player hands on once a stream is there (the room's media
        // signals in the legacy mode), the only feed of the media VM's mediaSubject.
        compositeDisposable.add(getLPSDKContext().getMediaVM().getMediaSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMediaModel -> dispatchMediaPublish(lpMediaModel)));

        // The denied stream is dropped from the playback map only when it carries a user and is
        // still present. Both branches forward it to mediaDenySubject if that subject exists.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaPublishDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMediaModel -> {
                    if (lpMediaModel.getUser() != null && player.getChmUserMediaModel().containsKey(lpMediaModel.getMediaId())) {
                        player.getChmUserMediaModel().remove(lpMediaModel.getMediaId());
                        if (mediaDenySubject != null) {
                            mediaDenySubject.onNext(lpMediaModel);
                        }
                    } else {
                        if (mediaDenySubject != null) {
                            mediaDenySubject.onNext(lpMediaModel);
                        }
                    }
                }));

        // 重新发布被拒绝时回调 mediaDeny
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaRepublishDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMediaModel -> {
                    // Same as the publish-deny handler, except that removal is not gated on the
                    // model having a user.
                    if (player.getChmUserMediaModel().containsKey(lpMediaModel.getMediaId())) {
                        player.getChmUserMediaModel().remove(lpMediaModel.getMediaId());
                        if (mediaDenySubject != null) {
                            mediaDenySubject.onNext(lpMediaModel);
                        }
                    } else {
                        if (mediaDenySubject != null) {
                            mediaDenySubject.onNext(lpMediaModel);
                        }
                    }
                }));

        // 检查当前流列表中是否有重复的台号
        compositeDisposable.add(getLPSDKContext().getGlobalVM().getPublishSubjectUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomUserInModel -> {
                    // This handler needs the playback map, so it only logs and gives up while no
                    // player is present.
                    if (null == player) {
                        AliYunLogHelper.getInstance().addErrorLog("LPSpeakVM user in player==null");
                        return;
                    }
                    // 检查播放队列
                    for (LPMediaModel mediaModel : player.getChmUserMediaModel().values()) {
                        // 同台号 但是不同 user_id
                        if (!mediaModel.getUser().getUserId().equals(resRoomUserInModel.getUser().getUserId())
                                && resRoomUserInModel.getUser().getNumber().equals(mediaModel.getUser().getNumber())) {
                            player.playAVClose(mediaModel.getUser().getUserId());
                            player.getChmUserMediaModel().remove(mediaModel.getMediaId());
                            // A fresh model is emitted with getRealMediaId so listeners can match
                            // the exact stream. The original is also flagged off for anyone still
                            // holding it. The return after the first eviction means activeUserList
                            // is not checked in that case.
                            LPMediaModel removedModel = new LPMediaModel();
                            removedModel.user = mediaModel.user;
                            removedModel.videoOn = false;
                            removedModel.audioOn = false;
                            removedModel.keepAlive = false;
                            removedModel.mediaId = mediaModel.getRealMediaId();
                            mediaModel.audioOn = false;
                            mediaModel.videoOn = false;
                            if (mediaPublishSubject != null)
                                mediaPublishSubject.onNext(removedModel);
                            return;
                        }
                    }
                    // 检查当前 活跃流用户列表
                    if (activeUserList == null) return;
                    // Every active entry sharing the newcomer's number is removed, extras
                    // included. For example, number 1001 entering again clears all 1001 entries
                    // until the next stream update adds them back.
                    Iterator<IMediaModel> it = activeUserList.iterator();
                    while (it.hasNext()) {
                        IMediaModel mediaModel = it.next();
                        if (resRoomUserInModel.getUser().getNumber().equals(mediaModel.getUser().getNumber())) {
                            it.remove();
                            continue;
                        }
                    }
                }));

        compositeDisposable.add(getLPSDKContext().getGlobalVM().getPublishSubjectUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomUserOutModel -> {
                    // 检查申请列表
                    synchronized (speakApplyUsers) {
                        // An applicant who leaves is dropped from the queue and reported through
                        // speakResponseSubject with speak_state 1. The handler then returns, so
                        // the cleanup steps below do not run for that user.
                        for (Iterator<LPUserModel> it = speakApplyUsers.iterator(); it.hasNext(); ) {
                            LPUserModel model = it.next();
                            if (model.getUser().getUserId().equals(resRoomUserOutModel.getSenderUserId())) {
                                it.remove();
                                if (speakResponseSubject != null) {
                                    LPResRoomMediaControlModel responseModel = new LPResRoomMediaControlModel();
                                    responseModel.user = model;
                                    responseModel.speak_state = 1;
                                    speakResponseSubject.onNext(responseModel);
                                }
                                return;
                            }
                        }
                    }
                    // 如果已经从播放队列中，则移除
                    for (Map.Entry<String, LPMediaModel> entry : player.getChmUserMediaModel().entrySet()) {
                        // key 为 mediaId，以 userId 开头
                        if (entry.getKey().startsWith(resRoomUserOutModel.userId)) {
                            LPMediaModel mediaModel = entry.getValue();
                            if (mediaModel == null) continue;
                            // 关闭播放流
                            player.playAVClose(mediaModel.getUser().getUserId());
                            // 本地数据删除
                            player.getChmUserMediaModel().remove(entry.getKey());
                            mediaModel.videoOn = false;
                            mediaModel.audioOn = false;
                            mediaModel.keepAlive = false;
                            if (mediaPublishSubject != null)
                                mediaPublishSubject.onNext(mediaModel);
                        }
                    }

                    if (replacedUser != null && !TextUtils.isEmpty(getLPSDKContext().getCurrentUser().replaceUserNumber)
                            && TextUtils.equals(resRoomUserOutModel.userId, replacedUser.getUserId())) {
                        getLPSDKContext().getGlobalVM().getObservableOfScreenStop().onNext(true);
                    }

                    if (asCameraMediaModel != null && TextUtils.equals(resRoomUserOutModel.userId, asCameraMediaModel.getUser().getUserId())) {
                        asCameraMediaModel = null;
                        if (replacedUser != null) {
                            // If the replaced user is this client, its own recorder stops sending
                            // video. Otherwise the replaced user's main entry is looked up by its
                            // plain userId key, set to video off and republished.
                            if (TextUtils.equals(getLPSDKContext().getCurrentUser().getNumber(), replacedUser.getNumber())) {
                                // 被替换用户是自己，停止视频发布
                                getLPSDKContext().getAVManager().getRecorder().detachVideo();
                            } else {
                                LPMediaModel replacedUserMediaModel = (LPMediaModel) player.getChmUserMediaModel().get(replacedUser.getUserId());
                                if (replacedUserMediaModel != null) {
                                    replacedUserMediaModel.videoOn = false;
                                    dispatchMediaPublish(replacedUserMediaModel);
                                }
                            }

                            // 抛屏结束
                            if (isMultiRoomWebrtc() && TextUtils.equals(getLPSDKContext().getCurrentUser().getUserId(), presenterId)) {
                                getLPSDKContext().getRoomServer().requestMixScreenChange(getLPSDKContext().getRoomInfo().roomId,
                                        getLPSDKContext().getCurrentUser().userId,
                                        getLPSDKContext().getCurrentUser().userId,
                                        getLPSDKContext().getCurrentUser());
                            }
                        }
                    }

                    // 处理活跃用户中的用户
                    removeActiveUser(resRoomUserOutModel.userId);

                    // 老师退出了，老师置空
                    if (getLPSDKContext().getTeacherUser() != null && resRoomUserOutModel.userId.equals(getLPSDKContext().getTeacherUser().getUserId())) {
                        getLPSDKContext().setTeacherUser(null);
                    }
                }));

        /*
          活跃用户列表：重建本地播放队列和活跃流列表
         */
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfUserActive()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(resRoomActiveUserListModel -> {
                    // The presenter is stored without notifying, so presenter observers do not
                    // fire in the middle of the rebuild. presenterInSubject is emitted later, in
                    // the map step.
                    getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(resRoomActiveUserListModel.presenterId);
                    presenterId = resRoomActiveUserListModel.presenterId;

                    if (!player.getChmUserMediaModel().isEmpty()) {
                        for (LPMediaModel mediaModel : player.getChmUserMediaModel().values()) {
                            player.playAVClose(mediaModel.getUser().getUserId());
                        }
                        player.getChmUserMediaModel().clear();
                    }
                    activeUserList.clear();

                    for (LPResRoomActiveUserModel activeUserModel : resRoomActiveUserListModel.user_list) {
                        ((LPPlayerBase) player).updateMediaModel(activeUserModel.getMediaModel());
                        if (!TextUtils.isEmpty(activeUserModel.getUser().getReplaceNumber())) {
                            // 替身摄像头用户不加入活跃列表
                            asCameraMediaModel = activeUserModel;
                            continue;
                        }
                        activeUserList.add(activeUserModel);

                        if (activeUserModel.hasExtraStreams()) {
                            for (Iterator<LPResRoomActiveUserModel> it = activeUserModel.extMedia.iterator(); it.hasNext(); ) {
                                LPResRoomActiveUserModel extModel = it.next();
                                if (extModel.videoOn || extModel.audioOn) {
                                    activeUserList.add(extModel);
                                    //补足信息和主用户一致
                                    extModel.mediaId = LPMediaIdUtils.transferMediaId(extModel.userId);
                                    extModel.number = activeUserModel.number;
                                    extModel.avatar = activeUserModel.avatar;
                                    extModel.name = activeUserModel.name;
                                    extModel.userId = activeUserModel.userId;
                                    extModel.type = activeUserModel.type;

                                    ((LPPlayerBase) player).updateMediaModel(extModel.getMediaModel());

                                    // 大班课中屏幕共享或媒体扩展流开启时，主流状态同步为开启
                                    LPConstants.MediaSourceType sourceType = extModel.getMediaSourceType();
                                    // In Multi rooms a screen-share or media extra can only raise
                                    // the owner's flags, never lower them. For example, a main
                                    // camera with videoOn false and a screen share with videoOn
                                    // true leaves the main entry with videoOn true.
                                    if ((sourceType == LPConstants.MediaSourceType.Media || sourceType == LPConstants.MediaSourceType.MainScreenShare)
                                            && getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.Multi) {
                                        if (!activeUserModel.videoOn && extModel.videoOn) {
                                            activeUserModel.videoOn = true;
                                        }

                                        if (!activeUserModel.audioOn && extModel.audioOn) {
                                            activeUserModel.audioOn = true;
                                        }
                                    }
                                } else {
                                    // 音视频都没开启的，不加入播放列表
                                    it.remove();
                                }
                            }
                        }
                    }
                })
                .doOnNext(resRoomActiveUserListModel -> {
                    // The first Teacher-type entry becomes the teacher user. If the list has none,
                    // the previously stored teacher is left as it was.
                    for (LPResRoomActiveUserModel activeUserModel : resRoomActiveUserListModel.user_list) {
                        if (activeUserModel.getType() == LPConstants.LPUserType.Teacher) {
                            getLPSDKContext().setTeacherUser(activeUserModel);
                            break;
                        }
                    }
                })
                .map(resRoomActiveUserListModel -> {
                    if (presenterInSubject != null) {
                        presenterInSubject.onNext(resRoomActiveUserListModel.presenterId);
                    }
                    // The list is copied from user_list, which holds only main entries, so
                    // flattened extras are absent and removals below do not touch the server
                    // model.
                    return new ArrayList<IMediaModel>(resRoomActiveUserListModel.user_list);
                })
                .map(resRoomActiveUserModels -> {
                    // 存在替身摄像头时，同步被替换者的视频状态
                    if (asCameraMediaModel != null) {
                        IMediaModel cameraMediaUser = findCameraReplaceMedia(resRoomActiveUserModels, asCameraMediaModel.getUser());
                        if (cameraMediaUser != null) {
                            replacedUser = cameraMediaUser.getUser();
                            if (asCameraMediaModel.isVideoOn()) {
                                if (cameraMediaUser instanceof LPResRoomActiveUserModel) {
                                    ((LPResRoomActiveUserModel) cameraMediaUser).videoOn = true;
                                }

                                if (cameraMediaUser instanceof LPMediaModel) {
                                    ((LPMediaModel) cameraMediaUser).videoOn = true;
                                }
                            } else {

                                /**
                                 * 被替换者没有屏幕共享或媒体流时，视频置为关闭；小班课直接关闭
                                 */
                                boolean flag = true;
                                if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                                    for (IMediaModel mediaModel : resRoomActiveUserModels) {
                                        if (TextUtils.equals(cameraMediaUser.getUser().getNumber(), mediaModel.getUser().getNumber())
                                                && (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                                                || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.Media)) {
                                            flag = false;
                                            break;
                                        }
                                    }
                                }

                                if (flag) {
                                    if (cameraMediaUser instanceof LPResRoomActiveUserModel) {
                                        ((LPResRoomActiveUserModel) cameraMediaUser).videoOn = false;
                                    }

                                    if (cameraMediaUser instanceof LPMediaModel) {
                                        ((LPMediaModel) cameraMediaUser).videoOn = false;
                                    }
                                }
                            }

                        } else {
                            asCameraMediaModel = null;
                        }
                    }

                    // 移除第一个带替换信息的流
                    for (IMediaModel mediaModel : resRoomActiveUserModels) {
                        if (!TextUtils.isEmpty(mediaModel.getUser().getReplaceNumber())) {
                            resRoomActiveUserModels.remove(mediaModel);
                            break;
                        }
                    }
                    return resRoomActiveUserModels;
                })
                .map(activeModels -> {
                    LPLogger.d("wtf", "isMixModeOn:" + isSupportMixStreaming());
                    // 根据活跃流同步 webrtc 模式
                    boolean anyAudioOn = hasAudioOn(activeModels);
                    boolean anyVideoOn = hasVideoOn(activeModels);
                    setWebrtcMode(anyAudioOn || anyVideoOn);
                    // In mix mode views get at most one entry, the mixed stream, and only while
                    // the presenter is on stage. For example, with presenterId p1, [a, p1] becomes
                    // [mixed] and [a] becomes []. The presenter parameter is silently set to the
                    // mix id while presenterId keeps the real one.
                    if (isSupportMixStreaming()) {
                        mixModeState = 1;
                        mixedStreamModel.setUser(createMixStreamUser());
                        mixedStreamModel.audioOn = anyAudioOn;
                        mixedStreamModel.videoOn = anyVideoOn;
                        mixedStreamModel.isMixedStream = true;
                        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(FAKE_MIX_STREAM_USER_ID);
                        List<IMediaModel> finalUsers = new ArrayList<>();
                        boolean hasPresenter = false;
                        for (IMediaModel user : activeModels) {
                            if (user.getUser().getUserId().equals(presenterId)) {
                                hasPresenter = true;
                                break;
                            }
                        }
                        // mix mode 混流模式 只有主讲人
                        if (hasPresenter) {
                            finalUsers.add(mixedStreamModel);
                        }
                        return finalUsers;
                    } else {
                        mixModeState = 0;
                    }
                    return activeModels;
                })
                .subscribe(resRoomActiveUserModels -> {
                    // The stream was already moved to the main thread by observeOn, and
                    // getObservableOfActiveUsers adds another observeOn for subscribers.
                    activeUsersSubject.onNext(resRoomActiveUserModels);
                }));

        // 申请连麦请求
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfStuSpeakApply()
                .map(resRoomStuSpeakApplyModel -> {
                    // This runs on the room server's emission thread, before observeOn. The
                    // monitor makes the duplicate check and the add atomic; a repeat applicant is
                    // not added again but is still returned and emitted.
                    synchronized (speakApplyUsers) {
                        for (LPUserModel user : speakApplyUsers) {
                            if (user.getUserId().equals(resRoomStuSpeakApplyModel.from.getUserId())) {
                                return resRoomStuSpeakApplyModel.from;
                            }
                        }
                        speakApplyUsers.add(resRoomStuSpeakApplyModel.from);
                    }
                    return resRoomStuSpeakApplyModel.from;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iUserModel -> {
                    if (speakApplySubject != null) {
                        speakApplySubject.onNext(iUserModel);
                    }
                }));

        // 申请下麦请求
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfStuSpeakApplyDeny()
                .map(resRoomStuSpeakApplyModel -> {
                    // Removal relies on LPUserModel.equals. Returning right after remove keeps the
                    // for-each from advancing over the modified list. There is no observeOn, so
                    // subscribers get this on the server's thread.
                    for (LPUserModel user : speakApplyUsers) {
                        if (user.equals(resRoomStuSpeakApplyModel.from)) {
                            speakApplyUsers.remove(resRoomStuSpeakApplyModel.from);
                            return resRoomStuSpeakApplyModel.from;
                        }
                    }
                    return resRoomStuSpeakApplyModel.from;
                })
                .subscribe(iUserModel -> {
                    if (speakApplyDenySubject != null) {
                        speakApplyDenySubject.onNext(iUserModel);
                    }
                }));

        // 申请连麦处理结果
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfSpeakApplyRes()
                .map(IMediaControlModel -> (IMediaControlModel) IMediaControlModel)
                .subscribe(resRoomMediaControlModel -> {
                    // Only the first applicant with the matching userId is removed. The result is
                    // forwarded whether or not that user was still in the queue.
                    for (Iterator<LPUserModel> it = speakApplyUsers.iterator(); it.hasNext(); ) {
                        LPUserModel user = it.next();
                        if (user.getUserId().equals(resRoomMediaControlModel.getUser().getUserId())) {
                            it.remove();
                            break;
                        }
                    }

                    if (speakResponseSubject != null) {
                        speakResponseSubject.onNext(resRoomMediaControlModel);
                    }


                    // 同意上麦或者拒绝上麦时，取消正在申请状态...（只有自己上麦时才有用）
                    if (getLPSDKContext().getCurrentUser().getUserId().equals(resRoomMediaControlModel.getUser().getUserId())) {
                        // Stopping the countdown here keeps its completion callback from
                        // withdrawing an application the teacher has already decided.
                        LPRxUtils.dispose(speakApplyDisposable);
                    }
                }));


        //  画笔授权: 清空画笔权限, 根据教室收到的消息重新分配
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfStudentDrawingAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paintAuthModel -> {
                    // 清理之前收到的数据
                    studentsDrawingAuth.clear();
                    // 根据重新收到的数据, 分配画笔
                    if (paintAuthModel.studentsPaintAuth != null) {
                        // The set is replaced wholesale by each message; a null list leaves it
                        // empty, so this client's permission becomes false.
                        studentsDrawingAuth.addAll(paintAuthModel.studentsPaintAuth);
                    }
                    // 判断是否拥有权限
                    boolean isAuth = studentsDrawingAuth.contains(getLPSDKContext().getCurrentUser().getNumber());
                    drawingAuthSubject.onNext(isAuth);
                }));

        // 发布订阅-主讲人变更
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfPresenterChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resPresenterChangeModel -> {
                    // 被替换者下台，临时角色也下台
                    stopAsCameraUser();

                    // 如果是多课混合流，自己不是学生，且主讲人发生变化
                    if (isMultiRoomWebrtc() && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Student
                            && !resPresenterChangeModel.presenterId.equals(presenterId)) {
                        // Applies only when a non-student in a multi-room webrtc class sees a
                        // different presenter. A former presenter with no local audio or video
                        // attached enters mix mode, and a user who becomes presenter leaves it.
                        // presenterId still holds the previous value at this point.
                        LPRecorder recorder = getLPSDKContext().getAVManager().getRecorder();
                        // 如果之前是主讲，则主讲切换，先加入混流模式；
                        if (getLPSDKContext().getCurrentUser().getUserId().equals(presenterId)
                                && recorder != null && !recorder.isVideoAttached()
                                && !recorder.isAudioAttached()
                                && mixModeState != 1) {
                            enterMixMode(resPresenterChangeModel.presenterId);
                        }
                        // 主讲切换到自己，退出混流模式
                        if (getLPSDKContext().getCurrentUser().getUserId().equals(resPresenterChangeModel.presenterId)
                                && mixModeState == 1) {
                            stopMixMode();
                        }
                    }

                    // In mix mode the placeholder user is dressed as the incoming presenter. When
                    // the presenter steps down, the mixed stream is published off (only if it was
                    // on) and the presenter is cleared with notification. When a presenter appears
                    // where there was none, the mixed stream is published with the current
                    // aggregate flags.
                    if (mixModeState == 1) {
                        // 标示当前正在混流模式中
                        LPUserModel lpUserModel = createMixStreamUser();
                        IUserModel presenterUser = getUserById(resPresenterChangeModel.presenterId);
                        if (presenterUser != null) {
                            lpUserModel.avatar = presenterUser.getAvatar();
                            lpUserModel.type = presenterUser.getType();
                            lpUserModel.name = presenterUser.getName();
                        }
                        // 主讲人下台
                        if (TextUtils.isEmpty(resPresenterChangeModel.presenterId)) {
                            if (mixedStreamModel.videoOn || mixedStreamModel.audioOn) {
                                mixedStreamModel.audioOn = false;
                                mixedStreamModel.videoOn = false;
                                mixedStreamModel.setUser(lpUserModel);
                                mediaPublishSubject.onNext(mixedStreamModel);
                            }
                            getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter("");
                            if (null != presenterInSubject) {
                                presenterInSubject.onNext("");
                            }
                            // 主讲人上台
                        } else if (TextUtils.isEmpty(presenterId)) {
                            mixedStreamModel.setUser(lpUserModel);
                            mixedStreamModel.audioOn = hasAudioOn(activeUserList);
                            mixedStreamModel.videoOn = hasVideoOn(activeUserList);
                            mediaPublishSubject.onNext(mixedStreamModel);
                        }
                        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameterWithoutNotify(resPresenterChangeModel.presenterId);
                        mixModePresenterChangeSubject.onNext(lpUserModel);
                    } else {
                        // Outside mix mode the real id is set with notification, and an empty id
                        // also sends "" on presenterInSubject.
                        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(resPresenterChangeModel.presenterId);
                        // 主讲人下台
                        if (TextUtils.isEmpty(resPresenterChangeModel.presenterId)) {
                            if (null != presenterInSubject) {
                                presenterInSubject.onNext("");
                            }
                        }
                    }
                    // 同步现主讲人
                    presenterId = resPresenterChangeModel.presenterId;
                }));

        // 重登陆回来更新流
        compositeDisposable.add(getLPSDKContext().getReLoginPublishSubject()
                .subscribe(integer -> {
                    // After a re-login the active list is requested again; the answer is handled
                    // by the user-active subscription, which rebuilds playback and the list.
                    requestActiveUsers();
                }));

        // 申请连麦老师处理结果
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfSpeakApplyResResult()
                .map(IMediaControlModel -> (IMediaControlModel) IMediaControlModel)
                .subscribe(resRoomMediaControlModel -> {
                    // Results are forwarded only when this client is a teacher or assistant; for
                    // other roles they are dropped.
                    if (getLPSDKContext().isTeacherOrAssistant()) {
                        if (speakApplyResResultSubject != null) {
                            speakApplyResResultSubject.onNext(resRoomMediaControlModel);
                        }
                    }
                }));

        // 学生老师控制远端音视频推流
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMediaRemoteControl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomMediaControlModel -> {
                    // 上台回调
                    if (resRoomMediaControlModel.isAudioOn()) {
                        // 正在申请中则停止计时并取消申请
                        if (speakApplyDisposable != null && !speakApplyDisposable.isDisposed()) {
                            // A remote audio-on while a countdown is running stops the countdown
                            // and withdraws this client's own application. The message's user is
                            // not checked here.
                            LPRxUtils.dispose(speakApplyDisposable);
                            getLPSDKContext().getRoomServer().responseStuSpeakApply(getLPSDKContext().getCurrentUser(), false);
                        }
                    }
                }));

        /**
         * 更新user信息中的替换关系
         */
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfUserUpdate()
                .filter(resRoomUserUpdateModel -> resRoomUserUpdateModel.user != null)
                .map(resRoomUserInModel -> resRoomUserInModel.user)
                .ofType(LPUserModel.class)
                .subscribe(userModel -> {
                    // The update's replacement number is copied onto the matching models in the
                    // speak queue and the active list. getSpeakQueueList copies only the list, so
                    // the player's own model objects are the ones changed.
                    IMediaModel speakModel = findMediaByUserId(userModel.userId, getSpeakQueueList());
                    if (speakModel != null) {
                        ((LPUserModel) speakModel.getUser()).userNumberReplaceMe = userModel.userNumberReplaceMe;
                    }

                    IMediaModel activeModel = findMediaByUserId(userModel.userId, activeUserList);
                    if (activeModel != null) {
                        ((LPUserModel) activeModel.getUser()).userNumberReplaceMe = userModel.userNumberReplaceMe;
                    }
                }));

        // 镜像转换
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMirrorModeSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mirrorModeModel -> {
                    // The raw message is always forwarded first.
                    mirrorModeSubject.onNext(mirrorModeModel);
                    // 发给所有人或发给自己
                    if (mirrorModeModel.isToAll || getLPSDKContext().getCurrentUser().number.equals(mirrorModeModel.userNumber)) {
                        boolean horizontal = mirrorModeModel.horizonMirrorMode == 1;
                        boolean vertical = mirrorModeModel.verticalMirrorMode == 1;
                        BJYRtcCommon.VideoMirrorMode mode = CommonUtils.transfer2MirrorModeEnum(horizontal, vertical);
                        if (selfMirrorMode != mode) {
                            selfMirrorModeSubject.onNext(mode);
                        }
                        selfMirrorMode = mode;
                    }

                    // A message to everyone with a flag of 1 adds every active number plus this
                    // client's own; a flag of 0 clears the whole set. For example, horizontal 1
                    // and vertical 0 fills the horizontal set and empties the vertical one.
                    if (mirrorModeModel.isToAll) {
                        if (mirrorModeModel.horizonMirrorMode == 1) {
                            for (IMediaModel item : activeUserList) {
                                horizontalMirrorSet.add(item.getUser().getNumber());
                            }
                            horizontalMirrorSet.add(getLPSDKContext().getCurrentUser().getNumber());
                        } else {
                            horizontalMirrorSet.clear();
                        }
                        if (mirrorModeModel.verticalMirrorMode == 1) {
                            for (IMediaModel item : activeUserList) {
                                verticalMirrorSet.add(item.getUser().getNumber());
                            }
                            verticalMirrorSet.add(getLPSDKContext().getCurrentUser().getNumber());
                        } else {
                            verticalMirrorSet.clear();
                        }
                    } else {
                        // A message for one user adds or removes only that number in each set.
                        if (mirrorModeModel.horizonMirrorMode == 1) {
                            horizontalMirrorSet.add(mirrorModeModel.userNumber);
                        } else {
                            horizontalMirrorSet.remove(mirrorModeModel.userNumber);
                        }
                        if (mirrorModeModel.verticalMirrorMode == 1) {
                            verticalMirrorSet.add(mirrorModeModel.userNumber);
                        } else {
                            verticalMirrorSet.remove(mirrorModeModel.userNumber);
                        }
                    }

                }));

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfMirrorModeList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listModel -> {
                    boolean horizontal = false;
                    boolean vertical = false;
                    // A non-null list replaces its set wholesale. A null list leaves the set
                    // unchanged but still counts as "not mirrored" for this client's own mode.
                    if (null != listModel.horizonUserList) {
                        for (String number : listModel.horizonUserList) {
                            if (getLPSDKContext().getCurrentUser().number.equals(number)) {
                                horizontal = true;
                                break;
                            }
                        }
                        horizontalMirrorSet.clear();
                        horizontalMirrorSet.addAll(listModel.horizonUserList);
                    }
                    if (null != listModel.verticalUserList) {
                        for (String number : listModel.verticalUserList) {
                            if (getLPSDKContext().getCurrentUser().number.equals(number)) {
                                vertical = true;
                                break;
                            }
                        }
                        verticalMirrorSet.clear();
                        verticalMirrorSet.addAll(listModel.verticalUserList);
                    }
                    // For example, a null horizontal list and a vertical list containing this
                    // client's number give transfer2MirrorModeEnum(false, true).
                    BJYRtcCommon.VideoMirrorMode mode = CommonUtils.transfer2MirrorModeEnum(horizontal, vertical);
                    if (selfMirrorMode != mode) {
                        selfMirrorModeSubject.onNext(mode);
                    }
                    selfMirrorMode = mode;
                }));

        /*
        小班课中学生上台时，自动授权画笔权限
         */
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfActiveUserAdd()
                .filter(resRoomUserInModel -> getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup)
                .filter(resRoomUserInModel -> getLPSDKContext().getPartnerConfig().autoGrantActiveStudentBrush)
                .filter(resRoomUserInModel -> resRoomUserInModel.user.type == LPConstants.LPUserType.Student)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomUserInModel -> {
                    // && binds tighter than ||, so this means a Teacher, or an Assistant while no
                    // teacher is known. requestStudentDrawingAuthChange returns an error for an
                    // already authorised number, and that error is ignored here.
                    if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                            getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant && getLPSDKContext().getTeacherUser() == null) {
                        requestStudentDrawingAuthChange(true, resRoomUserInModel.getUser().getNumber());
                    }
                }));

        /*
        小班课上课后，自动为在线学生授权画笔权限
         */
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfClassStart()
                .filter(resRoomClassStartModel -> getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup)
                .filter(resRoomClassStartModel -> getLPSDKContext().getPartnerConfig().autoGrantActiveStudentBrush)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomActiveUserListModel -> {
                    // 当前角色为老师的时候自动帮学生开启画笔权限
                    if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                            getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant && getLPSDKContext().getTeacherUser() == null) {
                        // This local list holds the online VM's active users and hides the
                        // activeUserList field inside this block. Every student's number is added,
                        // and the whole set is then sent in one request.
                        List<IUserModel> activeUserList = getLPSDKContext().getOnlineUserVM().getActiveUserList();
                        for (IUserModel user : activeUserList) {
                            if (user.getType() == LPConstants.LPUserType.Student) {
                                studentsDrawingAuth.add(user.getNumber());
                            }
                        }
                        LPReRoomStudentAuthModel studentDrawingModel = new LPReRoomStudentAuthModel();
                        studentDrawingModel.studentsPaintAuth = studentsDrawingAuth;
                        getLPSDKContext().getRoomServer().requestStudentDrawingAuth(true, studentDrawingModel);
                    }
                }));
    }

    /**
     * Returns the first entry in list order whose userId matches, or null. Extras carry their
     * owner's userId, so an extra can match too.
     */
    public final IMediaModel findMediaByUserId(String userId, List<IMediaModel> active) {
        for (IMediaModel stream : active) {
            if (TextUtils.equals(stream.getUser().getUserId(), userId)) {
                return stream;
            }
        }

        return null;
    }

    // 进入混流模式：先停止所有人的流，再用混流上台
    public final void enterMixMode(String realPresenterId) {
        mixModeState = 1;
        // 先停止所有人的流
        for (IMediaModel kv : activeUserList) {
            LPUserModel u = (LPUserModel) kv.getUser();
            LPMediaModel sourceMediaModel = new LPMediaModel();
            sourceMediaModel.user = u;
            sourceMediaModel.videoOn = false;
            sourceMediaModel.audioOn = false;
            sourceMediaModel.keepAlive = false;
            sourceMediaModel.mediaId = kv.getRealMediaId();
            mediaPublishSubject.onNext(sourceMediaModel);
        }
        // 然后用假流上台
        IUserModel presenterUser = getUserById(realPresenterId);
        if (null != presenterUser) {
            mixedStreamModel.audioOn = hasAudioOn(activeUserList);
            mixedStreamModel.videoOn = hasVideoOn(activeUserList);
            LPUserModel lpUserModel = createMixStreamUser();
            lpUserModel.avatar = presenterUser.getAvatar();
            lpUserModel.type = presenterUser.getType();
            lpUserModel.name = presenterUser.getName();
            mixedStreamModel.setUser(lpUserModel);
            mediaPublishSubject.onNext(mixedStreamModel);
        }
        // 把主讲人的id置换
        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(mixedStreamModel.getUser().getUserId());
        boolean isPresenterOnStage = isUserOnStage(realPresenterId);
        // 同步 webrtc 模式
        webrtcModeSubject.setParameter(isPresenterOnStage);
    }

    /**
     * After class start this enters mix mode in full for the stored presenterId. Before class
     * start it only sets the state and silences the active streams, without publishing a mixed
     * stream.
     */
    public final void restoreMixMode() {
        if (getLPSDKContext().getGlobalVM().isClassStarted()) {
            enterMixMode(presenterId);
        } else {
            mixModeState = 1;
            //  关闭所有活跃流
            if (null != activeUserList && !activeUserList.isEmpty()) {
                for (IMediaModel kv : activeUserList) {
                    LPUserModel u = (LPUserModel) kv.getUser();
                    LPMediaModel sourceMediaModel = new LPMediaModel();
                    sourceMediaModel.user = u;
                    sourceMediaModel.videoOn = false;
                    sourceMediaModel.audioOn = false;
                    sourceMediaModel.keepAlive = false;
                    sourceMediaModel.mediaId = kv.getRealMediaId();
                    mediaPublishSubject.onNext(sourceMediaModel);
                }
            }
        }
    }

    /**
     * Removes every entry with that userId. This includes flattened extras, which carry their
     * owner's userId.
     */
    public final void removeActiveUser(String itemUserID) {
        Iterator<IMediaModel> it = activeUserList.iterator();
        while (it.hasNext()) {
            IMediaModel activeUser = it.next();
            if (TextUtils.equals(itemUserID, activeUser.getUser().getUserId())) {
                it.remove();
            }
        }
    }


    /**
     * Publishes the mixed stream as off, then re-emits each active stream with its stored flags,
     * so views switch back to individual streams.
     */
    public final void stopMixMode() {
        LPLogger.e("stopMixStreamMode");
        mixModeState = 0;
        LPMediaModel resPublishModel = mixedStreamModel.getMediaModel();
        resPublishModel.audioOn = false;
        resPublishModel.videoOn = false;
        mediaPublishSubject.onNext(resPublishModel);
        for (IMediaModel user : activeUserList) {
            LPLogger.d("notify media publish " + user.toString());
            mediaPublishSubject.onNext(user);
        }
        // If the presenter parameter holds a real id rather than the mix user's id, that id is
        // adopted as presenterId. The parameter is then set to presenterId with notification, so
        // p2 stays p2 and the mix id is replaced by the stored presenterId.
        if (!((String) getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().getParameter()).equals(resPublishModel.getUser().getUserId())) {
            presenterId = (String) getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().getParameter();
        }
        getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().setParameter(presenterId);
        // Webrtc mode is turned on after 1000 ms through mainHandler. destroy() removes this post
        // if it is still pending.
        mainHandler.postDelayed(() -> {
            webrtcModeSubject.setParameter(true);
        }, 1000);
    }

    public final IMediaModel findCameraReplaceMedia(List<IMediaModel> items, IUserModel fromUser) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (IMediaModel item : items) {
            if (fromUser.canReplaceOtherUser(item.getUser())) {
                LPConstants.MediaSourceType mediaSourceType = item.getMediaSourceType();
                if (mediaSourceType == LPConstants.MediaSourceType.MainCamera) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Two cases. When this client is the one being replaced, its recorder is driven; otherwise the
     * replaced user's active entry is updated and republished.
     */
    public final void startAsCamera(final LPMediaModel mediaModel) {
        LPUserModel currentUser = getLPSDKContext().getCurrentUser();
        if (mediaModel.user.canReplaceOtherUser(currentUser)) {
            // 当前用户是被替换者
            LPRecorder recorder = getLPSDKContext().getAVManager().getRecorder();
            if (mediaModel.isVideoOn()) {
                // 上台（确保上台）
                if (asCameraMediaModel == null && recorder.isVideoAttached()) {
                    recorder.detachVideo();
                }


                // 大班课 webrtc 下走抛屏逻辑
                if (isMultiRoomWebrtc()) {
                    getLPSDKContext().getRoomServer().requestMixScreenChange(getLPSDKContext().getRoomInfo().roomId,
                            mediaModel.user.userId,
                            mediaModel.user.userId,
                            getLPSDKContext().getCurrentUser());
                }
                asCameraMediaModel = mediaModel;
                replacedUser = currentUser;
                recorder.attachVideo();

            } else {
                // 恢复
                asCameraMediaModel = mediaModel;
                replacedUser = currentUser;
                recorder.detachVideo();
            }
        } else {
            IMediaModel replacedMediaModel = findCameraReplaceMedia(activeUserList, mediaModel.getUser());
            if (replacedMediaModel == null) {
                return;
            }

            boolean isReplacedVideoOn = mediaModel.videoOn;

            // other user
            replacedUser = replacedMediaModel.getUser();
            asCameraMediaModel = mediaModel;
            /**
             * 开启视频流，被替换角色正常显示台上状态，关闭视频流，被替换角色置为未上台状态
             */
            if (isReplacedVideoOn) {
                if (replacedMediaModel instanceof LPResRoomActiveUserModel) {
                    ((LPResRoomActiveUserModel) replacedMediaModel).videoOn = true;
                }

                if (replacedMediaModel instanceof LPMediaModel) {
                    ((LPMediaModel) replacedMediaModel).videoOn = true;
                }
            } else {
                // 非小班课中被替换者有屏幕共享或媒体流时，保留其视频状态
                boolean flag = true;

                if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                    for (IMediaModel model : getSpeakQueueList()) {
                        if (TextUtils.equals(replacedMediaModel.getUser().getNumber(), model.getUser().getNumber())
                                && (model.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                                || model.getMediaSourceType() == LPConstants.MediaSourceType.Media)) {
                            flag = false;
                            break;
                        }
                    }
                }

                if (flag) {
                    if (replacedMediaModel instanceof LPResRoomActiveUserModel) {
                        ((LPResRoomActiveUserModel) replacedMediaModel).videoOn = false;
                    }

                    if (replacedMediaModel instanceof LPMediaModel) {
                        ((LPMediaModel) replacedMediaModel).videoOn = false;
                    }
                }
            }

            // The replaced entry is converted to an LPMediaModel and published with isAsCamera
            // true, which forces the mixed stream to be re-emitted even when the aggregate flags
            // did not change.
            LPMediaModel replacedUserMediaModel;
            if (replacedMediaModel instanceof LPResRoomActiveUserModel) {
                replacedUserMediaModel = ((LPResRoomActiveUserModel) replacedMediaModel).getMediaModel();
            } else {
                replacedUserMediaModel = (LPMediaModel) replacedMediaModel;
            }
            updateMediaPublish(replacedUserMediaModel, true);
        }
    }


    public final void dispatchMediaPublish(LPMediaModel lpMediaModel) {
        if (getLPSDKContext().getAVManager().isUseWebRTC()) {
            // 带有被替换者信息的流，走替身摄像头逻辑
            if (!TextUtils.isEmpty(lpMediaModel.user.replaceUserNumber)) {
                startAsCamera(lpMediaModel);
                return;
            }
            // 被替身替换的主摄像头流，视频状态跟随替身
            else if (hasAsCameraUser() && asCameraMediaModel.getUser().canReplaceOtherUser(lpMediaModel.user)
                    && lpMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                lpMediaModel.videoOn = asCameraMediaModel.isVideoOn();
                publishMedia(lpMediaModel);
                return;
            }
        }

        publishMedia(lpMediaModel);
    }

    /**
     * Applies one stream change to activeUserList and publishes it. The aggregate flags and the
     * size are captured first so that changes in the aggregate can be detected afterwards.
     */
    public final void updateMediaPublish(LPMediaModel mediaModel, boolean isAsCamera) {

        boolean oldAnyVideoOn = hasVideoOn(activeUserList);
        boolean oldAnyAudioOn = hasAudioOn(activeUserList);
        int activeSize = activeUserList.size();
        boolean hasTempActivate = false;


        // audio/video off
        if (!mediaModel.videoOn && !mediaModel.audioOn) {
            // 屏幕共享或媒体流关闭时，用播放队列中的状态恢复该用户的摄像头流
            if (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.Media || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare) {
                for (IMediaModel activeMedia : activeUserList) {
                    if (activeMedia.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera
                            && TextUtils.equals(activeMedia.getUser().getUserId(), mediaModel.userId)) {
                        ConcurrentHashMap<String, LPMediaModel> players = player.getChmUserMediaModel();
                        LPMediaModel lpMediaModel;
                        if (null != players && null != (lpMediaModel = players.get(activeMedia.getUser().getUserId()))) {
                            if (activeMedia instanceof LPResRoomActiveUserModel) {
                                ((LPResRoomActiveUserModel) activeMedia).videoOn = lpMediaModel.videoOn;
                                ((LPResRoomActiveUserModel) activeMedia).audioOn = lpMediaModel.audioOn;
                            } else if (activeMedia instanceof LPMediaModel) {
                                ((LPMediaModel) activeMedia).videoOn = lpMediaModel.videoOn;
                                ((LPMediaModel) activeMedia).audioOn = lpMediaModel.audioOn;
                            }
                        } else {
                            if (activeMedia instanceof LPResRoomActiveUserModel) {
                                ((LPResRoomActiveUserModel) activeMedia).videoOn = false;
                                ((LPResRoomActiveUserModel) activeMedia).audioOn = false;
                            } else if (activeMedia instanceof LPMediaModel) {
                                ((LPMediaModel) activeMedia).videoOn = false;
                                ((LPMediaModel) activeMedia).audioOn = false;
                            }
                        }

                        break;
                    }
                }
            }
        }

        // 查找本地是否有相同的用户
        for (int i = 0; i < activeSize; i++) {
            // 有相同用户的话直接替换
            IMediaModel localMedia = activeUserList.get(i);
            // Entries are matched by media id, and the loop is bounded by the size captured
            // earlier. An entry is removed only when fully off, not keepAlive, and not the
            // presenter's main camera. Breaking right after removal keeps the indices valid.
            if (localMedia.getMediaId().equals(mediaModel.getMediaId())) {
                hasTempActivate = true;
                if (localMedia instanceof LPResRoomActiveUserModel) {
                    ((LPResRoomActiveUserModel) localMedia).videoOn = mediaModel.videoOn;
                    ((LPResRoomActiveUserModel) localMedia).audioOn = mediaModel.audioOn;
                } else if (localMedia instanceof LPMediaModel) {
                    ((LPMediaModel) localMedia).videoOn = mediaModel.videoOn;
                    ((LPMediaModel) localMedia).audioOn = mediaModel.audioOn;
                }
                // 都为假且不保活，且不是当前主讲人的摄像头流
                if (!mediaModel.videoOn && !mediaModel.audioOn && !mediaModel.keepAlive
                        && !(TextUtils.equals(mediaModel.user.userId, presenterId) && mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera)) {
                    // 移除
                    activeUserList.remove(i);
                }
                break;
            }
        }

        // 本地没有相同媒体，添加
        if (!hasTempActivate) {
            // An unseen stream is appended even when it arrives fully off.
            activeUserList.add(mediaModel);
        }

        boolean newAnyVideoOn = hasVideoOn(activeUserList);
        boolean newAnyAudioOn = hasAudioOn(activeUserList);

        // The local recorder's publishing state counts too, so an own outgoing stream keeps webrtc
        // mode on even with no remote media.
        setWebrtcMode(newAnyAudioOn || newAnyVideoOn || getLPSDKContext().getAVManager().getRecorder().isPublishing());


        // An undecided state becomes mix mode on the first stream change when mix streaming is
        // supported; it is never set to 0 here.
        if (mixModeState == -1 && isSupportMixStreaming()) {
            mixModeState = 1;
        }

        // Before subscribeObservers has run there is no subject, so the list is updated but
        // nothing is published.
        if (mediaPublishSubject == null) {
            return;
        }
        LPLogger.d("handleMediaPublish " + mediaModel);
        if (mixModeState == 1) {
            final LPResRoomActiveUserModel resRoomActiveUserModel = mixedStreamModel;
            resRoomActiveUserModel.audioOn = newAnyAudioOn;
            resRoomActiveUserModel.videoOn = newAnyVideoOn;
            if (isAsCamera || (oldAnyVideoOn != newAnyVideoOn || oldAnyAudioOn != newAnyAudioOn)) {
                resRoomActiveUserModel.setUser(createMixStreamUser());
                mediaPublishSubject.onNext(resRoomActiveUserModel);
            }
            mixModeMediaPublishSubject.onNext(mediaModel);
        } else {
            mediaPublishSubject.onNext(mediaModel);
        }
    }

    public final void publishMedia(LPMediaModel lpMediaModel) {
        updateMediaPublish(lpMediaModel, false);
    }

    /**
     * Builds the placeholder user for the mixed stream, with FAKE_MIX_STREAM_USER_ID as id and
     * number. It is dressed with the presenter's avatar, name, type and camera cover. When the
     * context has no presenter user and the presenter parameter is the mix id, the stored
     * presenterId is looked up instead. With no presenter at all, only id and number are set.
     */
    public final LPUserModel createMixStreamUser() {
        LPUserModel fakeUser = new LPUserModel();
        fakeUser.userId = FAKE_MIX_STREAM_USER_ID;
        fakeUser.number = FAKE_MIX_STREAM_USER_ID;
        IUserModel presenterUser = getLPSDKContext().getPresenterUser();
        if (presenterUser == null && FAKE_MIX_STREAM_USER_ID.equals(getPresenter())) {
            presenterUser = getUserById(presenterId);
        }
        if (presenterUser != null) {
            fakeUser.avatar = presenterUser.getAvatar();
            fakeUser.name = presenterUser.getName();
            fakeUser.type = presenterUser.getType();
            if (presenterUser instanceof LPUserModel) {
                fakeUser.cameraCover = ((LPUserModel) presenterUser).cameraCover;
            }
        }
        return fakeUser;
    }

    /**
     * The playback queue is searched first, then the online user VM.
     */
    public final IUserModel getUserById(String userId) {
        for (IMediaModel model : getSpeakQueueList()) {
            if (model.getUser().getUserId().equals(userId)) {
                return model.getUser();
            }
        }
        return getLPSDKContext().getOnlineUserVM().getUserById(userId);
    }

    public final void unSubscribeObservers() {
        // activeUsersSubject marks that subscribeObservers ran, which means all eager subjects
        // exist. The lazily created ones are checked one by one.
        if (activeUsersSubject != null) {
            activeUsersSubject.onComplete();
            speakApplySubject.onComplete();
            speakApplyDenySubject.onComplete();
            drawingAuthSubject.onComplete();
            mediaPublishSubject.onComplete();
            mixModeMediaPublishSubject.onComplete();
            mixModePresenterChangeSubject.onComplete();
            presenterInSubject.onComplete();
            mirrorModeSubject.onComplete();
            selfMirrorModeSubject.onComplete();
        }

        if (speakResponseSubject != null) {
            speakResponseSubject.onComplete();
        }
        if (mediaDenySubject != null) {
            mediaDenySubject.onComplete();
        }
        if (speakApplyResResultSubject != null) {
            speakApplyResResultSubject.onComplete();
        }
        // Disposing the countdown keeps its completion from calling cancelSpeakApply after
        // teardown.
        LPRxUtils.dispose(speakApplyDisposable);

    }

    public final LPMediaModel getMediaModelByUserId(String userId) {
        // The lookup uses the plain userId as the key into the media-id-keyed map.
        return player.getChmUserMediaModel().containsKey(userId) ? player.getChmUserMediaModel().get(userId) : null;
    }


    public final boolean isMultiRoomWebrtc() {
        // The same three room conditions open isSupportMixStreaming; this method leaves out the
        // role and presenter test.
        return getLPSDKContext().getPartnerConfig().pureWebrtcLargeClass == 0
                && getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.Multi
                && getLPSDKContext().getRoomInfo().webRTCType != 0;
    }

    /**
     * Returns true as soon as any entry, or any extra stream of an entry, has video on. An empty
     * list gives false.
     */
    public final boolean hasVideoOn(List<IMediaModel> activeUsers) {
        for (IMediaModel resRoomActiveUserModel : activeUsers) {
            if (resRoomActiveUserModel.isVideoOn()) {
                return true;
            }

            if (resRoomActiveUserModel.hasExtraStreams()) {
                for (IMediaModel extraUserModel : resRoomActiveUserModel.getExtraStreams()) {
                    if (extraUserModel.isVideoOn()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same walk as hasVideoOn, but testing audio.
     */
    public final boolean hasAudioOn(List<IMediaModel> activeUsers) {
        for (IMediaModel resRoomActiveUserModel : activeUsers) {
            if (resRoomActiveUserModel.isAudioOn()) {
                return true;
            }

            if (resRoomActiveUserModel.hasExtraStreams()) {
                for (IMediaModel extraUserModel : resRoomActiveUserModel.getExtraStreams()) {
                    if (extraUserModel.isAudioOn()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses presenterId, which keeps the real id even while the presenter parameter holds the mix
     * id.
     */
    public final boolean isPresenterJoined() {
        return isUserOnStage(presenterId);
    }

    /**
     * Always false before class starts. After that it is true when userId is this client's own id,
     * or when this client's recorder has audio or video attached. So for another user's id the
     * result reflects only the local recorder; for example, with p2 and local audio attached, it
     * returns true.
     */
    public final boolean isUserOnStage(String userId) {
        if (!getLPSDKContext().getGlobalVM().isClassStarted()) {
            return false;
        }
        boolean isPresenter = getLPSDKContext().getCurrentUser().getUserId().equals(userId);
        LPRecorder recorder = getLPSDKContext().getAVManager().getRecorder();
        boolean onStage = recorder != null && (recorder.isVideoAttached() || recorder.isAudioAttached());
        return isPresenter || onStage;
    }


    /**
     * Returns true if any active entry or any of its extra streams has audio or video on.
     * stopPublish uses it to decide whether webrtc mode can be switched off.
     */
    public final boolean hasActiveStream() {
        for (IMediaModel activeMedia : activeUserList) {
            if (activeMedia.isAudioOn() || activeMedia.isVideoOn()) {
                return true;
            }

            if (activeMedia.hasExtraStreams()) {
                for (IMediaModel extra : activeMedia.getExtraStreams()) {
                    if (extra.isAudioOn() || extra.isVideoOn()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void start() {
        // With no player, the full stack trace is logged but the subscriptions are still made.
        // Only the user-in handler checks for a missing player.
        player = getLPSDKContext().getAVManager().getPlayer();
        if (null == player) {
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                sb.append(element.toString());
                sb.append("\n");
            }
            AliYunLogHelper.getInstance().addErrorLog("LPSpeakVM player == null:\n" + sb.toString());
        }
        subscribeObservers();
    }

    @Override
    public void destroy() {
        // After the base teardown the subjects are completed and both lists cleared. Removing all
        // callbacks also cancels a pending delayed webrtc switch from stopMixMode.
        super.destroy();
        AliYunLogHelper.getInstance().addDebugLog("LPSpeakQueueViewModel destroy");
        unSubscribeObservers();
        speakApplyUsers.clear();
        activeUserList.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        // Requires start() to have run, since activeUsersSubject is created in subscribeObservers.
        return activeUsersSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void requestActiveUsers() {
        // The answer arrives through the user-active subscription in subscribeObservers.
        getLPSDKContext().getRoomServer().requestUserActive();
    }

    @Override
    public void controlRemoteSpeak(String userId, boolean videoOn, boolean audioOn) {
        controlRemoteUser(userId, videoOn, audioOn);
    }

    @Override
    public boolean controlRemoteUser(String userId, boolean videoOn, boolean audioOn) {

        // Returns false for an empty id and for the teacher's id. For a known user, a device-state
        // error from CommonUtils.getMediaState is reported and also gives false. A true result
        // means only that the control request was sent.
        if (TextUtils.isEmpty(userId)) {return false;}

        // 远端老师就不给关闭音视频
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
            return false;
        }
        // 远程开播视频前判断设备权限
        IUserModel user = getUserById(userId);
        if (user != null) {
            LPError lpError = CommonUtils.getMediaState(getLPSDKContext().getContext(), (LPUserModel) user, videoOn, audioOn);
            if (lpError != null) {
                if (isReplacedUser() && TextUtils.equals(asCameraMediaModel.getUser().getUserId(), userId)) {
                    lpError.setMessage(getLPSDKContext().getContext().getString(R.string.live_acamera_backstage_cannot_control));
                }
                getLPSDKContext().getRoomErrorListener().onError(lpError);
                return false;
            }
        }
        LPResRoomMediaControlModel resRoomMediaControlModel = new LPResRoomMediaControlModel();
        resRoomMediaControlModel.user = new LPUserModel(userId);
        resRoomMediaControlModel.audio_on = audioOn;
        resRoomMediaControlModel.video_on = videoOn;
        resRoomMediaControlModel.speak_state = 0;
        getLPSDKContext().getRoomServer().requestMediaRemoteControlTrigger(resRoomMediaControlModel);
        return true;
    }

    @Override
    public void requestSpeakApply() {
        // 超出人数限制，无法申请
        if (getLPSDKContext().getPartnerConfig().liveMaxSpeakers != -1 &&
                player.getChmUserMediaModel().size() >= getLPSDKContext().getPartnerConfig().liveMaxSpeakers) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_VIDEO_PLAY_EXCEED, "超出最大上麦人数"));
            return;
        }
        if (!getLPSDKContext().getGlobalVM().getForbidRaiseHandStatus()) {
            getLPSDKContext().getRoomServer().requestStuSpeakApply(getLPSDKContext().getCurrentUser());
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_FORBID_RAISE_HAND, "已禁止举手"));
        }
    }

    @Override
    public void requestSpeakApply(OnSpeakApplyCountDownListener countDownListener) {
        // Applies and starts a timeout whose length comes from the partner config in seconds. Any
        // earlier countdown is disposed first, so only one runs at a time.
        if (!getLPSDKContext().getGlobalVM().getForbidRaiseHandStatus()) {
            getLPSDKContext().getRoomServer().requestStuSpeakApply(getLPSDKContext().getCurrentUser());
            int time = getLPSDKContext().getPartnerConfig().getRaiseHandTimeout(); //单位秒
            LPRxUtils.dispose(speakApplyDisposable);
            // Ticks every 100 ms, starting at once, for time × 10 ticks. With time = 30 the
            // listener gets 0, 100, …, 29900 out of 30000, and on completion the application is
            // withdrawn and onTimeOut fires. A time of 0 completes at once.
            speakApplyDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                    .take(time * 10)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (countDownListener != null) {
                            countDownListener.onTimeCountDown(aLong.intValue() * 100, time * 1000);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    }, () -> {
                        cancelSpeakApply();
                        if (countDownListener != null) {
                            countDownListener.onTimeOut();
                        }
                    });
        } else {
            // When raising hands is forbidden, the listener gets onTimeOut at once and an error is
            // reported; no request is sent.
            if (countDownListener != null) {
                countDownListener.onTimeOut();
            }
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_FORBID_RAISE_HAND));
        }
    }

    @Override
    public void closeOtherSpeak(String userId) {
        // 关闭其他人上麦口令
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // 远端老师就不给关闭音视频
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
            return;
        }
        LPResRoomMediaControlModel resRoomMediaControlModel = new LPResRoomMediaControlModel();
        // Only a user with an entry under their userId key in the playback map can be closed. The
        // request turns both audio and video off with speak_state 1.
        LPMediaModel mediaModel = getMediaModelByUserId(userId);
        if (mediaModel == null) {
            return;
        }
        resRoomMediaControlModel.user = mediaModel.user;
        resRoomMediaControlModel.audio_on = false;
        resRoomMediaControlModel.video_on = false;
        resRoomMediaControlModel.speak_state = 1;
        getLPSDKContext().getRoomServer().requestMediaRemoteControlTrigger(resRoomMediaControlModel);
    }

    @Override
    public Observable<IMediaModel> getObservableOfSpeakApply() {
        // Created on demand for early callers. subscribeObservers assigns a new subject here, so
        // only subscribers taken after start() receive applications.
        if (speakApplySubject == null) {
            speakApplySubject = PublishSubject.create();
        }
        return speakApplySubject;
    }

    @Override
    @Deprecated
    public Observable<IMediaModel> getObservableOfSpeakApplyDeny() {
        // Same lazy creation as the speak-apply getter, and subscribeObservers likewise assigns a
        // new subject.
        if (speakApplyDenySubject == null) {
            speakApplyDenySubject = PublishSubject.create();
        }
        return speakApplyDenySubject;
    }

    @Override
    public void agreeSpeakApply(String userId) {
        // Only a user still in the apply queue can be accepted. An online user whose device state
        // fails the check gets an error reported and no response is sent.
        for (LPUserModel user : speakApplyUsers) {
            if (user.getUserId().equals(userId)) {
                // 本地判断目标用户是否能上麦
                IUserModel userModel = getLPSDKContext().getOnlineUserVM().getUserById(userId);
                if (userModel != null) {
                    LPUserModel model = (LPUserModel) userModel;
                    LPError lpError = CommonUtils.getMediaState(getLPSDKContext().getContext(), model);
                    if (lpError != null) {
                        getLPSDKContext().getRoomErrorListener().onError(lpError);
                        return;
                    }
                }
                getLPSDKContext().getRoomServer().responseStuSpeakApply(user, true);
                return;
            }
        }
    }

    @Override
    public void disagreeSpeakApply(String userId) {
        // An unknown userId is ignored; otherwise a refusal is sent for the queued applicant.
        for (LPUserModel user : speakApplyUsers) {
            if (user.getUserId().equals(userId)) {
                getLPSDKContext().getRoomServer().responseStuSpeakApply(user, false);
                return;
            }
        }
    }

    @Override
    public void cancelSpeakApply() {
        // Audition clients do nothing here. Otherwise the countdown stops and a withdrawal for
        // this client is sent.
        if (getLPSDKContext().isAudition()) {
            return;
        }
        LPRxUtils.dispose(speakApplyDisposable);
        getLPSDKContext().getRoomServer().responseStuSpeakApply(getLPSDKContext().getCurrentUser(), false);
    }

    @Override
    public boolean isCloseOldPresenterMedia() {
        return getLPSDKContext().getPartnerConfig().enableAutoCloseOldPresenterMedia;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfSpeakResponse() {
        if (speakResponseSubject == null) {
            speakResponseSubject = PublishSubject.create();
        }
        return speakResponseSubject;
    }

    @Override
    public PublishSubject<IMediaModel> getObservableOfMediaPublish() {
        return mediaPublishSubject;
    }

    @Override
    public PublishSubject<IMediaModel> getObservableOfMixModeMediaPublish() {
        return mixModeMediaPublishSubject;
    }

    @Override
    public PublishSubject<IUserModel> getObservableOfMixModePresenterChange() {
        return mixModePresenterChangeSubject;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaDeny() {
        if (mediaDenySubject == null) {
            mediaDenySubject = PublishSubject.create();
        }
        return mediaDenySubject;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfMediaControl() {
        // Passes through the recorder's media-control stream, only widened to the interface type.
        return getLPSDKContext().getAVManager().getRecorder().getMediaControlModelPublishSubject()
                .map(lpMediaControlModel -> (IMediaControlModel) lpMediaControlModel);
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfMediaControlDeny() {
        return getLPSDKContext().getAVManager().getRecorder().getMediaControlDenySubject()
                .map(lpMediaControlModel -> (IMediaControlModel) lpMediaControlModel);
    }

    @Override
    public void requestSwitchPresenter(String presenterId) {
        // 已经是主讲人 或者参数错误;后台配置如果不允许切换主讲人，返回
        if (TextUtils.isEmpty(presenterId) || presenterId.equals(getPresenter())
                || getLPSDKContext().getPartnerConfig().isEnableSwitchPresenter == 0) {
            return;
        }
        // 判断权限
        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                        && getLPSDKContext().getPartnerConfig().enableAssistantTurnPresenter
                        && getLPSDKContext().isPresenter())) {
            getLPSDKContext().getRoomServer().requestSwitchPresenter(presenterId);
        }
    }

    @Override
    public List<IMediaModel> getSpeakQueueList() {
        // Returns a new list of the playback map's values, or an empty list with no player. The
        // list is a snapshot, but its elements are the player's own models.
        if (player != null && player.getChmUserMediaModel() != null) {
            return new ArrayList<>(player.getChmUserMediaModel().values());
        }
        return new ArrayList<>();
    }

    @Override
    public List<IUserModel> getApplyList() {
        // A copy, so callers cannot change the queue through it.
        return new ArrayList<>(speakApplyUsers);
    }

    @Override
    public Set<String> getStudentsDrawingAuthSet() {
        // The live set is returned, so changes made by callers or by the handlers are seen on both
        // sides.
        return studentsDrawingAuth;
    }

    @Override
    public LPError requestStudentDrawingAuthChange(boolean drawingAuth, String number) {
        LPError lpError;
        // Non-teacher roles get CODE_ERROR_INVALID_USER_ROLE. A request that would not change the
        // set gets CODE_ERROR_INVALID_ARGUMENT. Otherwise the local set is changed first and the
        // whole set is sent, and the server's next drawing-auth message replaces it.
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            lpError = LPError.getNewError(LPError.CODE_ERROR_INVALID_USER_ROLE);
            return lpError;
        }
        LPReRoomStudentAuthModel studentDrawingModel = new LPReRoomStudentAuthModel();
        // 当前授权和目标人的关系
        if (drawingAuth && !studentsDrawingAuth.contains(number)) {
            // 给学生授权
            studentsDrawingAuth.add(number);
        } else if (!drawingAuth && studentsDrawingAuth.contains(number)) {
            // 取消授权
            studentsDrawingAuth.remove(number);
        } else {
            // 目标状态与当前状态一致, 无需操作
            lpError = LPError.getNewError(LPError.CODE_ERROR_INVALID_ARGUMENT);
            return lpError;
        }
        studentDrawingModel.studentsPaintAuth = studentsDrawingAuth;
        getLPSDKContext().getRoomServer().requestStudentDrawingAuth(true, studentDrawingModel);
        return null;
    }

    @Nullable
    @Override
    public String getPresenter() {
        // Reads the presenter parameter, which holds the mix id rather than the real presenter
        // while mix mode is on.
        return (String) getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().getParameter();
    }

    @Override
    public boolean isPresenterUser(IUserModel user) {
        // Compares against presenterId, so the real presenter is found even in mix mode.
        return TextUtils.equals(user.getUserId(), this.presenterId);
    }

    @Override
    public Flowable<String> getObservableOfPresenterChange() {
        return getLPSDKContext().getGlobalVM().getSubjectObjectOfPresenter().newObservableOfParameterChanged();
    }

    @Override
    public Observable<String> getObservableOfPresenterIn() {
        return presenterInSubject;
    }

    @Override
    public Observable<Boolean> getPublishSubjectOfStudentDrawingAuth() {
        // The role is checked on each emission, so teacher and assistant clients, including group
        // ones, receive nothing.
        return drawingAuthSubject.filter(
                paint -> !(getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()));
    }

    @Override
    public Observable<Boolean> getPublishSubjectOfDrawingAuth() {
        return drawingAuthSubject;
    }

    @Override
    public boolean getDrawingAuth() {
        // False until the first drawing-auth message has arrived.
        return drawingAuthSubject != null && drawingAuthSubject.getValue() != null && drawingAuthSubject.getValue();
    }

    @Override
    public IMediaModel getMixedStreamingModel() {
        return mixedStreamModel;
    }

    @Override
    public boolean isMixModeOn() {
        return mixModeState == 1;
    }

    @Override
    public boolean isSupportMixStreaming() {
        // Only multi-room webrtc classes qualify. Students always get true; other roles get true
        // only while a presenter is set and it is not themselves. For example, a teacher who is
        // presenter gets false, and an assistant while p1 presents gets true.
        if (getLPSDKContext().getPartnerConfig().pureWebrtcLargeClass == 0
                && getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.Multi
                && getLPSDKContext().getRoomInfo().webRTCType != 0) {
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                return true;
            }
            return !TextUtils.isEmpty(presenterId)
                    && !presenterId.equals(getLPSDKContext().getCurrentUser().userId);
        }
        return false;
    }

    @Override
    public void sendSpeakInvite(int state) {
        getLPSDKContext().getGlobalVM().sendSpeakInviteRes(state);
    }

    @Override
    public boolean sendSpeakInviteReq(String to, boolean isInvite) {
        // 本地判断目标用户是否符合邀请发起条件
        IUserModel userModel = getLPSDKContext().getOnlineUserVM().getUserById(to);
        // The device-state check runs only for an invite to a known user. A revoke is sent without
        // it, with invite set to 0.
        if (userModel != null && isInvite) {
            LPUserModel model = (LPUserModel) userModel;
            LPError lpError = CommonUtils.getMediaState(getLPSDKContext().getContext(), model);
            if (lpError != null) {
                getLPSDKContext().getRoomErrorListener().onError(lpError);
                return false;
            }
        }
        LPSpeakInviteModel speakInviteModel = new LPSpeakInviteModel();
        speakInviteModel.to = to;
        speakInviteModel.invite = isInvite ? 1 : 0;
        getLPSDKContext().getRoomServer().sendSpeakInviteReq(speakInviteModel);
        return true;
    }

    @Override
    public boolean isSpeakersFull() {
        // -1 means there is no limit. Otherwise this counts the entries in the player's playback
        // map.
        if (getLPSDKContext().getPartnerConfig().liveMaxSpeakers == -1) {
            return false;
        }
        return player.getChmUserMediaModel().size() >= getLPSDKContext().getPartnerConfig().liveMaxSpeakers;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfSpeakApplyResResult() {
        if (speakApplyResResultSubject == null) {
            speakApplyResResultSubject = PublishSubject.create();
        }
        return speakApplyResResultSubject;
    }

    @Override
    public List<IMediaModel> getActiveUserList() {
        // The live list is returned, not a copy; getMixActiveUserList returns the same object.
        return activeUserList;
    }

    @Override
    public List<IMediaModel> getMixActiveUserList() {
        return activeUserList;
    }

    @Override
    public Observable<Boolean> getObservableOfWebrtcMode() {
        return webrtcModeSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public void setMixModeOn(boolean useMixStream) {
        LPLogger.d("setMixModeOn:" + useMixStream);
        // Does nothing when unsupported or when the state already matches. From the undecided
        // state (-1), true restores mix mode and false runs stopMixMode.
        if (!isSupportMixStreaming()) {
            return;
        }
        if (mixModeState == (useMixStream ? 1 : 0)) {
            return;
        }
        if (useMixStream) {
            restoreMixMode();
        } else {
            stopMixMode();
        }
    }

    @Override
    public void setWebrtcMode(boolean isWebrtcMode) {
        // Ignored while mix streaming is supported. Otherwise webrtc mode stays on while the
        // presenter is on stage, whatever is asked.
        if (!isSupportMixStreaming()) {
            LPLogger.d("setWebrtcMode:" + isWebrtcMode + ", shouldJoinRoom=" + isPresenterJoined());
            webrtcModeSubject.setParameter(isWebrtcMode || isPresenterJoined());
        }
    }

    @Override
    public void stopPublish() {
        // With mix streaming supported this returns to mix mode. Otherwise webrtc mode goes off
        // only when no active stream has audio or video.
        if (isSupportMixStreaming()) {
            setMixModeOn(true);
        } else if (!hasActiveStream()) {
            webrtcModeSubject.setParameter(false);
        }
    }

    @Override
    public Observable<String> getObservableOfAsCameraUrl(int port) {
        // Requests the room entry URL for this client's number and role. A non-empty user_number
        // query parameter in the returned URL is stored as the replaced number.
        return getLPSDKContext().getWebServer()
                .getRoomEnterUrl(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken(), getLPSDKContext().getCurrentUser().getNumber(), port, getLPSDKContext().getCurrentUser().getType().getType())
                .doOnNext(openUrl -> {
                    String userNumber = Uri.parse(openUrl).getQueryParameter("user_number");
                    if (!TextUtils.isEmpty(userNumber)) {
                        getLPSDKContext().getOnlineUserVM().updateReplacedNumber(userNumber);
                    }
                });
    }

    @Override
    public boolean enableAttachPhoneCamera() {
        /**
         * 1. webrtc
         * 2. 后台配置开关打开
         * 3. 当前主讲人是自己
         */
        return getLPSDKContext().getAVManager().isUseWebRTC() &&
                getLPSDKContext().getPartnerConfig().enableAttachPhoneCamera == 1 &&
                TextUtils.equals(presenterId, getLPSDKContext().getCurrentUser().userId);
    }

    @Override
    public boolean hasAsCameraUser() {
        return asCameraMediaModel != null;
    }

    @Override
    public IMediaModel getAsCameraModel() {
        return asCameraMediaModel;
    }

    @Override
    public IUserModel getReplacedUser() {
        return (hasAsCameraUser() || !TextUtils.isEmpty(getLPSDKContext().getCurrentUser().replaceUserNumber))
                ? replacedUser
                : null;
    }

    @Override
    public boolean isReplacedUser() {
        return hasAsCameraUser()
                && asCameraMediaModel.getUser().canReplaceOtherUser(getLPSDKContext().getCurrentUser());
    }

    @Override
    public boolean enableAsCamera() {
        // Looks among active streams for a main camera this client could replace. Outside
        // small-group rooms it refuses if that user also has a screen-share or media stream in the
        // speak queue. On success replacedUser is set as a side effect.
        IMediaModel cameraMediaUser = findCameraReplaceMedia(activeUserList, getLPSDKContext().getCurrentUser());
        if (cameraMediaUser == null) {
            return false;
        }

        /**
         * 非小班课中，被替换者有屏幕共享或媒体流时不可替换
         */
        boolean flag = true;
        boolean isFlowRoom = getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup;
        if (!isFlowRoom) {
            for (IMediaModel model : getSpeakQueueList()) {
                if (TextUtils.equals(cameraMediaUser.getUser().getNumber(), model.getUser().getNumber())
                        && (model.getMediaSourceType() == LPConstants.MediaSourceType.MainScreenShare
                        || model.getMediaSourceType() == LPConstants.MediaSourceType.Media)) {
                    flag = false;
                    break;
                }
            }
        }

        if (flag) {
            // other user
            replacedUser = cameraMediaUser.getUser();
            return true;
        }

        return false;
    }

    @Override
    public void stopAsCameraUser() {
        if (hasAsCameraUser()) {
            getLPSDKContext().getRoomServer().requestThrowScreenStop(getLPSDKContext().getCurrentUser().getUserId(), asCameraMediaModel.getUser().getUserId());
            getLPSDKContext().getOnlineUserVM().updateReplacedNumber("");
        }
    }

    @Override
    public Observable<Boolean> getObservableOfStopAsCamera() {
        // The same subject the user-out handler pushes to when the replaced user leaves.
        return getLPSDKContext().getGlobalVM().getObservableOfScreenStop();
    }

    @Override
    public Set<String> getHorizontalMirrorModeSet() {
        return horizontalMirrorSet;
    }

    @Override
    public Set<String> getVerticalMirrorModeSet() {
        return verticalMirrorSet;
    }

    @Override
    public Observable<BJYRtcCommon.VideoMirrorMode> getObservableOfMySelfMirrorMode() {
        return selfMirrorModeSubject;
    }

    @Override
    public Observable<LPMirrorModeModel> getObservableOfMirrorMode() {
        return mirrorModeSubject;
    }

    @Override
    public void requestMirrorModeAllSwitch(boolean horizontal, boolean vertical) {
        // Teacher and assistant roles send the request to everyone; other roles get a permission
        // error with the localized message.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestMirrorModeAllSwitch(horizontal, vertical);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getLPSDKContext().getContext().getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    @Override
    public void requestMirrorModeSwitch(String role, String userNumber, boolean horizontal, boolean vertical) {
        // Same role rule as the switch for everyone, applied to a single user's number.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestMirrorModeSwitch(role, userNumber, horizontal, vertical);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_PERMISSION_DENY, getLPSDKContext().getContext().getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }
}
