package com.baijiayun.livecore.viewmodels.impl;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomRollCallModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.ToastCompat;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LPGlobalViewModel extends LPBaseViewModel {

    private OnPhoneRollCallListener rollCallListener;

    private PublishSubject<LPError> publishSubjectOfKickOut;
    private PublishSubject<Boolean> publishSubjectOfScreenStop;

    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<Integer> publishSubjectUserCount;
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    /**
     * A replay subject, so late subscribers receive every earlier forbid state.
     */
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;
    /**
     * A behavior subject, so late subscribers get the latest quiz result.
     */
    private BehaviorSubject<LPJsonModel> publishSubjectQuizRes;
    private PublishSubject<Integer> publishSubjectClassStart;
    private PublishSubject<LPStudyRoomTutorAnswerModel> subjectOfTutorAnswer;
    private boolean isClassStarted;

    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;
    private PublishSubject<LPDataUserModel> publishSubjectTimerRevoke;
    private PublishSubject<LPComponentDestroyModel> publishSubjectComponentDestroy;

    //重链接相关
    private AtomicBoolean isNetworkConnected;

    // Handles room commands: logout / goback kick-outs, screen-throw stop and tutor answers
    private void _lambda$subscribeObservers$20(LPResRoomDebugModel lpResRoomDebugModel) throws Exception {
        // Messages without command_type are ignored.
        if (lpResRoomDebugModel == null || lpResRoomDebugModel.data == null || lpResRoomDebugModel.data.get("command_type") == null) {
            return;
        }
        String commandType = lpResRoomDebugModel.data.get("command_type").getAsString();

        String kickOutInfo = getLPSDKContext().getContext().getString(R.string.bjy_live_logout_kick_out);
        if ("logout".equals(commandType)) {
            if (lpResRoomDebugModel.data.has("code")) {
                int code = lpResRoomDebugModel.data.get("code").getAsInt();
                // Codes map to errors: 2 gives -59, 3 gives -60, 4 gives -40 with the audition end
                // info, and any other code falls back to the not_block rule.
                switch (code) {
                    case 2:
                        publishSubjectOfKickOut.onNext(LPError.getNewError(-59, getLPSDKContext().getContext().getString(R.string.bjy_live_logout_class_room_close)));
                        break;
                    case 3:
                        publishSubjectOfKickOut.onNext(LPError.getNewError(-60, getLPSDKContext().getContext().getString(R.string.bjy_live_logout_presenter_leave)));
                        break;
                    case 4:
                        String[] auditionEndInfo = getLPSDKContext().getAuditionEndInfo();
                        // getAuditionEndInfo must return at least two entries here.
                        publishSubjectOfKickOut.onNext(LPError.getNewError(-40, auditionEndInfo[0], auditionEndInfo[1]));
                        break;
                    default:
                        // not_block == 1 means the user is only logged out, not blocked
                        if (lpResRoomDebugModel.data.has("not_block")) {
                            if (lpResRoomDebugModel.data.get("not_block").getAsInt() == 1) {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(-62, kickOutInfo));
                            } else {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(-21, kickOutInfo));
                            }
                        } else {
                            publishSubjectOfKickOut.onNext(LPError.getNewError(-21, kickOutInfo));
                        }
                        break;
                }
            } else {
                // Without a code the same rule applies: not_block 1 gives -62, any other value or
                // no not_block gives -21.
                if (lpResRoomDebugModel.data.has("not_block")) {
                    if (lpResRoomDebugModel.data.get("not_block").getAsInt() == 1) {
                        publishSubjectOfKickOut.onNext(LPError.getNewError(-62, kickOutInfo));
                    } else {
                        publishSubjectOfKickOut.onNext(LPError.getNewError(-21, kickOutInfo));
                    }
                } else {
                    publishSubjectOfKickOut.onNext(LPError.getNewError(-21, kickOutInfo));
                }
            }
        }

        // goback only acts when the message is addressed to the current user's id.
        if ("goback".equals(commandType) && lpResRoomDebugModel.to.equals(getLPSDKContext().getCurrentUser().userId)) {
            if (lpResRoomDebugModel.data.has("not_block")) {
                if (lpResRoomDebugModel.data.get("not_block").getAsInt() == 1) {
                    publishSubjectOfKickOut.onNext(LPError.getNewError(-62, kickOutInfo));
                } else {
                    publishSubjectOfKickOut.onNext(LPError.getNewError(-21, kickOutInfo));
                }
            } else {
                publishSubjectOfKickOut.onNext(LPError.getNewError(-21, kickOutInfo));
            }
        }

        // These checks are separate ifs, but command types are distinct strings, so at most one
        // branch runs per message.
        if ("throw_screen_stop".equals(commandType)) {
            publishSubjectOfScreenStop.onNext(true);
        }

        if ("coach_answer_question".equals(commandType)) {
            JsonElement jsonElement = lpResRoomDebugModel.data.get("value");
            // A missing or non-object value is skipped without emitting anything.
            if (jsonElement instanceof JsonObject) {
                LPStudyRoomTutorAnswerModel lpStudyRoomTutorAnswerModel = LPJsonUtils.parseJsonObject(((JsonObject) jsonElement), LPStudyRoomTutorAnswerModel.class);
                subjectOfTutorAnswer.onNext(lpStudyRoomTutorAnswerModel);
            }
        }
    }

    /**
     * Class end clears the started flag, then detaches video before stopping publishing, each only
     * if active.
     */
    private void _lambda$subscribeObservers$19(LPResRoomClassEndModel msg) throws Exception {
        isClassStarted = false;
        if (getLPSDKContext().getAVManager().getRecorder().isVideoAttached()) {
            getLPSDKContext().getAVManager().getRecorder().detachVideo();
        }
        if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
            getLPSDKContext().getAVManager().getRecorder().stopPublishing();
        }
    }

    /**
     * The start event is emitted before cloud recording is requested.
     */
    private void _lambda$subscribeObservers$18(LPResRoomClassStartModel msg) throws Exception {
        isClassStarted = true;
        publishSubjectClassStart.onNext(0);
        autoRequestCloudRecord();
    }

    private void _lambda$subscribeObservers$17(LPRoomRollCallModel lpRoomRollCallModel) throws Exception {
        // With no listener, no timer is started and the roll call is ignored.
        if (rollCallListener == null) {
            return;
        }

        // The roll call timer runs for duration seconds and reports a timeout on the main thread;
        // answering disposes it so no timeout follows a response.
        Disposable disposableOfTimer = Observable.timer(lpRoomRollCallModel.duration, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::_lambda$subscribeObservers$15);

        rollCallListener.onRollCall(lpRoomRollCallModel.duration, () -> {
            getLPSDKContext().getRoomServer().responseRollCall();
            LPRxUtils.dispose(disposableOfTimer);
        });
    }

    /**
     * On timeout a teacher or assistant also ends the roll call on the server; the listener is
     * told only if it is still set.
     */
    private void _lambda$subscribeObservers$15(Long aLong) throws Exception {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().endRollCall();
        }

        if (rollCallListener != null) {
            rollCallListener.onRollCallTimeOut();
        }
    }

    /**
     * Audition users never receive roll calls.
     */
    private boolean _lambda$subscribeObservers$14(LPRoomRollCallModel lpRoomRollCallModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private void _lambda$subscribeObservers$13(Integer aBoolean) throws Exception {
        onRoomLaunchSuccess();
        onPostRoomLaunchSuccess();
    }

    /**
     * A state without forbidSendMessage means the user may chat, so false is emitted.
     */
    private void _lambda$subscribeObservers$12(LPResRoomUserStateModel lpUserStateModel) throws Exception {
        if (lpUserStateModel.userState != null && lpUserStateModel.userState.forbidSendMessage != null) {
            LPResRoomUserStateModel.LPResUserStateDetailForbidModel lpUserStateDetailForbidModel = lpUserStateModel.userState.forbidSendMessage;
            handleSelfForbidChatWithTime(lpUserStateDetailForbidModel.duration);
        } else {
            publishSubjectForbidChatSelf.onNext(false);
        }
    }

    private void _lambda$subscribeObservers$11(LPRoomForbidChatModel lpRoomForbidChatModel) throws Exception {
        // Only a forbid aimed at the current user, matched by number, changes its own chat state;
        // every forbid is still forwarded.
        if (lpRoomForbidChatModel.to.number.equals(getLPSDKContext().getCurrentUser().getNumber())) {
            handleSelfForbidChatWithTime(lpRoomForbidChatModel.duration);
        }
        publishSubjectForbidChatUser.onNext(lpRoomForbidChatModel);
    }

    private void _lambda$subscribeObservers$10(LPJsonModel lpJsonModel) throws Exception {
        publishSubjectQuizRes.onNext(lpJsonModel);
    }

    private LPAdminAuthModel lpAdminAuthModelCache;

    private void _lambda$subscribeObservers$9(LPAdminAuthModel lpAdminAuthModel) throws Exception {
        // The toast shows only when permissions differ from the last ones seen, the user is an
        // assistant and the model is not from cache; the first model always differs since the
        // cache starts null.
        if (!lpAdminAuthModel.equals(lpAdminAuthModelCache)) {
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant && !lpAdminAuthModel.isCache) {
                ToastCompat.showToast(getLPSDKContext().getContext(), getLPSDKContext().getContext().getString(R.string.lp_class_assistant_permission_update), Toast.LENGTH_SHORT);
            }
        }
        // The cache is updated even when nothing was shown.
        lpAdminAuthModelCache = lpAdminAuthModel;
    }

    private void _lambda$subscribeObservers$8(LPResRoomNoticeModel lpResRoomNoticeModel) throws Exception {
        publishSubjectAnnouncement.onNext(lpResRoomNoticeModel);
    }

    /**
     * Sticky notices are filtered out of this stream.
     */
    private static boolean _lambda$subscribeObservers$7(LPResRoomNoticeModel model) throws Exception {
        return !model.isSticky;
    }

    private int currentUserCount;

    private void _lambda$subscribeObservers$6(LPResRoomUserCountModel lpResRoomUserCountModel) throws Exception {
        // The latest count is kept before it is emitted.
        currentUserCount = lpResRoomUserCountModel.userCount;
        publishSubjectUserCount.onNext(currentUserCount);
    }

    private static Integer _lambda$subscribeObservers$5(LPResRoomUserCountModel lpResRoomUserCountModel) throws Exception {
        return lpResRoomUserCountModel.userCount;
    }

    // When the teacher leaves, revoke the timer and destroy the answer, racer and timer tools
    private void _lambda$subscribeObservers$4(LPResRoomUserOutModel lpResRoomUserOutModel) throws Exception {
        // When the departing user is the known teacher, the timer is revoked and the answer,
        // answer-racer and timer tools are destroyed before the user_out itself is forwarded.
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(lpResRoomUserOutModel.userId)) {
            publishSubjectTimerRevoke.onNext(new LPDataUserModel());

            LPComponentDestroyModel lpComponentDestroyModel = new LPComponentDestroyModel();
            LPComponentDestroyModel.ValueBean valueBean = new LPComponentDestroyModel.ValueBean();
            lpComponentDestroyModel.value = valueBean;
            // One model instance is emitted three times and its component is changed in between,
            // so subscribers must read component during onNext; a kept reference ends up holding
            // "tool_timer".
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
    private void _lambda$subscribeObservers$3(LPResRoomUserInModel lpResRoomUserInModel) throws Exception {
        // A teacher entering while a teacher is already known gets a user_out for the previous
        // teacher emitted first, so listeners drop the old teacher before the new one is added.
        if (lpResRoomUserInModel.getUser().getType() == LPConstants.LPUserType.Teacher && getLPSDKContext().getTeacherUser() != null) {
            LPResRoomUserOutModel lpResRoomUserOutModel = new LPResRoomUserOutModel();
            // classId is set only when a login model exists; otherwise the user_out carries none.
            if (getLPSDKContext().getRoomLoginModel() != null) {
                lpResRoomUserOutModel.classId = getLPSDKContext().getRoomLoginModel().classId;
            }
            lpResRoomUserOutModel.userId = getLPSDKContext().getTeacherUser().userId;
            lpResRoomUserOutModel.messageType = "user_out";
            publishSubjectUserOut.onNext(lpResRoomUserOutModel);
        }
        publishSubjectUserIn.onNext(lpResRoomUserInModel);
    }

    private void _lambda$subscribeObservers$2(LPJsonModel lpJsonModel) throws Exception {
        // A missing key throws before the try and is not caught here; failures while building or
        // delivering the model are only printed.
        String key = lpJsonModel.data.get("key").getAsString();
        try {
            LPKVModel lpKVModel = new LPKVModel(key, lpJsonModel.data.get("value"));
            publishSubjectForBroadcastCacheRev.onNext(lpKVModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the cached broadcast handler, but for live broadcasts.
     */
    private void _lambda$subscribeObservers$1(LPJsonModel lpJsonModel) throws Exception {
        String key = lpJsonModel.data.get("key").getAsString();
        try {
            LPKVModel lpKVModel = new LPKVModel(key, lpJsonModel.data.get("value"));
            publishSubjectForBroadcastRev.onNext(lpKVModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _lambda$subscribeObservers$0(Connectivity connectivity) throws Exception {
        if (connectivity.state() == NetworkInfo.State.CONNECTED) {
            isNetworkConnected.set(true);
            int type = connectivity.type();
            // A mobile connection is reported as error -2 while still counting as connected.
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-2));
            }
        } else {
            // Any state other than CONNECTED clears the flag, but only DISCONNECTED reports -1
            // with the network type name.
            isNetworkConnected.set(false);
            if (connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(
                        -1,
                        getLPSDKContext().getContext().getString(R.string.bjy_live_network_failure, connectivity.typeName())
                ));
            }
        }
    }

}
