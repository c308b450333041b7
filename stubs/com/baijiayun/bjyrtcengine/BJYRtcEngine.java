package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the RTC engine (com.baijiayun.bjyrtcengine.BJYRtcEngine), which wraps native WebRTC.
 * No media and no native code: it keeps what it is given (parameters, canvases, the local stream
 * and its mute states, subscriptions, volumes and modes) and reports the outcome of each call to
 * its observer on the main thread: a join joined, a publish published, a subscription subscribed,
 * a play's first frame, an unsubscribe and an unpublish done. Engines that joined the same room id
 * in this process are each other's remote users: one's publish reaches the others, and they can
 * subscribe to it.
 */
public class BJYRtcEngine {

    /** Joined engines by room id. */
    private static final Map<String, List<BJYRtcEngine>> ROOMS = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BJYRtcEventObserver observer;

    private final Map<String, Object> engineParams = new HashMap<>();
    private final Map<String, Object> joinParams = new HashMap<>();
    private String roomId;
    private String userId;
    private boolean joined;

    // local stream
    private boolean published;
    private boolean micOn;
    private boolean cameraOn;
    private boolean frontCamera = true;
    private BJYVideoCanvas previewCanvas;
    /** Resolution index last set (0 LOW, 1 HIGH, 2 720p, 3 1080p, 4 360p); -1 when none. */
    private int videoResolution = -1;
    /** 0 landscape, 1 portrait. */
    private int videoResolutionMode;
    private BJYRtcCommon.VideoMirrorMode localMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    private BJYRtcCommon.VideoMirrorMode encMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    private boolean dualStreamMode;
    private String mediaServers;

    // remote streams
    /** Subscriptions by stream key: {audio, video}. */
    private final Map<String, boolean[]> subscriptions = new HashMap<>();
    /** Canvases that subscribed streams are played on, by stream key. */
    private final Map<String, BJYVideoCanvas> playCanvases = new HashMap<>();
    private final Map<String, BJYRtcCommon.DualStreamType> remoteStreamTypes = new HashMap<>();
    private BJYRtcCommon.DualStreamType remoteDefaultStreamType;
    private boolean remoteAudioMuted;
    private boolean speakerphone;
    private List blockConfig;

    protected BJYRtcEngine(Context context) {
        this.context = context;
    }

    /** A new engine each time; the SDK asks again after every dispose. */
    public static BJYRtcEngine getInstance(Context context) {
        return new BJYRtcEngine(context);
    }

    public void initEngine(Map<String, Object> params) {
        engineParams.putAll(params);
        log("initEngine " + params.get("engine_type"));
    }

    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        this.observer = observer;
    }

    public void setVideoResolutionMode(int mode) {
        this.videoResolutionMode = mode;
    }

    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        this.remoteDefaultStreamType = type;
    }

    public void enableSpeakerphone(boolean enable) {
        this.speakerphone = enable;
    }

    public void setBlockConfig(List config) {
        this.blockConfig = config;
    }

    /**
     * Joins the room named by "roomid" as the user "uid". Reports the join, then every stream
     * already published in the room. Returns 0.
     */
    public int joinRoom(Map<String, Object> params) {
        joinParams.putAll(params);
        roomId = String.valueOf(params.get("roomid"));
        userId = String.valueOf(params.get("uid"));
        List<BJYRtcEngine> publishers = new ArrayList<>();
        synchronized (ROOMS) {
            List<BJYRtcEngine> room = ROOMS.get(roomId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(roomId, room);
            }
            if (!room.contains(this)) {
                room.add(this);
            }
            for (BJYRtcEngine engine : room) {
                if (engine != this && engine.published) {
                    publishers.add(engine);
                }
            }
        }
        joined = true;
        log("joinRoom " + roomId + " uid=" + userId);
        handler.removeCallbacks(statsReport);
        handler.postDelayed(statsReport, STATS_INTERVAL_MS);
        report(o -> o.onJoinRoomResult(0));
        for (BJYRtcEngine publisher : publishers) {
            String publisherId = publisher.userId;
            report(o -> o.onPublishResult(0, publisherId));
        }
        return 0;
    }

    /** Publishes the local main stream with the given tracks on, and tells the room. */
    public void publish(boolean audio, boolean video) {
        if (!joined) {
            report(o -> o.onPublishFailed(-1, "room not joined", mediaServers));
            return;
        }
        published = true;
        micOn = audio;
        cameraOn = video;
        log("publish audio=" + audio + " video=" + video);
        String id = userId;
        report(o -> o.onPublishResult(0, id));
        for (BJYRtcEngine peer : peers()) {
            peer.report(o -> o.onPublishResult(0, id));
        }
    }

    /** Withdraws the local stream, and tells the room. */
    public void unpublish() {
        boolean wasPublished = published;
        published = false;
        micOn = false;
        cameraOn = false;
        log("unpublish");
        String id = userId;
        report(o -> o.onUnpublishResult(0, id));
        if (wasPublished) {
            for (BJYRtcEngine peer : peers()) {
                peer.report(o -> o.onUnpublishResult(0, id));
            }
        }
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isAudioAttached() {
        return published && micOn;
    }

    public boolean isVideoAttached() {
        return published && cameraOn;
    }

    /** Turns the microphone track of the local stream off or on; subscribers hear of it coming on. */
    public void muteLocalMic(boolean mute) {
        micOn = !mute;
        log("muteLocalMic " + mute);
        if (!mute && published) {
            for (BJYRtcEngine peer : peers()) {
                peer.onPublisherTrackOn(userId, true);
            }
        }
    }

    /** Turns the camera track of the local stream off or on; subscribers hear of it coming on. */
    public void muteLocalCamera(boolean mute) {
        cameraOn = !mute;
        log("muteLocalCamera " + mute);
        if (!mute && published) {
            for (BJYRtcEngine peer : peers()) {
                peer.onPublisherTrackOn(userId, false);
            }
        }
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setLocalVideoMirror(BJYRtcCommon.VideoMirrorMode mode) {
        this.localMirrorMode = mode;
    }

    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode) {
        this.encMirrorMode = mode;
    }

    public void setVideoResolution(int resolution) {
        this.videoResolution = resolution;
    }

    /** The capture size of the resolution last set, turned upright in portrait mode; null before. */
    public BJYVideoResolution getVideoResolution() {
        int width;
        int height;
        switch (videoResolution) {
            case 0:
                width = 320;
                height = 240;
                break;
            case 1:
                width = 640;
                height = 480;
                break;
            case 2:
                width = 1280;
                height = 720;
                break;
            case 3:
                width = 1920;
                height = 1080;
                break;
            case 4:
                width = 480;
                height = 360;
                break;
            default:
                return null;
        }
        return videoResolutionMode == 1 ? new BJYVideoResolution(height, width) : new BJYVideoResolution(width, height);
    }

    /** Returns 0: the mode is kept. */
    public int enableDualStreamMode(boolean enable) {
        this.dualStreamMode = enable;
        return 0;
    }

    public String getMediaServers() {
        return mediaServers;
    }

    public void switchMediaServer(String servers) {
        this.mediaServers = servers;
        log("switchMediaServer " + servers);
    }

    /** A canvas whose view is a SurfaceView when asked for one, else a TextureView. */
    public BJYVideoCanvas createVideoCanvas(boolean surfaceView) {
        return new BJYVideoCanvas(surfaceView ? new SurfaceView(context) : new TextureView(context));
    }

    public void startPreview(BJYVideoCanvas canvas) {
        this.previewCanvas = canvas;
    }

    public void stopPreview() {
        this.previewCanvas = null;
    }

    /**
     * Writes the previewed frame to path and reports it. No camera runs here, so the frame is a
     * black image of the capture size.
     */
    public void saveScreenshot(String path, int type) {
        if (previewCanvas == null) {
            return;
        }
        BJYVideoResolution resolution = getVideoResolution();
        Bitmap bitmap = Bitmap.createBitmap(resolution != null ? resolution.width : 1,
                resolution != null ? resolution.height : 1, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log("saveScreenshot failed " + e);
            return;
        }
        String id = userId;
        report(o -> o.onScreenshotReady(id, path));
    }

    /**
     * Subscribes to the stream of uid with the given session type. Reports the subscription, then
     * each asked-for track the publisher has on; a stream nobody publishes fails.
     */
    public void subscribe(String uid, boolean audio, boolean video, int sessionType) {
        BJYRtcEngine publisher = findPublisher(uid, sessionType);
        if (publisher == null) {
            report(o -> o.onSubscribeFailed(uid, 1, "stream not published", mediaServers));
            return;
        }
        subscriptions.put(streamKey(uid, sessionType), new boolean[]{audio, video});
        log("subscribe " + uid + "_" + sessionType + " audio=" + audio + " video=" + video);
        String server = mediaServers;
        report(o -> o.onSubscribeResult(sessionType, uid, server));
        if (audio && publisher.micOn) {
            report(o -> o.onRemoteAudioAvailable(uid, sessionType));
        }
        if (video && publisher.cameraOn) {
            report(o -> o.onRemoteVideoAvailable(uid, sessionType));
        }
    }

    public void unsubscribe(String uid, int sessionType) {
        subscriptions.remove(streamKey(uid, sessionType));
        playCanvases.remove(streamKey(uid, sessionType));
        log("unsubscribe " + uid + "_" + sessionType);
        report(o -> o.onUnsubscribeResult(sessionType, uid));
    }

    /** Plays a subscribed stream on the canvas; its first frame is reported once video flows. */
    public void play(String uid, BJYVideoCanvas canvas, int sessionType) {
        String key = streamKey(uid, sessionType);
        playCanvases.put(key, canvas);
        boolean[] tracks = subscriptions.get(key);
        BJYRtcEngine publisher = findPublisher(uid, sessionType);
        if (tracks != null && tracks[1] && publisher != null && publisher.cameraOn) {
            report(o -> o.onFirstFrameAvailable(uid, sessionType));
        }
    }

    public void setRemoteVideoStreamType(String uid, int sessionType, BJYRtcCommon.DualStreamType type) {
        remoteStreamTypes.put(streamKey(uid, sessionType), type);
    }

    public void muteAllRemoteAudio(boolean mute) {
        this.remoteAudioMuted = mute;
    }

    /** Leaves the room (withdrawing the local stream) and forgets everything; reports nothing more. */
    public void dispose() {
        boolean wasPublished = published;
        List<BJYRtcEngine> peers = peers();
        synchronized (ROOMS) {
            List<BJYRtcEngine> room = ROOMS.get(roomId);
            if (room != null) {
                room.remove(this);
                if (room.isEmpty()) {
                    ROOMS.remove(roomId);
                }
            }
        }
        if (wasPublished) {
            String id = userId;
            for (BJYRtcEngine peer : peers) {
                peer.report(o -> o.onUnpublishResult(0, id));
            }
        }
        log("dispose");
        joined = false;
        published = false;
        micOn = false;
        cameraOn = false;
        previewCanvas = null;
        subscriptions.clear();
        playCanvases.clear();
        observer = null;
        handler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------------------------------------

    /** How often a joined engine reports its stream statistics, in ms. */
    private static final long STATS_INTERVAL_MS = 1000;

    /**
     * While joined, the engine reports the statistics of its published stream (the capture size,
     * nothing sent or lost, since no media flows) and of each subscribed stream, then again later.
     */
    private final Runnable statsReport = new Runnable() {
        @Override
        public void run() {
            if (!joined) {
                return;
            }
            if (published) {
                BJYRtcEventObserver.LocalStreamStats local = new BJYRtcEventObserver.LocalStreamStats();
                BJYVideoResolution resolution = cameraOn ? getVideoResolution() : null;
                local.width = resolution != null ? resolution.width : 0;
                local.height = resolution != null ? resolution.height : 0;
                report(o -> o.onLocalStreamStats(local));
            }
            for (String key : new ArrayList<>(subscriptions.keySet())) {
                BJYRtcEventObserver.RemoteStreamStats remote = new BJYRtcEventObserver.RemoteStreamStats();
                remote.uid = key.substring(0, key.lastIndexOf('_'));
                report(o -> o.onRemoteStreamStats(remote.uid, remote));
            }
            handler.postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    /** A subscriber hears that a publisher turned a track on, for each subscription that asked for it. */
    private void onPublisherTrackOn(String publisherId, boolean audio) {
        boolean[] tracks = subscriptions.get(streamKey(publisherId, 0));
        if (tracks == null) {
            return;
        }
        if (audio && tracks[0]) {
            report(o -> o.onRemoteAudioAvailable(publisherId, 0));
        } else if (!audio && tracks[1]) {
            report(o -> o.onRemoteVideoAvailable(publisherId, 0));
        }
    }

    /** The other engines joined to this engine's room. */
    private List<BJYRtcEngine> peers() {
        List<BJYRtcEngine> peers = new ArrayList<>();
        synchronized (ROOMS) {
            List<BJYRtcEngine> room = joined ? ROOMS.get(roomId) : null;
            if (room != null) {
                for (BJYRtcEngine engine : room) {
                    if (engine != this) {
                        peers.add(engine);
                    }
                }
            }
        }
        return peers;
    }

    /** The joined peer publishing uid's stream of this session type (engines publish type 0 only). */
    private BJYRtcEngine findPublisher(String uid, int sessionType) {
        if (sessionType != 0) {
            return null;
        }
        for (BJYRtcEngine peer : peers()) {
            if (peer.published && uid.equals(peer.userId)) {
                return peer;
            }
        }
        return null;
    }

    private static String streamKey(String uid, int sessionType) {
        return uid + "_" + sessionType;
    }

    /** Engine results arrive asynchronously, on the main thread, as long as an observer is set. */
    private void report(Consumer<BJYRtcEventObserver> callback) {
        handler.post(() -> {
            BJYRtcEventObserver o = observer;
            if (o != null) {
                callback.accept(o);
            }
        });
    }

    private void log(String line) {
        LogUtil.appendLog(context, "BJYRtcEngine[" + userId + "] " + line);
    }

    /** A render target for one stream: the view the engine draws into and its scaling. */
    public static class BJYVideoCanvas {
        private View canvas;
        private BJYRtcCommon.BJYRtcRenderMode renderMode = BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit;

        BJYVideoCanvas(View canvas) {
            this.canvas = canvas;
        }

        public View getCanvas() {
            return canvas;
        }

        public void setRenderMode(BJYRtcCommon.BJYRtcRenderMode renderMode) {
            this.renderMode = renderMode;
        }

        /** Releases the view; the canvas draws nothing more. */
        public void dispose() {
            canvas = null;
        }
    }

    /** A video size in pixels. */
    public static class BJYVideoResolution {
        public int width;
        public int height;

        BJYVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
