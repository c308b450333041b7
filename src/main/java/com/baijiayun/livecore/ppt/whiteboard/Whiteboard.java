/*
 * Declares a page surface that receives shapes either as view-space Shape objects or as raw
 * LPShapeModel data, the latter when it has no size yet. It reports the doc id, page, size and
 * offsets that ShapeDispatcher uses to match events and convert shapes. It also takes input and
 * display settings and declares callbacks for page selection, scrolling and shape selection.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;

public interface Whiteboard {
    /**
     * Shape-based methods take converted view-space shapes; the LPShapeModel-based methods take
     * raw models.
     */
    void onShapeAdd(Shape shape);

    void onShapeUpdate(Shape shape);

    void onShapesUpdate(List<Shape> shapeList);

    void onShapeDelete(String id);

    void onShapeModelAdd(LPShapeModel shape);

    void setShapeModels(List<LPShapeModel> shapes);

    void onShapeClear();

    /**
     * smooth is passed through from the shape model that produced the doodle.
     */
    void onShapeAppend(DoodleShape doodle, boolean smooth);

    void onShapeModelAppend(LPShapeModel shape);

    void onShapeModelAppend(List<LPShapeModel> shape);

    void onShapeAll(List<Shape> list);

    /**
     * Together with getPage, this identifies the board when events are matched.
     */
    String getDocId();

    int getPage();

    int getCurrentWidth();

    int getCurrentHeight();

    /**
     * Passed with the width and height to LPShapeConverter when models are mapped to view space.
     */
    int getOffsetWidth();

    int getOffsetHeight();

    boolean isShapeListEmpty();

    /**
     * The string returned is handed back to callers of ShapeDispatcher.eraseShapes.
     */
    String eraseShapes();

    void resetDisplayRec(int width, int height);

    void setPPTEditMode(LPConstants.PPTEditMode pptEditMode);

    void setFlipEnable(boolean enable);

    void setPPTShowWay(LPConstants.LPPPTShowWay showWay);

    void setOnViewTapListener(OnViewTapListener onViewTapListener);

    void setTouchAble(boolean touchAble);

    void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener);

    void setDoubleTapScaleEnable(boolean enable);

    void setCustomShapeType(LPConstants.ShapeType shapeType);

    void setZoomable(boolean zoomable);

    void setPPTAuth(boolean hasAuth);

    void setShowPaintOwnerEnable(boolean enable);
    void setOnShapeSelectedListener(OnShapeSelectedListener listener);

    void destroy();

    interface OnPageSelectedListener {
        void onPageSelected(int position, String docId);

        void onH5PageCountChange(String docId, int pageCount);

        void onH5PageChangeFinish(LPAnimPPTPageChangeEndModel updatePPTModel);
    }

    interface onPageScrolledListener {
        void onPageScrolled();
    }

    interface OnShapeSelectedListener {
        void onShapeSelected(boolean result);
    }
}
