package com.baijiayun.livecore.context;

import androidx.annotation.Nullable;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.CustomColor;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.livecore.viewmodels.SurveyVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * LiveRoom 入口
 * <p>
 * 主要功能:
 * 1. 获取各种状态是否开启,以及状态改变事件监听的方法
 * 2. 老师/助教可以调用的方法
 * 3. 各种ViewModel,加载和控制在其上面完成
 * 4. 旗下子控件的获取 {@link com.baijiayun.livecore.context.LiveRoom#getRecorder()} {@link com.baijiayun.livecore.context.LiveRoom#getPlayer()}
 * <p>
 * <br> 注:仅在发送API后要求同步返回,或同步返回参数的,方法返回 {@link LPError} 或者 返回 {@link LPError} 的同步价值
 * <br> 其余方法需要时会以 Observable 的形势返回价值
 * <br> 对应方法请详细阅读注释
 */

public interface LiveRoom {


    /**
     * 设置房间关键事件监听,如:
     * 1. {@link com.baijiayun.livecore.listener.LPRoomStatusListener#statusJoinRoomSuccess()} 加入房间事件
     * 2. {@link com.baijiayun.livecore.listener.LPRoomStatusListener#statusOnJoinRoomFailure(LPError error)} 加入房间失败事件
     *
     * @param roomStatusListener 房间事件监听
     */
    void setOnLiveRoomListener(OnLiveRoomListener roomStatusListener);

    // region UserListener
    // *************************************************用户监听接口*********************************************************

    /**
     * 设置用户事件监听,如:
     * 1. {@link com.baijiayun.livecore.listener.LPRoomStatusListener#statusJoinRoomSuccess()} 加入房间事件
     * 2. {@link com.baijiayun.livecore.listener.LPRoomStatusListener#statusOnJoinRoomFailure(LPError error)} 加入房间失败事件
     *
     * @param lpBaseEventListener 用户事件监听
     */
    void setRoomStatusListener(LPRoomStatusListener lpBaseEventListener);

    //*************************************获取对应客户端以及信息的方法*********************************************

    /**
     * 获取对应视频录制客户端 {@link LPRecorder}
     * 调用 {@link LPRecorder#startRecord(LPConstants.StreamStatus)} 之前,无法获取客户端,会返回null
     * 必须调用 {@link LPRecorder#startRecord(LPConstants.StreamStatus)} 之后,才可以获取 recorder
     *
     * @return {@link LPRecorder}
     */
    <T extends LPRecorder> T getRecorder();

    /**
     * 获取对应视频播放客户端 {@link LPPlayer}
     * 必须在 {@link LiveSDKWithUI.Builder#build(Context)} 进入房间成功之后才可以调用此方法
     *
     * @return {@link LPPlayer}
     */
    LPPlayer getPlayer();


    /**
     * 获取自身所在用户信息,在 {@link LiveSDKWithUI.Builder#build(Context)} 进入房间成功之后才可以调用此方法
     *
     * @return 用户信息 {@link IUserModel}
     */
    IUserModel getCurrentUser();

    /**
     * 获取自身所在小班课的组,仅小班课才可以使用
     *
     * @return groupId
     */
    int getGroupId();

    /**
     * 获取老师账号,在进入房间之后才有
     *
     * @return 主讲老师 {@link IUserModel}
     */
    IUserModel getTeacherUser();

    /**
     * 获取主讲人账号,在进入房间之后才有
     *
     * @return 主讲人 {@link IUserModel}
     */
    IUserModel getPresenterUser();

    // endregion

    // *************************************************各种Model方法*********************************************************

    SpeakQueueVM getSpeakQueueVM();

    /**
     * Like the other VM getters below, this returns the ViewModel through which that feature is
     * loaded and controlled, as described at the top of this interface.
     */
    ChatVM getChatVM();


    DocListVM getDocListVM();

    CloudFileVM getCloudFileVM();

    OnlineUserVM getOnlineUserVM();

    int getAutoStartCloudRecordStatus();

    SurveyVM getSurveyVM();

    QuizVM getQuizVM();

    ToolBoxVM getToolBoxVM();

    LiveShowVM getLiveShowVM();

    StudyRoomVM getStudyRoomVM();

    // *************************************************退出房间方法*********************************************************

    /**
     * 退出房间
     */
    void quitRoom();


    /**
     * 送出一个礼物,需要传入礼物的id和数量,礼物id和归属对应的业务方,id可能都会不一致
     *
     * @param num    礼物数量(限 1~999 以内),不在此取值范围之间的结果,Android默认取1,iOS不处理,请勿传入错误数量
     * @param giftId 礼物id
     */
    void sendGift(float num, int giftId);


    /**
     * 获取送出的礼物信息响应事件
     * 注意!:接收到的礼物是自己送出去的礼物信息,如果想要获取所有送出去的礼物信息需要使用{@link LiveRoom#getObservableOfBroadcast()}
     * 在 {@link LiveSDKWithUI.Builder#build(Context)} 成功后,才可以调用此方法
     *
     * @return 送出的礼物信息 {@link IGiftModel}
     */
    Observable<IGiftModel> getObservableOfGift();

    /**
     * 请求奖学金免费通话信息
     *
     * */
    Observable<IFreeCallResultModel> requestFreeCall();

    /**
     * 获取所有(新)在线用户列表,且按照角色排序过,具体的取值见 {@link LPConstants.LPUserType}
     * 1.老师,助教,主班老师,主讲老师
     * 2.班长,学生,旁听用户
     * <p>
     * 注意!:如果新增或减少了某个用户,发送的只是那个用户的 {@link IUserInModel},如果还想获取更多信息请使用{@link LiveRoom#getObservableOfBroadcastCache()},因为需要进行排序
     * <p>
     * 在 {@link LiveSDKWithUI.Builder#build(Context)} 进入房间且加入房间成功后,会在 {@link LPRoomStatusListener#statusJoinRoomSuccess()} 之后,才可以调用此方法
     *
     * @return 新用户用户列表 {@link IUserInModel}
     * @see LPConstants.LPUserType
     */
    Observable<IUserInModel> getObservableOfUserIn();

    /**
     * 获取用户退出的昵称,可重复订阅
     * 在 {@link LiveSDKWithUI.Builder#build(Context)} 进入房间且加入房间成功后,会在 {@link LPRoomStatusListener#statusJoinRoomSuccess()} 之后,才可以调用此方法
     *
     * @return 退出的用户昵称
     */
    @Deprecated
    Observable<String> getObservableOfUserOut();

    /**
     * 用于获取用户退出的昵称,uid
     * 在 {@link LiveSDKWithUI.Builder#build(Context)} 进入房间且加入房间成功后,会在 {@link LPRoomStatusListener#statusJoinRoomSuccess()} 之后,才可以调用此方法
     *
     * @return 退出的用户信息
     */
    Observable<IUserModel> getObservableOfUserOutWithUserModel();

    /**
     * 用于获取房间在线人数变化事件,可重复订阅
     * 在 {@link LiveSDKWithUI.Builder#build(Context)} 进入房间且加入房间成功后,会在 {@link LPRoomStatusListener#statusJoinRoomSuccess()} 之后,才可以调用此方法
     *
     * @return 最新在线人数
     */
    Observable<Integer> getObservableOfUserNumberChange();

    /**
     * 获取用于监听人数变化的实时数据
     *
     * @return 人数
     */
    int getCurrentUserCount();

    /**
     * 用于监听是否切换了上下课状态,可重复监听,如老师上下课、开关摄像头、切换白板、传图、ppt动画等
     *
     * @return 上下课信号量
     */
    Observable<Integer> getObservableOfClassSwitch();

    /**
     * 开始上课请求
     */

    void requestClassStart();

    /**
     * 用于监听是否上课,如果这个类被重复监听.那么上课信号将被重复给定,且部分网络原因断开后,此信号量会再次触发
     *
     * @return 上课信号量
     */
    Observable<Integer> getObservableOfClassStart();

    /**
     * This is the counterpart of requestClassStart. The result arrives through
     * getObservableOfClassEnd, which can emit again after some network disconnects, so class-end
     * handling must tolerate repeated signals.
     */
    void requestClassEnd();

    /**
     * 用于监听是否上课,如果这个类被重复监听,那么上课信号将被重复给定,且部分网络原因断开后,此信号量会再次触发
     *
     * @return 下课信号量
     */
    Observable<Integer> getObservableOfClassEnd();

    // *************************************************其余 使用到再用来监听的事件/信号*********************************************************

    /**
     * 用于获取线路信息
     *
     * @return {@link LPResRoomDebugModel}
     */
    Observable<LPResRoomDebugModel> getObservableOfDebug();

    /**
     * 用于获取真实上课时间
     *
     * @return 上课时间(毫秒)
     */
    Observable<Long> getObservableOfRealStartTime();

    /**
     * 监听被踢下线事件,会附带被踢的原因
     * 已包含在 {@link #getObservableOfKickOutWithError()} 中
     *
     * @return 信号量,被收到这个信号时,应停止上课所有传值交互
     */
    @Deprecated
    Observable<String> getObservableOfKickOut();

    /**
     * 监听被踢下线
     *
     * @return 信号量,被收到这个信号时,应停止上课所有传值交互
     */
    Observable<LPError> getObservableOfKickOutWithError();

    /**
     * 监听被顶下线
     *
     * @return 信号量
     */
    Observable<ILoginConflictModel> getObservableOfLoginConflict();


    /**
     * Emits cloud recording status as LPRecordValueModel and replaces the deprecated Boolean
     * stream getObservableOfCloudRecordStatus. getCloudRecordStatus2 returns the same model type
     * synchronously.
     */
    Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2();

    /**
     * 监听开启云端状态变化(开启或关闭),可重复监听
     *
     * @return 开启或关闭云端录制 true -> 录制 false -> 不录制
     */
    @Deprecated
    Observable<Boolean> getObservableOfCloudRecordStatus();

    /**
     * 发送开启云端录制请求和停止云端录制请求
     *
     * @param needRecord true -> 开始录制 false -> 停止录制
     * @return {@link LPError}
     */
    @Deprecated
    LPError requestCloudRecord(boolean needRecord);

    /**
     * 发送开启云端录制请求和停止云端录制请求
     *
     * @param status 要切换到的云端录制状态
     * @return {@link LPError}
     */
    LPError requestCloudRecord(LPConstants.CloudRecordStatus status);

    /**
     * 请求是否需要启动等待框，如果需要要及时调用updateCloudRecordStatus
     *
     * @return {@link LPResRoomCloudRecordStartProcessingModel}
     */
    Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing();


    /**
     * 监听禁言状态变化,可重复监听
     *
     * @return {@link LPRoomForbidChatResult}
     */
    Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus();

    /**
     * 设置所有观众禁言
     */
    void requestForbidAllChat(boolean forbid);

    /**
     * 获取某种禁言状态
     *
     * @return 是否禁言
     */
    boolean getForbidStatus(LPConstants.LPForbidChatType type);

    /**
     * 获取云端录制状态,可通过监听 {@link LiveRoom#getObservableOfCloudRecordStatus()} 获取状态
     *
     * @return true -> 录制 false -> 不录制
     */
    boolean getCloudRecordStatus();

    /**
     * 获取云端录制状态,可通过监听 {@link LiveRoom#getObservableOfCloudRecordStatus2()} 获取状态
     *
     * @return {@link LPCloudRecordModel.LPRecordValueModel}
     */
    LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2();

    /**
     * 设置全员禁音
     */
    void requestForbidAllAudio(boolean forbid);

    /**
     * 获取全员禁音状态
     *
     * @return true -> 禁音 false -> 不禁音
     */
    boolean getForbidAllAudioStatus();

    /**
     * 发起分组
     */
    void requestDivideGroup(LPDivideGroupModel divideGroupModel);

    /**
     * 监听分组动作
     */
    Observable<LPDivideGroupModel> getObservableOfDivideGroup();

    /**
     * 切换课堂布局请求
     */
    void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode mode);

    /**
     * 监听课堂布局切换，防止UI操作
     */
    Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch();

    /**
     * 接收切换课堂布局的广播消息
     */
    LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe();

    /**
     * 获取禁言状态
     *
     * @return true -> 禁言 false -> 不禁言
     */
    boolean getForbidAllChatStatus();

    /**
     * 获取Media类型
     *
     * @return main video or ppt
     */
    LPConstants.LPMediaType getRoomMediaType();

    /**
     * 获取公告变化的可重复监听
     *
     * @return {@link IAnnouncementModel}
     */
    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    /**
     * 请求一次公告,将通过 {@link LiveRoom#getObservableOfAnnouncementChange()} 获取到结果
     */
    void requestAnnouncement();

    /**
     * 请求公告内容
     *
     * @param type 1: pc时老师最后写的公告，0:手机和pad老师最后写的公告
     */
    void requestAnnouncement(int type);

    /**
     * 请求公告内容
     */
    void requestAnnouncement(boolean flag);

    /**
     * 改写房间公告
     *
     * @return 同步响应 {@link LPError}
     */
    LPError changeRoomAnnouncement(String title, String content);

    /**
     * 改写房间公告
     *
     * @param type    0: ios改写、其他平台的是全部改写;1: pad改写;2: pc改写
     * @param title   公告标题
     * @param content 公告内容
     */
    void changeRoomAnnouncement(int type, String title, String content);

    /**
     * 禁言某人
     *
     * @param targetUser   被禁言的用户
     * @param forbiddenTTL 禁言时长
     * @return 手动响应 {@link LPError}
     */
    LPError forbidChat(IUserModel targetUser, long forbiddenTTL);

    /**
     * 监听禁言状态变化的可重复监听
     *
     * @return {@link IForbidChatModel}
     */
    Observable<IForbidChatModel> getObservableOfForbidChat();

    /**
     * 监听自己的禁言状态改变
     * <p>
     * 注意，判断禁言时长的ttl见 {@link LPConstants} ，大于零的情况下分为两种情况<br>
     * 1. 判断长度大于  {@link LPConstants.LPForbidChatTimeType#MAX_FOREVER} <br>
     * 那么是剩余禁言多久时间，需要自己转换为 “00:00..."之类的字样<br>
     * <br>
     * 2. 等于  {@link LPConstants.LPForbidChatTimeType#MAX_FOREVER} <br>
     * 那么禁言时长为永久，请自己转换为字符串使用
     *
     * @return 是否被禁言
     */
    Observable<Boolean> getObservableOfIsSelfChatForbid();

    /**
     * 全员禁音状态,可重复监听
     *
     * @return true -> 禁音 false -> 不禁音
     */
    Observable<Boolean> getObservableOfForbidAllAudioStatus();

    /**
     * 监听服务端通过HTTP发送的电话点名通知
     *
     * @deprecated
     */
    @Deprecated
    void setOnRollCallListener(OnPhoneRollCallListener onPhoneRollCallListener);


    /**
     * 获取收到的RoomBroadcastkv消息，可多次重复监听
     */
    Observable<LPKVModel> getObservableOfBroadcast();

    /**
     * 发送SendRoomBroadcast消息也会产生至少一个key，重复的key是不会被传输的，事件监听接收的消息为LPKVModel
     */
    Observable<LPKVModel> getObservableOfBroadcastCache();

    /**
     * 发送SendRoomBroadcast消息也会产生至少一个key，重复的key是不会被传输的，事件监听接收的消息为LPKVModel
     *
     * @return {@link LPError}
     * @see {@link #getObservableOfBroadcastCache()}
     */
    @Nullable
    LPError sendBroadcast(final String key, final Object value, boolean persist);

    /**
     * 请求缓存值,结果在LPKVModel中
     * 详细见 {@link #getObservableOfBroadcastCache()}
     */
    @Nullable
    LPError requestBroadcastCache(String key);

    /**
     * 用于IM重新连接信号量监听,多次监听
     *
     * @return 当IM断掉后重新链接success,会触发此信号量
     */
    Observable<Integer> getObservableOfReconnected();

    /**
     * 获取房间标题
     *
     * @return 房间标题
     */
    String getRoomTitle();

    /**
     * 获取房间 id
     *
     * @return 房间 id
     */
    long getRoomId();

    /**
     * 获取房间类型
     *
     * @return {@link LPConstants.LPRoomType}
     */
    LPConstants.LPRoomType getRoomType();

    /**
     * 获取开始上课时间 ms,该方法需要在房间创建成功时调用才有效
     *
     * @return 开始上课时间
     */
    long getRoomStartTime();

    long getRoomStartTimeTs();

    /**
     * 获取是否开始上课
     *
     * @return true  true -> 已上课 false -> 未上课
     */
    boolean isClassStarted();

    /**
     * 通过后台配置设置的文案
     */
    String getCustomerSupportDefaultExceptionMessage();

    /**
     * 获取退出房间的状态
     *
     * @return true -> 房间退出 false -> 未推出
     */
    boolean isQuit();

    /**
     * 查询当前ts是否可以录制
     */
    Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed();

    /**
     * 请求云端录制完成后,在回放页面的处理进度
     */
    Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus();

    /**
     * 获取是否禁止举手
     *
     * @return true -> 禁止举手 false -> 允许举手
     */
    boolean getForbidRaiseHandStatus();

    /**
     * 监听禁止举手状态,可重复监听
     *
     * @return true -> 禁止举手 false -> 允许举手
     */
    Observable<Boolean> getObservableOfForbidRaiseHand();

    /**
     * 设置是否禁止举手,需要在上课时调用
     *
     * @param forbid true -> 禁止举手 false -> 允许举手
     */
    void requestForbidRaiseHand(boolean forbid);

    /** 获取自动开启摄像头 */
    boolean getAutoOpenCameraStatus();


    /**
     * 监听屏幕共享状态,可重复监听
     *
     * @return true -> 共享中 false -> 未共享
     */
    @Deprecated
    Observable<Boolean> getObservableOfShareDesktop();

    /**
     * 是否已经在分享 ppt 文件
     *
     * @return Observable of shareDocFile
     */
    Observable<Boolean> getObservableOfPlayMedia();

    /**
     * 合作方配置
     * 只在本地调用LPSDK.entranceRoom() 时才能够获取评注的secretHash ,
     * 如果用户在本地保存了他调用SDK时的此模型,也可以返回此处得到
     */
    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    /**
     * 功能配置
     */
    LPFeatureConfig getFeatureConfig();

    /**
     * 监听是否有人发起了上麦申请
     *
     * @return {@link LPSpeakInviteModel}
     */
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    /**
     * 监听上麦的相应事件
     *
     * @return {@link LPSpeakInviteConfirmModel}
     */
    Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes();

    /**
     * 邀请某人上麦
     *
     * @param userId 被邀请的用户
     */
    @Deprecated
    void sendSpeakInvite(int userId);

    /**
     * 发送上麦请求
     *
     * @param userId    想发谁的上麦请求,userId是发起上麦的用户的id
     * @param hasVideo  是否携带视频
     */
    @Deprecated
    void sendSpeakInviteReq(String userId, boolean hasVideo);

    /**
     * 发送JS公共房间请求，失败屏蔽不提示
     *
     * @param jsonParams json 请求参数
     */
    void sendJSCommonRoomRequest(String jsonParams);

    /**
     * 切换创建房间，注意，切换房间成功后会重新初始化摄像头，需要解析镜像等有关摄像头信息
     *
     * @param listener 注意这里的回调{@link LPLaunchListener}的几个方法都有可能调用不到，比如lp_bind_phone_error、token校验不通过等
     *                 更多错误见 {@link LPError}
     */
    void switchRoom(LPLaunchListener listener);

    /**
     * 当前用户是否为老师或助教（主讲老师，baby老师，助教）
     */
    boolean isTeacherOrAssistant();

    /**
     * 当前用户是否为老师（主讲老师，baby老师）
     */
    boolean isTeacher();

    /**
     * 当前用户是否为组内老师
     */
    boolean isGroupTeacherOrAssistant();

    /**
     * 重连接创建房间 针对同一房间，不用设置房间id，直接重连
     */
    void reconnect(LPLaunchListener listener);


    /**
     * 获取当前房间允许的最大发言人数
     */
    int getMaxActiveUsers();

    /**
     * 获取当前房间允许的最大上麦人数
     */
    int getMaxBackUpUsers();

    /**
     * 获取当前房间的背景图片地址 默认为空
     */
    String getRoomBackgroundUrl();

    /**
     * 是否为默认背景 默认为是
     */
    boolean getIsDefaultWhiteBoard();

    /**
     * 获取白板背景RGB值 r,g,b值都在0~1之间
     */
    CustomColor getCustomColor();

    /**
     * 获取当前房间的白板背景图片地址 默认为空
     */
    String getWhiteboardBackgroundUrl();

    /**
     * 场景：
     * 老师开启了禁止提问，而且随后老师登陆了IM，此时老师会需要发起禁止提问status的广播
     */
    @Deprecated
    Observable<Boolean> getObservableOfQuestionForbidStatus();

    /**
     * 请求禁言UserList
     */
    void requestForbidList();

    /**
     * 监听到禁言UserList
     *
     * @return {@link LPResRoomForbidListModel}
     */
    Observable<LPResRoomForbidListModel> getObservableOfForbidList();

    /**
     * 踢出用户
     */
    void requestKickOutUser(String userId);

    /**
     * 踢出用户
     */
    void requestKickOutUser(String userId, boolean isBlocked);

    /**
     * 双师课程踢出用户 (不支持踢出主讲老师)
     */
    void requestDualTeacherKickOutUser(String userId);

    /**
     * 双师课程踢出用户 (不支持踢出主讲老师)
     *
     * @param isBlock 是否要拉黑
     */
    void requestDualTeacherKickOutUser(String userId, boolean isBlock);


    /**
     * 监听被拉黑用户
     *
     * @return 被拉黑用户
     */
    Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser();

    /**
     * 文档view的上下左右偏移
     */
    Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate();

    /**
     * 获取奖杯配置列表
     */
    LPAwardConfig[] getAwardConfigs();

    /**
     * 监听奖杯
     *
     * @return {@link LPInteractionAwardModel}
     */
    Observable<LPInteractionAwardModel> getObservableOfAward();

    /**
     * 获取 awardValue
     */

    LPInteractionAwardModel getAwardValue();

    /**
     * 打奖杯
     * 课间可以打奖杯，课上不可以
     * 如果是开放时间段，直属老师可以打奖杯，助教不可以打奖杯
     * 如果老师不主动设置开放时间段，则任何老师和助教都可以打奖杯
     */
    void requestAward(String awardCount, HashMap<String, LPAwardUserInfo> users);


    /**
     * @param singleKey 此次打奖杯对应的key， 支持最多三位数,不足三位数的key请传“0”补足三位数
     *                  例如 399
     *                  single key的含义如下：
     *                  第一位：0:大奖杯 1:小奖杯
     *                  第二位：1:灰色手掌 2:粉色手掌
     *                  第三位：打赏的数量
     */
    void requestAward(String singleKey, String totalAwardValue, HashMap<String, LPAwardUserInfo> users);

    /**
     * 播放器老师操作通知学生端
     * PPT只放到主屏不支持字段修改，只支持开关打开
     */
    void requestPlayerViewUpdate(LPPlayerViewUpdateModel model);

    /**
     * 播放器老师操作监听
     * PPT只放到主屏不支持字段修改，只支持开关打开
     */
    Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate();

    /**
     * 播放器老师操作状态
     * PPT只放到主屏不支持字段修改，只支持开关打开
     */
    LPPlayerViewUpdateModel getPlayerViewUpdate();

    /**
     * 直播日志地址
     */
    String getAVLogFilePath();


    /**
     * 发起双师课程玩法请求
     *
     * @param effect       玩法类型
     * @param tarUserId    玩法作用对象的userId
     * @param tarGroupName 玩法作用对象的组名
     */
    void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect effect, String tarUserId, String tarGroupName);

    /**
     * 接收双师玩法
     */
    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect();

    /**
     * 接收双师星星变化
     */
    Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange();

    /**
     * 双师星星接口操作，增加或者减少改变星星
     *
     * @param type     操作类型
     * @param targetId 操作的目标对象userId
     */
    void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType type, String targetId);

    /**
     * 获取支持的双师接口操作
     */
    List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType();

    /**
     * 是否使用WebRTC首选播放器
     */
    boolean isUseWebRTC();

    /**
     * 请求更多问题
     */
    @Deprecated
    LPError loadMoreQuestions();

    /**
     * 发送问题
     */
    @Deprecated
    LPError sendQuestion(String content);

    /**
     * 从拉取问题列表中获得
     */
    @Deprecated
    Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue();

    /**
     * 从服务器获取发来的问题
     */
    @Deprecated
    Observable<LPQuestionPubModel> getObservableOfQuestionPublish();

    /**
     * 检查是否有更多问题
     */
    boolean isHasMoreQuestions();

    /**
     * 发布问题
     */
    @Deprecated
    void requestQuestionPub(LPQuestionPubTriggerModel triggerModel);

    /**
     * 获取随机选择等待id列表
     */
    Observable<LPRandomSelectValueModel> getObservableOfRandomSelect();

    /**
     * 仅立即生效
     */
    Observable<String> getObservableOfMuteAllMicInDualTeacher();

    /**
     * 向所有学生发布一键全体禁言
     */
    Observable<Boolean> getObservableOfQuickMuteAllStudentMic();

    /**
     * 请求一键全体禁言
     */
    void quickMuteAllStudentMic(boolean isMicOn);

    /**
     * C端权限涂色
     */
    void requestAuthPaintColor(Map<String, String> colors);

    /**
     * Stream counterpart of getAuthPaintColor. It carries the same String-to-String map shape that
     * requestAuthPaintColor takes.
     */
    Observable<Map<String, String>> getObservableOfAuthPaintColor();

    /**
     * 获取C端权限涂色
     */
    Map<String, String> getAuthPaintColor();

    /**
     * All ten parameters are positional and seven are Strings, so the compiler will not catch two
     * swapped arguments. Keep call sites in this exact order. roomId is a String here, while
     * getRoomId returns a long, so callers have to convert it.
     */
    Observable<LPUploadScreenshotResult> uploadScreenshot(String appId, String mediaServerId, String filekey, String screenshots, String username, String roomId, int width, int height, int sessionId, String deviceId);

    /**
     * 获取webrtc相关的token,同时响应enable websdk
     */
    String getWebRTCToken();

    /**
     * Deprecated stream of LPPresenterLossRateModel. Sending uplink loss rate still goes through
     * sendPresenterUplinkLossRate, which takes the same model type.
     */
    @Deprecated
    Observable<LPPresenterLossRateModel> getObservableOfLPPresenterLossRate();

    /**
     * 创建ShapeVM
     *
     * @param receiverListener reciverListener
     * @return ShapeVM
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener receiverListener);

    /**
     * 设置webrtc状态轮训的listener,如果没设置则不轮训
     */
    void setOnWebrtcStreamStats(int interval, OnWebrtcStreamStatsListener onWebrtcStreamStatsListener);


    /**
     * 是否为混合模式
     */
    @Deprecated
    boolean isMixModeOn();

    /**
     * 发送主讲人上行链路丢包率
     */
    void sendPresenterUplinkLossRate(LPPresenterLossRateModel rtcTestReportModel);

    /**
     * 请求抢红包资格
     */
    void requestRedPacket(LPRedPacketModel tempModelForLuck);

    /**
     * 获取已经收到的LPRedPacketModel
     */
    LPRedPacketModel getRedPacketModel(String redPacketId);

    /**
     * 收到lpredpacketmodel
     */
    Observable<LPRedPacketModel> getObservableOfRedPacket();

    /**
     * 通知红包结束
     */
    Observable<String> getObservableOfRedPacketFinish();

    /**
     * 发布红包
     */
    Observable<LPShortResult> requestPublishRedPacket(int total, int count, int roomId);

    /**
     * 抢红包操作
     */
    Observable<LPShortResult> requestCloudRobRedPacket(int redPacketId);

    /**
     * 请求云端红包排行榜
     */
    @Deprecated
    Observable<LPShortResult> requestCloudRedPacketRankList(int redPacketId);

    /**
     * 云端红包排行榜
     */
    Observable<RedPacketTopList> getObservableOfRedPacketRankList();

    /**
     * 云端学生红包状态
     */
    Observable<LPShortResult> requestRedPacketStudent();

    /**
     * 当前是否为正式环境
     */
    boolean isProEnvironment();

    /**
     * 当前环境是否为 www 马甲包
     *
     * @return true -> www 环境 false -> other
     */
    boolean isWWWEnvironment();

    boolean isOrgUser();


    /**
     * 获取自定义老师文案
     */
    String getCustomizeTeacherLabel();

    /**
     * 获取自定义助教文案
     */
    String getCustomizeAssistantLabel();

    /**
     * 是否为大班课的主房间
     */
    boolean isParentRoom();

    /**
     * 获取模板类型
     */

    LPConstants.TemplateType getTemplateType();

    LPConstants.SmallClassTemplateType getSmallClassTemplateType();

    String getSmallClassUserPosition();

    /**
     * 获取公测包欢迎语
     *
     * @return 欢迎语内容
     */
    String[] getAuditionTip();

    /**
     * @return true 公测包
     */
    boolean isAudition();

    /**
     * Stream counterpart of getAdminAuth, which returns the same LPAdminAuthModel type
     * synchronously.
     */
    Observable<LPAdminAuthModel> getObservableOfAdminAuth();

    LPAdminAuthModel getAdminAuth();

    /**
     * 请求评分报告数据
     */
    Observable<LPExpReportTaskModel> requestExpReportTask();

    /**
     * 请求评分报告数据
     */
    Observable<LPExpReportProgressModel> requestExpReportProgress();

    /**
     * 是否生成课程报告
     */
    boolean isGenerateCourseReport();


    /**
     * 是否显示课堂评价
     */
    boolean isShowEvaluation();

    List<LPExpressionModel> getExpressions();

    /**
     * 切换 videoview 位于 主屏 | 小屏
     * 结果将从
     * {@link #getObservableOfPPTVideoSwitch()}
     * 中获取
     */
    void requestPPTVideoSwitch(boolean switchToFullScreen);

    /**
     * Carries the result of requestPPTVideoSwitch. isVideoInMain gives the position synchronously;
     * true means the video is on the main screen.
     */
    Observable<Boolean> getObservableOfPPTVideoSwitch();

    /**
     * 获取 video 是否位于 主屏
     */
    boolean isVideoInMain();

    /**
     * 是否同步 PPT 和 Video
     */
    boolean isSyncPPTVideo();

    LPMediaViewModel getMediaViewModel();

    /**
     * 获取老师端的PPT学生默认权限
     */
    boolean getStudentSwitchPPTState();

    /**
     * Takes the dual-stream type from the RTC engine's BJYRtcCommon definitions rather than an
     * LPConstants value.
     */
    void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type);

    /**
     * Deprecated. getObservableOfUserUpdate also emits LPUserModel when the warm-up image shown
     * while video is closed changes, so new code should subscribe there.
     */
    @Deprecated
    Observable<LPUserModel> getObservableOfVideoCloseBackgroundUrl();

    /**
     * 可重复监听
     * 监听除自己外，
     * 其余所有人更新：
     * 1、上麦 （视频、画笔变化LPSpeakQueueVM的 LPSpeakQueueItem ）
     * 2、下麦 （视频、画笔变化LPSpeakQueueVM的 LPSpeakQueueItem ）
     * 3、暖场图片变化（视频关闭时用，暖场图片变化）
     * 4、音量变化
     */
    Observable<LPUserModel> getObservableOfUserUpdate();

    /**
     * 设置视频镜像
     *
     * @param mirrorStream 0：不镜像 1：镜像
     * @deprecated use {@link LiveRoom#requestMirrorMode(boolean mirrorHorizontal, boolean mirrorVertical)} instead
     */
    @Deprecated
    void requestMirrorMode(int mirrorStream);

    /**
     * 镜像模式切换
     *
     * @param mirrorHorizontal 是否水平翻转
     * @param mirrorVertical   是否垂直翻转
     */
    void requestMirrorMode(boolean mirrorHorizontal, boolean mirrorVertical);

    /**
     * @param userId           userId
     * @param streamId         streamId
     * @param mirrorHorizontal 是否水平翻转
     * @param mirrorVertical   是否垂直翻转
     */
    void requestMirrorMode(String userId, String streamId, boolean mirrorHorizontal, boolean mirrorVertical);

    boolean enablePullAudioOnly();

    /**
     * 设置PPT下载模式，原画/普清
     */
    void setPPTDefinition(boolean isOriginal);

    /**
     * 是否PPT原画模式
     */
    boolean isPPTDefinitionOriginal();

    /**
     * 是否自动上台
     */
    boolean autoOnStage();

    /**
     * 是否禁看其他学生
     */
    @Deprecated
    boolean disableOtherStudentVideo();

    /**
     * 获取禁看其他学生详细数据,禁看者id可能为老师或学生
     */
    LPDisableOtherStuVideoModel getDisableOtherStudentVideoData();

    /**
     * 禁看其他学生权限变化
     */
    Observable<Boolean> getObservableOfDisableOtherStudentVideo();

    /**
     * 禁看其他学生状态数据变化
     */
    Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideoData();

    /**
     * 房间重载
     */
    Observable<LPResRoomReloadModel> getObservableOfRoomReload();

    /**
     * webrtc大小班切换
     *
     * @return LPResRoomReloadModel
     */
    Observable<LPResRoomReloadModel> getObservableOfWebrtcChange();

    /**
     * 是否在云端录制（旧）
     */
    boolean isCloudRecord();

    /**
     * 记录是否显示了设置窗口
     */
    void setIsShowSettingWindow(boolean isShow);

    /**
     * 是否显示了设置窗口
     */
    boolean isShowSettingWindow();

    /**
     * 请求打开H5 PPT
     *
     * @param isOpen 是否打开
     */
    void requestH5PPTAuth(boolean isOpen);

    /**
     * 监听是否有h5 PPT 权限
     */
    Observable<Boolean> getObservableOfH5PPTAuth();

    /**
     * 是否有 H5 PPT 权限
     */
    boolean hasH5PPTAuth();


    /**
     * 监听h5播放模式变化
     */
    BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfH5PlayModeChange();


    /**
     * 是否为模拟直播
     */
    boolean isMockLive();

    /**
     * 是否为推流直播
     */
    boolean isPushLive();

    /**
     * 是否为长期room
     */
    boolean isLongTerm();


    /**
     * 监听主屏公告变化
     */
    Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice();

}
