/*
 * Callbacks for audio/video events: playback lag, link switches, failures to open the microphone
 * or camera, speech level, play, publish and connect failures, down-link disconnects and raw audio
 * bytes.
 */
package com.baijiayun.livecore.wrapper.listener;

import com.baijiayun.livecore.context.LPConstants;

public interface LPAVListener {
    void onPlayLag(String session, int duration);

    void onRtmpLag(int duration);

    void onPlayLagV1(String session, int duration);

    /**
     * The url parameter carries a link type, not an address string.
     */
    void onPlaySwitch(String session, LPConstants.LPLinkType url, LPConstants.LPMediaType type, int duration);

    void onOpenAudioRecordFailed(boolean admin);

    void onOpenCameraFailed(boolean admin);

    void onAVSpeechLevelReport(int level);

    void onAVPlayFailed(String session);

    void onAVPublishFailed(String session);

    void onAVConnectFailed(String session);

    void onAVDownDisconnect(String session);

    void onAVAudioData(byte[] data);
}
