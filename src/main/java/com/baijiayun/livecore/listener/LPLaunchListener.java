/*
 * Callback for launching a live room: progress steps, then success with the room or an error.
 */
package com.baijiayun.livecore.listener;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

public interface LPLaunchListener {

    void onLaunchSuccess(LiveRoom liveRoom);

    void onLaunchSteps(int step, int totalSteps);

    void onLaunchError(LPError lpError);
}
