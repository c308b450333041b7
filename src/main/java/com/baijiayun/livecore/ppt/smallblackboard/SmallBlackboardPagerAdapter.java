/*
 * Pages a ViewPager through a list of layer names, giving each page a WhiteboardView with zoom and
 * drag turned off, or one plain color ImageView when the list is empty. instantiateItem takes a
 * view from the pool or builds one, then posts a call so the callback can fill it for its layer;
 * destroyItem removes the view, destroys it, tells the callback and pools it. initData swaps in a
 * new layer list, and because every item reports POSITION_NONE, all pages are then rebuilt.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows one WhiteboardView per layer and keeps destroyed whiteboards in whiteboardPool so they
 * can be reused.
 */
public class SmallBlackboardPagerAdapter extends PagerAdapter {
    /**
     * Private copy made by initData and null until then; each call makes a new list object, which
     * the posted runnables compare by identity.
     */
    private List<String> layerList;
    private IWhiteboardViewCallback whiteboardViewCallback;
    private LinkedList<WhiteboardView> whiteboardPool;
    /**
     * Read at tap time by each whiteboard's lambda, so a listener set later still reaches
     * whiteboards that already exist.
     */
    private OnViewTapListener onViewTapListener;
    private Whiteboard.OnShapeSelectedListener onShapeSelectedListener;
    /**
     * ColorDrawable takes this as a color value; it colors both the blank page and the background
     * of newly built whiteboards.
     */
    private int bgResourceId;

    public SmallBlackboardPagerAdapter(IWhiteboardViewCallback whiteboardViewCallback) {
        this.whiteboardViewCallback = whiteboardViewCallback;
        whiteboardPool = new LinkedList<>();
    }

    @Override
    public int getCount() {
        // An empty or missing list still yields one page: null gives 1, and three layers give 3.
        return this.layerList == null || this.layerList.size() == 0 ? 1 : this.layerList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every item counts as changed, so notifyDataSetChanged destroys and rebuilds all pages,
        // sending the whiteboards through the pool.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The blank page is a plain ImageView that is never pooled and never passed to the
        // callback.
        if (this.layerList == null || this.layerList.size() == 0) {
            LPLogger.d("yjm","instantiateItem blank");
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageDrawable(new ColorDrawable(bgResourceId));
            container.addView(imageView);
            return imageView;
        }

        // 优先复用已销毁的白板
        WhiteboardView whiteboard;
        if (whiteboardPool.size() > 0) {
            whiteboard = whiteboardPool.removeFirst();
        } else {
            whiteboard = new WhiteboardView(container.getContext());
            whiteboard.drawLoading(false);

            whiteboard.getAttacher().setZoomable(false);
            whiteboard.getAttacher().setDragEnabled(false);
            whiteboard.setOnViewTapListener((view, x, y) -> {
                if (onViewTapListener != null) onViewTapListener.onViewTap(view, x, y);
            });
            // The background sits under the whiteboard and is set only when a whiteboard is
            // first created.
            whiteboard.setBackground(new ColorDrawable(bgResourceId));
        }
        container.addView(whiteboard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final List<String> list = layerList;
        // Deferred until after layout so that the view's measured size is known. The call is
        // skipped if initData has replaced the list in the meantime or if the view was removed
        // before the runnable ran.
        whiteboard.post(() -> {
            if (whiteboardViewCallback != null && list == layerList && whiteboard.getParent() != null) {
                whiteboardViewCallback.instantiateWhiteboardView(whiteboard, layerList.get(position), whiteboard.getMeasuredWidth(), whiteboard.getHeight());
            }
        });
        // Set on every instantiate, unlike the tap listener and background, so a reused view picks
        // up the latest listener.
        whiteboard.setOnShapeSelectedListener(onShapeSelectedListener);
        return whiteboard;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the view first, because a view in whiteboardPool must have no parent before
        // addView can take it again.
        container.removeView((View) object);
        // The blank ImageView fails this check and is only removed.
        if (object instanceof Whiteboard) {
            ((Whiteboard) object).destroy();
            if (whiteboardViewCallback != null) {
                whiteboardViewCallback.destroyWhiteboardView((WhiteboardView) object);
            }
            whiteboardPool.add((WhiteboardView) object);
        }
    }

    public void setBgResourceId(int bgResourceId){
       this.bgResourceId =bgResourceId;
    }

    public void initData(List<String> dataList) {
        LPLogger.d("yjm","sbbAdapter initData layerList="+dataList.size());
        // Copies the list so that later changes to the caller's list do not change the pages.
        this.layerList = new ArrayList<>(dataList);
        notifyDataSetChanged();
    }

    public void setOnShapeSelectedListener(Whiteboard.OnShapeSelectedListener onShapeSelectedListener) {
        this.onShapeSelectedListener = onShapeSelectedListener;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public interface IOnViewTapListener {
        void onViewTap(View v, float x, float y);
    }
}
