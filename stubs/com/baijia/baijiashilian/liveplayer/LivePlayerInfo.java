package com.baijia.baijiashilian.liveplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native AV player's stream statistics (com.baijia.baijiashilian.liveplayer.LivePlayerInfo):
 * capture frame rate, loss rates and the play info map, whose "stream" entry holds the buffer and
 * byte-rate figures of one stream.
 */
public class LivePlayerInfo {
    private int captureFps;
    private int videoLossRate;
    private int audioLossRate;
    private final Map<Object, Object> playInfo = new HashMap<>();

    public LivePlayerInfo() {
    }

    LivePlayerInfo(int captureFps, int videoLossRate, int audioLossRate, double audioBufferLength,
                   double videoBufferLength, double bufferTimeMax, int audioBytesPerSecond, int videoBytesPerSecond) {
        this.captureFps = captureFps;
        this.videoLossRate = videoLossRate;
        this.audioLossRate = audioLossRate;
        HashMap<String, Object> stream = new HashMap<>();
        stream.put("audioBufferLength", audioBufferLength);
        stream.put("videoBufferLength", videoBufferLength);
        stream.put("bufferTimeMax", bufferTimeMax);
        stream.put("audioBytesPerSecond", audioBytesPerSecond);
        stream.put("videoBytesPerSecond", videoBytesPerSecond);
        stream.put("audioLossRate", audioLossRate);
        stream.put("videoLossRate", videoLossRate);
        playInfo.put("stream", stream);
    }

    public int getCaptureFps() {
        return captureFps;
    }

    public int getVideoLossRate() {
        return videoLossRate;
    }

    public int getAudioLossRate() {
        return audioLossRate;
    }

    public Map<Object, Object> getPlayInfoObject() {
        return playInfo;
    }
}
