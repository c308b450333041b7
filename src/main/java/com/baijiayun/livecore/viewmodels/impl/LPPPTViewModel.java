/*
 * Connects a document view listener to the document-list view model and the room server. start()
 * subscribes to document list changes, PC document page changes and other page index changes, and
 * delivers each one to the listener on the Android main thread. destroy() disposes those three
 * subscriptions and nulls the listener and the document view model. Page turns and whiteboard page
 * adds or deletes go out as room server requests. They are gated by the list's page-change switch,
 * the assistant's document-control permission and limits on the whiteboard count.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {

    private Disposable docListSubscription;
    private Disposable pcDocPageChangeSubscription;
    private Disposable pageChangeSubscription;

    private DocListVM mDocListViewModel;

    private LPPPTFragmentInterface mListener;

    /**
     * addPPTWhiteboardPage refuses at 10 or more whiteboard pages, and deletePPTWhiteboardPage
     * refuses at exactly 1.
     */
    private final int COUNT_MIN_WHITEBOARD = 1;
    private final int COUNT_MAX_WHITEBOARD = 10;


    /**
     * Set only in getMaxPage, and only to Integer.MAX_VALUE for a teacher or assistant. Otherwise
     * it stays 0.
     */
    private int mMaxPage = 0;

    public LPPPTViewModel(LPPPTFragmentInterface listener, LPSDKContext LPSDKContext, DocListVM docListViewModel) {
        super(LPSDKContext);
        mDocListViewModel = docListViewModel;
        mListener = listener;
    }

    private boolean canAssistantOperateDocument() {
        // Non-assistants always pass. An assistant passes when no admin auth is set or when the
        // admin auth grants documentControl.
        return !isAssistant() || getLPSDKContext().getGlobalVM().getAdminAuth() == null || getLPSDKContext().getGlobalVM().getAdminAuth().documentControl;
    }

    private int getWhiteboardCount() {
        int count = 0;
        List<LPDocListViewModel.DocModel> list = mDocListViewModel.getDocList();
        for (int i = 0; i < list.size(); i++) {
            // Whiteboard pages are list entries whose docId is "0". For example, ids {"0", "12",
            // "0"} count as 2.
            if ("0".equals(list.get(i).docId)) {
                count += 1;
            }
        }
        return count;
    }

    public boolean isAssistant() {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public void changePage(String docId, int nPage) {
        // A page change is sent only when the document list allows page changes and the assistant
        // check passes. Students also leave a debug log line.
        if (mDocListViewModel.isEnableChangePPTPage() && canAssistantOperateDocument()) {
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                AliYunLogHelper.getInstance().addDebugLog("学生发送page_change_trigger");
            }

            getLPSDKContext().getRoomServer().requestPageChange(docId, nPage);
        }
    }

    @Override
    public void start() {
        // 初始化课件列表
        docListSubscription = mDocListViewModel.getObservableOfDocListChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(docModels -> {
            if (mListener != null) mListener.initDocList(docModels);
        });
        // 监听pc课件翻页
        pcDocPageChangeSubscription = mDocListViewModel.getObservableOfPCDocPageChange().observeOn(AndroidSchedulers
                .mainThread())
                .subscribe(pcDocPageResModel -> {
                    if (mListener != null) mListener.updatePCPage(pcDocPageResModel, false);
                });

        // 监听非pc课件翻页
        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(updatePage -> {
            if (mListener != null) {
                // Only users who are not teachers or assistants, or when no current user is known,
                // get the incoming page passed to setMaxPage.
                if (getLPSDKContext().getCurrentUser() == null || !getLPSDKContext().isTeacherOrAssistant()) {
                    mListener.setMaxPage(updatePage);
                }
                mListener.updatePage(updatePage, false, true);
            }
        });
        getLPSDKContext().getRoomServer().requestBroadcastCache("h5_doc_play_mode");
    }

    @Override
    public int getMaxPage() {
        // 此处对主讲人不做翻页次数限制
        if (getLPSDKContext().getCurrentUser() != null && getLPSDKContext().isTeacherOrAssistant()) {
            // Teachers and assistants get Integer.MAX_VALUE. Other users get the stored mMaxPage
            // unchanged.
            mMaxPage = Integer.MAX_VALUE;
        }
        return mMaxPage;
    }

    @Override
    public void stop() {
        // stop() tears everything down through destroy().
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
        LPRxUtils.dispose(docListSubscription);
        LPRxUtils.dispose(pcDocPageChangeSubscription);
        LPRxUtils.dispose(pageChangeSubscription);


        // Nulled after disposal, and each callback above checks for null, so no callback reaches a
        // released listener.
        mListener = null;
        mDocListViewModel = null;

    }

    @Override
    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo info) {
        mDocListViewModel.setWhiteboardPageInfo(info);
    }

    @Override
    public boolean getForbidStudentSwitchPPTState() {
        return getLPSDKContext().getGlobalVM().getForbidStudentSwitchPPTState();
    }

    @Override
    public Observable<Boolean> getStudentSwitchPPTStateSubscribe() {
        return getLPSDKContext().getGlobalVM().getObservableOfForbidStudentSwitchPPT();
    }

    @Override
    public void requestGetH5RecordAll(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        getLPSDKContext().getRoomServer().requestH5RecordCache(id);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAll() {
        return getLPSDKContext().getRoomServer().getObservableOfH5RecordAll();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAdd() {
        return getLPSDKContext().getRoomServer().getObservableOfH5RecordAdd();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfSnapShotUpdate() {
        return getLPSDKContext().getRoomServer().getObservableOfSnapUpdate();
    }

    @Override
    public boolean addPPTWhiteboardPage() {
        if (getWhiteboardCount() >= COUNT_MAX_WHITEBOARD)
            return false;
        // Returns true once the add request is sent, not once the page actually exists.
        getLPSDKContext().getRoomServer().requestPageAdd();
        return true;
    }

    @Override
    public boolean deletePPTWhiteboardPage(int docId) {
        if (getWhiteboardCount() == COUNT_MIN_WHITEBOARD)
            return false;
        getLPSDKContext().getRoomServer().requestPageDel(docId);
        return true;
    }

    @Override
    public boolean isMultiWhiteboardEnable() {
        return getLPSDKContext().enableMultiWhiteboard();
    }

}
