package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Turns room broadcast messages, both live and replayed from the broadcast cache, into per-topic
 * subjects. Each handler catches and prints every exception, so one malformed message is dropped
 * without affecting later ones.
 */
public class LPGlobalViewModel extends LPBaseViewModel {

    private PublishSubject<String> publishSubjectMuteAllMic;

    private PublishSubject<Boolean> publishSubjectQuickMute;

    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;

    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    /**
     * Replay subjects give late subscribers every earlier emission, not only the newest.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdate;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdateCache;
    private PublishSubject<LPAnswerModel> publishSubjectOfAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectOfAnswerEnd;
    private ReplaySubject<LPInteractionAwardModel> publishSubjectOfAward;
    private PublishSubject<LPTimerModel> publishSubjectTimerStart;
    private PublishSubject<LPDataUserModel> publishSubjectTimerRevoke;
    private PublishSubject<LPComponentDestroyModel> publishSubjectComponentDestroy;
    private PublishSubject<LPBJTimerModel> publishSubjectBJTimer;
    private PublishSubject<LPPresenterLossRateModel> publishSubjectOfPresenterLossRateModel;
    /**
     * A BehaviorSubject, so a new subscriber immediately gets the latest permissions.
     */
    private BehaviorSubject<LPAdminAuthModel> subjectAdminAuth;
    private LPKVOSubject<LPRedPacketModel> kvoOfRedPacket;
    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;
    private Disposable subscriptionOfAwardCacheTimer;
    private LPKVOSubject<LPPlayerViewUpdateModel> playerViewUpdateSubscribe;
    private PublishSubject<LPPlayCloudVideoModel> publishSubjectOfPlayCloudVideo;
    private PublishSubject<String> publishSubjectOfRedPacketFinish;
    private PublishSubject<RedPacketTopList> publishSubjectOfRedPacketRankList;
    /**
     * Keys that no case handles are forwarded only when an equal LPKVModel is in this set.
     */
    private Set<LPKVModel> whiteList;
    /**
     * Handles live broadcasts. Each case returns after emitting, so exactly one subject is fed per
     * message. A missing field makes a get(...) call throw, and the outer catch drops the message.
     */
    private void handleBroadcast(LPJsonModel jsonModel) {
        try {
            // This runs for every key before the switch, including keys that no case handles.
            handleBroadCastCommon(jsonModel, false);

            String key = jsonModel.data.get("key").getAsString();
            boolean isMute = false;
            switch (key) {
                case "share_desktop":
                    boolean sharing = jsonModel.data.get("value").getAsJsonObject().get("sharing").getAsBoolean();
                    publishSubjectOfShareDesktop.onNext(sharing);
                    return;
                case "answer_start":
                    // Each option's isCorrect and isRight are both taken from the single "isRight"
                    // field.
                    JsonArray array = jsonModel.data.get("value").getAsJsonObject().get("options").getAsJsonArray();
                    LPAnswerModel answerModel = new LPAnswerModel();

                    List<LPAnswerSheetOptionModel> options = new ArrayList<>();
                    for (JsonElement e : array) {
                        LPAnswerSheetOptionModel o = new LPAnswerSheetOptionModel();
                        o.isCorrect = e.getAsJsonObject().get("isRight").getAsBoolean();
                        o.isRight = o.isCorrect;
                        o.text = e.getAsJsonObject().get("text").getAsString();
                        options.add(o);
                    }
                    answerModel.options = options;
                    answerModel.setType(jsonModel.data.get("value").getAsJsonObject().get("isJudgement").getAsBoolean());
                    answerModel.duration = jsonModel.data.get("value").getAsJsonObject().get("countDownTime").getAsLong();
                    answerModel.timeStart = jsonModel.data.get("value").getAsJsonObject().get("startCountDownTime").getAsLong();
                    answerModel.userId = jsonModel.data.get("user_id").getAsString();
                    answerModel.setDescription(jsonModel.data.get("value").getAsJsonObject().get("description").getAsString());
                    AliYunLogHelper.getInstance().addDebugLog("答题器开始：" + LPJsonUtils.toString(answerModel));
                    publishSubjectOfAnswerStart.onNext(answerModel);
                    return;



                case "answer_end":
                    LPAnswerEndModel answerEndModel = new LPAnswerEndModel();
                    answerEndModel.isRevoke = false;
                    publishSubjectOfAnswerEnd.onNext(answerEndModel);
                    return;
                case "tool_timer_start":
                    publishSubjectTimerStart.onNext(LPJsonUtils.gson.fromJson(jsonModel.data, LPTimerModel.class));
                    return;
                case "tool_timer_revoke":
                    LPDataUserModel timerRevoke = LPJsonUtils.gson.fromJson(jsonModel.data, LPDataUserModel.class);
                    publishSubjectTimerRevoke.onNext(timerRevoke);
                    return;
                case "bjy_timer_countdown":
                    JsonObject timerValue = jsonModel.data.get("value").getAsJsonObject();
                    LPBJTimerModel timerModel = LPJsonUtils.gson.fromJson(timerValue, LPBJTimerModel.class);
                    timerModel.isCache = false;
                    publishSubjectBJTimer.onNext(timerModel);
                    return;
                case "component_destroy":
                    LPComponentDestroyModel componentDestroyModel = LPJsonUtils.gson.fromJson(jsonModel.data, LPComponentDestroyModel.class);
                    publishSubjectComponentDestroy.onNext(componentDestroyModel);
                    return;
                case "interaction":
                    LPInteractionAwardModel awardModel = LPJsonUtils.gson.fromJson(jsonModel.data, LPInteractionAwardModel.class);
                    if ("award".equals(awardModel.value.type)) {
                        publishSubjectOfAward.onNext(awardModel);
                    }
                    return;

                case "mute_all_mic":

                    // "mute" may arrive as a boolean or as a number
                    try {
                        // If "mute" parses neither way, isMute stays false, so quick-mute emits
                        // false.
                        isMute = jsonModel.data.get("value").getAsJsonObject().get("mute").getAsBoolean();
                    } catch (Exception e) {
                        int intMute = -1;
                        try {
                            intMute = jsonModel.data.get("value").getAsJsonObject().get("mute").getAsInt();
                            // Any non-zero number counts as muted, so 2 and -1 both mute.
                            isMute = intMute != 0;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // The mute-all subject fires only when muting. Quick-mute gets both states.
                    if (isMute) {
                        publishSubjectMuteAllMic.onNext("");
                    }
                    publishSubjectQuickMute.onNext(isMute);
                    return;

                case "presenter_uplink_loss_rate":
                    // This guards against a missing or non-object value, which would make
                    // getAsJsonObject throw.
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
                    // The red packet is stored as the KVO subject's current value rather than
                    // published as a one-off event.
                    kvoOfRedPacket.setParameter(model);
                    return;
                case "interaction_red_packet_finish":
                    JsonObject value = jsonModel.data.get("value").getAsJsonObject();
                    publishSubjectOfRedPacketFinish.onNext(value.get("id").getAsString());
                    return;
                case "interaction_red_packet_ranking_list":
                    RedPacketTopList redPacketTopList = LPJsonUtils.parseJsonObject((JsonObject) jsonModel.data.get("value"), RedPacketTopList.class);
                    publishSubjectOfRedPacketRankList.onNext(redPacketTopList);
                    return;
                case "admin_auth":
                    //仅助教处理权限更新
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                        // Permissions are keyed by the current user's number inside "value".
                        LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject().getAsJsonObject(getLPSDKContext().getCurrentUser().getNumber()), LPAdminAuthModel.class);
                        subjectAdminAuth.onNext(adminAuthModel);
                    }
                    return;
                case "snippet_view_update":
                    LPDocViewUpdateModel updateModel;
                    // A non-object value becomes an empty model with an empty "all" list, so
                    // subscribers still get the update.
                    if (jsonModel.data.get("value").isJsonObject())
                        updateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
                    else {
                        updateModel = new LPDocViewUpdateModel();
                        updateModel.all = new ArrayList<>();
                    }
                    String senderId = jsonModel.data.get("user_id").getAsString();
                    updateModel.userId = senderId;
                    publishSubjectOfSnippetViewUpdate.onNext(updateModel);
                    return;
                case "player_view_update":
                    LPPlayerViewUpdateModel playerViewUpdateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayerViewUpdateModel.class);
                    String userId = jsonModel.data.get("user_id").getAsString();
                    // Live updates record the sender in "from". The cached path leaves "from" as
                    // parsed.
                    playerViewUpdateModel.from = userId;
                    playerViewUpdateSubscribe.setParameter(playerViewUpdateModel);
                    return;
                case "play_cloud_video":
                    LPPlayCloudVideoModel cloudVideoModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayCloudVideoModel.class);
                    publishSubjectOfPlayCloudVideo.onNext(cloudVideoModel);
                    return;
                case "sale_goods_update":
                    String classId = jsonModel.data.get("class_id").getAsString();
                    // Only updates whose class_id equals this room's id, compared as text, are
                    // signalled.
                    if (classId != null && classId.equals(String.valueOf(getLPSDKContext().getRoomInfo().roomId))) {
                        publishSubjectOfSellUpdateProduct.onNext(true);
                    }
                    return;
                default:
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
     * Handles state replayed from the broadcast cache. Models are flagged with isCache or
     * isFromBroadcastCache where the class has one, so subscribers can tell replay from live
     * events. Snippet updates and whitelisted keys go to separate cache subjects.
     */
    private void handleBroadcastCache(LPJsonModel jsonModel) {
        try {
            handleBroadCastCommon(jsonModel, true);

            String key = jsonModel.data.get("key").getAsString();

            switch (key) {
                case "tool_timer_cache":
                    LPTimerModel lpTimerModel = LPJsonUtils.parseJsonObject(jsonModel.data, LPTimerModel.class);
                    // A cached timer with startTime 0 and duration 0 counts as revoked. Otherwise
                    // startTime is in milliseconds and duration in seconds. Example: duration 300
                    // with a start 120000 ms ago gives 180. A timer that has already expired gives
                    // 0 instead of a negative value.
                    if (lpTimerModel.value.startTime == 0 && lpTimerModel.value.duration == 0) {
                        LPDataUserModel lpDataUserModel = lpTimerModel;
                        // The timer model is passed on as its LPDataUserModel view, the same type
                        // the live revoke path emits.
                        publishSubjectTimerRevoke.onNext((LPDataUserModel) lpDataUserModel);
                    } else {
                        // remaining seconds since the cached start time
                        lpTimerModel.value.duration = Math.max(0, lpTimerModel.value.duration - ((System.currentTimeMillis() - lpTimerModel.value.startTime) / 1000));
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
                        // Each cached award cancels the pending one. Only the last award received
                        // within the 3000 ms window is delivered, after the delay.
                        LPRxUtils.dispose(subscriptionOfAwardCacheTimer);
                        subscriptionOfAwardCacheTimer = Observable.timer(3000, TimeUnit.MILLISECONDS)
                                .subscribe(aLong -> _lambda$handleBroadcastCache$67(awardModel, aLong));
                    }
                    return;
                case "admin_auth":
                    //仅助教处理权限更新
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                        // Precedence runs as follows. An object under the user's number wins. A
                        // user entry that is present but not an object falls back to the room
                        // default. A missing or JSON-null user entry falls back to "global", and
                        // then to the room default.
                        boolean setDefaultAuth = false;
                        JsonElement jsonElement = jsonModel.data.get("value");

                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            JsonElement jsonAssistantElement = jsonObject.get(getLPSDKContext().getCurrentUser().getNumber());
                            if (jsonAssistantElement != null && !jsonAssistantElement.isJsonNull()) {
                                if (jsonAssistantElement.isJsonObject()) {
                                    LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject(jsonAssistantElement.getAsJsonObject(), LPAdminAuthModel.class);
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

                        // The default comes from room info and is flagged isCache on that shared
                        // instance itself. Nothing is emitted when room info has no default.
                        LPAdminAuthModel adminAuthModelDefault = getLPSDKContext().getRoomInfo().assistantPermissionDetail;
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

                    // Cached snippet updates go to their own replay subject, separate from live
                    // updates.
                    publishSubjectOfSnippetViewUpdateCache.onNext(updateModel);
                    return;
                case "player_view_update":
                    LPPlayerViewUpdateModel playerViewUpdateModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayerViewUpdateModel.class);
                    playerViewUpdateSubscribe.setParameter(playerViewUpdateModel);
                    return;
                case "play_cloud_video":
                    LPPlayCloudVideoModel cloudVideoModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPPlayCloudVideoModel.class);
                    cloudVideoModel.isFromBroadcastCache = true;
                    publishSubjectOfPlayCloudVideo.onNext(cloudVideoModel);
                    return;
                default:
                    // Whitelisted unhandled keys from the cache go to the cache subject, not the
                    // live one.
                    LPKVModel lpkvModel = new LPKVModel(key, jsonModel.data.get("value"));
                    if (whiteList.contains(lpkvModel)) {
                        publishSubjectForBroadcastCacheRev.onNext(lpkvModel);
                    }
                    return;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
