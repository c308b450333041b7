package com.baijiayun.livecore.listener;

/**
 * Launch callbacks plus the end of the room session.
 */
public interface LPRoomStatusListener extends LPLaunchListener {
    void onQuitRoom();
}
