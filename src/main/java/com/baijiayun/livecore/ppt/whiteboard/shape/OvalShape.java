package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Ellipse inscribed in the box from mSourcePoint with a signed width and height, like RectShape.
 * rotateAngle turns it about the box centre, in degrees.
 */
public class OvalShape extends Shape {

    private float width;
    private float height;
    /**
     * The filled variant fills with its own paint, so fillPaint is mPaint itself; null when not
     * filled.
     */
    private Paint fillPaint;
    /**
     * Box on screen from the last draw, for the hit tests that get view coordinates.
     */
    private final RectF drawnRect = new RectF();

    public OvalShape(Paint paint, boolean isFillStyle) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        if (isFillStyle) {
            fillPaint = mPaint;
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    /**
     * The region, when given, is the page on screen; the oval is clipped to it.
     */
    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        float[] pts = new float[]{mSourcePoint.x, mSourcePoint.y, mSourcePoint.x + width, mSourcePoint.y + height};
        matrix.mapPoints(pts);
        drawnRect.set(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));

        canvas.save();
        if (shapeRegionInfo != null) {
            canvas.clipRect(shapeRegionInfo.left, shapeRegionInfo.top, shapeRegionInfo.right, shapeRegionInfo.bottom);
        }
        if (rotateAngle != 0) {
            canvas.rotate(rotateAngle, drawnRect.centerX(), drawnRect.centerY());
        }
        // fillPaint is mPaint in the filled variant, so the style is set before each pass.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(drawnRect, mPaint);
        if (fillPaint != null) {
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(drawnRect, fillPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        canvas.restore();
    }

    /**
     * Tests the box from the last draw, in view coordinates; nothing hits before the first draw.
     */
    @Override
    public boolean isInBoundary(float x, float y) {
        return drawnRect.left <= x && drawnRect.right >= x && drawnRect.top <= y && drawnRect.bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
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

    @Override
    public void scaleShapeBy(int orientation, float w, float h, float sx, float sy, RectF originRectF, boolean allow) {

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
     * The point is the opposite corner of the box, so width and height are signed offsets from the
     * source point.
     */
    @Override
    public void appendPoint(PointF pt) {
        width = pt.x - mSourcePoint.x;
        height = pt.y - mSourcePoint.y;
    }

    /**
     * The four corners of the box, clockwise from the source point.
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
        OvalShape oval = (OvalShape) s;
        width = oval.getWidth();
        height = oval.getHeight();
        fillPaint = oval.getFillPaint() == null ? null : mPaint;
    }

    @Override
    public void setAngle(float angle) {
        this.rotateAngle = angle;
    }
}
