/*
 * Wraps a paging view and a PPTAdapter built for one PPTView, keeps the current page index,
 * document list and lock flags, and forwards drawing, touch and display settings to the adapter.
 * Page changes travel two ways: a user swipe reaches onPageSelected, which updates currentIndex
 * and notifies the PPTView, while updatePage and setPageIndex move the pager and adapter from
 * code. initViews must run first, since getView returns null before it and many setters use
 * pagerAdapter or viewPager without a null check, as they do after release. docList stays null
 * until setDocList, and the page methods that read its size need it set.
 */
package com.baijiayun.livecore;

import android.graphics.Matrix;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import java.util.ArrayList;
import java.util.List;

public class PPTPageController {

    /**
     * The controller writes this pager's currentItem, eventState, itemCount and lockedAll fields
     * directly, not only through its methods.
     */
    public TouchLockViewPager viewPager;
    public boolean frozen = false;
    public boolean touchable = true;
    public boolean pageSwitchable = true;
    /**
     * Shared by the swipe listener and the code-driven page methods; updatePage also treats a
     * value of 0 as not yet positioned.
     */
    public int currentIndex = 0;
    public PPTView pptView;
    public OnViewTapListener viewTapListener;
    public OnDoubleTapListener doubleTapListener;
    public PPTAdapter pagerAdapter;
    /**
     * Reaches viewPager.itemCount only through setPageLimit; initViews does not apply it.
     */
    public int pageLimit = Integer.MAX_VALUE;
    //ppt数据
    public List<LPDocListViewModel.DocModel> docList;
    public LPConstants.LPPPTShowWay showWay;

    public PPTPageController(PPTView pptView) {
        this.pptView = pptView;
    }

    /**
     * Creates the pager and adapter and wires the adapter before the listener, so every later page
     * event comes from a pager that already has data.
     */
    public void initViews() {
        viewPager = new TouchLockViewPager(pptView.getContext());
        pagerAdapter = new PPTAdapter(pptView);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pptView.onPageScrolled();
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before pptView is notified so that getCurrentPage already returns the new
                // page during that callback; the pager's own currentItem field is then mirrored
                // too.
                currentIndex = position;
                pptView.onPageSelected(currentIndex, "");
                viewPager.currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPager.eventState = state;
            }
        });
    }

    public View getView() {
        return viewPager;
    }

    /**
     * Listeners are cleared before the references are dropped so that no late page event calls
     * into a nulled pptView; the adapter gets destroy() because it was created here.
     */
    public void release() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
        }
        viewPager = null;
        pptView = null;
        viewTapListener = null;
        doubleTapListener = null;
        if (pagerAdapter != null) {
            pagerAdapter.destroy();
            pagerAdapter = null;
        }
    }

    /**
     * Pulls the edit mode and shape type from pptView; only the adapter is checked, and
     * setEditMode also uses viewPager.
     */
    public void syncEditMode() {
        if (pagerAdapter != null) {
            setEditMode(pptView.getPPTEditMode());
            pagerAdapter.setShapeType(pptView.getPptShapeType());
        }
    }

    /**
     * Same as setDocInfo with an empty display name.
     */
    public void setDocId(String url) {
        setDocInfo("", url);
    }

    public void setDocInfo(String displayName, String url) {
        if (pagerAdapter != null) {
            pagerAdapter.sendDrawText(displayName, url);
        }
    }

    public void reloadPages() {
        if (pagerAdapter != null) {
            pagerAdapter.invalidateCurrentPage();
        }
    }

    public void notifyPageCount(int pageCount) {
        if (pagerAdapter != null){
            pagerAdapter.setPaintTextSize(pageCount);
        }
    }

    /**
     * The list is copied, so later edits to the caller's list do not reach the adapter; updatePage
     * then re-applies currentIndex against the new data. Without an adapter the copy is only
     * stored.
     */
    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        this.docList = new ArrayList<>(docList);
        if (pagerAdapter != null) {
            pagerAdapter.setData(this.docList);
            updatePage(currentIndex);
        }

    }

    /**
     * Returns 0 when setDocList has not been called yet.
     */
    public int getPageCount() {
        if (docList == null) {
            return 0;
        }
        return docList.size();
    }

    //画笔颜色
    public void setPenWidth(int color) {
        pagerAdapter.setShapeColor(color);
    }

    //画笔大小
    public void setPptScale(float scale) {
        pagerAdapter.setCustomShapeStrokeWidth(scale);
    }

    //当前页
    public int getCurrentPage() {
        return currentIndex;
    }

    /**
     * Indices at or past the list size are ignored. Shapes are requested only when the index
     * differs from currentIndex, so that comparison must come before currentIndex is reassigned.
     */
    public void setPageIndex(int currentPageIndex) {
        if (currentPageIndex >= docList.size()) return;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPageIndex);
        }
        if (currentPageIndex != currentIndex) {
            pagerAdapter.requestPageAllShape(currentPageIndex);
        }
        currentIndex = currentPageIndex;
    }

    //缩放比例
    public void setMaxScale(float maxScale) {
        pagerAdapter.setShapeStrokeWidth(maxScale);
    }

    public void setEnableDraw(boolean enableDraw) {
        pagerAdapter.setZoomable(enableDraw);
    }

    public void setShowWay(LPConstants.LPPPTShowWay showWay) {
        if (showWay == this.showWay) return;
        this.showWay = showWay;
        pagerAdapter.setShowWay(showWay);
    }

    public LPConstants.LPPPTShowWay getShowWay() {
        return showWay;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchable = touchEnable;
        if (pagerAdapter != null) {
            pagerAdapter.setFlipEnable(touchEnable);
        }
    }

    public void setShapeEditable(boolean touchAble) {
        if (pagerAdapter != null) {
            pagerAdapter.setTouchAble(touchAble);
            pagerAdapter.refreshEditMode(touchAble);
            viewPager.setShapeTouchEnable(touchAble);
        }
    }

    /**
     * When currentIndex is 0, it and the pager's currentItem are set to pageIndex before the
     * bounds check. For example, with currentIndex 0 and three pages, updatePage(5) stores 5 and
     * then returns at the size check.
     */
    public void updatePage(int pageIndex) {
        if (currentIndex == 0) {
            currentIndex = pageIndex;
            if (viewPager != null) {
                viewPager.currentItem = pageIndex;
            }
        }

        if (pageIndex >= docList.size()) return;
        AliYunLogHelper.getInstance().addDebugLog("staticPPTView updatePage " + pageIndex);
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIndex);
        }
        pagerAdapter.setCurrentPosition(pageIndex);
        currentIndex = pageIndex;
    }

    /**
     * Stored even when the pager is missing, and pushed to the pager's itemCount when it exists.
     */
    public void setPageLimit(int limit) {
        pageLimit = limit;
        if (viewPager != null) {
            viewPager.itemCount = pageLimit;
        }
    }

    /**
     * With three pages and currentIndex 2, 3 is not below 3, so nothing moves.
     */
    public void nextPage() {
        if (currentIndex + 1 < docList.size()) {
            updatePage(currentIndex + 1);
        }
    }

    /**
     * Stops at page 0; updatePage does the rest.
     */
    public void prevPage() {
        if (currentIndex - 1 >= 0) {
            updatePage(currentIndex - 1);
        }
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * Pages whose docId is "0" are addressed by pageId, and every other document by its page
     * index; a missing or null entry does nothing.
     */
    public void eraseAllShapes() {
        if (currentIndex >= docList.size() || docList.get(currentIndex) == null) return;
        if ("0".equals(docList.get(currentIndex).docId)) {
            pagerAdapter.getShapeVM().eraseAllShape(docList.get(currentIndex).docId, docList.get(currentIndex).pageId);
        } else {
            pagerAdapter.getShapeVM().eraseAllShape(docList.get(currentIndex).docId, docList.get(currentIndex).index);
        }
    }

    /**
     * Uses the same pageId-or-index addressing as eraseAllShapes, but goes through the adapter's
     * eraseShapes.
     */
    public void showCurrentDoc() {
        if (currentIndex >= docList.size() || docList.get(currentIndex) == null) return;
        if ("0".equals(docList.get(currentIndex).docId)) {
            pagerAdapter.eraseShapes(docList.get(currentIndex).docId, docList.get(currentIndex).pageId);
        } else {
            pagerAdapter.eraseShapes(docList.get(currentIndex).docId, docList.get(currentIndex).index);
        }
    }

    /**
     * Kept on the controller as well, so getViewTapListener returns it even when no adapter
     * exists.
     */
    public void setViewTapListener(OnViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
        if (pagerAdapter != null) {
            pagerAdapter.setViewTapListener(viewTapListener);
        }
    }

    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    public void setDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
        if (pagerAdapter != null) {
            pagerAdapter.setDoubleTapListener(doubleTapListener);
        }
    }

    public void setPhotoEnabled(boolean enable) {
        if (pagerAdapter != null) {
            pagerAdapter.setDoubleTapScaleEnable(enable);
        }
    }

    public void setShapeType(LPConstants.ShapeType shapeType) {
        if (pagerAdapter != null) {
            pagerAdapter.setShapeType(shapeType);
        }
    }


    /**
     * Shape touch on the pager is on for every edit mode except Normal and PPTTouchMode.
     */
    public void setEditMode(LPConstants.PPTEditMode editMode) {
        viewPager.setShapeTouchEnable(editMode != LPConstants.PPTEditMode.Normal && editMode != LPConstants.PPTEditMode.PPTTouchMode);
        pagerAdapter.setEditMode(editMode);
    }

    public void setZoomEnabled(boolean enable) {
        pagerAdapter.setPPTAuth(enable);
    }

    public void setDocUrls(String host, List<String> hostList) {
        if (pagerAdapter != null) {
            pagerAdapter.setHost(host);
            pagerAdapter.setHostList(hostList);
        }
    }

    /**
     * No-op before initViews or after release.
     */
    public void setScrollLocked(boolean isScrollLocked) {
        if (viewPager == null) {
            return;
        }
        viewPager.lockedAll = isScrollLocked;
    }

    /**
     * Finds the current page's view by its tag, which must equal currentIndex, then scales its
     * base size by the image matrix and takes the translation as the offset. For example, a width
     * of 800 with MSCALE_X 1.5 gives 1200, and a translate-x of -100 gives an offsetWidth of -100.
     */
    public void fillPositionInfo(LaserShapeLayer.PositionInfo positionInfo) {
        if (viewPager == null || positionInfo == null) {
            return;
        }

        WhiteboardView currPPTView = viewPager.findViewWithTag(currentIndex);
        if (currPPTView == null) {
            return;
        }

        positionInfo.width = currPPTView.getCurrentWidth();
        positionInfo.height = currPPTView.getCurrentHeight();

        Matrix matrix = currPPTView.getImageMatrix();
        float[] values = new float[10];
        matrix.getValues(values);

        float scaleW = values[Matrix.MSCALE_X];
        float scaleH = values[Matrix.MSCALE_Y];

        //宽高可能会小于他本身所占的真实宽高下面是计算出偏移量
        positionInfo.width = (int) (positionInfo.width * scaleW);
        positionInfo.height = (int) (positionInfo.height * scaleH);
        // Indices 2 and 5 are Matrix.MTRANS_X and MTRANS_Y.
        positionInfo.offsetWidth = (int) (values[2]);
        positionInfo.offsetHeight = (int) (values[5]);
    }

    public void clearSelection() {
        if (pagerAdapter != null) {
            pagerAdapter.forceTouchEnd();
        }
    }

    public void setShapeSelectedListener(Whiteboard.OnShapeSelectedListener listener) {
        if (pagerAdapter != null) {
            pagerAdapter.setShapeSelectedListener(listener);
        }
    }

    /**
     * Needs initViews first, since there is no null check.
     */
    public void notifyDataChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    public void setSlideEnabled(boolean enable) {
        if (pagerAdapter != null)
            pagerAdapter.setPreviewDoc(enable);
    }
}
