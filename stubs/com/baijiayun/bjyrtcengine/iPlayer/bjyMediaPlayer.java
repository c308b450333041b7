package com.baijiayun.bjyrtcengine.iPlayer;

/**
 * Stand-in for the RTMP (ijk) media player (com.baijiayun.bjyrtcengine.iPlayer.bjyMediaPlayer):
 * only its state enum, which BJYRtmpEngine.getState reports.
 */
public class bjyMediaPlayer {

    /**
     * Player states in lifecycle order. Callers compare ordinals: a player counts as active when
     * its state lies strictly between UINT and STOPPING, so the active states stay in between.
     */
    public enum PLAYER_STATE {
        /** No player for the id (never started, or closed). */
        UINT,
        PLAYING,
        PAUSED,
        STOPPING
    }
}
