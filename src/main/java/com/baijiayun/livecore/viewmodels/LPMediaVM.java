/*
 * Media-playback contract for cloud video and shared-screen classes. The sendBroadcast methods
 * push playback speed, status, position or extra-stream termination and return an LPError, while
 * the observables deliver the matching incoming events. Player-view mode can be requested,
 * observed or read directly. Student extra-camera and screen-share changes are requested per user
 * with an on-stage flag, and the resulting name lists are exposed as replay subjects.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.List;

/**
 * 点播课程和云同屏课堂使用该接口
 */
public interface LPMediaVM {

    /**
     * 回放时，返回上一课堂时，是否终止回放
     * @param keepAlive true:返回上一个课堂，回放不终止
     */
    void setKeepAlive(boolean keepAlive);

    /**
     * 播放本地云同屏视屏或者直播点播课的云视频时会接受到参数
     */
    Observable<IMediaModel> getObservableOfCloudVideo();

    /**
     * 直播点播课或者是云同屏课（老师使用）
     * 发送当前播放速度
     */
    LPError sendBroadcastOfCloudVideoSpeed(String filePath, float speed);

    /**
     * 发送播放状态 如果有多个播放视频,在参数处拼接 filePath，filePath1 ...
     */
    LPError sendBroadcastOfCloudVideoStatus(String filePath, LPConstants.LPCloudVideoStatus status);

    /**
     * 发送播放时间
     */
    LPError sendBroadcastOfCloudVideoTime(String filePath, int millisecond);

    /**
     * 请求播放器模式
     */
    void requestPlayerViewUpdate(LPPlayerViewUpdateModel model);

    /**
     * 广播通知播放器模式变化
     */
    Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate();

    /**
     * 获取主讲老师的播放器模式
     */
    LPPlayerViewUpdateModel getPlayerViewUpdate();

    /**
     * 终止附加流
     */
    Observable<String> getObservableOfTerminateExtraStream();

    /**
     * 请求终止附加流
     */
    LPError sendBroadcastOfTerminateExtraStream(LPConstants.MediaSourceType type);

    /**
     * 申请开启/关闭学生附加摄像头
     * param isOnStage 是否在台上
     * param user 用户数据
     */
    void requestStudentExtCameraChange(boolean isOnStage, IUserModel user);

    /**
     * 申请开启/停止学生共享桌面
     * param isOnStage 是否在台上
     * param user 用户数据
     */
    void requestStudentScreenShareChange(boolean isOnStage, IUserModel user);

    /**
     * 附加摄像头列表 variableName
     */
    ReplaySubject<List<String>> getPublishSubjectOfStudentExtCamera();

    /**
     * Screen-share counterpart of the camera subject; as a ReplaySubject it replays buffered
     * earlier lists to new subscribers, whereas getStudentScreenShareList gives a plain list.
     */
    ReplaySubject<List<String>> getPublishSubjectOfStudentScreenShare();

    /**
     * 共享桌面列表
     */
    List<String> getStudentScreenShareList();
}
