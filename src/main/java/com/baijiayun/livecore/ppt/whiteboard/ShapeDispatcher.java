/*
 * Routes whiteboard shape events from ShapeVM to the one registered whiteboard whose doc id and
 * page match the event, and pushes display and input settings to every registered whiteboard. Each
 * shape handler first calls checkWbStatus, which stores the matched board in the whiteboard field
 * that the rest of the handler then uses. In sbb mode the event's layer is the match key instead
 * of its docId. In animated-PPT mode only the first list entry is ever matched. A board with width
 * 0 receives raw models; otherwise models are converted to view shapes using its size and offsets.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发whiteboard相关数据
 */

public class ShapeDispatcher implements ShapeVM.LPShapeReceiverListener {

    /**
     * Target picked by the last checkWbStatus call or by the animated-PPT branch of a delete
     * handler. Handlers read it right after the check, so the check must run first. onDestroy
     * destroys it apart from the list.
     */
    private Whiteboard whiteboard;
    /**
     * Registered whiteboards in the order they were added; lookups return the first match in this
     * order.
     */
    private List<Whiteboard> whiteboardList = new ArrayList<>();
    /**
     * When true, events are matched by their layer field, with layer "0" rewritten to "s_0".
     */
    private boolean isInSbbMode;
    private boolean isAnimPPTEnabled = false;
    /**
     * Kept so that boards added later get the current setting in addWhiteboard.
     */
    private boolean isShowPaintOwnerEnable = false;

    /**
     * A raw id containing commas is split and each non-empty piece is deleted; e.g. "a,,b" deletes
     * a and b and skips the empty piece. A value without a comma is deleted as a single id.
     */
    private void deleteShape(Whiteboard whiteboard, String shapeIdRaw) {
        //若包含,，则表明是批量删除
        if (shapeIdRaw.contains(",")) {
            String[] shapeIds = shapeIdRaw.split(",");
            for (String shapeId : shapeIds) {
                if (!TextUtils.isEmpty(shapeId)) {
                    whiteboard.onShapeDelete(shapeId);
                }
            }
        } else {
            whiteboard.onShapeDelete(shapeIdRaw);
        }
    }

    /**
     * Returns the list index of the first board whose doc id and page both match. It returns -1
     * when docId is empty, page is negative, the list is empty or no board matches. E.g. with
     * boards (d1,0),(d1,1), looking up (d1,1) returns 1.
     */
    private int getPageIndex(String docId, int page) {
        if (TextUtils.isEmpty(docId) || page < 0 || whiteboardList.isEmpty()) {
            return -1;
        }
        int pageIdx = 0;
        for (Whiteboard whiteboard : whiteboardList) {
            if (!docId.equals(whiteboard.getDocId()) || page != whiteboard.getPage()) {
                pageIdx++;
            } else {
                return pageIdx;
            }
        }
        return -1;
    }

    /**
     * Outside animated-PPT mode this selects the matching board and returns false when there is
     * none. In animated-PPT mode it always selects entry 0, and returns true only if that board
     * shows the same docId and page. In that case the field is overwritten even when the result is
     * false.
     */
    private boolean checkWbStatus(String docId, int page) {
        if (whiteboardList.isEmpty()) {
            return false;
        }
        if (!isAnimPPTEnabled) {
            int pageIndex = getPageIndex(docId, page);
            if (pageIndex < 0) {
                return false;
            }
            whiteboard = whiteboardList.get(pageIndex);
        } else {
            whiteboard = whiteboardList.get(0);
            return (docId != null && docId.equals(whiteboard.getDocId()) && page == whiteboard.getPage());
        }
        return true;
    }

    public void addWhiteboard(Whiteboard whiteboard) {
        // Apply the remembered paint-owner flag before the board joins the list.
        whiteboard.setShowPaintOwnerEnable(isShowPaintOwnerEnable);
        whiteboardList.add(whiteboard);
    }

    public void removeWhiteboard(Whiteboard whiteboard) {
        whiteboardList.remove(whiteboard);
    }

    /**
     * Returns -1 when the object is not in the list.
     */
    public int getIndexOfWhiteboard(Object whiteboard) {
        return whiteboardList.indexOf(whiteboard);
    }

    public void clearWhiteboardList() {
        whiteboardList.clear();
    }

    public void setAnimPPTEnabled(boolean animPPTEnabled) {
        this.isAnimPPTEnabled = animPPTEnabled;
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel shapeModel) {
        String docId = shapeModel.docId;
        // The layer replaces docId as the match key; "0" becomes "s_0" so that it can match a
        // board whose doc id is "s_0".
        if (isInSbbMode) {
            docId = shapeModel.layer;
            if ("0".equals(docId)) {
                docId = "s_0";
            }
        }
        if (!checkWbStatus(docId, shapeModel.page)) {
            return;
        }
        // Width 0 means the board has no size yet, so the raw model is stored and not converted.
        // Otherwise the model is mapped with the board's current width, height and offsets.
        if (whiteboard.getCurrentWidth() == 0) {
            whiteboard.onShapeModelAdd(shapeModel.shape);
        } else {
            Shape shape = LPShapeConverter.getShapeFromModel(shapeModel.shape, whiteboard.getCurrentWidth(), whiteboard
                    .getCurrentHeight(), whiteboard.getOffsetWidth(), whiteboard.getOffsetHeight());
            // The converter can return null, and such a shape is dropped.
            if (shape != null) {
                whiteboard.onShapeAdd(shape);
            }
        }
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel shapeModel) {
        String docId = shapeModel.docId;
        if (isInSbbMode) {
            docId = shapeModel.layer;
            if ("0".equals(docId)) {
                docId = "s_0";
            }
        }
        if (!checkWbStatus(docId, shapeModel.page)) {
            return;
        }
        if (whiteboard.getCurrentWidth() == 0) {
            whiteboard.setShapeModels(shapeModel.shapeList);
        } else {
            // Shapes that convert to null are skipped, so the list passed to onShapesUpdate can be
            // shorter than the incoming list.
            List<Shape> shapeList = new ArrayList<>();
            for (LPShapeModel shapeModelItem : shapeModel.shapeList) {
                Shape shape = LPShapeConverter.getShapeFromModel(shapeModelItem, whiteboard.getCurrentWidth(),
                        whiteboard.getCurrentHeight(), whiteboard.getOffsetWidth(),
                        whiteboard.getOffsetHeight());
                if (shape != null) {
                    shapeList.add(shape);
                }
            }
            whiteboard.onShapesUpdate(shapeList);
        }
    }

    @Override
    public void deleteAllShape(LPResRoomShapeDelModel shapeModel) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        // In sbb mode only the first board matching the mapped layer and page is cleared, and the
        // method returns without looking at docId.
        if (isInSbbMode) {
            for (Whiteboard whiteboard : whiteboardList) {
                String docId = shapeModel.layer;
                if ("0".equals(docId)) {
                    docId = "s_0";
                }
                if (!TextUtils.isEmpty(whiteboard.getDocId()) && whiteboard.getDocId().equals(docId) && whiteboard
                        .getPage() ==
                        shapeModel
                                .page) {
                    whiteboard.onShapeClear();
                    break;
                }
            }
            return;
        }

        // Outside animated-PPT mode the first board matching docId and page is cleared. In
        // animated-PPT mode only entry 0 is checked, and it also becomes the whiteboard field.
        if (!isAnimPPTEnabled) {
            for (Whiteboard whiteboard : whiteboardList) {
                if (!TextUtils.isEmpty(whiteboard.getDocId()) && whiteboard
                        .getDocId().equals(shapeModel.docId) && whiteboard
                        .getPage() == shapeModel.page) {
                    whiteboard.onShapeClear();
                    break;
                }
            }
        } else {
            whiteboard = whiteboardList.get(0);
            if (shapeModel.docId != null && shapeModel.docId.equals(whiteboard.getDocId()) && shapeModel.page == whiteboard.getPage()) {
                whiteboard.onShapeClear();
            }
        }
    }

    /**
     * Clears every registered board whatever its doc or page. This happens only outside
     * animated-PPT mode; in that mode the call does nothing.
     */
    @Override
    public void deleteAllShape(LPMockClearCacheModel shapeModel) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        if (!isAnimPPTEnabled) {
            for (Whiteboard whiteboard : whiteboardList) {
                whiteboard.onShapeClear();
            }
        }
    }

    @Override
    public void deleteShape(LPResRoomShapeDelModel shapeModel) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        // Routing is the same as in deleteAllShape for this model. The matched board gets the
        // comma-aware private deleteShape, and the method stops after the first match.
        if (isInSbbMode) {
            for (Whiteboard whiteboard : whiteboardList) {
                String docId = shapeModel.layer;
                if ("0".equals(docId)) {
                    docId = "s_0";
                }
                if (!TextUtils.isEmpty(whiteboard.getDocId()) && whiteboard.getDocId().equals(docId) && whiteboard
                        .getPage() ==
                        shapeModel
                                .page) {
                    deleteShape(whiteboard, shapeModel.shapeId);
                    return;
                }
            }
        } else {
            if (!isAnimPPTEnabled) {
                for (Whiteboard whiteboard : whiteboardList) {
                    if (!TextUtils.isEmpty(whiteboard.getDocId()) && whiteboard
                            .getDocId().equals(shapeModel.docId) && whiteboard
                            .getPage() == shapeModel.page) {
                        deleteShape(whiteboard, shapeModel.shapeId);
                        return;
                    }
                }
            } else {
                whiteboard = whiteboardList.get(0);
                if (shapeModel.docId != null && shapeModel.docId.equals(whiteboard.getDocId()) && shapeModel.page ==
                        whiteboard
                                .getPage()) {
                    deleteShape(whiteboard, shapeModel.shapeId);
                }
            }
        }
    }

    /**
     * Full redraw. shapeList replaces the board's content through onShapeAll, then each shape in
     * shapeAppendList is appended separately with its own smooth flag.
     */
    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel shapeModel) {
        String docId = shapeModel.docId;
        if (isInSbbMode) {
            docId = shapeModel.layer;
            if ("0".equals(docId)) {
                docId = "s_0";
            }
        }
        if (!checkWbStatus(docId, shapeModel.page)) {
            return;
        }
        Shape shape;
        List<Shape> shapeList = new ArrayList<>();
        // For an unsized board both raw lists are stored as they are, replacing first and
        // appending second.
        if (whiteboard.getCurrentWidth() == 0) {
            whiteboard.setShapeModels(shapeModel.shapeList);
            whiteboard.onShapeModelAppend(shapeModel.shapeAppendList);
        } else {
            if (null != shapeModel.shapeList) {
                for (LPShapeModel shapeModelItem : shapeModel.shapeList) {
                    shape = LPShapeConverter.getShapeFromModel(shapeModelItem, whiteboard.getCurrentWidth(),
                            whiteboard.getCurrentHeight(), whiteboard.getOffsetWidth(), whiteboard
                            .getOffsetHeight());
                    if (shape != null) {
                        // Doodles in the full list are marked finished before being handed over as
                        // complete content.
                        if (shape instanceof DoodleShape) {
                            ((DoodleShape) shape).isEnd = true;
                        }
                        shapeList.add(shape);
                    }
                }
                whiteboard.onShapeAll(shapeList);
            }

            if (null != shapeModel.shapeAppendList) {
                for (LPShapeModel shapeModelItem : shapeModel.shapeAppendList) {
                    shape = LPShapeConverter.getShapeFromModel(shapeModelItem, whiteboard.getCurrentWidth(),
                            whiteboard.getCurrentHeight(), whiteboard.getOffsetWidth(), whiteboard
                            .getOffsetHeight());
                    if (shape != null) {
                        // Each converted append shape is cast to DoodleShape, so an append model
                        // of another shape type throws ClassCastException.
                        whiteboard.onShapeAppend((DoodleShape) shape, shapeModelItem.smooth);
                    }
                }
            }
        }
    }

    @Override
    public void appendShape(LPResRoomShapeSingleModel shapeModel) {
        String docId = shapeModel.docId;
        if (isInSbbMode) {
            docId = shapeModel.layer;
            if ("0".equals(docId)) {
                docId = "s_0";
            }
        }
        if (!checkWbStatus(docId, shapeModel.page)) {
            return;
        }
        // Same unsized versus sized split as in updateShapeInfo, but the shape is appended to a
        // stroke, not added.
        if (whiteboard.getCurrentWidth() == 0) {
            whiteboard.onShapeModelAppend(shapeModel.shape);
        } else {
            Shape shape = LPShapeConverter.getShapeFromModel(shapeModel.shape, whiteboard.getCurrentWidth(),
                    whiteboard.getCurrentHeight(), whiteboard.getOffsetWidth(), whiteboard.getOffsetHeight());
            if (shape != null) {
                // The cast requires the single model to convert to a DoodleShape.
                whiteboard.onShapeAppend(((DoodleShape) shape), shapeModel.shape.smooth);
            }
        }
    }

    public void setCustomShapeType(LPConstants.ShapeType shapeType) {
        // Shape-type changes are ignored in animated-PPT mode and for a null type.
        if (isAnimPPTEnabled || whiteboardList == null || whiteboardList.isEmpty() || shapeType == null) {
            return;
        }

        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setCustomShapeType(shapeType);
        }
    }

    public void setPPTEditMode(LPConstants.PPTEditMode pptEditMode) {
        if (isAnimPPTEnabled || whiteboardList == null || whiteboardList.isEmpty()) {
            return;
        }

        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setPPTEditMode(pptEditMode);
        }
    }

    /**
     * Returns "" when no board matches; otherwise it returns whatever that board's eraseShapes
     * returns.
     */
    public String eraseShapes(String docId, int page) {
        int pageIndex = getPageIndex(docId, page);
        if (pageIndex < 0 || whiteboardList.get(pageIndex) == null) {
            return "";
        }
        return whiteboardList.get(pageIndex).eraseShapes();
    }

    public void changePPTFlipEnable(boolean flipEnable) {
        if (isAnimPPTEnabled || whiteboardList == null || whiteboardList.isEmpty()) {
            return;
        }

        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setFlipEnable(flipEnable);
        }
    }

    /**
     * Each listed board is cast to WhiteboardView, so every registered board must be that class.
     * The same holds for the other methods that cast.
     */
    public void setPaintTextSize(int textSize) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.setPaintTextSize(textSize);
        }
    }

    public void setCustomShapeStrokeWidth(float width) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.setCustomShapeStrokeWidth(width);
        }
    }

    /**
     * Reports false, not true, when no board matches docId and page.
     */
    public boolean isShapeListEmpty(String docId, int page) {
        int pageIndex = getPageIndex(docId, page);
        if (pageIndex < 0 || whiteboardList.get(pageIndex) == null) {
            return false;
        }
        return whiteboardList.get(pageIndex).isShapeListEmpty();
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        if (showWay == null || whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setPPTShowWay(showWay);
        }
    }

    public void setTouchAble(boolean touchAble) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setTouchAble(touchAble);
        }
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        if (onViewTapListener == null || whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setOnViewTapListener(onViewTapListener);
        }
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        if (onDoubleTapListener == null || whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setOnDoubleTapListener(onDoubleTapListener);
        }
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setDoubleTapScaleEnable(enable);
        }
    }

    public void setZoomable(boolean zoomable) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setZoomable(zoomable);
        }
    }

    public void setShapeStrokeWidth(float width) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.setShapeStrokeWidth(width);
        }
    }

    /**
     * Forwarded to every board; each board gets the same docId and force values.
     */
    public void sendDrawTextConfirmed(String docId, String force) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.sendDrawTextConfirmed(docId, force);
        }
    }

    public void invalidateCurrentPage() {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.invalidateTextBoundary();
        }
    }

    public void setPaintColor(int color) {
        if (whiteboardList.isEmpty()) {
            return;
        }
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.setShapeColor(color);
        }
    }

    /**
     * Stores the size on each board, then resets its display rectangle to the same size. A nonzero
     * width makes later shape events take the converting path.
     */
    public void setWhiteboardWidthAndHeight(int mWidth, int height) {
        for (Whiteboard whiteboard : whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            wb.setCurrentWidth(mWidth);
            wb.setCurrentHeight(height);
            wb.resetDisplayRec(mWidth, height);
        }
    }

    public void setPPTAuth(boolean enable) {
        for (Whiteboard whiteboard : whiteboardList) {
            whiteboard.setPPTAuth(enable);
        }
    }

    /**
     * Destroys the current target first, then every listed board, and finally empties the list.
     */
    public void onDestroy() {
        if (this.whiteboard != null) {
            this.whiteboard.destroy();
        }
        this.whiteboard = null;
        if (this.whiteboardList != null && !this.whiteboardList.isEmpty()) {
            for (Whiteboard whiteboard : this.whiteboardList) {
                whiteboard.destroy();
            }
            this.whiteboardList.clear();
        }
    }

    public void setIsInSbbMode(boolean isInSbbMode) {
        this.isInSbbMode = isInSbbMode;
    }

    /**
     * Stores the flag for boards added later and pushes it to those already registered.
     */
    public void setShowPaintOwnerEnable(boolean enable) {
        this.isShowPaintOwnerEnable = enable;
        for (Whiteboard whiteboard : this.whiteboardList) {
            whiteboard.setShowPaintOwnerEnable(enable);
        }
    }

    public void forceTouchEnd() {
        for (Whiteboard whiteboard : this.whiteboardList) {
            WhiteboardView wb = (WhiteboardView) whiteboard;
            // Each board's touchEnd is called with null.
            wb.touchEnd(null);
        }
    }
}
