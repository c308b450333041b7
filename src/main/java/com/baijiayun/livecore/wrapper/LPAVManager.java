/*
 * Audio/video facade that hands out the publishing recorder, the remote-stream player and the
 * underlying live player, and reports whether WebRTC is in use.
 */
package com.baijiayun.livecore.wrapper;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;

public interface LPAVManager {

    LPRecorder getRecorder();

    LPPlayer getPlayer();

    void setLPPlayerListener(LPAVListener LPAVListener);

    void destroy();

    LivePlayer getLivePlayer();

    /**
     * LPPlayerBase.getMediaKey reads this to decide whether media models are keyed by the full
     * media id or by the real user id.
     */
    boolean isUseWebRTC();

    void init(int firstScreenIndex, LPMediaServerInfoModel infoModel);

    void setOnWebrtcStreamStats(int streamType, OnWebrtcStreamStatsListener listener);

    void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType);
}
