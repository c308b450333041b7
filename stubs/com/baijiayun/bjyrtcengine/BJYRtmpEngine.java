package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baijiayun.bjyrtcengine.iPlayer.SurfaceRenderView;
import com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayer;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the RTMP (ijk) play engine (com.baijiayun.bjyrtcengine.BJYRtmpEngine), one per
 * process. No media and no native code: it keeps one player per id (url, tracks, view, state,
 * speed and a play clock for the position) and reports each started play's first frame to its
 * observer on the main thread.
 */
public class BJYRtmpEngine {

    private static BJYRtmpEngine instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BJYRtmpEventObserver observer;
    private final Map<String, Player> players = new HashMap<>();
    private float bufferTcp;
    private int displayMode;

    private BJYRtmpEngine(Context context) {
        this.context = context;
    }

    public static synchronized BJYRtmpEngine getInstance(Context context) {
        if (instance == null) {
            instance = new BJYRtmpEngine(context);
        }
        return instance;
    }

    public void setRtmpEngineObserver(BJYRtmpEventObserver observer) {
        this.observer = observer;
    }

    public void setBufferTcp(float seconds) {
        this.bufferTcp = seconds;
    }

    /** 0 fits the video in the view, 1 fills it; applies to the next plays. */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /** Starts playing url under id, replacing a player of the same id, and reports its first frame. */
    public void playAV(String id, String url, boolean audio, boolean video, SurfaceRenderView view, int index) {
        Player player = new Player();
        player.url = url;
        player.audio = audio;
        player.video = video;
        player.view = view;
        player.index = index;
        player.displayMode = displayMode;
        player.state = bjyMediaPlayer.PLAYER_STATE.PLAYING;
        player.since = SystemClock.elapsedRealtime();
        players.put(id, player);
        LogUtil.appendLog(context, "BJYRtmpEngine playAV " + id + " " + url + " audio=" + audio + " video=" + video);
        report(o -> o.onFirstFrameAvailable(id, index));
    }

    public void playAVClose(String id, int index) {
        players.remove(id);
        LogUtil.appendLog(context, "BJYRtmpEngine playAVClose " + id);
    }

    /** The state of the player under id; UINT when there is none. */
    public bjyMediaPlayer.PLAYER_STATE getState(String id) {
        Player player = players.get(id);
        return player == null ? bjyMediaPlayer.PLAYER_STATE.UINT : player.state;
    }

    public void pause(String id) {
        Player player = players.get(id);
        if (player != null && player.state == bjyMediaPlayer.PLAYER_STATE.PLAYING) {
            player.position = player.position();
            player.state = bjyMediaPlayer.PLAYER_STATE.PAUSED;
        }
    }

    public void resume(String id) {
        Player player = players.get(id);
        if (player != null && player.state == bjyMediaPlayer.PLAYER_STATE.PAUSED) {
            player.since = SystemClock.elapsedRealtime();
            player.state = bjyMediaPlayer.PLAYER_STATE.PLAYING;
        }
    }

    /** Moves the play position of id to ms. */
    public void seekTo(String id, int ms) {
        Player player = players.get(id);
        if (player != null) {
            player.position = ms;
            player.since = SystemClock.elapsedRealtime();
        }
    }

    /** The play position of id in ms; 0 when there is no player. */
    public long getCurrentPosition(String id) {
        Player player = players.get(id);
        return player == null ? 0 : player.position();
    }

    public void setSpeed(String id, float speed) {
        Player player = players.get(id);
        if (player != null) {
            player.position = player.position();
            player.since = SystemClock.elapsedRealtime();
            player.speed = speed;
        }
    }

    /** Closes every player; nothing more is reported until an observer is set again. */
    public void dispose() {
        players.clear();
        observer = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(Consumer<BJYRtmpEventObserver> callback) {
        handler.post(() -> {
            BJYRtmpEventObserver o = observer;
            if (o != null) {
                callback.accept(o);
            }
        });
    }

    private static class Player {
        String url;
        boolean audio;
        boolean video;
        SurfaceRenderView view;
        int index;
        int displayMode;
        bjyMediaPlayer.PLAYER_STATE state;
        float speed = 1f;
        /** Position in ms at time since. */
        long position;
        long since;

        /** The position now: it advances with the speed while playing. */
        long position() {
            if (state != bjyMediaPlayer.PLAYER_STATE.PLAYING) {
                return position;
            }
            return position + (long) ((SystemClock.elapsedRealtime() - since) * speed);
        }
    }
}
