/*
 * Builds a TouchLockViewPager backed by SmallBlackboardPagerAdapter, with one page per layer name,
 * and forwards taps and selected pages to the IWhiteboardViewCallback. initViewpager must run
 * first, because it creates the pager and adapter that getView, initData, goToPage and
 * getItemCount use. Page moves go through goToPage, which is bounded by the adapter's page count.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.baijiayun.livecore.TouchLockViewPager;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;

import java.util.ArrayList;
import java.util.List;

public class SmallBlackboardView {

    private Context context;
    private IWhiteboardViewCallback whiteboardViewCallback;
    private TouchLockViewPager viewPager;
    private SmallBlackboardPagerAdapter adapter;
    /**
     * Kept apart from the adapter's own copy; onPageSelected reads it to name the selected layer.
     */
    private List<String> layerList;
    /**
     * Changed only by goToPage, not when the pager selects a page in some other way.
     */
    public int currentPageIndex = 0;
    public int maxPageIndex = Integer.MAX_VALUE;

    public SmallBlackboardView(Context context, IWhiteboardViewCallback whiteboardViewCallback) {
        this.context = context;
        this.whiteboardViewCallback = whiteboardViewCallback;
    }

    public View getView() {
        return viewPager;
    }

    public void initViewpager(int defaultImageColor) {
        viewPager = new TouchLockViewPager(context);

        viewPager.setShapeTouchEnable(true);

        adapter = new SmallBlackboardPagerAdapter(whiteboardViewCallback);
        adapter.setOnViewTapListener((view, x, y) -> {

            if (whiteboardViewCallback != null) {
                whiteboardViewCallback.onViewTap(view, x, y);
            }
        });
        adapter.setBgResourceId(defaultImageColor);
        viewPager.lockedAll = true;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // With no layers the adapter still shows a blank page 0, and a size of 0 makes
                // this return, so the callback never receives the blank page.
                if (index >= layerList.size()) {
                    return;
                }

                if (whiteboardViewCallback != null) {
                    whiteboardViewCallback.onPageChange(index, layerList.get(index));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setMaxPage(int maxPage) {
        this.maxPageIndex = maxPage;
        // If this runs before initViewpager, the value is kept only in maxPageIndex.
        if (viewPager != null) {
            viewPager.itemCount = maxPage;
        }
    }

    public void prePage() {
        goToPage(currentPageIndex - 1);
    }

    public void nextPage() {
        goToPage(currentPageIndex + 1);
    }

    public void goToPage(int index) {
        // The bounds come from the adapter, so with no layers only index 0 passes; prePage from
        // page 0 asks for -1 and does nothing.
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        currentPageIndex = index;
        viewPager.setCurrentItem(index, true);
    }

    public void initData(List<String> layerList) {
        // The adapter copies this list again, so the two lists are separate objects holding the
        // same names.
        this.layerList = new ArrayList<>(layerList);
        adapter.initData(this.layerList);
    }

    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public void setOnShapeSelectedListener(Whiteboard.OnShapeSelectedListener onShapeSelectedListener) {
        if (adapter != null) adapter.setOnShapeSelectedListener(onShapeSelectedListener);
    }
}
