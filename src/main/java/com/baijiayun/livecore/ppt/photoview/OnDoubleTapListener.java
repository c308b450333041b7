package com.baijiayun.livecore.ppt.photoview;

import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

/**
 * Told about double taps on a page.
 */
public interface OnDoubleTapListener {

    /**
     * A double tap that opened a shape (a text) for editing.
     */
    void onDoubleTapOnShape(Shape shape);

    /**
     * A double tap that did not land on an editable shape.
     */
    void onDoubleTapConfirmed();
}
