/*
 * Its callbacks mirror several of LPAnimPPTContract.View's: page change start and finish, size,
 * max page, page count and the records request. It adds load start and load error.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;

public interface LPAnimPPTRouterCallbackListener {
    void onAnimPageChangeStart(boolean isStepChange);

    void onAnimPageChangeFinish(LPAnimPPTPageChangeEndModel pageChangeEndModel);

    void onAnimPageSize(int width, int height, boolean isRelative);

    void onAnimMaxPageChanged(int maxPage, boolean isStepChange, boolean isRelativePage);

    void onAnimPPTLoadStart();

    void onAnimPPPTLoadError(int code, String errMsg);

    void onPageCountChange(String docId, int pageCount);

    void onRecordsAllReq();
}
