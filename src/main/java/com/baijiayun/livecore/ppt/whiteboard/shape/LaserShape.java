/*
 * Represents a laser-pointer marker at a single point, mSourcePoint, drawn either as a supplied
 * bitmap or as two concentric circles. The isValid flag is raised by moveShapeTo or copyShape and
 * cleared at the end of each onDraw, so a move stays valid until it has been drawn once. Hit
 * testing and overlap always return false, moving and scaling do nothing, and getPoints returns
 * null.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class LaserShape extends Shape {

    public static final float OUTER_RADIUS = 20.f;
    private static final float INNER_RADIUS = 10.f;
    private boolean isValid = false;
    private Bitmap mouseBitmap;

    public LaserShape(Paint paint) {
        super(paint);
        mPaint.setColor(Color.RED);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas,matrix,null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        float[] point = new float[2];
        point[0] = mSourcePoint.x;
        point[1] = mSourcePoint.y;
        // Only the position is mapped; the radii and the bitmap size are used unchanged, so the
        // marker keeps the same size on the canvas whatever the matrix scale.
        matrix.mapPoints(point);
        if(mouseBitmap != null){
            // The bitmap's top-left corner, not its centre, is placed at the mapped point.
            canvas.drawBitmap(mouseBitmap,point[0],point[1],getPaint());
        } else {
            // The translucent outer circle is drawn first. Alpha is then set back to 255, so the
            // inner dot and later draws are opaque.
            mPaint.setAlpha(100);
            canvas.drawCircle(point[0], point[1], OUTER_RADIUS, mPaint);
            mPaint.setAlpha(255);
            canvas.drawCircle(point[0], point[1], INNER_RADIUS, mPaint);
        }
        isValid = false;
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return false;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public RectF getBoundary() {
        // Returns a square of half-width OUTER_RADIUS around the unmapped point.
        return new RectF(mSourcePoint.x - OUTER_RADIUS, mSourcePoint.y - OUTER_RADIUS, mSourcePoint.x + OUTER_RADIUS, mSourcePoint.y + OUTER_RADIUS);
    }

    @Override
    public void moveShapeBy(float stepX, float stepY) {
    }

    public void moveShapeTo(float x, float y) {
        // Writes into mSourcePoint in place, so the PointF passed to appendPoint and the one
        // returned by getCenter both see the change.
        mSourcePoint.x = x;
        mSourcePoint.y = y;
        isValid = true;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }


    @Override
    public void scaleShapeBy(int opType, float stepX, float stepY, float scaleX, float scaleY, RectF originBound, boolean isScaleShape) {

    }

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        return false;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void appendPoint(PointF point) {
        // Stores the caller's object rather than a copy, and moveShapeTo later writes into it.
        mSourcePoint = point;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return null;
    }

    @Override
    public void copyShape(Shape shape) {
        isValid = true;
    }

    public PointF getCenter() {
        return mSourcePoint;
    }

    @Override
    public void setAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setShowMouse(Bitmap bitmap){
        this.mouseBitmap = bitmap;
    }
}
