package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 提供全局事件和动作
 */

public class LPGlobalViewModel extends LPBaseViewModel {
    private LPDebugViewModel debugViewModel;
    private List<LPQuestionPullResItem> questionList = new ArrayList<>();
    private LPKVOSubject<Boolean> forbidAllAudioSubscribe;
    private LPKVOSubject<Boolean> cloudRecordSubscribe;
    private LPKVOSubject<LPCloudRecordModel.LPRecordValueModel> cloudRecordSubscribe2;
    private LPKVOSubject<Boolean> forbidRaiseHandSubscribe;
    private final LPKVOSubject<LPConstants.RoomLayoutMode> roomLayoutSwitchSubscribe;
    private LPKVOSubject<LPPlayerViewUpdateModel> playerViewUpdateSubscribe;
    private LPKVOSubject<Map<String, String>> authPaintColorSubscribe;
    private LPKVOSubject<LPWebPageInfoModel> webPageInfoSubscribe;
    private LPKVOSubject<LPAllowUploadHomeworkModel> allowUploadHomeworkSubject;

    private PublishSubject<Integer> publishSubjectUserCount;
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    //问答信息集合列表
    private PublishSubject<List<LPQuestionPullResItem>> publishSubjectOfQuestionQueue;
    //问答禁言状态,True：被禁止提问
    private ReplaySubject<Boolean> publishSubjectOfQuestionForbidStatus;
    private boolean isQuestionForbidStatus;
    //学生禁止切ppt
    private LPKVOSubject<Boolean> forbidOfStudentSwitchPPT;

    private AtomicBoolean isNetworkConnected;

    private OnPhoneRollCallListener rollCallListener;


    private boolean isClassStarted;
    private int maxCustomBroadcastLength;
    //禁言
    private boolean isForbidAll;
    //ME禁言状态
    private boolean isForbidMe;
    private volatile boolean isGroupForbidChat, isSuperGroupForbidChat;

    private int questionPageLoaded;
    private int maxQuestionPage;
    private HashSet<Integer> questionPages;
    private int currentUserCount;

    public boolean getForbidAllStatus(LPConstants.LPForbidChatType lpForbidChatType) {
        // Group forbid counts only for a group chat type while the user sits in a non-zero group.
        // There, either the group's own forbid or the super-group forbid is enough to block chat.
        if (lpForbidChatType == LPConstants.LPForbidChatType.TYPE_GROUP && getLPSDKContext().getGroupId()!=0) {
            return isGroupForbidChat || isSuperGroupForbidChat;
        }
        //本角色是学生 或 传入的类型是全局类型，需要看SuperGroup的禁言状态
        return isSuperGroupForbidChat;
    }

    public Boolean getCloudRecordStatus() {
        return cloudRecordSubscribe.getParameter();
    }

    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        return cloudRecordSubscribe2.getParameter();
    }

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
        // debugViewModel is null if the room launch never succeeded. The listener is cleared so no
        // roll-call callback outlives this view model.
        unSubscribeObservers();
        if (debugViewModel != null) debugViewModel.onDestroy();
        rollCallListener = null;
    }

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

    public boolean isHasMoreQuestions() {
        // True while fewer pages have been loaded than maxQuestionPage. Both start at 0, so
        // nothing is reported until maxQuestionPage is raised.
        return maxQuestionPage > questionPageLoaded;
    }

    /**
     * 房间初始化成功
     */
    public void onRoomLaunchSuccess() {
        if (getLPSDKContext().getPartnerConfig().templateName == LPConstants.TemplateType.VIDEO
                || getLPSDKContext().getPartnerConfig().templateName == LPConstants.TemplateType.LIVE_WALL) {
            // Video and live-wall templates open in gallery layout. The value is stored without
            // notifying, so observers see it on their next read rather than as a change event.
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

        // Class state starts from the login model. Later start or end events must overwrite it.
        isClassStarted = getLPSDKContext().getRoomLoginModel().started;

        //老师端发送课程开始和结束时间
        if (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher) {
            getLPSDKContext().getRoomServer().sendClassTime(getLPSDKContext().getRoomInfo().startTime
                    , getLPSDKContext().getRoomInfo().endTime);
        }

        //自定义广播最大长度
        if (getLPSDKContext().getPartnerConfig() != null && getLPSDKContext().getPartnerConfig().customerBroadcast != null) {
            // When the partner config or its customerBroadcast section is absent, the previous
            // value stays, which is 0 on first launch.
            maxCustomBroadcastLength = getLPSDKContext().getPartnerConfig().customerBroadcast.maxLength;
        }

        // Created only here, so it stays null until the room launch succeeds; onDestroy checks for
        // that.
        debugViewModel = new LPDebugViewModel(getLPSDKContext());

        // Cached for getCurrentUserCount and also pushed to subscribers, so both start from the
        // login count.
        currentUserCount = getLPSDKContext().getRoomLoginModel().userCount;
        publishSubjectUserCount.onNext(getLPSDKContext().getRoomLoginModel().userCount);
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
        getLPSDKContext().getRoomServer().requestCommandLotteryStatus();

        // Rooms with classSubType 1 request study activity, rank and room status, plus the tutor
        // group when selfStudyTeachQuickly is 1. Other rooms request only the cached
        // classroom_real_start_time broadcast.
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
            // Only non-teacher, non-assistant users ask for quiz state, keyed by their own number.
            getLPSDKContext().getRoomServer().sendQuizReq(getLPSDKContext().getCurrentUser().getNumber());
        }

        requestBroadcastCachePost();

        //初始化：请求学生课件权限
        getLPSDKContext().getRoomServer().requestStudentPPTAuth(false, new LPResRoomStudentPPTAuthModel());

        // Drawing authority is requested only in NewSmallGroup rooms.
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
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // The payload is built as text with an unquoted key and the flag written as 1 or 0.
            // Receivers of forbid_all_change read that numeric form.
            JsonElement element = LPJsonUtils.jsonParser.parse(
                    "{forbidAll:" + (forbidAll ? 1 : 0) + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend("forbid_all_change", element, true, true);

            int forbidTime;
            // 60 * 60 * 24 = 86400 seconds, one day. The value -1 lifts the forbid.
            if (forbidAll) {
                //禁言24小时
                forbidTime = 60 * 60 * 24;
            } else {
                //解除禁言
                forbidTime = -1;
            }
            // The same forbid goes to both the room server and the chat server, scoped to the
            // current group id. Both must be sent to keep them in step.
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
            // Every other role gets error -13 through the room error listener, and nothing is
            // sent.
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_forbid_chat_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission))));
        }

    }

    /**
     * 全体举手开关
     */
    public void requestForbidRaiseHand(boolean forbid) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonElement element = LPJsonUtils.jsonParser.parse(
                    "{forbid:" + (forbid ? 1 : 0) + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend("forbid_raise_hand_change", element, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13));
        }
    }

    /**
     * 全体禁麦开关
     */
    public void requestForbidAllAudio(boolean forbidAllAudio) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // This payload carries the boolean as true or false, unlike the 1 or 0 used for
            // raise-hand and forbid-all.
            JsonElement element = LPJsonUtils.jsonParser.parse(
                    "{forbid:" + forbidAllAudio + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend("forbid_mic_change", element, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13));
        }
    }

    /**
     * 刷新拉取问答列表信息
     */
    public LPError requestPullQuestions() {

        // Returns -29 once every page is loaded or when live Q&A is not enabled (any value other
        // than 1), so no request is sent.
        if (questionPageLoaded >= maxQuestionPage || getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1) {
            return new LPError(-29, "没有更多问题信息");
        }

        // A page already in questionPages is not requested again. The cached list is re-emitted
        // instead, and the result is still -29.
        if (questionPages.contains(questionPageLoaded)) {
            //当前页已经加载过
            publishSubjectOfQuestionQueue.onNext(questionList);
            return new LPError(-29, "没有更多问题信息");
        }

        LPQuestionPullReqModel reqModel = new LPQuestionPullReqModel();
        // The page index is the count of pages loaded so far, with 10 questions per page.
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

        // Null only means the request was sent. The questions themselves arrive later.
        return null;
    }

    /**
     * 发送问题消息给老师
     *
     * @param content 提问内容
     */
    public LPError sendQuestion(String content) {
        // The forbid and disabled check runs before the audition check. Both return -36, so the
        // message tells the caller which one failed.
        if (isQuestionForbidStatus || getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1) {
            return new LPError(-36, "已被老师禁止提问");
        }

        if (getLPSDKContext().isAudition()) {
            return new LPError(-36, "试听不支持该功能");
        }
        getLPSDKContext().getRoomServer().requestQuestionSend(content);
        return null;
    }

    public Observable<Boolean> getQuestionForbidStatus() {
        // A ReplaySubject, so a subscriber that joins late still receives earlier forbid states.
        return publishSubjectOfQuestionForbidStatus;
    }

    /**
     * 录制请求
     */
    public void requestCloudRecord(boolean isRecord) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("webrtc_type", getLPSDKContext().getRoomInfo().webRTCType);
            params.put("record_signal", getLPSDKContext().getRoomInfo().recordSignal);
            getLPSDKContext().getRoomServer().requestRecordCourse(isRecord, getLPSDKContext().getCurrentUser().type, params);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_recorder_hint,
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
            // Recording sends no trigger. Stopped sends "end", and every other status sends
            // "pause".
            if (status != LPConstants.CloudRecordStatus.Recording) {
                //trigger=pause/end
                params.put("trigger", status == LPConstants.CloudRecordStatus.Stopped ? "end" : "pause");
            }

            // The role check applies here too; non-teachers get -13 with the cloud-record hint.
            getLPSDKContext().getRoomServer().requestRecordCourse(status, getLPSDKContext().getCurrentUser().type, params);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_recorder_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission),
                            getResources().getString(R.string.lp_override_cloud_record))));
        }
    }

    /**
     * 请求分组
     */
    public void requestDivideGroup(LPDivideGroupModel divideGroupModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // The model is serialized to a string and parsed back so it can be sent as a
            // JsonElement.
            String modelStr = LPJsonUtils.gson.toJson(divideGroupModel);
            JsonElement jsonElement = LPJsonUtils.gson.fromJson(modelStr,
                    JsonElement.class);
            getLPSDKContext().getRoomServer().requestBroadcastSend("divide_group", jsonElement, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 切换布局
     */
    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode roomLayoutMode) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            //layout_mode,Integer
            JsonPrimitive jsonElement = new JsonPrimitive(roomLayoutMode.getLayoutMode());
            getLPSDKContext().getRoomServer().requestBroadcastSend("room_layout", jsonElement, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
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
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 设置个人禁言/解除禁言
     */
    public void forbidSingleChat(IUserModel userModel, long forbidTime) {
        // The && binds tighter than ||, so teachers and assistants may always forbid anyone. Group
        // teachers and assistants may only forbid users whose group equals their own.
        if (getLPSDKContext().isGroupTeacherOrAssistant() && userModel.getGroup() == getLPSDKContext().getCurrentUser().getGroup() || getLPSDKContext().isTeacherOrAssistant()) {
            // Sent to both the room server and the chat server with the same forbidTime, so both
            // agree on the target's state.
            getLPSDKContext().getRoomServer().requestForbidChat(getLPSDKContext().getCurrentUser(), LPUserModel.newLPUserModel(userModel), forbidTime);
            getLPSDKContext().getChatServer().requestForbidChat(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), LPUserModel.newLPUserModel(userModel), forbidTime);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_forbid_chat_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission))));
        }
    }

    /**
     * 设置授权画笔颜色
     */
    public void requestAuthPaintColor(Map<String, String> paintColorModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(paintColorModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("paint_color", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 设置全体麦克风禁言开关,true开启
     */
    public void requestQuickMuteAllStudentMic(boolean isMute) {
        // As with the other room-wide actions, only teachers and assistants may broadcast.
        // Everyone else gets -13.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mute", isMute);
            getLPSDKContext().getRoomServer().requestBroadcastSend("mute_all_mic", jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 教师打开网页时，向所有人发送当前的web地址
     */
    public void requestOpenWebPage(LPWebPageInfoModel webPageInfoModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(webPageInfoModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("web_page_info", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 更新允许上传作业的状态
     */
    public void requestUpdateAllowUploadHomeWork(LPAllowUploadHomeworkModel allowUploadHomeworkModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject dataJson = LPJsonUtils.toJsonObject(allowUploadHomeworkModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("allow_upload_homework", dataJson, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(
                    new LPError(-13, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 发送主讲上行丢包率
     */
    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel presenterLossRateVo) {
        // There is no role check here; any user may broadcast a loss-rate report.
        JsonObject dataJson = LPJsonUtils.toJsonObject(presenterLossRateVo);
        getLPSDKContext().getRoomServer().requestBroadcastSend("presenter_uplink_loss_rate", dataJson, false, true);
    }
    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastRev() {
        return publishSubjectForBroadcastRev;
    }
}
