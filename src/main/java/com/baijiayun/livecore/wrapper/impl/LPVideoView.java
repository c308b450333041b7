/*
 * A black FrameLayout that holds a video rendering view and an optional watermark image drawn
 * above it. setWaterMark stores the watermark's position and URL and starts a Glide bitmap load
 * into a WaterMarkTarget. When the bitmap arrives, the target posts to the UI thread, places the
 * ImageView with setWaterMarkParams and adds it as the last child. Size changes and
 * resizeWaterMark re-place the watermark from the stored video size, the view size and aspect
 * ratio, so it sits inside any letterbox bars. The holder-view methods insert the rendering child
 * at index 0 and pass z-order flags to any SurfaceView inside it.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.SurfaceViewFinder;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class LPVideoView extends FrameLayout {
    /**
     * Sizes in dp, converted to px in place on the first setWaterMarkParams call; being static,
     * they are converted once with the first caller's density and shared by all instances.
     */
    private static int FILL_TYPE_WATER_MARK_MAX_HEIGHT = 56;
    private static int FILL_TYPE_WATER_MARK_MIN_HEIGHT = 12;

    private static int FILL_TYPE_WATER_MARK_MAX_MARGIN = 12;
    private static int FILL_TYPE_WATER_MARK_MIN_MARGIN = 4;

    /**
     * Guards that one-time dp-to-px conversion so the values are not scaled twice.
     */
    private static boolean sizeHasBeenInit = false;
    public WaterMarkTarget target;
    public Bitmap waterMark;
    public ImageView ivWaterMark;
    public View holderView;
    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fit;
    private LPConstants.LPAspectRatio mixModeAspectRatio = LPConstants.LPAspectRatio.Fit;
    private LPConstants.LPVideoViewType viewType = LPConstants.LPVideoViewType.TEXTURE_VIEW;
    /**
     * Placement codes used by setWaterMarkParams: 1 top-start, 2 top-end, 3 bottom-end, 4
     * bottom-start; any other value leaves the margins and gravity already in the layout params
     * unchanged.
     */
    private int waterMarkPosition = 1;
    /**
     * Last non-zero video size given to resizeWaterMark; while either is 0, placement uses only
     * the view size.
     */
    private int videoHeight;
    private int videoWidth;
    private String waterMarkUrl;

    /**
     * Kept so a holder view set later gets the same flag applied to its SurfaceView.
     */
    private boolean zOrderMediaOverlay = false;

    public LPVideoView(@NonNull Context context) {
        this(context, null);
    }

    public LPVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LPVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    //==================================================================
    // init
    //==================================================================

    private void init() {
        setBackgroundColor(Color.BLACK);
        // Before Lollipop the preferred type becomes SURFACE_VIEW; otherwise the field default
        // TEXTURE_VIEW stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // fall back to SurfaceView before Lollipop
            viewType = LPConstants.LPVideoViewType.SURFACE_VIEW;
        }
    }

    //==================================================================
    // watermark
    //==================================================================

    public void setWaterMark(LPEnterRoomNative.LPWaterMark waterMark) {
        if (waterMark != null) {
            waterMarkPosition = waterMark.pos;
            waterMarkUrl = waterMark.url;
            // Only the first non-empty URL starts a load; while a target exists, later calls
            // update waterMarkUrl and position but load nothing new. The ImageView is not added
            // here; the target adds it once the bitmap arrives.
            if (target == null && !TextUtils.isEmpty(waterMarkUrl)) {
                target = new WaterMarkTarget(this);
                ivWaterMark = new ImageView(getContext());
                ivWaterMark.setVisibility(View.VISIBLE);
                if (DisplayUtils.isValidContextForGlide(this.getContext())) {
                    Glide.with(getContext())
                            .asBitmap()
                            .load(waterMarkUrl)
                            .into(target);
                }
            }
        } else {
            // The ImageView is hidden rather than removed, and clearing the URL makes
            // onSizeChanged skip all watermark work.
            waterMarkUrl = null;
            target = null;
            if (ivWaterMark != null) {
                ivWaterMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With no URL, a size change does nothing.
        if (TextUtils.isEmpty(waterMarkUrl)) {
            return;
        }
        // With no target yet, this starts the load with a hidden ImageView instead of resizing.
        if (target == null && !TextUtils.isEmpty(waterMarkUrl)) {
            target = new WaterMarkTarget(this);
            ivWaterMark = new ImageView(getContext());
            ivWaterMark.setVisibility(View.INVISIBLE);
            if (DisplayUtils.isValidContextForGlide(this.getContext())) {
                Glide.with(getContext())
                        .asBitmap()
                        .load(waterMarkUrl)
                        .into(target);
            }
        } else {
            // Posting runs the resize after the current layout pass, with the new size w and h
            // passed explicitly rather than read from measured values.
            post(() -> resizeWaterMark(videoHeight, videoWidth, h, w));
        }
    }

    public void setWaterMarkVisibility(int visibility) {
        if (ivWaterMark != null) {
            ivWaterMark.setVisibility(visibility);
        }
    }

    /**
     * Uses the measured size, which is 0 before the first measure pass.
     */
    public void resizeWaterMark(int height, int width) {
        resizeWaterMark(height, width, getMeasuredHeight(), getMeasuredWidth());
    }

    public void resizeWaterMark(int height, int width, int viewHeight, int viewWidth) {
        if (ivWaterMark == null) {
            return;
        }

        // Passing 0 for either value keeps the earlier video size, so callers can re-place the
        // watermark for a new view size alone.
        if (height != 0 && width != 0) {
            videoHeight = height;
            videoWidth = width;
        }

        // A null bitmap means the load has not finished; the target calls setWaterMarkParams
        // itself when it does.
        if (waterMark == null) {
            return;
        }

        setWaterMarkParams(viewHeight, viewWidth);
    }

    public void setWaterMarkParams(int height, int width) {
        if (!sizeHasBeenInit) {
            FILL_TYPE_WATER_MARK_MAX_HEIGHT = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MAX_HEIGHT);
            FILL_TYPE_WATER_MARK_MIN_HEIGHT = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MIN_HEIGHT);
            FILL_TYPE_WATER_MARK_MAX_MARGIN = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MAX_MARGIN);
            FILL_TYPE_WATER_MARK_MIN_MARGIN = DisplayUtils.dip2px(getContext(), FILL_TYPE_WATER_MARK_MIN_MARGIN);
            sizeHasBeenInit = true;
        }

        int offset = 0;
        int horizonMargin;
        int verticalMargin;
        int waterMarkHeight;

        // Worked example: video 1920x1080 in a 1000x1000 view gives ratio > 0, so the video is
        // letterboxed with bars above and below. The watermark height is 1000*1080/1920/6 = 562/6
        // = 93 before clamping.
        if (videoWidth != 0 && videoHeight != 0) {
            float videoWHRatio = (float) videoWidth / videoHeight;
            float viewWHRatio = (float) width / height;
            int ratio = Float.compare(videoWHRatio, viewWHRatio);
            waterMarkHeight = height / 6;
            if (ratio > 0) {
                waterMarkHeight = width * videoHeight / videoWidth / 6;
            }
            // Outside Fill mode the margins are taken from the visible video area and an offset is
            // added to skip the bars.
            if (aspectRatio != LPConstants.LPAspectRatio.Fill) {
                if (ratio > 0) {
                    // In the example, offset = -((1000 - 562) / 2) = -219; a negative offset marks
                    // bars top and bottom, a positive one bars at the sides. Here horizonMargin =
                    // 41 and verticalMargin = 562/24 = 23.
                    offset = -Math.abs((height - videoHeight * width / videoWidth) / 2);
                    horizonMargin = width / 24;
                    verticalMargin = width * videoHeight / videoWidth / 24;
                } else {
                    // Example: video 640x480 in a 1600x900 view gives offset = (1600 -
                    // 900*640/480) / 2 = 200, with verticalMargin 900/24 = 37 and horizonMargin
                    // 1200/24 = 50.
                    offset = Math.abs((width - height * videoWidth / videoHeight) / 2);
                    verticalMargin = height / 24;
                    horizonMargin = height * videoWidth / videoHeight / 24;
                }
            } else {
                // In Fill mode the video covers the whole view, so margins come from the view size
                // and the offset stays 0.
                horizonMargin = width / 24;
                verticalMargin = height / 24;
            }
        } else {
            // With the video size unknown, the view itself is treated as the video area.
            horizonMargin = width / 24;
            verticalMargin = height / 24;
            waterMarkHeight = height / 6;
        }
        // Clamped to the px limits; at density 2 that is 8 to 24 px for margins and 24 to 112 px
        // for the height.
        horizonMargin = Math.min(FILL_TYPE_WATER_MARK_MAX_MARGIN, Math.max(FILL_TYPE_WATER_MARK_MIN_MARGIN, horizonMargin));
        verticalMargin = Math.min(FILL_TYPE_WATER_MARK_MAX_MARGIN, Math.max(FILL_TYPE_WATER_MARK_MIN_MARGIN, verticalMargin));
        waterMarkHeight = Math.min(FILL_TYPE_WATER_MARK_MAX_HEIGHT, Math.max(FILL_TYPE_WATER_MARK_MIN_HEIGHT, waterMarkHeight));

        // The box spans the full view width; FIT_START or FIT_END then pins the bitmap to the
        // chosen side inside it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivWaterMark.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, waterMarkHeight);
        } else {
            params.width = width;
            params.height = waterMarkHeight;
        }
        switch (waterMarkPosition) {
            case 1:
                // max(offset, 0) adds only a side-bar offset horizontally, and -min(offset, 0)
                // adds only a top/bottom-bar offset vertically; in the first example the top
                // margin becomes the clamped 23 plus 219.
                params.leftMargin = horizonMargin + Math.max(offset, 0);
                params.topMargin = verticalMargin - Math.min(offset, 0);
                params.rightMargin = 0;
                params.bottomMargin = 0;
                params.gravity = Gravity.TOP | Gravity.START;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case 2:
                params.leftMargin = 0;
                params.topMargin = verticalMargin - Math.min(offset, 0);
                params.rightMargin = horizonMargin + Math.max(offset, 0);
                params.bottomMargin = 0;
                params.gravity = Gravity.TOP | Gravity.END;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 3:
                params.leftMargin = 0;
                params.topMargin = 0;
                params.rightMargin = horizonMargin + Math.max(offset, 0);
                params.bottomMargin = verticalMargin - Math.min(offset, 0);
                params.gravity = Gravity.BOTTOM | Gravity.END;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 4:
                params.leftMargin = horizonMargin + Math.max(offset, 0);
                params.topMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = verticalMargin - Math.min(offset, 0);
                params.gravity = Gravity.BOTTOM | Gravity.START;
                ivWaterMark.setScaleType(ImageView.ScaleType.FIT_START);
                break;
        }

        ivWaterMark.setLayoutParams(params);
    }

    /**
     * Glide target that hands the loaded bitmap to its view and attaches the watermark ImageView.
     */
    public static class WaterMarkTarget extends SimpleTarget<Bitmap> {

        // weak so a pending image load does not keep the view alive
        public WeakReference<LPVideoView> viewRef;

        public WaterMarkTarget(LPVideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // The view may already have been collected; the bitmap is then dropped.
            LPVideoView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.waterMark = resource;
            // Setting the image and adding the ImageView are posted to the view's thread. It is
            // first removed from any parent, because addView rejects a child that already has one.
            // Adding it last keeps it above the holder view at index 0.
            view.post(() -> {
                view.ivWaterMark.setImageBitmap(view.waterMark);
                view.ivWaterMark.setScaleType(ImageView.ScaleType.FIT_START);
                if (view.ivWaterMark.getParent() != null && view.ivWaterMark.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.ivWaterMark.getParent()).removeView(view.ivWaterMark);
                }
                view.setWaterMarkParams(view.getMeasuredHeight(), view.getMeasuredWidth());
                view.addView(view.ivWaterMark);
            });
        }
    }

    /**
     * Detaches the holder view from whatever parent holds it and forgets it.
     */
    public void clearHolderView() {
        if (holderView != null && holderView.getParent() != null && holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holderView.getParent()).removeView(holderView);
        }
        holderView = null;
    }

    /**
     * The new view must be non-null. It is detached from its old parent, the previous holder is
     * removed, and the stored media-overlay flag is applied before the view is inserted at index 0
     * behind the watermark.
     */
    public void setHolderView(View holderView) {
        if (holderView.getParent() != null && holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holderView.getParent()).removeView(holderView);
        }
        if (this.holderView != null && this.holderView.getParent() != null && this.holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.holderView.getParent()).removeView(this.holderView);
        }
        this.holderView = holderView;
        if (SurfaceViewFinder.hasSurfaceView(this.holderView)) {
            SurfaceView surfaceView = SurfaceViewFinder.findSurfaceView(this.holderView);
            surfaceView.setZOrderMediaOverlay(zOrderMediaOverlay);
        }
        addView(this.holderView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getHolderView() {
        return holderView;
    }

    public LPConstants.LPVideoViewType getViewType() {
        // With a holder present, the type reflects what it actually contains; otherwise the
        // preferred type is returned.
        return holderView == null ? viewType : SurfaceViewFinder.hasSurfaceView(holderView) ? LPConstants.LPVideoViewType.SURFACE_VIEW : LPConstants.LPVideoViewType.TEXTURE_VIEW;
    }

    public void setViewType(LPConstants.LPVideoViewType viewType) {
        this.viewType = viewType;
    }

    public LPConstants.LPVideoViewType getPreferredViewType() {
        return viewType;
    }

    /**
     * The flag is stored even when no holder is attached, which makes idx -1 and returns early.
     * Otherwise the holder is removed, the flag is set on its SurfaceView, and the holder is
     * re-added at the same index; SurfaceView only honors this flag if it is set before its window
     * is attached.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        zOrderMediaOverlay = isMediaOverlay;
        int idx = indexOfChild(holderView);
        if (idx == -1) return;
        if (isMediaOverlay) {
            removeView(holderView);
            SurfaceView surfaceView = SurfaceViewFinder.findSurfaceView(holderView);
            if (surfaceView != null) {
                surfaceView.setZOrderMediaOverlay(true);
            }
        } else {
            removeView(holderView);
            SurfaceView surfaceView = SurfaceViewFinder.findSurfaceView(holderView);
            if (surfaceView != null) {
                surfaceView.setZOrderMediaOverlay(false);
            }
        }
        if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
            holderView.invalidate();
        }
        addView(holderView, idx, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Unlike setZOrderMediaOverlay, this sets the flag without detaching and re-adding the holder,
     * and it does not store the value.
     */
    public void setZOrderOnTop(boolean onTop) {
        SurfaceView surfaceView = SurfaceViewFinder.findSurfaceView(holderView);
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(onTop);
        }
        if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
            holderView.invalidate();
        }
    }

    /**
     * Read only by setWaterMarkParams here; the watermark is not re-placed until the next resize
     * or size change.
     */
    public void setAspectRatio(LPConstants.LPAspectRatio ratio) {
        aspectRatio = ratio;
    }

    public LPConstants.LPAspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Only stored and returned in this class.
     */
    public void setMixModeAspectRatio(LPConstants.LPAspectRatio ratio) {
        mixModeAspectRatio = ratio;
    }

    public LPConstants.LPAspectRatio getMixModeAspectRatio() {
        return mixModeAspectRatio;
    }
}
