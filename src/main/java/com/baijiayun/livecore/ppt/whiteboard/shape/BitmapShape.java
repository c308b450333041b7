package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An image placed on the page: the picture at url drawn into the box from mSourcePoint with the
 * given width and height, turned by rotateAngle (degrees) about the box centre. The picture is
 * downloaded on the first draw and kept in a cache shared by all bitmap shapes, keyed by url;
 * until it has arrived nothing is drawn, and it shows from the next redraw of the board on.
 */
public class BitmapShape extends Shape {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final Set<String> LOADING_URLS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Decoded pictures, at most an eighth of the heap, counted in KB.
     */
    private static final LruCache<String, Bitmap> BITMAP_CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    private float width;
    private float height;
    /**
     * Height over width, as sent with the shape.
     */
    private float ratio;
    private String url;
    /**
     * Set when this shape's download failed, so it is not retried on every draw.
     */
    private volatile boolean loadFailed;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Unrotated box on screen from the last draw, for the hit tests that get view coordinates.
     */
    private final RectF drawnRect = new RectF();

    public BitmapShape(Paint paint, float angle) {
        super(paint);
        this.rotateAngle = angle;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        loadFailed = false;
    }

    /**
     * Resizes by factor about the centre, which stays in place: a 100 x 50 box at (0,0) scaled by
     * 2 becomes 200 x 100 at (-50,-25).
     */
    public void scale(float factor) {
        float centerX = mSourcePoint.x + width / 2;
        float centerY = mSourcePoint.y + height / 2;
        width *= factor;
        height *= factor;
        mSourcePoint.x = centerX - width / 2;
        mSourcePoint.y = centerY - height / 2;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        float[] pts = new float[]{mSourcePoint.x, mSourcePoint.y, mSourcePoint.x + width, mSourcePoint.y + height};
        matrix.mapPoints(pts);
        drawnRect.set(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));

        Bitmap bitmap = TextUtils.isEmpty(url) ? null : BITMAP_CACHE.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            requestBitmap();
            return;
        }
        canvas.save();
        if (rotateAngle != 0) {
            canvas.rotate(rotateAngle, drawnRect.centerX(), drawnRect.centerY());
        }
        canvas.drawBitmap(bitmap, null, drawnRect, bitmapPaint);
        canvas.restore();
    }

    /**
     * Starts the download of url unless it is cached, already on its way, or failed for this
     * shape.
     */
    private void requestBitmap() {
        final String imageUrl = url;
        if (TextUtils.isEmpty(imageUrl) || loadFailed || !LOADING_URLS.add(imageUrl)) {
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(imageUrl).build();
        } catch (IllegalArgumentException e) {
            // Not an http(s) URL.
            LOADING_URLS.remove(imageUrl);
            loadFailed = true;
            return;
        }
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LOADING_URLS.remove(imageUrl);
                loadFailed = true;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Bitmap bitmap = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        InputStream stream = body.byteStream();
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                } finally {
                    LOADING_URLS.remove(imageUrl);
                }
                if (bitmap != null) {
                    BITMAP_CACHE.put(imageUrl, bitmap);
                } else {
                    loadFailed = true;
                }
            }
        });
    }

    /**
     * Tests the unrotated box from the last draw, in view coordinates; nothing hits before the
     * first draw.
     */
    @Override
    public boolean isInBoundary(float x, float y) {
        return drawnRect.left <= x && drawnRect.right >= x && drawnRect.top <= y && drawnRect.bottom >= y;
    }

    /**
     * Anywhere inside counts, so a tap selects the picture.
     */
    @Override
    public boolean isTouchShape(float x, float y) {
        return true;
    }

    @Override
    public RectF getBoundary() {
        return new RectF(Math.min(mSourcePoint.x, mSourcePoint.x + width),
                Math.min(mSourcePoint.y, mSourcePoint.y + height),
                Math.max(mSourcePoint.x, mSourcePoint.x + width),
                Math.max(mSourcePoint.y, mSourcePoint.y + height));
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    /**
     * Applies one step of a handle drag from RectBoundaryShape.getScaleParams: sx and sy multiply
     * the width and height, and the side or corner opposite the dragged handle stays where it is.
     * Alone, the picture scales in its own rotated frame. In a group (originRectF the group box,
     * allow true) its position scales too, away from the same side of the group box. Factors of
     * zero or less (a handle pulled across the opposite edge) are not applied.
     */
    @Override
    public void scaleShapeBy(int orientation, float sx, float sy, float dx, float dy, RectF originRectF, boolean allow) {
        if (orientation == RectBoundaryShape.ROTATE_OPERATOR || sx <= 0 || sy <= 0) {
            return;
        }
        int anchorX;
        int anchorY;
        switch (orientation) {
            case RectBoundaryShape.SCALE_OPERATOR_LEFT_TOP:
                anchorX = 1;
                anchorY = 1;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_LEFT_MIDDLE:
                anchorX = 1;
                anchorY = 0;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_LEFT_BOTTOM:
                anchorX = 1;
                anchorY = -1;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_MIDDLE_BOTTOM:
                anchorX = 0;
                anchorY = -1;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_RIGHT_BOTTOM:
                anchorX = -1;
                anchorY = -1;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_RIGHT_MIDDLE:
                anchorX = -1;
                anchorY = 0;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_RIGHT_TOP:
                anchorX = -1;
                anchorY = 1;
                break;
            case RectBoundaryShape.SCALE_OPERATOR_MIDDLE_TOP:
                anchorX = 0;
                anchorY = 1;
                break;
            default:
                return;
        }
        float newWidth = width * sx;
        float newHeight = height * sy;
        if (originRectF != null && allow) {
            // anchor -1 is the left (top) side of the group box, 1 the right (bottom) side.
            float fixedX = anchorX > 0 ? originRectF.right : originRectF.left;
            float fixedY = anchorY > 0 ? originRectF.bottom : originRectF.top;
            mSourcePoint.x = fixedX + (mSourcePoint.x - fixedX) * sx;
            mSourcePoint.y = fixedY + (mSourcePoint.y - fixedY) * sy;
        } else {
            // The fixed point, relative to the centre in the unrotated frame, must not move on the
            // page, so the centre moves by its change turned by the rotation.
            float shiftX = anchorX * (width - newWidth) / 2;
            float shiftY = anchorY * (height - newHeight) / 2;
            double radians = Math.toRadians(rotateAngle);
            float cos = (float) Math.cos(radians);
            float sin = (float) Math.sin(radians);
            float centerX = mSourcePoint.x + width / 2 + shiftX * cos - shiftY * sin;
            float centerY = mSourcePoint.y + height / 2 + shiftX * sin + shiftY * cos;
            mSourcePoint.x = centerX - newWidth / 2;
            mSourcePoint.y = centerY - newHeight / 2;
        }
        width = newWidth;
        height = newHeight;
    }

    /**
     * Against the box from the last draw, like isInBoundary; touching edges overlap.
     */
    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        if (drawnRect.isEmpty()) {
            return false;
        }
        return !(rect.right < drawnRect.left || rect.bottom < drawnRect.top
                || drawnRect.right < rect.left || drawnRect.bottom < rect.top);
    }

    @Override
    public boolean isValid() {
        return width != 0 && height != 0;
    }

    /**
     * The point is the opposite corner of the box.
     */
    @Override
    public void appendPoint(PointF pt) {
        width = pt.x - mSourcePoint.x;
        height = pt.y - mSourcePoint.y;
    }

    /**
     * The four corners of the unrotated box, clockwise from the source point. Their bounding box
     * gives back the position and size when the shape is rebuilt from points.
     */
    @Override
    public ArrayList<PointF> getPoints() {
        ArrayList<PointF> points = new ArrayList<>();
        points.add(new PointF(mSourcePoint.x, mSourcePoint.y));
        points.add(new PointF(mSourcePoint.x + width, mSourcePoint.y));
        points.add(new PointF(mSourcePoint.x + width, mSourcePoint.y + height));
        points.add(new PointF(mSourcePoint.x, mSourcePoint.y + height));
        return points;
    }

    @Override
    public void copyShape(Shape s) {
        BitmapShape bitmapShape = (BitmapShape) s;
        width = bitmapShape.getWidth();
        height = bitmapShape.getHeight();
        ratio = bitmapShape.getRatio();
        if (!TextUtils.equals(url, bitmapShape.getUrl())) {
            setUrl(bitmapShape.getUrl());
        }
    }

    @Override
    public void setAngle(float angle) {
        this.rotateAngle = angle;
    }
}
