/*
 * Declares the speaking-queue contract: who is on stage, apply and invite flows, remote media
 * control, the PPT presenter, drawing permission, mixed-stream and WebRTC modes, phone-as-camera
 * and mirror modes. Actions are void or return a boolean or an LPError. Their outcomes arrive
 * through RxJava streams, and the current state is readable through synchronous getters such as
 * getSpeakQueueList and getPresenter.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Set;

public interface SpeakQueueVM {
    void start();

    void destroy();

    /**
     * 获取上麦用户
     * LPResRoomActiveUsersModel
     */
    Observable<List<IMediaModel>> getObservableOfActiveUsers();

    /**
     * 请求上麦用户
     */
    void requestActiveUsers();

    /**
     * 请求远端操作
     */
    void controlRemoteSpeak(final String userNumber, final boolean operatorVideo, final boolean operatorAudio);


    /**
     * 请求远端操作
     */
    boolean controlRemoteUser(final String userNumber, final boolean operatorVideo, final boolean operatorAudio);


    /**
     * 关闭除了 ppt 所有人的音视频
     *
     * @param userNumber ppt 的 number
     */
    void closeOtherSpeak(final String userNumber);


    /**
     * 请求上麦
     */
    void requestSpeakApply();

    /**
     * Same request as the no-argument requestSpeakApply, with a listener for the countdown; the
     * no-argument form offers no such callback.
     */
    void requestSpeakApply(final OnSpeakApplyCountDownListener onSpeakApplyCountDownListener);


    /**
     * 获取上麦申请,LPResRoomSpeakApplyModel
     */
    Observable<IMediaModel> getObservableOfSpeakApply();

    /**
     * 申请被拒绝, LPResRoomSpeakApplyModel
     */
    Observable<IMediaModel> getObservableOfSpeakApplyDeny();


    /**
     * 同意上麦申请，LPResRoomSpeakApplyModel
     */
    void agreeSpeakApply(String userNumber);

    /**
     * 拒绝上麦申请,LPResRoomSpeakApplyModel
     */
    void disagreeSpeakApply(String userNumber);

    /**
     * 取消申请上麦,LPReqRoomSpeakDownModel
     */
    void cancelSpeakApply();

    /**
     * 当视频不可见时,关闭旧的ppt并重新请求
     */
    boolean isCloseOldPresenterMedia();


    Observable<IMediaControlModel> getObservableOfSpeakResponse();

    /**
     * 获取上麦消息
     * return
     */
    PublishSubject<IMediaModel> getObservableOfMediaPublish();

    /**
     * A PublishSubject only delivers items emitted after an observer subscribes, and since a
     * PublishSubject is also an Observer, holders of this reference can push items into it too.
     */
    PublishSubject<IMediaModel> getObservableOfMixModeMediaPublish();

    /**
     *
     * @return  当fmt = 1时候， 的presenter 数组，只有第一个有值
     */
    PublishSubject<IUserModel> getObservableOfMixModePresenterChange();

    /**
     * 获取拒接的接口
     */
    Observable<IMediaModel> getObservableOfMediaDeny();


    /**
     * 禁麦消息
     */
    Observable<IMediaControlModel> getObservableOfMediaControl();


    /**
     * 禁麦失败(只有转让给别人这一种情况)
     * <p>
     * LPRecvBanTalkModel
     */
    Observable<IMediaControlModel> getObservableOfMediaControlDeny();

    /**
     * Synchronous lists: the queue holds IMediaModel entries, while pending applications are plain
     * IUserModel entries.
     */
    List<IMediaModel> getSpeakQueueList();

    List<IUserModel> getApplyList();

    /**
     * The presenter is a String, the same type getObservableOfPresenterChange and
     * getObservableOfPresenterIn emit and requestSwitchPresenter takes as userNumber.
     */
    String getPresenter();

    boolean isPresenterUser(IUserModel user);


    /**
     * Observable of PPT presenter change
     */
    Flowable<String> getObservableOfPresenterChange();

    /**
     * Observable of PPT presenter change
     */
    Observable<String> getObservableOfPresenterIn();

    /**
     * 切换ppt
     *
     * @param userNumber presenter Number
     */
    void requestSwitchPresenter(String userNumber);

    /**
     * 检查上麦人数是否已到最大
     *
     * @return true 以到最上线, false 没有
     */
    boolean isSpeakersFull();


    /**
     * Observable of apply speak result change
     */
    Observable<IMediaControlModel> getObservableOfSpeakApplyResResult();

    /**
     * 画笔权限列表
     */
    Set<String> getStudentsDrawingAuthSet();

    /**
     * 画笔权限消息
     */
    LPError requestStudentDrawingAuthChange(boolean grant, String userId);

    /**
     * 学生画笔权限
     */
    Observable<Boolean> getPublishSubjectOfStudentDrawingAuth();

    /**
     * 画笔权限
     */
    Observable<Boolean> getPublishSubjectOfDrawingAuth();

    /**
     * 画笔权限
     */
    boolean getDrawingAuth();


    IMediaModel getMixedStreamingModel();

    /**
     * 是否发哦了混合模式
     * @return
     */
    boolean isMixModeOn();

    /**
     * 支持混合模式
     * @return
     */
    boolean isSupportMixStreaming();

    /**
     * sendSpeakInvite takes an int type, while sendSpeakInviteReq targets one number, or everyone
     * via isAll, and returns a boolean.
     */
    void sendSpeakInvite(int type);

    boolean sendSpeakInviteReq(String number, boolean isAll);

    /**
     * Deprecated beside getMixActiveUserList below, which returns the same IMediaModel list type.
     */
    @Deprecated
    List<IMediaModel> getActiveUserList();


    List<IMediaModel> getMixActiveUserList();

    /**
     * Emits Booleans for the WebRTC mode that setWebrtcMode sets; isMixModeOn likewise has
     * setMixModeOn as its setter.
     */
    Observable<Boolean> getObservableOfWebrtcMode();

    void setMixModeOn(boolean isGoingMixMode);

    void  setWebrtcMode(boolean isInWebrtc);

    void stopPublish();

    /**
     * 请求到推流地址
     *
     * @param subType 0 为 screen share，1 为从调请求
     * @return
     */
    Observable<String> getObservableOfAsCameraUrl(int subType);

    /**
     * Phone-as-camera group: getObservableOfAsCameraUrl takes subType 0 or 1 as documented above,
     * and stopAsCameraUser sits beside the Boolean stream getObservableOfStopAsCamera.
     */
    boolean enableAttachPhoneCamera();

    boolean hasAsCameraUser();

    IMediaModel getAsCameraModel();

    /**
     * getReplacedUser returns the IUserModel, while isReplacedUser answers only yes or no.
     */
    IUserModel getReplacedUser();

    boolean isReplacedUser();

    boolean enableAsCamera();

    void stopAsCameraUser();

    Observable<Boolean> getObservableOfStopAsCamera();


    /**
     * Mirror state for others is two Sets of Strings, one per axis; the request methods take
     * separate booleans for horizontal and vertical mirroring.
     */
    Set<String> getHorizontalMirrorModeSet();
    Set<String> getVerticalMirrorModeSet();

    /**
     * The local user's mirror mode comes as BJYRtcCommon.VideoMirrorMode from the RTC engine
     * package, and other users' modes come as LPMirrorModeModel.
     */
    Observable<BJYRtcCommon.VideoMirrorMode> getObservableOfMySelfMirrorMode();
    Observable<LPMirrorModeModel> getObservableOfMirrorMode();


    /**
     * 全部镜像切换
     *
     * @param new_h_mirror_mode
     * @param new_v_mirror_mode
     */
    void requestMirrorModeAllSwitch(boolean new_h_mirror_mode, boolean new_v_mirror_mode);

    /**
     * 单独镜像切换
     *
     * @param sessionId         订阅的sessionId
     * @param userNumber        订阅的userNumber
     * @param new_h_mirror_mode
     * @param new_v_mirror_mode
     */
    void requestMirrorModeSwitch(String sessionId, String userNumber, boolean new_h_mirror_mode, boolean new_v_mirror_mode);

}
