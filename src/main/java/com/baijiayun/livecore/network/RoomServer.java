/*
 * Declares the contract for a live room's signalling link. Methods named request, send, response,
 * start, end or submit push a message out and return void. The getObservableOf methods hand
 * incoming messages to subscribers as RxJava streams. Because requests return nothing, a caller
 * that needs a result subscribes to the stream paired with the request by name and reads the
 * outcome from there. Of the value-returning methods, only getCurrentIpAddress returns a plain
 * value rather than a stream. Shape, media, user in/out, page and broadcast feeds are typed as
 * Flowable, so subscribers can use RxJava backpressure on them.
 */
package com.baijiayun.livecore.network;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaPublishReqModel;
import com.baijiayun.livecore.models.LPMirrorModeListModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPPresenterChangeModel;
import com.baijiayun.livecore.models.LPQuestionForbidResModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPSurveyAnswerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.checksupport.LPResCheckSupportModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPReqHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAddModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftBroadcastModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveLikeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserListMOdel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaPublishResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatAllModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomRollCallModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementations own the connection, and every outgoing call is fire-and-forget. No method here
 * reports send failure to its caller, so errors can only surface through the returned streams or
 * the web socket error subject.
 */
public interface RoomServer {
    // 用户正在操作
    void requestUserActive();

    /**
     * Paired by name with requestUserActive, which takes no arguments, so each emitted list model
     * has to carry the whole answer on its own.
     */
    Observable<LPResRoomActiveUserListModel> getObservableOfUserActive();

    // 翻页
    void requestUserMore(int page, int size);

    // 老师端成员管理 翻页
    Observable<LPResRoomUserMoreModel> getObservableOfUserMore();

    // 上课
    void requestClassStart(int mode, int classMode, Map<String, Object> playInfo);

    // 下课
    void requestClassEnd();

    // 修改公告
    void requestNoticeChange(String id, String content);

    /**
     * Takes all the messages as one list, so a single call carries them together; any server
     * reaction has to be observed on a stream, since the method returns void.
     */
    void requestChatSticky(List<IMessageModel> models);

    /**
     * Overload of requestNoticeChange that puts an int status before id and content. The
     * two-argument form sends no status of its own.
     */
    void requestNoticeChange(int status, String id, String content);

    // 公告推送
    Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

    // 请求公告
    void requestNotice();

    /**
     * One of three requestNotice overloads (none, int, boolean), chosen at compile time by the
     * argument's static type: requestNotice(1) binds here, requestNotice(true) binds to the
     * boolean form.
     */
    void requestNotice(int status);

    // 请求公告 是否查阅过，以便显示小红点 决定是否展开公告
    void requestNotice(boolean isRead);

    // 获取所有公告
    Observable<LPResRoomNoticeModel> getObservableOfNotice();

    // 拉取全量课件
    void requestDocAll();

    // 拉取作业
    void requestHomeworkAll(LPReqHomeworkAllModel homeworkAll);

    // 全量课件, 默认列表第一个是当前文件
    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * Emits raw LPJsonModel, so subscribers read the homework fields themselves, unlike
     * getObservableOfHomeworkAll, which is already typed.
     */
    Observable<LPJsonModel> getObservableOfHomeworkSync();

    // 全量作业
    Observable<LPResHomeworkAllModel> getObservableOfHomeworkAll();

    // 课件文件信息改变
    Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate();

    // 全量绘图实体
    void requestShapeAll(String docId, int page);

    /**
     * Full form of requestShapeAll. The two-argument form passes no vmid and no needCache choice,
     * leaving both to the implementation.
     */
    void requestShapeAll(String docId, int page, String vmid, boolean needCache);

    /**
     * Emits the same LPResRoomShapeMultipleModel type as getObservableOfShapeUpdate, so parsing
     * code can be shared, but the two streams must still be told apart by which one emitted.
     */
    Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    // 翻页 & 切换文档
    void requestPageChange(String docId, int newPage);

    // 接收到页面改变信号 & 切换文档信号
    Flowable<LPResRoomPageChangeModel> getObservableOfPageChange();

    // available devices check
    void requestCheckSupport();

    // available devices check result
    Flowable<LPResCheckSupportModel> getObservableOfSupportCheck();

    // student speak apply
    void requestStuSpeakApply(LPUserModel speaker);

    /**
     * 学生申请发言
     */
    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply();

    /**
     * 申请执行结果通知, 包括申请人(可能为本人), 申请结果, 禁止类型(语音/视频...)
     */
    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApplyDeny();

    /**
     * 同意/拒绝申请
     */
    Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyResResult();

    /**
     * 自动点名回包
     */
    void responseRollCall();

    // 点名开始
    void startRollCall(long durationInSecond);

    // 点名结束
    void endRollCall();

    // media control
    void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel model);

    // user count
    Observable<LPResRoomUserCountModel> getObservableOfUserCountChange();

    // teacher send gift to student
    void requestGiftSend(LPResRoomGiftReceiveModel model);

    // student receive gift
    Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive();

    // student(helper or assistant) call assistant (student)
    void requestCallService(String userNumber, String className, String userId);

    /**
     * Result of requestCallService, typed as a code-only model, so subscribers learn an outcome
     * code and no payload.
     */
    Observable<LPResRoomCodeOnlyModel> getObservableOfCallService();

    // class start
    Observable<LPResRoomClassStartModel> getObservableOfClassStart();

    // class end
    Observable<LPResRoomClassEndModel> getObservableOfClassEnd();

    // 登录冲突
    Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict();

    /**
     * LPResRoomMediaControlModel is also the item type of getObservableOfSpeakApplyResResult and
     * both remote-control streams. Subscribers tell these events apart only by which stream they
     * came from, never by type.
     */
    Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes();

    // 远端设备发布
    Flowable<LPMediaModel> getObservableOfMedia();

    //外接摄像头
    Flowable<LPMediaModel> getObservableOfMediaExt();

    // 远端设备发布
    Observable<LPMediaModel> getObservableOfMediaPublishMix();

    /**
     * Publish denials reuse LPMediaModel, the same type as successful publishes, so a handler must
     * know it is on the deny stream to read the model as a refusal.
     */
    Observable<LPMediaModel> getObservableOfMediaPublishDeny();

    /**
     * External-camera counterpart of getObservableOfMediaPublishDeny, with the same item type; the
     * main and external deny paths are separate subscriptions.
     */
    Observable<LPMediaModel> getObservableOfMediaPublishExtDeny();

    /**
     * Carries resolution changes as their own model rather than as an LPMediaModel, so media
     * subscribers do not see them on the publish streams.
     */
    Observable<LPResRoomVideoResolutionChangeModel> getObservableOfVideoResolutionChange();

    // 动态推流失败通知
    Observable<LPMediaModel> getObservableOfMediaRepublishDeny();

    /**
     * External-camera twin of getObservableOfMediaRepublishDeny. It is an Observable, while the
     * matching success stream getObservableOfMediaRepublishExt is a Flowable.
     */
    Observable<LPMediaModel> getObservableOfMediaRepublishExtDeny();

    /**
     * Presenter changes arrive here. requestSwitchPresenter is the outgoing side that names a
     * target by String.
     */
    Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

    //========= 白板
    // 收到激光笔动画 draw
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();

    // 选择采集设备回包
    Observable<LPResRoomMediaPublishResModel> getObservableOfMediaPublishRes();

    // 选择采集设备请求
    void requestMediaPublishReq(LPMediaPublishReqModel model);

    // 设备断开请求(推流)
    void requestMediaUnPublish(String user, String uniq, String number);

    /**
     * The request and its reply use different models: LPResRoomMediaSubscribeModel goes out, and
     * the answer arrives on getObservableOfMediaSubscribe as LPResRoomMediaSubscribeResModel.
     */
    void requestMediaSubscribe(LPResRoomMediaSubscribeModel model);

    /**
     * Paired by name with requestMediaSubscribe; being an Observable, it offers no backpressure,
     * unlike the media publish feeds.
     */
    Observable<LPResRoomMediaSubscribeResModel> getObservableOfMediaSubscribe();

    // 收到推流信号
    Flowable<LPMediaModel> getObservableOfMediaRepublish();

    /**
     * External-camera version of getObservableOfMediaRepublish. Keeping it separate lets a client
     * track a main and an external stream from the same user independently.
     */
    Flowable<LPMediaModel> getObservableOfMediaRepublishExt();

    // 同意/拒绝申请
    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl();

    // 远端控制被拒绝
    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControlDeny();

    /**
     * Publish and republish take the same LPMediaModel; which method is called, not the model,
     * decides whether the message is a first publish or a republish.
     */
    void requestMediaPublish(LPMediaModel model);

    /**
     * Paired by name with getObservableOfMediaRepublish; denials for this path appear on
     * getObservableOfMediaRepublishDeny.
     */
    void requestMediaRepublish(LPMediaModel model);

    // ======== Message =========
    // 全员广播回包
    Flowable<LPJsonModel> getObservableOfBroadcastCache();

    // 全员广播
    Flowable<LPJsonModel> getObservableOfBroadcastReceive();

    //　组内广播回包
    Flowable<LPJsonModel> getObservableOfCustomCastCache();

    // 组内广播
    Flowable<LPJsonModel> getObservableOfCustomCastReceive();


    /**
     * ======== 进出
     */
    Observable<LPResRoomClassSwitchModel> getObservableOfClassSwitch();

    /**
     * Typed as Flowable, so a subscriber that falls behind during a burst of departures can apply
     * an RxJava backpressure strategy.
     */
    Flowable<LPResRoomUserOutModel> getObservableOfUserOut();

    /**
     * Join events as a Flowable. The active-user add and remove streams reuse the same
     * LPResRoomUserInModel type but are Observables.
     */
    Flowable<LPResRoomUserInModel> getObservableOfUserIn();

    /**
     * Document additions made through requestDocAdd are reported here as a Flowable.
     */
    Flowable<LPResRoomDocAddModel> getObservableOfDocAdd();

    /**
     * 作业上传成功回包
     */
    Flowable<LPResHomeworkAddModel> getObservableOfHomeworkAddRes();

    /**
     * Paired with requestDocDel, which identifies the document only by its pdfId string.
     */
    Flowable<LPResRoomDocDelModel> getObservableOfDocDel();

    /**
     * Homework deletions have their own stream and model, separate from document deletions, even
     * though both requests take a pdfId.
     */
    Flowable<LPResHomeworkDelModel> getObservableOfHomeworkDel();

    /**
     * Sends a whole LPDocumentModel; the added document comes back through getObservableOfDocAdd,
     * not as a return value.
     */
    void requestDocAdd(LPDocumentModel model);

    /**
     * Upload result arrives on getObservableOfHomeworkAddRes as LPResHomeworkAddModel.
     */
    void requestHomeworkAdd(LPHomeworkModel document);

    /**
     * Deletes by id alone, with no user type; compare requestHomeworkDel, which also needs the
     * caller's user type.
     */
    void requestDocDel(String pdfId);

    /**
     * Needs the caller's LPUserType along with the pdfId, so the same id can be sent with
     * different roles.
     */
    void requestHomeworkDel(String pdfId, LPConstants.LPUserType userType);

    // =======白板
    // 单个实体增加
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    // 激光单个实体增加
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAppend();

    // 单个实体删除
    Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    // 单个实体更新
    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    // 单个实体增加(入本地缓存列表 + 发送服务器 + 本地发通知)
    void requestShapeAdd(LPResRoomShapeSingleModel model, int page);

    /**
     * The saveInLocal flag lets a caller skip the local cache step that the two-argument overload
     * does by default. The page argument is kept either way.
     */
    void requestShapeAdd(LPResRoomShapeSingleModel model, int page, boolean saveInLocal);

    /**
     * Appends a laser shape with no page argument, unlike requestShapeAdd, which needs one.
     */
    void requestShapeAppendAdd(LPResRoomShapeSingleModel model);

    /**
     * Same as the one-argument form but lets the caller decide whether the appended shape is
     * stored locally.
     */
    void requestShapeAppendAdd(LPResRoomShapeSingleModel model, boolean saveInLocal);

    // 删除实体
    void requestShapeDel(LPResRoomShapeDelModel model);

    /**
     * Lets the caller decide whether the deletion is also applied to the local store.
     */
    void requestShapeDel(LPResRoomShapeDelModel model, boolean saveInLocal);

    // 更新实体
    void requestShapeUpdate(LPResRoomShapeMultipleModel model);

    /**
     * Multiple-shape update with control over local saving; the single-shape overloads below take
     * LPResRoomShapeSingleModel instead.
     */
    void requestShapeUpdate(LPResRoomShapeMultipleModel model, boolean saveInLocal);

    /**
     * Java picks among the four requestShapeUpdate overloads by the model's static type and by
     * whether a boolean follows, so passing a Multiple model versus a Single model reaches
     * different code.
     */
    void requestShapeUpdate(LPResRoomShapeSingleModel model);

    /**
     * Single-shape update with an explicit local-save choice.
     */
    void requestShapeUpdate(LPResRoomShapeSingleModel model, boolean saveInLocal);

    // 激光笔更新
    void requestShapeLaserUpdate(LPResRoomShapeSingleModel model);

    /**
     * Laser updates have their own overload pair, separate from requestShapeUpdate, so the two
     * kinds of update take separate paths.
     */
    void requestShapeLaserUpdate(LPResRoomShapeSingleModel model, boolean saveInLocal);

    // ===================== debug response ============================
    void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel model, String receiverId, String msgId);

    /**
     * Like the other debug responses, it takes a receiverId and msgId so the reply can be
     * addressed to the requester and matched to the command it answers.
     */
    void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel model, String receiverId, String msgId);

    /**
     * Returns log information for a debug command, addressed by receiverId and msgId.
     */
    void responseCommandSendLogInfo(LPDebugLogInfoModel model, String receiverId, String msgId);

    /**
     * Returns settings data for a debug command; all four debug response methods share the
     * receiverId and msgId pair.
     */
    void responseCommandSendSettings(LPRoomDebugDataModel model, String receiverId, String msgId);

    //============= speak ===========================
    // teacher or assistant response student speak apply
    void responseStuSpeakApply(LPUserModel model, boolean isAgree);

    // ============broadcast========  白板广播
    void requestBroadcastSend(String json, JsonElement element, boolean saveToServer, boolean needMerge);

    /**
     * Same four parameters as requestBroadcastSend, so switching between room-wide and group
     * broadcast changes only the method called. The json string and JsonElement are both passed,
     * along with the save and merge flags.
     */
    void requestCustomCastSend(String json, JsonElement element, boolean saveToServer, boolean needMerge);

    /**
     * Names both the user being muted and the user doing it, plus a duration whose unit is set by
     * the implementation.
     */
    void requestForbidChat(LPUserModel targetUser, LPUserModel sourceUser, long duration);

    /**
     * The change is seen by subscribers of getObservableOfDocUpdate, which is a Flowable.
     */
    void requestDocUpdate(LPResRoomDocUpdateModel model);

    /**
     * Per-user chat bans from requestForbidChat arrive here.
     */
    Observable<LPRoomForbidChatModel> getObservableOfForbidChat();

    /**
     * Status is a plain int, so the interface does not limit the values a caller may pass.
     */
    void requestForbidChatAll(int status);

    /**
     * Room-wide chat ban changes from requestForbidChatAll.
     */
    Observable<LPRoomForbidChatAllModel> getObservableOfForbidChatAll();

    /**
     * Takes an assistant user plus int role and type, and the result is reported on
     * getObservableOfForbidAll.
     */
    void requestForbidAll(LPUserModel assistant, int role, int type);

    /**
     * Paired with requestForbidAll.
     */
    Observable<LPRoomForbidAllModel> getObservableOfForbidAll();

    //======================= debug command ======================
    // command from teacher
    Observable<LPResRoomDebugModel> getObservableOfCommandReceive();

    //======================= roll call ========================
    // roll call
    Observable<LPRoomRollCallModel> getObservableOfRollCall();

    // roll call
    void requestRollCallResult(String id);

    // roll call result response for teacher
    Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult();

    /**
     * The only method that returns a plain value synchronously instead of a stream.
     */
    String getCurrentIpAddress();

    //==================== Record ========================
    void requestRecordCourse(boolean isStart, LPConstants.LPUserType userType, Map<String, Object> extras);

    /**
     * Enum-based overload of requestRecordCourse; the boolean form can express only start or not
     * start.
     */
    void requestRecordCourse(LPConstants.CloudRecordStatus recordStatus, LPConstants.LPUserType userType, Map<String, Object> extras);

    //==================== User Status ===================
    Observable<LPResRoomUserStateModel> getObservableOfUserState();

    /**
     * Asks for one user's state by id; answers arrive on getObservableOfUserState.
     */
    void requestUserState(String userId);

    //==============================H5 Setting===========================

    void requestBroadcastCache(String page);

    /**
     * Group counterpart of requestBroadcastCache. The page is a String, not an int as in the
     * document paging calls.
     */
    void requestCustomCastCache(String page);

    //=============== 问卷调查 start=======================//
    void requestPreviousSurvey(String lastId);

    /**
     * Answers requestPreviousSurvey, which pages backward using a lastId string.
     */
    Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey();

    /**
     * Incoming surveys to answer, separate from the history stream above.
     */
    Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived();

    /**
     * Survey statistics come in a wrapper model.
     */
    Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic();

    /**
     * Sends a completed survey as one LPSurveyAnswerModel.
     */
    void sendSurveyAnswer(LPSurveyAnswerModel survey);

    Observable<Void> getObservableOfSurveyClose();

    //=============== 随堂练习 start=======================//
    Observable<LPJsonModel> getObservableOfQuizStart();

    /**
     * Like the other quiz event streams here, it emits raw LPJsonModel, so subscribers parse the
     * quiz data themselves.
     */
    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<LPJsonModel> getObservableOfQuizSolution();

    /**
     * Quiz responses to requests such as sendQuizReq, again as raw JSON.
     */
    Observable<LPJsonModel> getObservableOfQuizRes();

    /**
     * Typed as the base LPResRoomModel, so the event carries no presenter-specific fields.
     */
    Observable<LPResRoomModel> getObservableOfPresenterClear();

    /**
     * The quiz result is passed as a pre-serialised String.
     */
    void sendQuizSubmit(String result);

    /**
     * Requests a quiz by id; the reply stream is typed as raw JSON.
     */
    void sendQuizReq(String id);



    //============ answer ===========
    void sendAnswerResponse(LPReRoomAnswerSendModel survey, String id, String json);

    //===========================jsSdk==========================

    void sendCommonRequest(String json);

    //===============JS 通知Model=======================//
    PublishSubject<String> getObservableOfJSCommandNotifier();

    /**
     * Returned as a BehaviorSubject, so a new subscriber gets the latest play mode at once.
     * Because a subject is exposed, holders can also push values into it, unlike the plain
     * Observable getters.
     */
    BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfPlayMode();

    /**
     * Sends a start time and a length as longs; their units come from the implementation.
     */
    void sendClassTime(long startTime, long lenth);

    /**
     * One call covers either audio or video, chosen by isAudio, and isChecked switches it on or
     * off.
     */
    void sendRemoteControl(String uid, boolean isChecked, boolean isAudio);

    // speak invite
    void sendSpeakInviteRes(int mode);

    /**
     * Outgoing invitation; its incoming counterpart is getObservableOfSpeakInvite with the same
     * model type.
     */
    void sendSpeakInviteReq(LPSpeakInviteModel model);

    /**
     * Invitations arrive with the same model that sendSpeakInviteReq sends.
     */
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    /**
     * Answers to invitations, produced on the other side by sendSpeakInviteRes, whose choice is an
     * int mode.
     */
    Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes();

    /**
     * Link type changes are delivered only through this stream; nothing here requests them.
     */
    Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange();

    /**
     * The result is seen on getObservableOfPresenterChange.
     */
    void requestSwitchPresenter(String target);

    /**
     * Grants or revokes drawing rights; the same model type is emitted on
     * getObservableOfStudentDrawingAuth.
     */
    void requestStudentDrawingAuth(boolean authorized, LPReRoomStudentAuthModel sourceUser);

    /**
     * PPT rights use a separate model and stream from drawing rights.
     */
    void requestStudentPPTAuth(boolean authorized, LPResRoomStudentPPTAuthModel sourceUser);

    Observable<LPReRoomStudentAuthModel> getObservableOfStudentDrawingAuth();

    Observable<LPResRoomStudentPPTAuthModel> getObservableOfStudentPPTAuth();

    /**
     * Takes no arguments; the ban list arrives on getObservableOfForbidList.
     */
    void requestForbidList();

    Observable<LPResRoomForbidListModel> getObservableOfForbidList();

    /**
     * Kicks a user by id. The forbidden and tip flags are independent booleans.
     */
    void requestKickOutUser(String uid, boolean forbidden, boolean tip);

    Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser();

    /**
     * Unblocks one user; confirmation arrives on getObservableOfBlockedUserFree as raw JSON.
     */
    void requestBlockedUserFree(String uid);

    Observable<LPJsonModel> getObservableOfBlockedUserFree();

    /**
     * Fetches the full blocked list.
     */
    void requestBlockUserList();

    Observable<LPResRoomBlockedUserListMOdel> getObservableOfBlockedUserList();

    /**
     * Bulk counterpart of requestBlockedUserFree; its result stream uses the base LPResRoomModel.
     */
    void requestBlockUserFreeAll();

    Observable<LPResRoomModel> getObservableOfBlockedUserFreeAll();

    /**
     * Award details go in a HashMap keyed by String, so duplicate keys collapse to one entry
     * before sending.
     */
    void requestAward(String user, String content, String filter, HashMap<String, LPAwardUserInfo> info);

    // 清晰度需求
    void requestCloudRecordStartProcessing();

    /**
     * Width and height are plain ints, not checked by the interface.
     */
    void requestCloudRecordChangeResolution(String recordId, int width, int height);

    Observable<LPResRoomCloudRecordStartProcessingModel> getObservableOfCloudRecordStartProcessing();

    /**
     * Adds an active user; both success and denial come back as LPResRoomUserInModel on separate
     * streams.
     */
    void requestAddActiveUser(IUserModel userModel);

    Observable<LPResRoomUserInModel> getObservableOfActiveUserAdd();

    void requestRemoveActiveUser(IUserModel userModel);

    Observable<LPResRoomUserInModel> getObservableOfActiveUserRemove();

    /**
     * Denials share the add stream's model type, so the stream itself tells refusal from success.
     */
    Observable<LPResRoomUserInModel> getObservableOfActiveUserAddDeny();

    /**
     * Sends a question as a single String.
     */
    void requestQuestionSend(String target);

    void requestQuestionPullReq(LPQuestionPullReqModel model);

    /**
     * Answers requestQuestionPullReq.
     */
    Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes();

    Observable<LPQuestionSendModel> getObservableOfQuestionSendRes();

    /**
     * Publishing a question sends a trigger model; the published result arrives as a different
     * model on getObservableOfQuestionPub.
     */
    void requestQuestionPub(LPQuestionPubTriggerModel model);

    Observable<LPQuestionPubModel> getObservableOfQuestionPub();

    Observable<LPQuestionForbidResModel> getObservableOfQuestionForbidRes();

    /**
     * Sends an arbitrary JsonObject, bypassing the typed request methods.
     */
    void sendRequest(JsonObject jsonObject);

    void requestAnswerStart(LPAnswerModel model);

    Observable<LPAnswerModel> getObservableOfAnswerStart();

    /**
     * commit decides whether the answer round is finished with submission; the timestamp goes
     * along with it.
     */
    void requestAnswerEnd(boolean commit, long timeStamp);

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    Observable<LPAnswerModel> getObservableOfAnswerUpdate();

    /**
     * Pulls answer data by id; the reply is raw JSON on getObservableOfAnswerPullRes.
     */
    void requestAnswerPullReq(String id);

    Observable<LPJsonModel> getObservableOfAnswerPullRes();

    /**
     * Page insertions arrive as a Flowable, like page changes.
     */
    Flowable<LPRoomDocPageModel> getObservableOfPageAdd();

    Flowable<LPRoomDocPageModel> getObservableOfPageDel();

    /**
     * Adds a page with no arguments; the server decides the position.
     */
    void requestPageAdd();

    /**
     * Deletes by page index; the interface does not check the range.
     */
    void requestPageDel(int index);

    void requestQuizStart(String id, boolean forStudent);

    void requestQuizEnd(String id);

    /**
     * Solution answers go as a String-to-Object map.
     */
    void requestQuizSolution(String id, Map<String, Object> answers);

    /**
     * Parameter order is url, id, result, while submitQuizToSuper takes url, result, id. All are
     * Strings, so swapping them compiles without error.
     */
    void submitQuiz(String url, String id, String result, int index, Map<String, Object> answers);

    void submitQuizToSuper(String url, String result, String id, Map<String, Object> answers);

    void requestQuizInfo();

    /**
     * The only stream here whose items are a List.
     */
    Observable<List<LPQuizModel>> getObservableOfQuizInfo();

    /**
     * Group info has an initial-load stream and an update stream, both carrying
     * LPResRoomGroupInfoModel.
     */
    void requestGroupInfoReq();

    Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfo();

    Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfoUpdate();

    Observable<LPResRoomGroupMemberModel> getObservableOfGroupMemberUpdate();

    /**
     * Starts attention detection for a duration given as a long.
     */
    void requestAttentionDetection(long duration);

    Observable<LPJsonModel> getObservableOfAttentionDetection();

    /**
     * allout and target are passed together; the interface does not say which wins when both are
     * set.
     */
    void requestAttentionReport(boolean allout, LPUserModel target);

    Observable<LPAttentionEndModel> getObservableOfAttentionEnd();

    void requestAttentionAlert(LPAttentionAlertModel model);

    Observable<LPAttentionAlertModel> getObservableOfAttentionAlert();

    /**
     * Two requestUserUpdate overloads both start with String id. The four-argument form takes
     * media states, and the three-argument form takes a role and a number.
     */
    void requestUserUpdate(String id, String status, LPConstants.MediaState audioStatus, LPConstants.MediaState videoStatus);

    void requestUserUpdate(String id, String role, String number);

    Observable<LPResRoomUserUpdateModel> getObservableOfUserUpdate();

    /**
     * Room reload and WebRTC type change share LPResRoomReloadModel but come on separate streams.
     */
    Observable<LPResRoomReloadModel> getObservableOfRoomReload();

    Observable<LPResRoomReloadModel> getObservableOfWebrtcTypeChange();

    /**
     * Awards a group by String id, with an int priority.
     */
    void requestGroupAward(int priority, String id);

    Observable<LPGroupAwardModel> getObservableOfGroupAward();

    Observable<LPRandomSelectValueModel> getObservableOfRandomSelect();

    /**
     * Asks for group award totals, answered by getObservableOfGroupInfoAward.
     */
    void requestGroupInfoAward();

    Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward();

    Observable<LPLotteryResultModel> getObservableOfStandardLottery();

    /**
     * Lottery start is a different model from lottery results; standard and command lotteries
     * share the result type.
     */
    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart();

    Observable<LPLotteryResultModel> getObservableOfCommandLottery();

    /**
     * Takes part in a command lottery by id; status is queried separately with
     * requestCommandLotteryStatus.
     */
    void requestCommandLottery(String id);

    void requestCommandLotteryStatus();

    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStatus();


    /**
     * Like and gift streams have no matching request methods here.
     */
    Observable<LPResLiveLikeModel> getObservableOfLiveLikeChange();

    Observable<LPResLiveGiftModel> getObservableOfLiveGiftSendRes();

    Observable<LPResLiveGiftAllModel> getObservableOfLiveGiftAllRes();

    Observable<LPResLiveGiftBroadcastModel> getObservableOfGiftBroadcast();

    /**
     * Asks for cached H5 records by id; the full set and incremental additions arrive on separate
     * raw-JSON streams.
     */
    void requestH5RecordCache(String id);

    Observable<LPJsonModel> getObservableOfH5RecordAll();

    Observable<LPJsonModel> getObservableOfH5RecordAdd();

    Observable<LPJsonModel> getObservableOfSnapUpdate();


    /**
     * Stops screen casting, identified by both a user id and a media id.
     */
    void requestThrowScreenStop(String uid, String mid);

    /**
     * Combines duration, stream id, resolution string and user in one call.
     */
    void requestMixScreenChange(long duration, String streamId, String resolution, LPUserModel userModel);

    /**
     * One method both hangs up and resumes, chosen by the isHangUp flag.
     */
    void requestHangUp(boolean isHangUp, String mid);

    void requestStudyActiveUserStatus();

    void requestStudyTimeRank();

    void requestStudyRoomStatus();

    /**
     * The study room mode is an enum, so only its declared values can be sent.
     */
    void requestStudyRoomChange(LPConstants.StudyRoomMode mode);

    Observable<LPJsonModel> getObservableOfStudyHangUp();

    Observable<LPJsonModel> getObservableOfStudyTimeRank();

    Observable<LPJsonModel> getObservableOfStudyActiveUserStatus();

    Observable<LPJsonModel> getObservableOfStudyRoomSwitch();

    Observable<LPJsonModel> getObservableOfStudyRoomStatus();

    /**
     * Tutor requests each have their own raw-JSON result stream below.
     */
    void requestTutorApply(String groupId, String target);

    Observable<LPJsonModel> getObservableOfStudyRoomTutorApply();

    /**
     * mode is a String and canBreak a separate flag.
     */
    void requestTutorApplyResult(String mode, String target, boolean canBreak);

    Observable<LPJsonModel> getObservableOfStudyRoomTutorApplyResult();

    /**
     * Starts tutoring by id with a content string; the end request needs only the id.
     */
    void requestTutorStart(String id, String content);

    Observable<LPJsonModel> getObservableOfStudyRoomTutorStart();

    void requestTutorEnd(String id);

    Observable<LPJsonModel> getObservableOfStudyRoomTutorEnd();

    void requestTutorGroup();

    Observable<LPJsonModel> getObservableOfStudyRoomTutorGroup();

    /**
     * The close event has no request method here.
     */
    Observable<LPJsonModel> getObservableOfStudyRoomTutorClose();

    /**
     * Switches mirror mode for one stream by user id and unique id; the all-users form drops both
     * ids.
     */
    void requestMirrorModeSwitch(String id, String uniqueId, boolean isOpen, boolean isAudio);

    void requestMirrorModeAllSwitch(boolean isOpen, boolean isAudio);

    void requestMirrorModeList();

    Observable<LPMirrorModeModel> getObservableOfMirrorModeSwitch();

    /**
     * List replies to requestMirrorModeList; single switches arrive on
     * getObservableOfMirrorModeSwitch.
     */
    Observable<LPMirrorModeListModel> getObservableOfMirrorModeList();

    // 连接在所有备用地址上都失败
    PublishSubject<BJWebSocketClient> getWebSocketErrorSubject();

}
