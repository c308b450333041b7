/*
 * Contract for playing remote audio and video streams identified by media id. Callers start and
 * stop playback into LPVideoView targets, choose the link type and definition, and watch
 * per-stream volume, network quality and loss rate as reactive streams. Playback events reach
 * registered LPPlayerListener objects. The two concurrent maps expose the current stream and
 * media-model state.
 */
package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface LPPlayer {

    //=======播放部分=========
    void playAudio(String id);

    void playVideo(String id, LPVideoView videoView);

    /**
     * LPRTCPlayerMultiImpl ignores the definition argument and forwards to the two-argument
     * overload.
     */
    void playVideo(String id, LPVideoView videoView, LPConstants.VideoDefinition definition);

    /**
     * 播放时调用的才有效， 否则此更改会在下次播放时生效
     */
    void changeVideoDefinition(String mediaID, LPConstants.VideoDefinition definition);

    LPConstants.VideoDefinition getVideoDefinition(String mediaId);

    void playAVClose(String id);

    LPConstants.LPLinkType getLinkType();

    /**
     * 仅支持 UDP，RTC Play 上行
     * @param linkType 连接类型
     */
    boolean setLinkType(LPConstants.LPLinkType linkType);

    /**
     * 仅支持 TCP, CDN play alive 上行
     * @param cdnUrl cdn流连接地址
     *
     */
    boolean setLinkTypeTcpWithCdn(String cdnUrl);

    Flowable<LPConstants.LPLinkType> getObservableOfLinkType();

    /**
     * 主讲老师的上行地址有切换，用该接口监听
     */
    Flowable<LPConstants.LPLinkType> getObservableOfPresenterUpStreamLinkType();

    /**
     * LPPlayerBase refuses a listener that is already registered, so adding the same one twice
     * leaves a single entry.
     */
    void addPlayerListener(LPPlayerListener LPPlayerListener);

    void removePlayerListener(LPPlayerListener LPPlayerListener);

    boolean isVideoPlaying(String id);

    boolean isRemoteVideoAvailable(String mediaId);

    boolean isRemoteAudioAvailable(String mediaId);

    /**
     * 只能音频所用，视频会出问题
     */
    void replay(String id);

    void mute();

    void unMute();

    ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream();

    /**
     * LPPlayerBase returns its own live map rather than a copy, so writes by a caller change the
     * player's state directly.
     */
    ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel();

    Map<Object, Object> getStreamInfo(int type);

    //=======声音控制部分=========
    Observable<LPVideoSizeModel> getObservableOfVideoSizeChange();

    /**
     * In LPPlayerBase, the subject for a media id is created on the first call to this method, and
     * volume values set for that id before then are dropped.
     */
    Flowable<LPConstants.VolumeLevel> getObservableOfVolume(String mediaId);

    Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality(String mediaId);

    Flowable<BJYRtcEventObserver.RemoteStreamStats> getObservableOfDownLinkLossRate();

    void enableSpeakerPhone(boolean enable);

    boolean switchUdpDownLinkServer();

    /**
     * LPPlayerBase.release disposes its subscriptions and nulls its SDK context, so the player
     * must not be reused afterwards.
     */
    void release();

    void setRemoteVideoStreamType(String mediaId, BJYRtcCommon.DualStreamType streamType);

    /**
     * 使用新的引擎
     */
    void setWebrtcEngine(BJYRtcEngine engine);

    void setPlayTcpWitIjk(boolean playUdpWitIjk);

    void leaveRoom();
}
