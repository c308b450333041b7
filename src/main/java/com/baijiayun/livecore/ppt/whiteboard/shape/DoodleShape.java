package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.baijiayun.livecore.context.LPConstants;

import java.util.ArrayList;

/**
 * Free-hand stroke through a list of points. The stroke starts at its source point: setting the
 * source point of a doodle without points makes it the first point. A closed doodle
 * (autoClosePath) joins the last point to the first, and is filled when it has a fill paint; the
 * shapes sent as doodles (rectangles, triangles, arrows) are such closed outlines.
 */
public class DoodleShape extends Shape {

    /**
     * Closed outline: the last point joins the first.
     */
    public boolean autoClosePath;
    /**
     * Order of this part among the parts of a stroke sent while it is drawn.
     */
    public int index;
    /**
     * The stroke is finished; an unfinished one shows the drawing cursor at its last point.
     */
    public boolean isEnd;
    /**
     * When the points last changed, in milliseconds.
     */
    public long timestamp;

    private boolean smooth;
    private Paint fillPaint;
    private ArrayList<PointF> points = new ArrayList<>();
    private Drawable cursorDrawable;
    /**
     * Box on screen from the last draw, for the hit tests that get view coordinates.
     */
    private final RectF drawnRect = new RectF();
    private boolean drawn;

    /**
     * @param paint     stroke paint, copied; null gives a default paint
     * @param fillPaint fill of a closed doodle, kept as given; null for no fill
     * @param angle     rotation in degrees about the centre of the points
     */
    public DoodleShape(Paint paint, Paint fillPaint, float angle) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint = fillPaint;
        this.rotateAngle = angle;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public void setSourcePoint(PointF point) {
        super.setSourcePoint(point);
        if (points.isEmpty() && point != null) {
            points.add(new PointF(point.x, point.y));
        }
    }

    /**
     * Replaces the points with copies of the given ones.
     */
    public void setPoints(ArrayList<PointF> points) {
        ArrayList<PointF> copy = new ArrayList<>(points.size());
        for (PointF point : points) {
            copy.add(new PointF(point.x, point.y));
        }
        this.points = copy;
        timestamp = System.currentTimeMillis();
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * The cursor drawn at the end of the stroke while it is drawn; null draws none. It shows only
     * when LPConstants.ENABLE_SHOW_SHAPE_APPEND_CURSOR is on.
     */
    public void setCursorVectorDrawable(Drawable drawable) {
        this.cursorDrawable = drawable;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    /**
     * Points are mapped through the matrix; the stroke width stays in screen pixels. A smooth
     * stroke curves through the midpoints between points, otherwise straight segments join them.
     */
    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        int count = points.size();
        if (count == 0) {
            return;
        }
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            pts[2 * i] = points.get(i).x;
            pts[2 * i + 1] = points.get(i).y;
        }
        matrix.mapPoints(pts);

        float left = pts[0];
        float right = pts[0];
        float top = pts[1];
        float bottom = pts[1];
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < count; i++) {
            float x = pts[2 * i];
            float y = pts[2 * i + 1];
            if (smooth && i < count - 1) {
                path.quadTo(x, y, (x + pts[2 * i + 2]) / 2, (y + pts[2 * i + 3]) / 2);
            } else {
                path.lineTo(x, y);
            }
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        if (autoClosePath) {
            path.close();
        }
        drawnRect.set(left, top, right, bottom);
        drawn = true;

        canvas.save();
        if (rotateAngle != 0) {
            canvas.rotate(rotateAngle, drawnRect.centerX(), drawnRect.centerY());
        }
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        if (count == 1) {
            // A single point is a dot; the round cap gives it the stroke width.
            canvas.drawPoint(pts[0], pts[1], mPaint);
        } else {
            canvas.drawPath(path, mPaint);
        }
        if (LPConstants.ENABLE_SHOW_SHAPE_APPEND_CURSOR && cursorDrawable != null && !isEnd) {
            float x = pts[2 * count - 2];
            float y = pts[2 * count - 1];
            int halfWidth = cursorDrawable.getIntrinsicWidth() / 2;
            int halfHeight = cursorDrawable.getIntrinsicHeight() / 2;
            cursorDrawable.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
            cursorDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Tests the box around the points from the last draw, in view coordinates; nothing hits before
     * the first draw.
     */
    @Override
    public boolean isInBoundary(float x, float y) {
        return drawn && drawnRect.left <= x && drawnRect.right >= x && drawnRect.top <= y && drawnRect.bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    /**
     * The box around the points, or null without points.
     */
    @Override
    public RectF getBoundary() {
        if (points.isEmpty()) {
            return null;
        }
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }
    }

    @Override
    public void scaleShapeBy(int orientation, float w, float h, float sx, float sy, RectF originRectF, boolean allow) {

    }

    /**
     * Against the box from the last draw, like isInBoundary; touching edges overlap.
     */
    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        if (!drawn) {
            return false;
        }
        return !(rect.right < drawnRect.left || rect.bottom < drawnRect.top
                || drawnRect.right < rect.left || drawnRect.bottom < rect.top);
    }

    @Override
    public boolean isValid() {
        return !points.isEmpty();
    }

    /**
     * Adds the point itself, not a copy.
     */
    @Override
    public void appendPoint(PointF pt) {
        points.add(pt);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return points;
    }

    /**
     * Takes the points (as copies), smoothing, closing and fill. The part index and the end flag
     * belong to a message, not to the stroke, and are kept.
     */
    @Override
    public void copyShape(Shape s) {
        DoodleShape doodle = (DoodleShape) s;
        setPoints(doodle.getPoints());
        smooth = doodle.isSmooth();
        autoClosePath = doodle.autoClosePath;
        fillPaint = doodle.getFillPaint();
    }

    @Override
    public void setAngle(float angle) {
        this.rotateAngle = angle;
    }
}
