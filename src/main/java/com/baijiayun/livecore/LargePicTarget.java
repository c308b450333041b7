/*
 * Glide target for the larger page image fetched after a zoom. On success it redraws the
 * whiteboard page with the new bitmap and puts back the zoom the user had; on failure it retries
 * through the adapter's backup hosts. It takes the page view, container, URL, position and adapter
 * from the ScaleChangeListener that created it.
 */
package com.baijiayun.livecore;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.ppt.photoview.PhotoView;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

public class LargePicTarget extends SimpleTarget<Bitmap> {
    /**
     * Focus point of the zoom gesture that started this load, used as the pivot when the old scale
     * is re-applied.
     */
    public final float pivotX;
    public final float pivotY;
    public final ScaleChangeListener scaleListener;
    /**
     * Counts retries since the last success and is capped at the number of backup hosts.
     */
    private int retryCount;

    public LargePicTarget(ScaleChangeListener scaleListener, float pivotX, float pivotY) {
        this.scaleListener = scaleListener;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        WhiteboardView whiteboardView = scaleListener.whiteboardView;
        ViewGroup container = scaleListener.container;
        String url = scaleListener.url;

        // The retry runs on the view's UI thread. With 2 backup hosts the index steps round-robin,
        // so index 1 becomes 0, and at most 2 retries run before it gives up.
        whiteboardView.post(() -> {
            if (scaleListener.adapter.getHostList() == null || scaleListener.adapter.getHostList().size() == 0) {
                //没有备用域名
                return;
            } else {
                if (retryCount >= scaleListener.adapter.getHostList().size()) {
                    return;
                }
                retryCount++;
                whiteboardView.backupPicHostIndex++;
                whiteboardView.backupPicHostIndex = whiteboardView.backupPicHostIndex % scaleListener.adapter.getHostList().size();
            }
            if (scaleListener.adapter.isActivityAlive(container.getContext())) {
                Glide.with(container.getContext()).asBitmap().load(scaleListener.adapter.replaceHost(url, whiteboardView.backupPicHostIndex))
                        .listener(scaleListener.adapter.getGlideListener()).into(this);
            }
        });
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // A success resets the retry budget, so a later failure on this target can try every host
        // again.
        retryCount = 0;
        scaleListener.whiteboardView.onShapeClear();
        scaleListener.whiteboardView.setCurrentWidth(resource.getWidth());
        scaleListener.whiteboardView.setCurrentHeight(resource.getHeight());
        scaleListener.adapter.requestPageAllShape(scaleListener.position);
        scaleListener.whiteboardView.resetDisplayRec(resource.getWidth(), resource.getHeight());
        // The current zoom is read before the image changes, then re-applied below at the gesture
        // pivot so the page stays zoomed where the user was.
        float scale = ((PhotoView) scaleListener.whiteboardView).getScale();
        // Pages whose docId is "0" draw the bitmap over the adapter's background layer; other
        // pages show the bitmap alone.
        if (TextUtils.equals("0", scaleListener.adapter.getDocList().get(scaleListener.position).docId)) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(scaleListener.container.getResources(), resource);
            ((PhotoView) scaleListener.whiteboardView).setImageDrawable(new LayerDrawable(new Drawable[]{scaleListener.adapter.getBackgroundDrawable(), bitmapDrawable}));
        } else {
            scaleListener.whiteboardView.setImageBitmap(resource);
        }

        try {
            ((PhotoView) scaleListener.whiteboardView).setScale(scale, pivotX, pivotY, false);
        } catch (IllegalArgumentException e) {
            //恢复缩放失败时忽略
        }
    }
}
