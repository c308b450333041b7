/*
 * Callback through which the small-blackboard pager hands whiteboard views to their owner as they
 * are created or destroyed, and reports taps and page changes.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.view.View;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

public interface IWhiteboardViewCallback {
    void instantiateWhiteboardView(WhiteboardView view, String layer, int width, int height);

    void destroyWhiteboardView(WhiteboardView view);

    void onViewTap(View v, float x, float y);

    void onPageChange(int page, String layer);
}
