package com.baijiayun.livecore.ppt.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Zoom and pan for a PhotoView. The drawable is first placed in the view by the scale type (the
 * base matrix); pinch, double tap and drag then change a second matrix on top of it. Their product
 * is set as the view's image matrix, so getImageMatrix() maps drawable coordinates to the screen.
 * The user scale stays between 1 and 3; a double tap steps 1, 1.75, 3 and back to 1.
 */
public class PhotoViewAttacher implements View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final float touchSlop;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private boolean dragEnabled = true;
    private boolean flipEnable = true;
    private boolean doubleTapScaleEnable = true;
    private boolean editModeEnable = false;
    // Which horizontal edge of the image touches the view's edge; decides whether a drag may be
    // handed to the parent (a pager) to flip the page.
    private int horizontalEdge = EDGE_BOTH;

    private OnViewTapListener viewTapListener;
    private OnDoubleTapListener doubleTapListener;
    private OnScaleChangedListener scaleChangeListener;

    private ValueAnimator zoomAnimator;
    private float lastFocusX;
    private float lastFocusY;
    private boolean dragging;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.addOnLayoutChangeListener(this);
        Context context = imageView.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Zooming in stops at the upper bound and zooming out at the lower one. A step may
                // pass a bound slightly; the release animates back inside.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    if (scaleChangeListener != null) {
                        scaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        // A double tap steps the zoom, so the double-tap-and-drag zoom is left off.
        scaleGestureDetector.setQuickScaleEnabled(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapScaleEnable) {
                    float scale = getScale();
                    float target;
                    if (scale < MID_SCALE) {
                        target = MID_SCALE;
                    } else if (scale < MAX_SCALE) {
                        target = MAX_SCALE;
                    } else {
                        target = MIN_SCALE;
                    }
                    if (scaleChangeListener != null) {
                        scaleChangeListener.onScaleChange(target / scale, e.getX(), e.getY());
                    }
                    setScale(target, e.getX(), e.getY(), true);
                }
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTapConfirmed();
                }
                return true;
            }
        });
    }

    /**
     * Handles one touch event. Returns false, leaving the event to the view, when zoom is off, in
     * edit mode, or when there is no image.
     */
    boolean onTouch(MotionEvent ev) {
        if (!zoomable || editModeEnable || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = imageView.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent may take the gesture back only once a drag reaches an image edge.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                cancelZoomAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                RectF rect = getDisplayRect(getDrawMatrix());
                float scale = getScale();
                if (rect != null && scale < MIN_SCALE) {
                    animateZoom(scale, MIN_SCALE, rect.centerX(), rect.centerY());
                } else if (rect != null && scale > MAX_SCALE) {
                    animateZoom(scale, MAX_SCALE, rect.centerX(), rect.centerY());
                }
                break;
            default:
                break;
        }
        scaleGestureDetector.onTouchEvent(ev);
        handleDrag(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * Follows the mean position of the fingers. A drag starts once it has moved the touch slop
     * from where it went down; a finger going down or up restarts from the new mean, so the image
     * does not jump.
     */
    private void handleDrag(MotionEvent ev) {
        int action = ev.getActionMasked();
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        if (count == 0) {
            return;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;
                if (!dragging) {
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    onDrag(dx, dy);
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void onDrag(float dx, float dy) {
        if (scaleGestureDetector.isInProgress()) {
            return;
        }
        if (dragEnabled) {
            suppMatrix.postTranslate(dx, dy);
            checkAndDisplayMatrix();
        }
        ViewParent parent = imageView.getParent();
        if (parent == null) {
            return;
        }
        // With flipping on, a drag that pushes against an image edge (or any drag while the whole
        // width is visible) goes back to the parent, so a pager can turn the page.
        if (flipEnable && (horizontalEdge == EDGE_BOTH
                || (horizontalEdge == EDGE_LEFT && dx >= 1f)
                || (horizontalEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        } else {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The user scale, 1 when the image shows as its scale type places it.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to scale about the focal point given in view coordinates.
     *
     * @throws IllegalArgumentException when scale is outside 1..3
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < MIN_SCALE || scale > MAX_SCALE) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        if (animate) {
            animateZoom(getScale(), scale, focalX, focalY);
        } else {
            cancelZoomAnimation();
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    private void animateZoom(float from, float to, final float focalX, final float focalY) {
        cancelZoomAnimation();
        zoomAnimator = ValueAnimator.ofFloat(from, to);
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        zoomAnimator.addUpdateListener(animation -> {
            float current = getScale();
            if (current == 0) {
                return;
            }
            float delta = (float) animation.getAnimatedValue() / current;
            suppMatrix.postScale(delta, delta, focalX, focalY);
            checkAndDisplayMatrix();
        });
        zoomAnimator.start();
    }

    private void cancelZoomAnimation() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
    }

    /**
     * Off: touches are left to the view and the zoom goes back to 1.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    /**
     * Off: one-finger drags no longer move the image; pinch zoom still works.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Off: a drag at the image edge is never handed to the parent, so a pager cannot flip.
     */
    public void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
    }

    public void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        this.doubleTapScaleEnable = doubleTapScaleEnable;
    }

    /**
     * On while shapes are drawn or edited: touches are left to the view, so the image neither pans
     * nor zooms under the finger.
     */
    public void setEditModeEnable(boolean editModeEnable) {
        this.editModeEnable = editModeEnable;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.viewTapListener = onViewTapListener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener onScaleChangedListener) {
        this.scaleChangeListener = onScaleChangedListener;
    }

    /**
     * How the image is placed at scale 1. MATRIX is ignored, since the attacher owns the matrix.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX || scaleType == this.scaleType) {
            return;
        }
        this.scaleType = scaleType;
        update();
    }

    /**
     * Places the current drawable again and resets the zoom. Called when the image, the view size
     * or the scale type changes.
     */
    public void update() {
        cancelZoomAnimation();
        updateBaseMatrix(imageView.getDrawable());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    private void updateBaseMatrix(Drawable drawable) {
        baseMatrix.reset();
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        int drawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int drawableHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            float widthScale = viewWidth / drawableWidth;
            float heightScale = viewHeight / drawableHeight;
            float scale;
            switch (scaleType) {
                case CENTER:
                    baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
                    break;
                case CENTER_CROP:
                    scale = Math.max(widthScale, heightScale);
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                    break;
                default:
                    RectF source = new RectF(0, 0, drawableWidth, drawableHeight);
                    RectF target = new RectF(0, 0, viewWidth, viewHeight);
                    baseMatrix.setRectToRect(source, target, toScaleToFit(scaleType));
                    break;
            }
        }
        suppMatrix.reset();
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
    }

    private static Matrix.ScaleToFit toScaleToFit(ScaleType scaleType) {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * The drawable's bounds on screen under the given matrix, or null without a drawable.
     */
    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Moves the image back so that no gap shows beside it: an image smaller than the view along an
     * axis is aligned by the scale type (centred, or at the start or end), a larger one is pulled
     * back to cover the view. Returns false without a drawable.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            switch (scaleType) {
                case FIT_START:
                    deltaY = -rect.top;
                    break;
                case FIT_END:
                    deltaY = viewHeight - height - rect.top;
                    break;
                default:
                    deltaY = (viewHeight - height) / 2 - rect.top;
                    break;
            }
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            switch (scaleType) {
                case FIT_START:
                    deltaX = -rect.left;
                    break;
                case FIT_END:
                    deltaX = viewWidth - width - rect.left;
                    break;
                default:
                    deltaX = (viewWidth - width) / 2 - rect.left;
                    break;
            }
            horizontalEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            horizontalEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            horizontalEdge = EDGE_RIGHT;
        } else {
            horizontalEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
