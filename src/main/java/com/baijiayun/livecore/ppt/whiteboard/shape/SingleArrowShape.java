/*
 * Draws a straight arrow from the start point to the point given by appendPoint, with a head at
 * the end or at both ends, as one closed polygon that is stroked and optionally filled.
 * getLinePoints derives the corners from the two ends and the stroke width. onDraw maps the
 * corners through the matrix, draws them, keeps the unmapped corners for getPoints and caches the
 * mapped bounds read by isInBoundary and isBoundaryOverlap. getBoundary recomputes its box from
 * unmapped corners, and appendPoint must have set the end first.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class SingleArrowShape extends Shape {
    private boolean isDouble;   // 是否是双箭头
    private int fillStyle;  // 填充颜色，0 表示不填充
    private Paint fillPaint;
    private float thickness;    //线条宽度
    private PointF endPoint;    //箭头线条终点

    private PointF mPoint;      // 辅助点，绘制箭头时需要
    private double arrowCenterX;  //箭头中心点X
    private double arrowCenterY;  //箭头中心点Y
    /**
     * This is the rotation applied about arrowCenter to place each barb, in radians (2π/3 is 120
     * degrees); setAngle replaces it.
     */
    private double angle = 2 * Math.PI / 3;     // 箭头翻转的角度

    private ArrayList<PointF> points; //箭头角点
    /**
     * These are bounds cached by onDraw in matrix-mapped coordinates; the extreme start values
     * make isInBoundary and isBoundaryOverlap return false until the first draw.
     */
    private int left = Integer.MAX_VALUE;
    private int right = Integer.MIN_VALUE;
    private int bottom = Integer.MIN_VALUE;
    private int top = Integer.MAX_VALUE;
    public SingleArrowShape(Paint paint, boolean needFillColor, boolean isDouble) {
        super(paint);
        mPoint = new PointF();
        points = new ArrayList<>();
        // The caller's paint replaces the copy made by super, and setting its stroke width to 2
        // also changes the caller's paint. The fill is drawn only when needFillColor is set and
        // that paint colour is non-zero.
        mPaint = paint;
        mPaint.setStrokeWidth(2);
        thickness = mPaint.getStrokeWidth();
        fillStyle = needFillColor ? paint.getColor() : 0;
        this.isDouble = isDouble;
    }

    /**
     * Builds the closed outline as x,y pairs and also overwrites thickness, arrowCenterX/Y and
     * mPoint. With stroke width 2, start (0,0) and end (100,0), a single arrow yields (0,2),
     * (90,2), (85,8), (100,0), (85,-8), (90,-2), (0,-2), (0,2).
     */
    private float[] getLinePoints(){
        float offsetValue = 5;
        float maxThickness = 10;
        float thick = mPaint.getStrokeWidth() * offsetValue;

        float widthLine = mPaint.getStrokeWidth();
        float dis = getDistance(mSourcePoint.x, mSourcePoint.y, endPoint.x, endPoint.y);
        double angle1 = Math.atan2(endPoint.y - mSourcePoint.y,  endPoint.x - mSourcePoint.x);
        if (Double.isNaN(angle1)) {
            return null;
        }

        float headDiff = 0.0f;
        // The head length headDiff is a fifth of the length, capped at 10 once the length reaches
        // five times the stroke width: width 2 and length 100 give 10, and length 8 gives 1.6.
        if (dis < thick){
            thickness = mPaint.getStrokeWidth();
            headDiff = dis/offsetValue;
        }else {
            thickness = thick;
            headDiff = dis/offsetValue > maxThickness ? maxThickness : dis/offsetValue;
        }

        // 箭头取得就是直线的两倍
        thickness = widthLine* 2;

        // arrowCenter lies headDiff back from the tip along the shaft, and each barb is the tip
        // turned about it.
        arrowCenterX = endPoint.x - headDiff*Math.cos(angle1);
        arrowCenterY = endPoint.y - headDiff*Math.sin(angle1);

        float[] linePoints = null;
        if (isDouble) {
            // 22 floats hold 11 points for two heads; 16 hold 8 points for one.
            linePoints = new float[22];
        }else {
            linePoints = new float[16];
        }

        double destDiff = dis - headDiff;
        // The shaft edges sit half the thickness to either side of the centre line, and the shaft
        // stops destDiff along it, where the head begins.
        linePoints[0] = (float) (mSourcePoint.x - thickness / 2 * Math.sin(angle1));
        linePoints[1] = (float) (mSourcePoint.y + thickness / 2 * Math.cos(angle1));
        linePoints[2] = (float) (mSourcePoint.x - thickness / 2 * Math.sin(angle1) + destDiff * Math.cos(angle1));
        linePoints[3] = (float) (mSourcePoint.y + thickness / 2 * Math.cos(angle1) + destDiff * Math.sin(angle1));

        rotatePointBy(endPoint, angle);
        linePoints[4] = mPoint.x;
        linePoints[5] = mPoint.y;
        linePoints[6] = (float) endPoint.x;
        linePoints[7] = (float) endPoint.y;

        // Rotating the first barb again by the same angle gives the barb on the other side.
        // Passing mPoint works because rotatePointBy reads it before writing.
        rotatePointBy(mPoint, angle);
        linePoints[8] = mPoint.x;
        linePoints[9] = mPoint.y;

        // The second shaft edge starts at the first edge's start mirrored across the centre line,
        // truncated to int.
        Point point1 = computeSymmetryPoint(new Point((int) (mSourcePoint.x - thickness / 2 * Math.sin(angle1)), (int) (mSourcePoint.y + thickness / 2 * Math.cos(angle1))));
        linePoints[10] = (float) (point1.x + destDiff * Math.cos(angle1));
        linePoints[11] = (float) (point1.y + destDiff * Math.sin(angle1));
        linePoints[12] = point1.x;
        linePoints[13] = point1.y;

        if (isDouble) {
            // The back head turns about the start point, which leaves arrowCenterX/Y there after
            // the call. Its tip lies headDiff behind the start, on the side away from the end.
            arrowCenterX = mSourcePoint.x;
            arrowCenterY = mSourcePoint.y;
            rotatePointBy(new PointF((mSourcePoint.x - (int) (headDiff * Math.cos(angle1))), (mSourcePoint.y - (int) (headDiff * Math.sin(angle1)))), angle);
            linePoints[14] = mPoint.x;
            linePoints[15] = mPoint.y;

            linePoints[16] = (mSourcePoint.x - (int) (headDiff * Math.cos(angle1)));
            linePoints[17] = (mSourcePoint.y - (int) (headDiff * Math.sin(angle1)));

            rotatePointBy(mPoint, angle);
            linePoints[18] = mPoint.x;
            linePoints[19] = mPoint.y;

            linePoints[20] = point1.x;
            linePoints[21] = point1.y;
        }else {
            linePoints[14] = (float) (mSourcePoint.x - thickness / 2 * Math.sin(angle1));
            linePoints[15] = (float) (mSourcePoint.y + thickness / 2 * Math.cos(angle1));
        }

        return linePoints;
    }

    private float getDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // 求点关于起点与终点所在直线的对称点
    private Point computeSymmetryPoint(Point point) {
        // a1*x + b1*y + c = 0 is the line through start and end, e is the point's value in it, and
        // adding f*(a1,b1) reflects the point: with start (0,0) and end (100,0), (0,2) maps to
        // (0,-2). Start and end must differ, or a1 and b1 are both 0.
        Point symmetryPoint = new Point();
        float a1 = endPoint.y - mSourcePoint.y;
        float b1 = mSourcePoint.x - endPoint.x;
        // 带入坐标,获取偏移量
        float e = a1 * point.x + b1 * point.y + (mSourcePoint.y * (endPoint.x - mSourcePoint.x) - mSourcePoint.x * (endPoint.y - mSourcePoint.y));
        float f = e * -2f / (a1 * a1 + b1 * b1);

        symmetryPoint.x = (int) (point.x + f * a1);//结果x
        symmetryPoint.y = (int) (point.y + f * b1);//结果y
        return symmetryPoint;
    }

    private void rotatePointBy(PointF oldPoint, double angle) {
        // Rotates about arrowCenter and stores the result, truncated to int, in mPoint instead of
        // returning it.
        double dx = oldPoint.x - arrowCenterX;
        double dy = oldPoint.y - arrowCenterY;
        double x = dx * Math.cos(angle) - dy * Math.sin(angle) + arrowCenterX;
        double y = dx * Math.sin(angle) + dy * Math.cos(angle) + arrowCenterY;
        mPoint.x = (int) x;
        mPoint.y = (int) y;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        // Nothing is drawn when both axis differences are zero. In that case points and the cached
        // bounds keep their previous values.
        if (mSourcePoint == null || endPoint == null ||
                ((endPoint.x - mSourcePoint.x == 0) && (endPoint.y - mSourcePoint.y == 0))) {
            return;
        }

        float[] pts = getLinePoints();
        if (pts == null) {
            return;
        }

        // The unmapped copy feeds points, while the mapped array builds the path and bounds.
        // getPoints is therefore in shape coordinates and the hit tests in mapped coordinates.
        float[] pts1 = new float[pts.length];
        System.arraycopy(pts, 0, pts1, 0, pts.length);
        if (matrix != null) {
            matrix.mapPoints(pts);
        }

        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        left = (int) pts[0];
        right = (int) pts[0];
        top = (int) pts[1];
        bottom = (int) pts[1];

        points.clear();
        points.add(new PointF(pts1[0], pts1[1]));
        for (int i = 2; i < pts.length; i += 2) {
            points.add(new PointF(pts1[i], pts1[i + 1]));
            path.lineTo(pts[i], pts[i+1]);
            if (pts[i] > right) {
                right = (int) pts[i];
            }
            if (pts[i+1] > bottom) {
                bottom = (int) pts[i+1];
            }
            if (pts[i] < left) {
                left = (int) pts[i];
            }
            if (pts[i+1] < top) {
                top = (int) pts[i+1];
            }
        }
        path.close();

        // With a null canvas the path is still built, which refreshes points and bounds without
        // drawing.
        if (canvas != null) {
            canvas.drawPath(path, mPaint);
        }
        if (fillStyle != 0 && canvas != null) {
            if (fillPaint == null){
                // The fill uses its own Paint, created once, so mPaint keeps its settings.
                fillPaint = new Paint();
            }
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            fillPaint.setColor(fillStyle);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setAlpha(255);
            canvas.drawPath(path, fillPaint);
        }
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // Reads the bounds from the last onDraw, which are in matrix-mapped coordinates.
        return left <= x && top <= y && right >= x && bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public RectF getBoundary() {
        RectF rect = null;
        // The box is recomputed from unmapped corners into locals that hide the cached fields, so
        // the bounds used by the hit tests are left untouched. It is null when the shaft angle is
        // NaN.
        float[] linePoints = getLinePoints();
        if (linePoints == null) {
            return null;
        }
        int left = (int) linePoints[0];
        int right = (int) linePoints[0];
        int top = (int) linePoints[1];
        int bottom = (int) linePoints[1];
        for (int i = 2; i < linePoints.length; i += 2) {
            if (linePoints[i] > right) {
                right = (int) linePoints[i];
            }
            if (linePoints[i+1] > bottom) {
                bottom = (int) linePoints[i+1];
            }
            if (linePoints[i] < left) {
                left = (int) linePoints[i];
            }
            if (linePoints[i+1] < top) {
                top = (int) linePoints[i+1];
            }
        }
        rect = new RectF(left, top, right, bottom);
        return rect;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        // Both ends move; points and the cached bounds follow only on the next onDraw.
        endPoint.x += dx;
        endPoint.y += dy;

        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    @Override
    public void scaleShapeBy(int orientation, float w, float h, float sx, float sy, RectF originRectF, boolean allow) {

    }

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        if (rect.right < left || rect.bottom < top ||
                right < rect.left || bottom < rect.top) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // Only requires both ends to exist; a zero-length arrow is valid, but onDraw draws
        // nothing.
        return endPoint != null && mSourcePoint != null;
    }

    public Paint getFillPaint(){
        return fillPaint;
    }

    @Override
    public void appendPoint(PointF pt) {
        // Keeps the given PointF itself, so later changes to it, including those from moveShapeBy,
        // act on the caller's object.
        endPoint = pt;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        // Returns the internal list filled by the last onDraw; it is empty before the first draw.
        return points;
    }

    @Override
    public void copyShape(Shape s) {

    }

    @Override
    public void setAngle(float angle) {
        // Sets the barb rotation in radians, not rotateAngle.
        this.angle = angle;
    }
}
