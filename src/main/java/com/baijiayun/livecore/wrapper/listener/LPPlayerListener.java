/*
 * Callbacks marking a player's ready, audio-success, video-success and close events.
 */
package com.baijiayun.livecore.wrapper.listener;

public interface LPPlayerListener {

    void onReadyToPlay(String url);

    void onPlayAudioSuccess(String url);

    void onPlayVideoSuccess(String url);

    void onPlayClose(String url);
}
