/*
 * Draws a triangle whose three vertices lie, up to rounding, on a circle around the source point.
 * One vertex is the last appended point, and the other two come from rotating that point about the
 * centre twice by the fixed angle. The geometry is rebuilt on every onDraw: the vertices go into
 * mPoints and, sorted, into pointX and pointY. getPoints, getBoundary, isInBoundary and
 * isBoundaryOverlap read those collections, so until the first draw they are empty and the hit
 * tests return false.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ETriangleShape extends Shape{

    /**
     * This is 120 degrees in radians, so two rotations by it place the other two vertices evenly
     * around the source point.
     */
    private final double angle = 2.0943951023931953;
    private Queue<PointF> mPoints;
    private Paint fillPaint;
    private float fillPadding;
    private PointF mPoint;
    private PointF rotatePoint;
    private List<Float> pointX = new ArrayList<>();
    private List<Float> pointY = new ArrayList<>();


    public ETriangleShape(Paint paint) {
        super(paint);
        mPoints = new LinkedList<>();
        mPaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * When filled is true, fillPaint is the same object as mPaint, so a style change made through
     * one also affects the other.
     */
    public ETriangleShape(Paint paint , boolean filled) {
        super(paint);
        mPoints = new LinkedList<>();
        if (filled) {
            fillPaint = mPaint;
        }
    }

    /**
     * Rotates p1 about mSourcePoint using the standard 2D rotation formula, then truncates each
     * coordinate toward zero. For example, with the source at (0,0), (10,0) becomes (-5, 8.66),
     * which truncates to (-5,8); rotating that gives (-4.43, -8.33), which truncates to (-4,-8),
     * so rounding error carries from one vertex to the next.
     */
    private PointF rotatePoint(PointF p1) {
        double xDiff = p1.x - mSourcePoint.x;
        double yDiff = p1.y - mSourcePoint.y;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = xDiff * cos - yDiff * sin + mSourcePoint.x;
        double y = xDiff * sin + yDiff * cos + mSourcePoint.y;
        return new PointF((int)x,(int)y);
    }


    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas,matrix,null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        if(mSourcePoint == null || mPoint == null){
            return;
        }
        // 根据起始位置和末位置重置顶点的位置
        rotatePoint.x = mPoint.x;
        // After the first draw, rotatePoint holds the last rotated vertex, so without this reset
        // the rotation would start from there instead of from the current mPoint.
        rotatePoint.y = mPoint.y;
        Path path  = new Path();
        // Only the scale entries (indices 0 and 4) and the translation entries (indices 2 and 5)
        // are applied below. The path is therefore drawn in canvas space, while the stored points
        // stay in unscaled shape space.
        float[] value = new float[10];
        matrix.getValues(value);
        // This is set on every draw because the filled variant shares this paint and leaves it in
        // FILL style after the previous draw.
        mPaint.setStyle(Paint.Style.STROKE);
        float xScale = value[0];
        float yScale = value[4];
        float xOffset = value[2];
        float yOffset = value[5];
        mPoints.clear();
        pointX.clear();
        pointY.clear();
        path.moveTo(mPoint.x * xScale + xOffset, mPoint.y * yScale + yOffset);
        mPoints.add(new PointF(mPoint.x , mPoint.y));

        pointX.add(mPoint.x);
        pointY.add(mPoint.y);

        for(int i=0;i<2;i++) {
            rotatePoint = rotatePoint(rotatePoint);
            path.lineTo(rotatePoint.x * xScale + xOffset, rotatePoint.y * yScale + yOffset);
            mPoints.add(new PointF(rotatePoint.x , rotatePoint.y));

            pointX.add(rotatePoint.x);
            pointY.add(rotatePoint.y);
        }

        // Sorting puts the minimum first and the maximum last, so the bounding-box tests read the
        // two ends instead of scanning the lists.
        Collections.sort(pointX);
        Collections.sort(pointY);

        path.close();
        canvas.drawPath(path,getPaint());

        if(fillPaint != null){
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path,fillPaint);
        }
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return new ArrayList<>(mPoints);
    }

    @Override
    public void copyShape(Shape shape) {

    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // Tests the axis-aligned bounding box of the vertices, edges included, rather than the
        // triangle itself, using the same unscaled coordinates as mPoints.
        if(pointY.isEmpty() || pointX.isEmpty()) {
            return false;
        }
        return pointX.get(0) <= x && pointY.get(0) <= y && pointX.get(pointX.size() - 1) >= x && pointY.get(pointY.size() - 1) >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public RectF getBoundary() {
        // Any vertex replaces these starting extremes. With no vertices yet, the result is an
        // inverted rectangle whose left is Integer.MAX_VALUE and whose right is Integer.MIN_VALUE.
        float xMin = Integer.MAX_VALUE;
        float xMax = Integer.MIN_VALUE;
        float yMin = Integer.MAX_VALUE;
        float yMax = Integer.MIN_VALUE;
        for(PointF point : mPoints){
            if(xMin > point.x){
                xMin = point.x;
            }
            if (yMin > point.y){
                yMin = point.y;
            }
            if(xMax < point.x){
                xMax = point.x;
            }
            if(yMax < point.y){
                yMax = point.y;
            }
        }
        RectF rectF = new RectF();
        rectF.left = xMin;
        rectF.top = yMin;
        rectF.right = xMax;
        rectF.bottom = yMax;
        return rectF;
    }

    @Override
    public void moveShapeBy(float stepX, float stepY) {
        // Only onDraw fills mPoints, and it also replaces rotatePoint with a new object; before
        // that, rotatePoint is the same object as mPoint. The vertices themselves are recomputed
        // from these shifted points on the next draw.
        if(mPoints.isEmpty()) return;
        mPoint.x += stepX;
        mPoint.y += stepY;
        mSourcePoint.x += stepX;
        mSourcePoint.y += stepY;
        rotatePoint.x += stepX;
        rotatePoint.y += stepY;
    }


    @Override
    public void scaleShapeBy(int opType, float stepX, float stepY, float scaleX, float scaleY, RectF originBound, boolean isScaleShape) {

    }

    @Override
    public void setAngle(float rotateAngle) {

    }

    public Paint getFillPaint() {
        return fillPaint;
    }


    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        if(pointY.isEmpty() || pointX.isEmpty() || mSourcePoint == null) {
            return false;
        }
        // Returns false when the rectangle lies wholly left of, above, right of or below the
        // vertices' bounding box; rectangles that only touch at an edge count as overlapping.
        if(rect.right < pointX.get(0)) {
            return false;
        }
        if (rect.bottom < pointY.get(0)) {
            return false;
        }
        if(pointX.get(pointX.size() - 1) < rect.left) {
            return false;
        }
        if(pointY.get(pointY.size() - 1) < rect.top) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return mSourcePoint != null && mPoint != null;
    }

    @Override
    public void appendPoint(PointF point) {
        // mPoint and rotatePoint become the same object as the caller's point. The centre,
        // mSourcePoint, has to be set separately before isValid returns true.
        mPoint = point;
        rotatePoint = point;
    }
}
