package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

import java.util.List;

/**
 * The interface Media model.
 * 媒体接口
 */
public interface IMediaModel {

    /**
     * Gets user.
     * 获取用户信息
     * @return the user
     */
    IUserModel getUser();

    /**
     * Is hand up boolean.
     * 是否举手
     * @return the boolean
     */
    boolean isHandUp();

    /**
     * Is video on boolean.
     * 是否开启视频
     * @return the boolean
     */
    boolean isVideoOn();

    /**
     * Is audio on boolean.
     * 是否开启音频
     * @return the boolean
     */
    boolean isAudioOn();

    /**
     * Gets media id.
     * 获取视频流id
     *
     * @return the media id
     */
    String getMediaId();

    /**
     * A second id kept separate from getMediaId. Callers must choose which one to use.
     */
    String getRealMediaId();

    /**
     * 获取原始画面宽度
     */
    int getOriginalVideoWidth();

    /**
     * 获取原始画面高度
     */
    int getOriginalVideoHeight();

    /**
     * Returns an int despite its name. Keep the name as it stands.
     */
    int skipRelease();

    /**
     * Gets media source type.
     *
     * @return the media source type
     */
    LPConstants.MediaSourceType getMediaSourceType();

    /**
     * Has extra streams boolean.
     * 是否有多路流
     * @return the boolean
     */
    boolean hasExtraStreams();

    /**
     * Gets extra streams.
     *
     * @return the extra streams
     */
    List<? extends IMediaModel> getExtraStreams();

    /**
     * Is mixed stream boolean.
     * 是否是混合流
     * @return the boolean
     */
    boolean isMixedStream();

    /**
     * The list of definitions this stream offers.
     */
    List<LPConstants.VideoDefinition> getVideoDefinitions();

    boolean isKeepAlive();

    boolean isScreenShare();

    /**
     * The only mutator in this interface. Everything else is read-only.
     */
    void setScreenShareFlag(boolean state);
}
