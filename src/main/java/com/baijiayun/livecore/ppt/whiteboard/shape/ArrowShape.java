/*
 * Draws a whiteboard arrow from the inherited source point to an end point. The end point is set
 * by appendPoint or copyShape, and each of these recomputes the two head corners through
 * measureArrow. onDraw maps the source, tip, corners and head-base midpoint through the view
 * matrix, draws the shaft and a closed triangular head, and refills the mapped coordinate lists
 * that isInBoundary and getBoundary sort to find extents. It also rebuilds sendPoints in unmapped
 * coordinates, so getPoints reflects the last draw. Moving and scaling have no effect, and touch
 * and overlap tests return false.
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
import java.util.List;

public class ArrowShape extends Shape {

    /**
     * Half-angle of the head at the tip. For example, a stroke width of 4 gives l = 24 and w = 12,
     * so the angle is atan(0.5), about 0.464 rad.
     */
    private double arrow_degree;
    /**
     * Distance from the tip to each head corner; the same width-4 example gives sqrt(720), about
     * 26.8.
     */
    private double arrow_len;

    private static final double HEAD_HALF_WIDTH = 8;
    private static final double HEAD_LENGTH = 20;

    private float ex = 0;
    private float ey = 0;
    /**
     * Head corner coordinates, truncated to whole numbers by measureArrow.
     */
    private float x3, y3, x4, y4;
    /**
     * Mapped x and y values of the five points from the last draw; sorting reorders them in place,
     * so indexes no longer pair x with y.
     */
    private List<Float> pointX;
    private List<Float> pointY;

    /**
     * Holds source, end, corner one, end, corner two, in that order.
     */
    private ArrayList<PointF> sendPoints = new ArrayList<>();

    public ArrowShape(Paint paint) {
        super(paint);
        double strokeWidth = paint.getStrokeWidth();
        double l = HEAD_LENGTH + strokeWidth;
        double w = HEAD_HALF_WIDTH + strokeWidth;
        arrow_degree = Math.atan(w / l);
        arrow_len = Math.sqrt(w * w + l * l);
        pointX = new ArrayList<>();
        pointY = new ArrayList<>();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void appendPoint(PointF point) {
        this.ex = point.x;
        this.ey = point.y;
        measureArrow();
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return sendPoints;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // Before the first draw, or after only zero-length draws, the lists are empty.
        if (pointX.isEmpty() || pointY.isEmpty()) {
            return false;
        }
        Collections.sort(pointX);
        Collections.sort(pointY);
        return pointX.get(0) <= x && pointY.get(0) <= y && pointX.get(pointX.size() - 1) >= x && pointY.get(pointY.size() - 1) >= y;
    }

    @Override
    public RectF getBoundary() {
        if (pointX.isEmpty() || pointY.isEmpty()) {
            return null;
        }
        Collections.sort(pointX);
        Collections.sort(pointY);
        RectF rectF = new RectF();
        // Truncates each extent to an integer and pads it by one pixel on every side.
        rectF.left = pointX.get(0).intValue() - 1;
        rectF.top = pointY.get(0).intValue() - 1;
        rectF.right = pointX.get(pointX.size() - 1).intValue() + 1;
        rectF.bottom = pointY.get(pointY.size() - 1).intValue() + 1;
        return rectF;
    }

    @Override
    public void moveShapeBy(final float dx, final float dy) {

    }

    @Override
    public void scaleShapeBy(int type, float xScale, float yScale, float xDelta, float yDelta, RectF boundary, boolean keepRatio) {

    }

    @Override
    public boolean isBoundaryOverlap(RectF boundary) {
        return false;
    }

    @Override
    public void copyShape(Shape shape) {
        // Casts without a check and copies only the end point; the source point is left unchanged.
        ArrowShape arrowShape = (ArrowShape) shape;
        this.ex = arrowShape.getEx();
        this.ey = arrowShape.getEy();
        measureArrow();
    }

    public void measureArrow() {
        // Rotates the shaft vector by plus and minus the half-angle and rescales it to arrow_len,
        // so subtracting the result from the tip gives a corner. A zero-length shaft makes the
        // scaling divide by zero; onDraw skips that case.
        double[] dir1 = rotateVec(ex - mSourcePoint.x, ey - mSourcePoint.y, arrow_degree, true, arrow_len);
        double[] dir2 = rotateVec(ex - mSourcePoint.x, ey - mSourcePoint.y, -arrow_degree, true, arrow_len);
        x3 = Double.valueOf(ex - dir1[0]).intValue();// (x3,y3)是第一端点
        y3 = Double.valueOf(ey - dir1[1]).intValue();
        x4 = Double.valueOf(ex - dir2[0]).intValue();// (x4,y4)是第二端点
        y4 = Double.valueOf(ey - dir2[1]).intValue();
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        // Zero-length arrow: nothing is drawn and the lists keep their previous contents.
        if (ex == mSourcePoint.x && ey == mSourcePoint.y) {
            return;
        }
        float[] pts = new float[]{mSourcePoint.x, mSourcePoint.y, ex, ey, x3, y3, x4, y4, (x3 + x4) / 2, (y3 + y4) / 2};
        matrix.mapPoints(pts);
        pointX.clear();
        pointY.clear();
        sendPoints.clear();
        for (int i = 0; i < pts.length; i += 2) {
            pointX.add(pts[i]);
            pointY.add(pts[i + 1]);
        }
        // The shaft stops at the head-base midpoint (pts[8], pts[9]) rather than at the tip.
        canvas.drawLine(pts[0], pts[1], pts[8], pts[9], mPaint);
        sendPoints.add(new PointF(mSourcePoint.x, mSourcePoint.y));
        sendPoints.add(new PointF(ex, ey));

        Path path = new Path();
        path.moveTo(pts[2], pts[3]);
        path.lineTo(pts[4], pts[5]);
        path.lineTo(pts[6], pts[7]);
        path.close();
        canvas.drawPath(path, mPaint);
        sendPoints.add(new PointF(x3, y3));
        sendPoints.add(new PointF(ex, ey));
        sendPoints.add(new PointF(x4, y4));
    }

    @Override
    public void setAngle(float rotateProgress) {
        this.rotateAngle = rotateProgress;
    }

    /**
     * @param dx x轴偏移量
     * @param dy y轴偏移量
     * @param theta 角度
     * @param resize resize
     * @param tl 长度
     */
    public double[] rotateVec(float dx, float dy, double theta, boolean resize, double tl) {
        double[] ret = new double[2];
        double vx = dx * Math.cos(theta) - dy * Math.sin(theta);
        double vy = dx * Math.sin(theta) + dy * Math.cos(theta);
        // When resize is false, the result stays {0, 0} and the rotated vector is not returned.
        if (resize) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * tl;
            vy = vy / d * tl;
            ret[0] = vx;
            ret[1] = vy;
        }
        return ret;
    }

    public float getEx() {
        return ex;
    }

    /**
     * Does not call measureArrow, so the corners stay stale until it runs again.
     */
    public void setEx(int ex) {
        this.ex = ex;
    }

    public float getEy() {
        return ey;
    }

    public void setEy(int ey) {
        this.ey = ey;
    }


}
