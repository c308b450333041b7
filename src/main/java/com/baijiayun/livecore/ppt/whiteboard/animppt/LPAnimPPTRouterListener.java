/*
 * Navigation commands by page, by step or by document id and page, plus a size-change signal, a
 * page-change permission query and H5 data delivery.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.LPJsonModel;

public interface LPAnimPPTRouterListener {
    void nextPage();

    void prevPage();

    void nextStep();

    void prevStep();

    void gotoPage(String docId, int page);

    void sizeChange();

    boolean getCanChangePage();

    void onH5DataChange(LPJsonModel json);
}
