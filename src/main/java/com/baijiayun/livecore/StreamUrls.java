/*
 * Builds RTMP and RTP addresses for live streams and recovers the stream id from a pull or push
 * URL. RTMP URLs always use the fixed port and application name.
 */
package com.baijiayun.livecore;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 流地址
 */
@SuppressLint("DefaultLocale")
public class StreamUrls {

    public static final int RTMP_PORT = 1935;

    public static final String APP_NAME = "mgclient";

    public static String buildStreamName(String streamId, String pubSignature, int idx) {
        // The index is zero-padded to three digits and followed by a constant 1; for example, id
        // "a", signature "s" and index 7 give "a-s0071".
        return String.format("%s-%s%03d%d", streamId, pubSignature, idx, 1L);
    }

    public static String buildRtmpUrl(String host, String streamName) {
        return String.format("rtmp://%s:%d/%s/%s", host, RTMP_PORT, APP_NAME, streamName);
    }

    public static String buildRtmpAddress(String host, String streamName){
        return String.format("rtmp://%s:%d/%s/%s", host, RTMP_PORT, APP_NAME, streamName);
    }

    public static String buildRtpUrl(String capureAddress, int videoID) {
        return String.format("rtp://%s:%d", capureAddress, videoID);
    }

    @NonNull
    public static String extractStreamId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            int start = 0;
            if (url.contains("pull")) {
                start = url.indexOf("pull");
            }
            if (url.contains("push")) {
                start = url.indexOf("push");
            }
            return url.substring(start + 4, url.indexOf("-"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
