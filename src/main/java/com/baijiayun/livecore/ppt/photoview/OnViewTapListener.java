package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

/**
 * Told about a confirmed single tap anywhere on the view.
 */
public interface OnViewTapListener {

    /**
     * @param view the view tapped
     * @param x    x of the tap in view coordinates
     * @param y    y of the tap in view coordinates
     */
    void onViewTap(View view, float x, float y);
}
