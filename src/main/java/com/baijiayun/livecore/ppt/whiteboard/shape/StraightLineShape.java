/*
 * Draws a whiteboard straight line from a source point to the most recently appended point.
 * appendPoint sets the end. onDraw maps both ends through the view matrix, strokes the line and
 * caches a screen-space bounding box that isInBoundary tests. getBoundary, isBoundaryOverlap and
 * moveShapeBy work on the unmapped points instead. A source point and at least one appendPoint
 * call are needed before onDraw, getBoundary, moveShapeBy or isBoundaryOverlap, because each of
 * them reads both ends.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class StraightLineShape extends Shape {
    private PointF endPoint;
    /**
     * Holds the same PointF objects as the two ends, not copies, so a later moveShapeBy also shows
     * in this list; only onDraw fills it.
     */
    private ArrayList<PointF> mPoints = new ArrayList<>();
    /**
     * Screen-space box of the last drawn line; all zero until the first onDraw.
     */
    private float left, top, right, bottom;

    public StraightLineShape(Paint mPaint) {
        super(mPaint);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo rectF) {
        // Packed as x0, y0, x1, y1 so one mapPoints call converts both ends to screen coordinates.
        float[] points = new float[4];
        points[0] = mSourcePoint.x;
        points[1] = mSourcePoint.y;
        points[2] = endPoint.x;
        points[3] = endPoint.y;
        matrix.mapPoints(points);
        mPoints.clear();

        mPoints.add(mSourcePoint);
        mPoints.add(endPoint);

        left = Math.min(points[0], points[2]);
        right = Math.max(points[0], points[2]);
        top = Math.min(points[1], points[3]);
        bottom = Math.max(points[1], points[3]);

        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        canvas.drawPath(path, mPaint);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // Inclusive test against the box cached by the last onDraw, so a point lying on an edge
        // counts as inside.
        return left <= x && right >= x && top <= y && bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    @Override
    public RectF getBoundary() {
        return new RectF(Math.min(mSourcePoint.x, endPoint.x),
                Math.min(mSourcePoint.y, endPoint.y),
                Math.max(mSourcePoint.x, endPoint.x),
                Math.max(mSourcePoint.y, endPoint.y));
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
        endPoint.x += dx;
        endPoint.y += dy;
    }

    @Override
    public void scaleShapeBy(int touchType, float touchingPX, float touchingPY, float dx, float dy, RectF boundary, boolean isAxisSymmetry) {
    }

    /**
     * Touching edges count as overlap: for a line from (0,0) to (10,5) and a boundary whose left
     * is 10, the third check tests 10 < 10, which is false, so the result is true.
     */
    @Override
    public boolean isBoundaryOverlap(RectF boundary) {
        float left = Math.min(mSourcePoint.x, endPoint.x);
        float right = Math.max(mSourcePoint.x, endPoint.x);
        float top = Math.min(mSourcePoint.y, endPoint.y);
        float bottom = Math.max(mSourcePoint.y, endPoint.y);
        if (boundary.right < left) {
            return false;
        }
        if (boundary.bottom < top) {
            return false;
        }
        if (right < boundary.left) {
            return false;
        }
        if (bottom < boundary.top) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return endPoint != null && mSourcePoint != null;
    }

    @Override
    public void appendPoint(PointF pointF) {
        // Each call replaces the end, so the line always runs from the source to the latest point.
        endPoint = pointF;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return mPoints;
    }

    @Override
    public void copyShape(Shape copyShape) {

    }
}
