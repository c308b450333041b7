/*
 * Gathers the newest WebRTC upload and download statistics as text, one entry per stream key, and
 * hands them to a listener in timed batches. The public put methods format a stats object into one
 * line for the synchronized put. That put stores the line and, once mCallbackTime milliseconds
 * have passed since the window began, sends all stored entries as one report and restarts the
 * window. put discards entries until setListener provides a listener.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebrtcDebugLog {

    /**
     * Start of the current window in epoch milliseconds; 0 means no window yet, so the first
     * accepted entry only stamps the time.
     */
    private long mStartTime = 0;
    private int mCallbackTime;
    private ConcurrentHashMap<String, String> mMap;
    private OnWebrtcStreamStatsListener mListener;
    private StringBuffer mStringBuffer;

    /**
     * 生成 WebrtcDebugLog 对象
     */
    public WebrtcDebugLog() {
        mMap = new ConcurrentHashMap<>();
    }


    /**
     * Example with mCallbackTime 2000: an entry at t=10000 starts the window; one at 11500 is
     * stored and returns, since 1500 < 2000; one at 12100 sends every stored entry and restarts
     * the window at 12100. With mCallbackTime 0 or less, every entry after the first triggers a
     * report.
     */
    private synchronized void put(String tag, String log) {
        if (mListener == null || mStartTime < 0) {
            return;
        }
        if(mMap.containsKey(tag)) {
            mMap.remove(tag);
        }
        mMap.put(tag, log);
        if (mStartTime != 0) {
            if(System.currentTimeMillis() - mStartTime < mCallbackTime) {
                return;
            } else {
                if(mStringBuffer == null) {
                    mStringBuffer = new StringBuffer();
                }
                for (Map.Entry<String, String> entry : mMap.entrySet()) {
                    mStringBuffer.append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n\n");
                }
                if(mListener != null) {
                    mListener.onWebrtcStreamStats(mStringBuffer.toString());
                }
                mMap.clear();
                mStringBuffer.delete(0, mStringBuffer.length());
            }
        }
        mStartTime = System.currentTimeMillis();
    }


    /**
     * 释放WebrtcDebugLog日志
     */
    public void release() {
        // Drops pending entries only; the listener and window start stay, so later puts keep
        // reporting.
        mMap.clear();
    }


    public void setListener(int mCallbackTime, OnWebrtcStreamStatsListener listener) {
        this.mCallbackTime = mCallbackTime;
        this.mListener = listener;
    }


    /**
     * 输出本地视频音频上行统计参数
     */
    public void putLocalStreamState(BJYRtcEventObserver.LocalStreamStats stats) {
        if(stats == null) {
            return;
        }
        String infoBuilder = "sessionType " + stats.sessionType + " : " +
                "videoBitrateSent " + stats.videoBitrateSent + " : " +
                "videoPacketsLostRateSent " + stats.videoPacketsLostRateSent + " : " +
                "fpsSent " + stats.fpsSent + " : " +
                "width " + stats.width + " : " +
                "height " + stats.height + " : " +
                "videoRtt " + stats.videoRtt + " : " +
                "audioBitrateSent " + stats.audioBitrateSent + " : " +
                "audioPacketsLostRateSent " + stats.audioPacketsLostRateSent + " : " +
                "audioRtt " + stats.audioRtt;
        put("local", infoBuilder);
    }

    /**
     * 输出远端端音视频下行统计参数
     */
    public void putRemoteStreamState(BJYRtcEventObserver.RemoteStreamStats stats) {
        if(stats == null) {
            return;
        }

        String infoBuilder =
                " uid " + stats.uid + " : " +
                        "sessType " + stats.sessType + " : " +
                        "width " + stats.width + " : " +
                        "height " + stats.height + " : " +
                        "fps " + stats.fps + " : " +
                        "receivedVideoBitrate " + stats.receivedVideoBitrate + " : " +
                        "receivedVideoLostRate " + stats.receivedVideoLostRate + " : " +
                        "receivedAudioBitrate " + stats.receivedAudioBitrate + " : " +
                        "receivedAudioLossRate " + stats.receivedAudioLossRate;
        // Keying by uid gives each remote user its own slot, so a newer line replaces only that
        // user's older one.
        put("remote" + stats.uid, infoBuilder);
    }

}
