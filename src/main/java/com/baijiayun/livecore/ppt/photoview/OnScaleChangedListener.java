package com.baijiayun.livecore.ppt.photoview;

/**
 * Told each time a zoom gesture changes the scale.
 */
public interface OnScaleChangedListener {

    /**
     * @param scaleFactor the factor applied by this step, above 1 when zooming in
     * @param focusX      x of the zoom focus in view coordinates
     * @param focusY      y of the zoom focus in view coordinates
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
