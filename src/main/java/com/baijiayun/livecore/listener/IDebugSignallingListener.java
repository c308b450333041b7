package com.baijiayun.livecore.listener;

/**
 * Told the message type of each signal the room server receives, for the debug log.
 */
public interface IDebugSignallingListener {
    void onDebugSignalling(String messageType);
}
