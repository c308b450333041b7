/*
 * Player callback adapter that makes the success and close callbacks do nothing, while subclasses
 * must supply completion, buffering and seek handling.
 */
package com.baijiayun.livecore.wrapper.listener;

public abstract class LPRTMPPlayerListener implements LPPlayerListener{
    /**
     * Empty body, so a subclass overrides this only when it needs the event.
     */
    @Override
    public void onPlayAudioSuccess(String url) {

    }

    @Override
    public void onPlayVideoSuccess(String url) {

    }

    public abstract void onPlayComplete(String url);

    @Override
    public void onPlayClose(String url) {

    }

    public abstract void onBufferingUpdate(String url, int percent);

    public  abstract void onSeekComplete(String url);
}
