/*
 * Callback contract for a PPT view: attachment, page changes with their render mode, H5 page
 * counts, errors, and the start and finish of animated PPT loading.
 */
package com.baijiayun.livecore.ppt.listener;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;

public interface  PPTStatusListener {
    void onPPTViewAttached();

    void onPageChange(LPAnimPPTPageChangeEndModel model, String renderMode);

    void onH5PageCountChange(String url, int pageCount);

    void onPPTError(LPError error);

    void onAnimPPTLoadStart();

    void onAnimPPTLoadFinish();
}
