package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

import io.reactivex.Observable;

import java.util.List;

/**
 * View-model contract for courseware pages, whiteboard pages and H5 courseware operation records.
 */
public interface PPTVM {

    /**
     * Callbacks implemented by the courseware view. updatePCPage and setPCMaxPage are the
     * H5-courseware counterparts of updatePage and setMaxPage.
     */
    interface LPPPTFragmentInterface {
        /**
         * init ppt doc list
         *
         * @param docModels doc list
         */
        void initDocList(List<LPDocListViewModel.DocModel> docModels);

        @Deprecated
        void setPPTShowWay(LPConstants.LPPPTShowWay mode);

        /**
         * update ppt page
         */
        void updatePage(int page, boolean animate, boolean isFlipOver);

        /**
         * set max ppt page
         *
         * @param pageCount max page
         */
        void setMaxPage(int pageCount);

        /**
         * update h5课件翻页信息
         *
         * @param pageChange 翻页信息
         * @param animate    翻页动画
         */
        void updatePCPage(LPResRoomPageChangeModel pageChange, boolean animate);

        /**
         * 设置h5课件页码
         *
         * @param pageCount page
         */
        void setPCMaxPage(int pageCount);
    }

    /**
     * Takes the whiteboard page info as described by WhiteboardView.DocPageInfo.
     */
    void setWhiteboardPageInfo(WhiteboardView.DocPageInfo pageInfo);

    /**
     * if current forbid student change ppt
     *
     * @return is ppt switch forbidden for student
     */
    boolean getForbidStudentSwitchPPTState();

    /**
     * on forbid student switch ppt state change
     *
     * @return observable whose state can be true or false
     * true  --> forbid student switch ppt
     * false --> allow student switch ppt
     */
    Observable<Boolean> getStudentSwitchPPTStateSubscribe();

    /**
     * add ppt whiteboard page
     */
    boolean addPPTWhiteboardPage();

    /**
     * delete ppt whiteboard page
     */
    boolean deletePPTWhiteboardPage(int curPageIndex);

    boolean isMultiWhiteboardEnable();

    void start();

    void changePage(String docId, int currentPage);

    void stop();

    void destroy();

    /**
     * 请求 H5 课件的所有操作记录
     */
    void requestGetH5RecordAll(String fileId);

    /**
     * h5 课件所有操作记录的订阅
     */
    Observable<LPJsonModel> getObservableOfH5RecordAll();

    /**
     * Emits H5 courseware record additions, as a separate stream from the full-record stream
     * above.
     */
    Observable<LPJsonModel> getObservableOfH5RecordAdd();

    /**
     * 单页快照
     */
    Observable<LPJsonModel> getObservableOfSnapShotUpdate();

    /**
     * Page count as tracked by the implementation; the view receives its own copy through
     * setMaxPage.
     */
    int getMaxPage();
}
