/*
 * Models a rectangle as a start corner plus a signed width and height, so dragging up or left
 * gives negative sizes. appendPoint and setSelectedEndPoint derive the sizes from the current
 * start corner. isInBoundary, isBoundaryOverlap and getBoundary normalise the signed sizes with
 * min and max, in unmapped coordinates. onDraw maps two opposite corners through the matrix and
 * reorders them, then strokes the outline and optionally fills it, turned by rotateAngle degrees
 * about its centre.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class RectShape extends Shape {

    private float width;
    private float height;
    /**
     * A paint colour of 0 with isFillStyle set therefore also leaves the rectangle unfilled.
     */
    private int fillStyle = 0;//0：不填充 否则颜色值

    private Paint fillPaint;

    public RectShape(Paint paint, boolean isFillStyle) {
        super(paint);
        if (isFillStyle){
            fillStyle = paint.getColor();
        }

        // The stroke style is set on the copy made by the super constructor, so the caller's paint
        // is unchanged.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public RectShape(Paint paint, float angle) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        this.rotateAngle = angle;
    }


    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }


    public void setHeight(int dh) {
        height = dh;
    }

    public void setWidth(int dw) {
        width = dw;
    }

    @Override
    public boolean isValid() {
        // Negative sizes count as valid; only a zero width or height, as from a click without a
        // drag, is rejected.
        return width != 0 && height != 0;
    }

    @Override
    public void appendPoint(PointF pt) {
        // Sizes are signed offsets from the start corner: start (50,50) and point (20,80) give
        // width -30 and height 30.
        width = pt.x - mSourcePoint.x;
        height = pt.y - mSourcePoint.y;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        ArrayList<PointF> points = new ArrayList<>();
        // Five corners trace the closed, unrotated outline; the first and last entries are the
        // mSourcePoint object itself.
        points.add(mSourcePoint);
        points.add(new PointF(mSourcePoint.x + width, mSourcePoint.y));
        points.add(new PointF(mSourcePoint.x + width, mSourcePoint.y + height));
        points.add(new PointF(mSourcePoint.x, mSourcePoint.y + height));
        points.add(mSourcePoint);
        return points;
    }

    @Override
    public void copyShape(Shape s) {
        // The cast throws ClassCastException for any other Shape subtype, and fillStyle is not
        // copied.
        RectShape rect = (RectShape)s;
        width = rect.getWidth();
        height = rect.getHeight();
        this.rotateAngle = s.rotateAngle;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        canvas.save();
        float[] pts = new float[4];
        pts[0] = mSourcePoint.x;
        pts[1] = mSourcePoint.y;
        pts[2] = mSourcePoint.x + width;
        pts[3] = mSourcePoint.y + height;
        matrix.mapPoints(pts);

        mPaint.setStyle(Paint.Style.STROKE);

        float left = pts[0];
        float top = pts[1];
        float right = pts[2];
        float bottom = pts[3];

        float centerX = 0;
        float centerY = 0;
        // Swapping by the sign of width and height puts left and top on the smaller side: start
        // (50,50) with width -30 and height 30 gives, under an identity matrix, left 20, right 50,
        // top 50 and bottom 80.
        if (width < 0 && height < 0) {
            left = pts[2];
            top = pts[3];
            right = pts[0];
            bottom = pts[1];
        } else if (width < 0) {
            left = pts[2];
            right = pts[0];
        } else if (height < 0) {
            top = pts[3];
            bottom = pts[1];
        }

        // Translating to the centre and drawing at offsets from it makes the rotation turn about
        // the rectangle's centre. With no rotation, centerX and centerY stay 0 and the offsets
        // vanish, and restore undoes the transform.
        if (rotateAngle != 0) {
            centerX = (left + right)/2;
            centerY = (top + bottom)/2;
            canvas.translate(centerX, centerY);
            canvas.rotate(rotateAngle);
        }

        canvas.drawRect(left - centerX, top - centerY, right - centerX, bottom - centerY, mPaint);

        if (fillStyle != 0){
            // fillPaint is the same object as mPaint, so the fill colour and full alpha stay on
            // mPaint for later draws; only the style is reset to STROKE above. The fill is inset
            // by 1 on each side and cast to int.
            fillPaint = mPaint;
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            fillPaint.setColor(fillStyle);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setAlpha(255);
            canvas.drawRect((int) (left - centerX + 1), (int) (top - centerY + 1), (int) (right - centerX - 1), (int) (bottom - centerY - 1), fillPaint);
        }
        canvas.restore();
    }


    @Override
    public boolean isInBoundary(float x, float y) {
        // Inclusive test against the unrotated rectangle, normalised so that negative sizes work.
        float left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        return left <= x && right >= x && top <= y && bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public RectF getBoundary() {
        RectF rect = new RectF();
        rect.left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        rect.bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        rect.right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        rect.top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        return rect;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        // Width and height are relative, so shifting the start corner moves the whole rectangle.
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    @Override
    public void scaleShapeBy(int orientation, float w, float h, float sx, float sy, RectF originRectF, boolean allow) {

    }

    public Paint getFillPaint(){
        return fillPaint;
    }

    public void setBoundaryRect(RectF rect) {
        if (rect == null) {
            return;
        }
        mSourcePoint.x = rect.left;
        mSourcePoint.y = rect.top;
        width = rect.width();
        height = rect.height();
    }

    @Override
    public void setAngle(float angle) {
        this.rotateAngle = angle;
    }

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        float left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        // Only strict gaps return false, so a box whose right edge equals this rectangle's left
        // edge still counts as overlapping.
        if (rect.right < left || rect.bottom < top ||
                right < rect.left || bottom < rect.top) {
            return false;
        }
        return true;
    }

    public void setSelectedStartPoint(float x, float y) {
        mSourcePoint.x = x;
        mSourcePoint.y = y;
    }

    public void setSelectedEndPoint(float x, float y) {
        // This is relative to the current start corner, so setSelectedStartPoint must come first;
        // calling it afterwards keeps the sizes and shifts the rectangle.
        width = x - mSourcePoint.x;
        height = y - mSourcePoint.y;
    }
}
