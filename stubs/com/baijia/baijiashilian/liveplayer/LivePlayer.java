package com.baijia.baijiashilian.liveplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the native AV player (com.baijia.baijiashilian.liveplayer.LivePlayer), which
 * captures, publishes and plays RTMP/UDP streams in native code. No media and no native code: it
 * keeps what it is given (camera and microphone states, capture definition, preview, the published
 * stream, the played streams with their views, volumes and modes), writes each stream start and
 * stop to its log file, and reports the outcome of each call to its listener on the main thread:
 * a publish connected, a play playing, a camera or microphone opened.
 */
public class LivePlayer {

    /** Receives the player's events. */
    public interface LivePlayerListener {
        void onAVConnectSuccess(int streamId);

        void onAVConnectFailed(int streamId);

        void onAVPlaySuccess(int streamId);

        void onAVPlayFailed(int streamId);

        void onAVPlayLag(int streamId, int level);

        void onAVPlaySwitch(int streamId);

        void onAVSpeechLevelReport(int level);

        void onOpenAudioRecordSuccess();

        void onOpenAudioRecordFailed(boolean startup);

        void onOpenCameraSuccess();

        void onOpenCameraFailed(boolean startup);

        void onStreamVideoSizeChanged(int streamId, int width, int height);

        void onUpserverDisconnect(int streamId);

        void onDownserverDisconnect(int streamId);

        void onAVAudioData(byte[] data);
    }

    private static JSONObject parameter;
    private static boolean upstreamSupportUdp;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File logFile;
    private LivePlayerListener listener;
    private int localUserId;
    private int audioMode;
    private float volumeLevel;

    // capture and publish
    private boolean audioAttached;
    private boolean videoAttached;
    private boolean audioMuted;
    private boolean frontCamera = true;
    private int captureDefinition = 1;
    private int beautyLevel;
    private boolean flashLight;
    private int localDisplayMode;
    private View localPreview;
    private boolean audioPcmEnable;
    private boolean publishing;
    private int publishStreamId = -1;

    // play
    private int nextStreamId = 1;
    private final Map<Integer, Stream> streams = new HashMap<>();
    private final Map<Integer, Integer> displayModes = new HashMap<>();
    private boolean outputMute;

    public LivePlayer(Context context) {
        logFile = new File(new File(context.getFilesDir(), "liveplayer"), "liveplayer.log");
    }

    /** The room's partner configuration for the player. */
    public static void setParameter(JSONObject object) {
        parameter = object;
    }

    public static void setUpstreamSupportUdp(boolean support) {
        upstreamSupportUdp = support;
    }

    public void setLivePlayerListener(LivePlayerListener listener) {
        this.listener = listener;
    }

    public void setLocalUserId(int userId) {
        this.localUserId = userId;
    }

    public void setAudioMode(int mode) {
        this.audioMode = mode;
    }

    public void setVolumeLevel(float level) {
        this.volumeLevel = level;
    }

    public String getLogFilePath() {
        return logFile.getPath();
    }

    // ---------------------------------------- capture ----------------------------------------

    public void attachAudio() {
        audioAttached = true;
        report(LivePlayerListener::onOpenAudioRecordSuccess);
    }

    public void detachAudio() {
        audioAttached = false;
    }

    public boolean isAudioAttached() {
        return audioAttached;
    }

    public void muteAudio() {
        audioMuted = true;
    }

    public void unmuteAudio() {
        audioMuted = false;
    }

    public void attachVideo() {
        videoAttached = true;
        report(LivePlayerListener::onOpenCameraSuccess);
    }

    public void detachVideo() {
        videoAttached = false;
    }

    public boolean isVideoAttached() {
        return videoAttached;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** 1 Std (320x240), 2 High (640x480), 3 720p (1280x720). */
    public void setCaptureVideoDefinition(int definition) {
        this.captureDefinition = definition;
    }

    /** Width of the captured video; 0 while the camera is off. */
    public int getVideoWidth() {
        if (!videoAttached) {
            return 0;
        }
        return captureDefinition == 3 ? 1280 : captureDefinition == 2 ? 640 : 320;
    }

    /** Height of the captured video; 0 while the camera is off. */
    public int getVideoHeight() {
        if (!videoAttached) {
            return 0;
        }
        return captureDefinition == 3 ? 720 : captureDefinition == 2 ? 480 : 240;
    }

    public void setBeautyLevel(int level) {
        this.beautyLevel = level;
    }

    public void setFlashLightStatus(boolean on) {
        this.flashLight = on;
    }

    public void setLocalDisplayMode(int mode) {
        this.localDisplayMode = mode;
    }

    public void setLocalPreview(View preview) {
        this.localPreview = preview;
    }

    public void setAudioPcmEnable(boolean enable) {
        this.audioPcmEnable = enable;
    }

    // ---------------------------------------- publish ----------------------------------------

    /** Publishes the captured stream to url and returns its stream id; the connect is reported. */
    public int publishAV(String url, int userId, String streamName) {
        int streamId = nextStreamId++;
        publishing = true;
        publishStreamId = streamId;
        log("publishAV " + streamId + " " + url + " " + streamName);
        report(l -> l.onAVConnectSuccess(streamId));
        return streamId;
    }

    public void publishAVClose() {
        log("publishAVClose " + publishStreamId);
        publishing = false;
        publishStreamId = -1;
    }

    public boolean isPublishing() {
        return publishing;
    }

    // ---------------------------------------- play ----------------------------------------

    public int playAV(String url, boolean audioOnly, int userId, String ip, int port) {
        return playAVStart(url, audioOnly, userId, ip, port, null, 0);
    }

    public int playAV(String url, boolean audioOnly, int userId, String ip, int port, View view) {
        return playAVStart(url, audioOnly, userId, ip, port, view, 0);
    }

    /** Plays url (into view unless audio only) and returns its stream id; the play is reported. */
    public int playAVStart(String url, boolean audioOnly, int userId, String ip, int port, View view, int videoOffset) {
        Stream stream = new Stream();
        stream.url = url;
        stream.audioOnly = audioOnly;
        stream.userId = userId;
        stream.ip = ip;
        stream.port = port;
        stream.view = view;
        stream.videoOffset = videoOffset;
        int streamId = nextStreamId++;
        streams.put(streamId, stream);
        log("playAV " + streamId + " " + url + " user=" + userId + " audioOnly=" + audioOnly);
        report(l -> l.onAVPlaySuccess(streamId));
        return streamId;
    }

    public void playAVClose(int streamId) {
        if (streams.remove(streamId) != null) {
            log("playAVClose " + streamId);
        }
    }

    /** 0 fits the user's video in its view, 1 fills the view. */
    public void playDisplayFullRect(int mode, int userId) {
        displayModes.put(userId, mode);
    }

    public void setOutputMute(boolean mute) {
        this.outputMute = mute;
    }

    /**
     * Statistics of the published or a played stream; null for an unknown id. No media flows, so
     * buffers, byte rates, losses and the capture rate are all 0.
     */
    public LivePlayerInfo getStreamInfo(int streamId) {
        if (!streams.containsKey(streamId) && !(publishing && streamId == publishStreamId)) {
            return null;
        }
        return new LivePlayerInfo(0, 0, 0, 0d, 0d, 0d, 0, 0);
    }

    /** Stops publishing and every play; nothing more is reported. */
    public void release() {
        log("release");
        streams.clear();
        publishing = false;
        publishStreamId = -1;
        audioAttached = false;
        videoAttached = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(Consumer<LivePlayerListener> callback) {
        handler.post(() -> {
            LivePlayerListener l = listener;
            if (l != null) {
                callback.accept(l);
            }
        });
    }

    private void log(String line) {
        File dir = logFile.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }

    private static class Stream {
        String url;
        boolean audioOnly;
        int userId;
        String ip;
        int port;
        View view;
        int videoOffset;
    }
}
