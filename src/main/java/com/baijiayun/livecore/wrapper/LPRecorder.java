/*
 * Contract for the local publishing side. It covers a camera preview view, attaching and detaching
 * camera and microphone, starting and stopping a publish over a chosen link type, and controlling
 * capture definition, beauty filter, flash and mirroring. State changes such as camera on, mic on,
 * link type, definition and volume are pushed as Flowable or Observable streams. Media-control
 * messages and denials arrive on PublishSubject instances.
 */
package com.baijiayun.livecore.wrapper;

import android.view.View;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface LPRecorder {

    /**
     * Takes an LPCameraView, whose watermark and aspect-ratio setters do nothing, so the local
     * preview never shows a watermark.
     */
    void setPreview(LPCameraView LPCameraView);

    <T extends View> T getPreview();

    LPCameraView getCameraView();

    void attachVideo();

    void attachAudio();

    void detachVideo();

    void detachAudio();

    boolean isVideoAttached();

    boolean isAudioAttached();

    //====上麦控制====
    void attachAVideo();

    void detachAVideo();

    Flowable<Boolean> getObservableOfCameraOn();

    Flowable<Boolean> getObservableOfMicOn();

    //====上麦控制，结束====

    //=========摄像头=======
    void switchCamera();

    int getCameraCount();

    //=========流相关=======
    void publish();

    boolean setLinkType(LPConstants.LPLinkType type);

    /**
     * 仅支持 TCP, CDN push 上行
     * @param cdnUrl cdn流连接地址
     *
     */
    boolean setTcpWithCdn(String cdnUrl);

    LivePlayerInfo getUpStreamInfo(int streamType);

    LPConstants.LPLinkType getLinkType();

    Flowable<LPConstants.LPLinkType> getObservableOfLinkType();

    Observable<byte[]> getObservableOfAudioData();

    boolean isPublishing();

    void stopPublishing();

    //=========摄像头=======
    LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition);

    LPConstants.LPResolutionType getVideoDefinition();

    LPConstants.LPResolutionType getMaxVideoDefinition();

    Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition();

    // 美颜 -------
    void openBeautyFilter();

    void closeBeautyFilter();

    boolean isBeautyFilterOn();

    Flowable<Boolean> getObservableOfBeautyFilterChange();
    // 美颜 结束 -------

    /**
     * 可能开启 Mirror 等视频属性，后期需要有这类属性的改变，另在后台切前台时，在 Android 上测试需要见检测该方法调用
     */
    void invalidVideo();

    void openFlashLight();

    void closeFlashLight();

    Flowable<LPConstants.VolumeLevel> getObservableOfVolume();

    @Deprecated
    Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality();

    Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate();

    boolean getCameraOrientation();

    /**
     * The default body is empty, so an implementation that does not override it produces no
     * screenshot from this call.
     */
    default void takeVideoScreenshot(String filePath){}

    Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot();

    int getPublishIndex();

    LPIpAddress getUpLinkServer();

    LPMediaResolutionModel getResolution();

    /**
     * A PublishSubject does not replay, so a subscriber receives only the control messages emitted
     * after it subscribes.
     */
    PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject();

    PublishSubject<LPResRoomMediaControlModel> getMediaControlDenySubject();

    void switchUDPLink(String ip, int port);

    int getStreamId();

    String getStreamName();

    String getPublishSession();

    void release();

    /**
     * 该接口后期为了统一，会变成私有
     * @param isMirror 是否镜像
     */
    @Deprecated
    void setLocalVideoMirror(boolean isMirror);

    /**
     * Sets the local mirror mode. The mirror mode of the encoded stream is a separate setting,
     * changed through setEncVideoMirrorMode and read back with getEncodeVideoMirrorMode.
     */
    void setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mirrorMode);

    /**
     * 使用新的引擎，建议不要使用该方法
     */
    @Deprecated
    boolean getVideoMirrorMode();

    BJYRtcCommon.VideoMirrorMode getLocalVideoMirrorMode();

    BJYRtcCommon.VideoMirrorMode getEncodeVideoMirrorMode();

    void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mirrorMode);

    /**
     * 开启双流模式
     * @param dualStreamMode 是否开启: true 开启, false 关闭
     * @return 操作结果, 0表示成功
     */
    int enableDualStreamMode(boolean dualStreamMode);

    /**
     * Takes a BJYRtcEngine instance, as LPPlayer.setWebrtcEngine does, so the recorder and the
     * player can be pointed at the same engine.
     */
    void setWebrtcEngine(BJYRtcEngine rtcEngine);

    void leaveRoom();

    void setAudioPcmEnable(boolean enable);
}
