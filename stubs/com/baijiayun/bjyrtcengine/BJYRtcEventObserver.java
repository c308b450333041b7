package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RTC engine's observer (com.baijiayun.bjyrtcengine.BJYRtcEventObserver): the
 * callbacks BJYRtcEngine reports to, each empty here so that a subclass overrides what it needs,
 * and the two stream statistics holders.
 */
public abstract class BJYRtcEventObserver {

    /** Statistics of the local (published) stream. */
    public static class LocalStreamStats {
        public BJYRtcCommon.BJYSessionType sessionType;
        public int videoBitrateSent;
        public double videoPacketsLostRateSent;
        public int fpsSent;
        public int width;
        public int height;
        public int videoRtt;
        public int audioBitrateSent;
        public double audioPacketsLostRateSent;
        public int audioRtt;
    }

    /** Statistics of a subscribed remote stream. */
    public static class RemoteStreamStats {
        public String uid;
        public BJYRtcCommon.BJYSessionType sessType;
        public int width;
        public int height;
        public int fps;
        public int receivedVideoBitrate;
        public double receivedVideoLostRate;
        public int receivedAudioBitrate;
        public double receivedAudioLossRate;
    }

    public void onDisconnected(int reason, String msg) {
    }

    public void onVideoResolution(int resolution, String userId) {
    }

    /** The room was joined (errorCode 0) or not. */
    public void onJoinRoomResult(int errorCode) {
    }

    public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode previousState, Object status) {
    }

    /** A stream of userId was published; the int is the stream's session type. */
    public void onPublishResult(int sessionType, String userId) {
    }

    /** A stream of userId was unpublished; the int is the stream's session type. */
    public void onUnpublishResult(int sessionType, String userId) {
    }

    /** A subscription to a stream of userId succeeded; the int is its session type. */
    public void onSubscribeResult(int sessionType, String userId, String serverAddress) {
    }

    /** A subscription to a stream of userId ended; the int is its session type. */
    public void onUnsubscribeResult(int sessionType, String userId) {
    }

    public void onPublishServerReceived(String publishServerId) {
    }

    public void onSubscribeFailed(String userId, int errorCode, String errorMsg, String regionName) {
    }

    public void onPublishFailed(int errorCode, String errorMsg, String serverAddress) {
    }

    public void onKickout(String msg) {
    }

    public void onAbnormalDisconnect(String reason, String userId) {
    }

    public void onRtcLag(String reason) {
    }

    public void onRtcLagV1(String reason) {
    }

    public void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String freezeType, boolean publishFreeze) {
    }

    public void onGetServersResult(Map<String, JSONArray> servers) {
    }

    public void onScreenshotReady(String userId, String path) {
    }

    public void onNetworkQuality(String userId, int txQuality, int rxQuality) {
    }

    /** Video of a subscribed stream of userId is available; the int is its session type. */
    public void onRemoteVideoAvailable(String userId, int sessionType) {
    }

    /** Audio of a subscribed stream of userId is available; the int is its session type. */
    public void onRemoteAudioAvailable(String userId, int sessionType) {
    }

    /** The first frame of a played stream of userId was rendered; the int is its session type. */
    public void onFirstFrameAvailable(String userId, int sessionType) {
    }

    public void onOccurError(BJYRtcErrors error) {
    }

    public void onUserJoined_Agora(String uid) {
    }

    public void onLocalStreamStats(LocalStreamStats localStreamStats) {
    }

    public void onRemoteStreamStats(String id, RemoteStreamStats remoteStreamStats) {
    }

    public void onStreamInfo(HashMap<String, String> streamInfos) {
    }

    public void onUserOffline_Agora(String uid, int reason) {
    }

    public void onAudioVolumeIndication(HashMap<String, String> speakers) {
    }

    public void onStreamLost(double streamLossRate, double avgStreamLossRate) {
    }

    public void onRemoteStreamLost(String userId, double streamLossRate, double avgStreamLossRate) {
    }

    public void onTokenExpired_Agora() {
    }

    public void onPhoneStatus(boolean isFreeze) {
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int ptsWidth, int ptsHeight, String userId) {
    }
}
