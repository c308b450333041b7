/*
 * Declares the whiteboard shape contract. The request methods send shape adds, updates, appends,
 * laser moves and erasures for a document page, and LPShapeReceiverListener receives the matching
 * shape events. Most request methods come in pairs, one taking an isPPTPage flag and one without
 * it, and the value the shorter form uses is left to the implementing class. The three deprecated
 * erase methods point callers to eraseShape and eraseAllShape with a delete model.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

public interface ShapeVM {

    /**
     * The listener's two deleteAllShape overloads differ only in parameter type,
     * LPMockClearCacheModel or LPResRoomShapeDelModel. A caller passing a null literal must cast
     * it to pick one.
     */
    interface LPShapeReceiverListener {
        void deleteAllShape(LPMockClearCacheModel mockClearCacheModel);
        void deleteAllShape(LPResRoomShapeDelModel delModel);
        void deleteShape(LPResRoomShapeDelModel delModel);
        void updateShape(LPResRoomShapeMultipleModel multipleModel);
        void updateShapeInfo(LPResRoomShapeSingleModel singleModel);
        void drawAllShape(LPResRoomShapeMultipleModel multipleModel);
        void appendShape(LPResRoomShapeSingleModel singleModel);
    }

    void destroy();

    /**
     * Only this overload takes a classId. The shorter overload takes just docId and docPage.
     */
    void requestPageAllShape(String docId, int docPage, String classId, boolean isPPTPage);

    void requestPageAllShape(String docId, int docPage);

    void requestShapeUpdate(LPResRoomShapeSingleModel singleModel, boolean isPPTPage);

    void requestShapeUpdate(LPResRoomShapeSingleModel singleModel);

    void requestShapeAdd(LPResRoomShapeSingleModel singleModel, int width, boolean isPPTPage);

    void requestShapeAdd(LPResRoomShapeSingleModel singleModel, int width);

    void requestShapeAppend(LPResRoomShapeSingleModel singleModel, boolean isPPTPage);

    void requestShapeAppend(LPResRoomShapeSingleModel singleModel);

    /**
     * requestShapeUpdate has four overloads, two for single models and two for multiple models. A
     * null model argument needs a cast to resolve the call.
     */
    void requestShapeUpdate(LPResRoomShapeMultipleModel multipleModel);

    void requestShapeUpdate(LPResRoomShapeMultipleModel multipleModel, boolean isPPTPage);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel singleModel, boolean isPPTPage);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel singleModel);

    void eraseShape(LPResRoomShapeDelModel delModel, boolean isPPT);

    /**
     * The non-deprecated erase methods both take an LPResRoomShapeDelModel plus an isPPT flag. The
     * deprecated forms take a docId and page, or nothing at all.
     */
    void eraseAllShape(LPResRoomShapeDelModel model, boolean isPPT);

    /**
     * use eraseShape instead
     *
     * @param docId   file id
     * @param docPage file page
     */
    @Deprecated
    void eraseAllShape(String docId, int docPage);

    /**
     * use eraseAllShape instead
     */
    @Deprecated
    void eraseAllShape();

    /**
     * use eraseShape instead
     *
     * @param docId   file id
     * @param docPage file page
     * @param shapes  the shape ids which want to be removed
     */
    @Deprecated
    void eraseShapes(String docId, int docPage, String shapes);
}
