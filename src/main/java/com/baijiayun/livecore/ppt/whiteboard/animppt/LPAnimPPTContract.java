/*
 * Connects an animated-slide web page to the app as a presenter and a view. The presenter takes in
 * JSON strings from the page through onJSCallBack. The view sends strings back through callJS and
 * receives the parsed page, size, room and H5 events.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;

public interface LPAnimPPTContract {
    /**
     * The presenter turns page messages into view calls. It can borrow cached room data from an
     * LPAnimPPTReceivePresenter.
     */
    interface Presenter {

        void start();

        void onPageSize(int width, int height);

        void onJSCallBack(String data);

        void destroy();

        void setPPTPresenter(LPAnimPPTReceivePresenter pptReceivePresenter);

        void setPreviewDoc(boolean isOnlyPreview);
    }

    /**
     * The view is called by the presenters and is the only route back into the web page.
     */
    interface View {
        void callJS(String data, boolean isNeedCallback);

        void onPageChangeFinish(LPAnimPPTPageChangeEndModel pageChangeEndModel);

        void onPageChangeStart(boolean isStepChange);

        void onPageSize(int width, int height, boolean isRelativePage);

        void onMaxPageChanged(int maxPage, boolean isStepChange, boolean isRelativePage);

        void onPageCountChange(String docId, int page_count);

        void onClassRoomConnect();

        void onClassRoomReceiveData();

        void onRecordsAllReq();

        void onH5DataChange(LPJsonModel jsonModel);
    }
}
