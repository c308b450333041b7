/*
 * Zoom listener for one page, installed only when pages load scaled down: the first scale change
 * swaps in a larger rendition through LargePicTarget, pivoted on the gesture's focus point.
 */
package com.baijiayun.livecore;

import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

public class ScaleChangeListener implements OnScaleChangedListener {
    public final WhiteboardView whiteboardView;
    public final int position;
    public final ViewGroup container;
    public final String url;
    public final PPTAdapter adapter;

    public ScaleChangeListener(PPTAdapter adapter, WhiteboardView whiteboardView, int position, ViewGroup container, String url) {
        this.adapter = adapter;
        this.whiteboardView = whiteboardView;
        this.position = position;
        this.container = container;
        this.url = url;
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        // The flag is set after the request is made, even when the activity check skipped the
        // load, so further scale changes make no new request while it stays true.
        if (!whiteboardView.isLoadLargePic) {
            // Built from the page's original URL rather than the stored scaled one, capped at
            // maxScaledSize on each side.
            String largeUrl = AliCloudImageUtil.getScaledUrl(adapter.getDocList().get(position).url, "m_lfit", PPTAdapter.maxScaledSize, PPTAdapter.maxScaledSize);
            LargePicTarget target = new LargePicTarget(this, focusX, focusY);
            whiteboardView.setTarget(target);

            if (adapter.isActivityAlive(container.getContext())) {
                Glide.with(container.getContext()).asBitmap().load(adapter.replaceHost(largeUrl, whiteboardView.backupPicHostIndex))
                        .listener(adapter.getGlideListener()).into(target);
            }
            whiteboardView.isLoadLargePic = true;
        }
    }
}
