/*
 * Callbacks from the animated-slide layer: requests for page shapes and the current whiteboard,
 * load and error feedback, a records request carrying a JSON string, and queries about H5
 * documents and the document list.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.viewmodels.DocListVM;

public interface LPAnimPPTRequestListener {
    void requestPageAllShapes(LPAnimPPTPageChangeEndModel pageChangeEndModel);

    void setCurrentWhiteboard(LPAnimPPTPageChangeEndModel pageChangeEndModel);

    void onAnimPPTLoadStart();

    void animPPTErrorFeedBack(int code, String errMsg);

    void animPPTFinishFeedBack();

    boolean isH5PPT(String docId);

    DocListVM getDocListVM();

    void onRecordsAllReq(String callJson);
}
