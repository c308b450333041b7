package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;
import android.util.Log;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModelList;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LPGlobalViewModel extends LPBaseViewModel {
    private LPKVOSubject<LPQuizCacheModel> lpQuizCacheModelLPKVOSubject = new LPKVOSubject<>();

    private LPKVOSubject<Boolean> forbidAllAudioSubscribe, cloudRecordSubscribe;
    private LPKVOSubject<LPCloudRecordModel.LPRecordValueModel> cloudRecordSubscribe2;
    private LPKVOSubject<Boolean> forbidRaiseHandSubscribe;
    private LPKVOSubject<LPDivideGroupModel> divideGroupSubscribe;
    private final LPKVOSubject<LPConstants.RoomLayoutMode> roomLayoutSwitchSubscribe;
    private LPKVOSubject<Map<String, String>> authPaintColorSubscribe;
    private LPKVOSubject<LPWebPageInfoModel> webPageInfoSubscribe;
    private LPKVOSubject<LPAllowUploadHomeworkModel> allowUploadHomeworkSubject;

    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfDocViewUpdate, publishSubjectOfH5DocViewUpdate;
    private PublishSubject<LPDualTeacherInteractionModel> dualTeacherInteractionEffect;
    private BehaviorSubject<LPDualTeacherStarChangeModel> publishSubjectOfDualTeacherInteraction;
    private ReplaySubject<LPInteractionAwardModel> publishSubjectOfAward;

    private LPKVOSubject<Boolean> forbidOfStudentSwitchPPT;
    private BehaviorSubject<Long> publishSubjectOfRealStartTime;
    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;
    private LPKVOSubject<LPDisableOtherStuVideoModel> disableOtherStudentVideo;
    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;

    private Disposable subscriptionOfGroupForbidChatTimer;
    private BehaviorSubject<Boolean> subjectPPTSwitch;

    private volatile boolean isGroupForbidChat;

    private boolean isCloudRecording;

    /**
     * Dispatches one broadcast by its "key" and pushes the parsed "value" to the matching subject.
     * isPick marks a message taken from the cache rather than received live. A missing "key"
     * throws. Cases without their own try let a parse failure propagate to the caller.
     */
    private void handleBroadCastCommon(LPJsonModel lpJsonModel, boolean isPick) {
        String key = lpJsonModel.data.get("key").getAsString();
        switch (key) {
            case "quiz_cache_list":
                LPQuizCacheModel lpQuizCacheModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPQuizCacheModel.class);
                lpQuizCacheModelLPKVOSubject.setParameter(lpQuizCacheModel);
                break;
            case "forbid_all_change":
                try {
                    // The value may arrive as 1/0 or as true/false. getAsInt on a boolean
                    // primitive throws, so the catch retries it as a boolean. A missing "value"
                    // also lands in the catch and returns early. Any exception from the retry is
                    // not caught here.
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
                    // Same 1/0-or-boolean tolerance as forbid_all_change. Here a failure of the
                    // boolean retry is only printed, so neither a missing "value" nor a malformed
                    // one publishes anything.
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
                    // If the parsed model is null or has no usable status, the NPE sends control
                    // to the boolean fallback. In both paths isCloudRecording,
                    // cloudRecordSubscribe2 and cloudRecordSubscribe end up agreeing; only status
                    // 1 counts as recording.
                    LPCloudRecordModel.LPRecordValueModel recordStatus = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPCloudRecordModel.LPRecordValueModel.class);
                    isCloudRecording = recordStatus.status == 1;
                    cloudRecordSubscribe2.setParameter(recordStatus);
                    cloudRecordSubscribe.setParameter(recordStatus.status == 1);
                } catch (Exception e) {
                    try {
                        if (lpJsonModel.data.get("value") == null) {
                            return;
                        }
                        boolean recordStatus = lpJsonModel.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                        // Wraps the boolean in a record model so cloudRecordSubscribe2 subscribers
                        // still get a model in the boolean format.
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
                // Defaults to the partner config (isVideoMain == 1). "isVideoInMain" overrides it
                // only when "value" is an object containing that field. A missing or non-object
                // "value" still emits the default.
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
                    // The layout may arrive as a number or as a numeric string. An empty string
                    // publishes nothing. A non-numeric one fails parseInt and is only printed.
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
                // Gson parses into a raw Map, so the value types are whatever Gson chose for the
                // JSON. They are not checked against Map<String, String>.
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
                    // A non-object value yields an empty model with action "" and an empty list.
                    // Subscribers therefore always get a non-null list, and the user id and cache
                    // flag still arrive.
                    if (lpJsonModel.data.get("value").isJsonObject()) {
                        lpDocViewUpdateModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
                    } else {
                        lpDocViewUpdateModel = new LPDocViewUpdateModel();
                        lpDocViewUpdateModel.action = "";
                        lpDocViewUpdateModel.all = new ArrayList<>();
                    }
                    lpDocViewUpdateModel.userId = lpJsonModel.data.get("user_id").getAsString();
                    // Lets subscribers of the replay subject tell cached replays from live
                    // updates.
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
                // This is the same shape as doc_view_update, but action and isFromCache are left
                // unset here. Any failure, including a missing "user_id", propagates out of this
                // method.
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
                // The play-mode model is parsed from the whole data object, not from "value". It
                // is forwarded to the room server's play-mode observable.
                if (lpJsonModel.data.isJsonObject()) {
                    LPResH5PlayModeChangeModel lpResH5PlayModeChangeModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject(), LPResH5PlayModeChangeModel.class);
                    getLPSDKContext().getRoomServer().getObservableOfPlayMode().onNext(lpResH5PlayModeChangeModel);
                }
                break;
            case "interaction_effect":
                LPDualTeacherInteractionModel lpDualTeacherInteractionModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPDualTeacherInteractionModel.class);
                dualTeacherInteractionEffect.onNext(lpDualTeacherInteractionModel);
                break;
            case "play_media":
                boolean isPlay = lpJsonModel.data.get("value").getAsJsonObject().get("playing").getAsBoolean();
                publishSubjectOfPlayMedia.onNext(isPlay);
                break;
            case "user_star_change":
                LPDualTeacherStarChangeModel lpDualTeacherStarChangeModel = LPJsonUtils.parseJsonObject(lpJsonModel.data.getAsJsonObject("value"), LPDualTeacherStarChangeModel.class);
                publishSubjectOfDualTeacherInteraction.onNext(lpDualTeacherStarChangeModel);
                break;
            case "is_student_can_change_ppt":
                try {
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
                // A null "value" throws here. An object without "start_time", or a non-object
                // value, falls back to the room's scheduled startTimets.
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
                    // The cache flag comes from isPick on success.
                    disableOtherStudentVideo.setParameter(new LPDisableOtherStuVideoModel(isPick, disable == 1));
                } catch (Exception e) {
                    // On any failure this still emits, with the cache flag forced to true and "not
                    // disabled". Subscribers are always told something, and it is the permissive
                    // state.
                    disableOtherStudentVideo.setParameter(new LPDisableOtherStuVideoModel(true, false));
                    e.printStackTrace();
                }
                break;
            case "main_screen_notice":
                LPMainScreenNoticeModelList noticeModelList = LPJsonUtils.parseJsonObject(lpJsonModel.data.get("value").getAsJsonObject(), LPMainScreenNoticeModelList.class);
                publishSubjectOfMainScreenNotice.onNext(noticeModelList.noticeModelList);
                break;
            default:
                break;
        }
    }

    /**
     * Auto-start only requests recording when the check reports status 1. Any other status just
     * logs the server's reason.
     */
    private void onCheckRecordStatusForAutoStart(LPCheckRecordStatusModel lpCheckRecordStatusModel) throws Exception {
        if (lpCheckRecordStatusModel.recordStatus == 1) {
            requestCloudRecord(LPConstants.CloudRecordStatus.Recording);
        } else {
            Log.e("LPGlobalViewModel", "auto start cloud record fail " + lpCheckRecordStatusModel.reason);
        }
    }

    /**
     * The argument is ignored. Only the room's audition state decides, so audition users are
     * filtered out of this stream. The three methods below follow the same rule.
     */
    private boolean isNotAuditionForAnswerPull(Map map) throws Exception {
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

    /**
     * This mutates the incoming model before replaying it. Every subscriber of
     * publishSubjectOfAward sees isFromCache as true. The Long argument is not used.
     */
    private void markAwardFromCache(LPInteractionAwardModel lpInteractionAwardModel, Long aLong) throws Exception {
        lpInteractionAwardModel.isFromCache = true;
        publishSubjectOfAward.onNext(lpInteractionAwardModel);
    }

    /**
     * Emitting false lifts the user's own chat ban once the timer fires.
     */
    private void onSelfForbidChatTimeout(Long aLong) throws Exception {
        publishSubjectForbidChatSelf.onNext(false);
        AliYunLogHelper.getInstance().addDebugLog("timer forbid chat duration is reach");
    }

    /**
     * The flag is cleared before emitting, so subscribers that read isGroupForbidChat during
     * onNext already see false. It is volatile because the timer may run on another thread.
     */
    private void onGroupForbidChatTimeout(Long aLong) throws Exception {
        isGroupForbidChat = false;
        publishSubjectforbidAllChat.onNext(getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_GROUP));
        AliYunLogHelper.getInstance().addDebugLog("timer forbid chat duration is reach");
    }

    /**
     * Clears the flag and disposes the group timer before updating the UI. This stops the timer
     * from firing again after the super-group ban has ended.
     */
    private void onSuperGroupForbidChatTimeout(Long aLong) throws Exception {
        isGroupForbidChat = false;
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        handleSuperGroupForbidChatUI(false);
        AliYunLogHelper.getInstance().addVerboseLog("timer forbid chat duration is reach");
    }
}
