/*
 * Abstract base for whiteboard shapes. It holds the paint, start point, rotation and sender fields
 * that every subtype uses, and declares the operations they implement, such as drawing, hit
 * testing, moving and copying. copy transfers the common fields and then calls copyShape for the
 * subtype's own fields. Two helpers compute a point rotated about a centre and an angle in whole
 * degrees between two directions.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.ppt.util.ShapeUtils;

import java.util.ArrayList;

public abstract class Shape {

    public String number; //每个图形创建时分配的唯一ID
    public String id;
    public Paint mPaint;
    public PointF mSourcePoint;
    public String sendByUserName; // 操作者用户名
    public String sendByUserNumber; // 操作者编号
    public boolean hasAddedToPaintList;
    public float rotateAngle; //图形旋转角度
    public int dashType = 0;


    public Shape(Paint paint) {
        if (paint == null) {
            this.mPaint = new Paint();
        } else {
            // The caller's paint is duplicated so later style or width changes do not reach it; a
            // null paint yields a default Paint.
            this.mPaint = new Paint(paint);
        }
        number = ShapeUtils.generateNonceStr();
        mSourcePoint = new PointF();
    }

    public void setPaint(Paint paint) {
        this.mPaint = paint;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setSourcePoint(PointF point) {
        mSourcePoint = point;
    }

    public PointF getSourcePoint() {
        return mSourcePoint;
    }

    public abstract void onDraw(Canvas canvas, Matrix matrix);

    public abstract void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRectF);

    abstract public boolean isInBoundary(float x, float y);

    abstract public boolean isTouchShape(float x, float y);

    abstract public RectF getBoundary();

    abstract public void moveShapeBy(float dx, float dy);

    abstract public void scaleShapeBy(int orientation, float w, float h, float sx, float sy, @Nullable RectF originRectF, boolean allow);

    abstract public boolean isBoundaryOverlap(RectF rect);

    abstract public boolean isValid();

    abstract public void appendPoint(PointF pt);

    abstract public ArrayList<PointF> getPoints();

    abstract public void copyShape(Shape s);

    abstract public void setAngle(float angle);

    public void copy(Shape shape) {
        // Paint and source point are shared by reference, not duplicated, so moving either shape
        // afterwards moves both; dashType and hasAddedToPaintList are not copied.
        id = shape.id;
        number = shape.number;
        mPaint = shape.getPaint();
        mSourcePoint = shape.getSourcePoint();
        rotateAngle = shape.rotateAngle;
        sendByUserName = shape.sendByUserName;
        sendByUserNumber = shape.sendByUserNumber;
        copyShape(shape);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is object identity.
        return super.equals(o);
    }

    public PointF calcRotatePoint(float sx, float sy, float ox, float oy, float angle){//(点x,点y,旋转中心x, 旋转中心y,角度)
        float x0 = 0, y0 = 0, px = 0, py = 0, fSin = 0, fCos = 0;
        // The angle is in degrees and converted to radians. Rotating (10,0) about (0,0) by 90
        // gives about (0,10), which is a clockwise turn on screen when y points down.
        angle = (float) (angle * Math.PI / 180);
        fSin = (float) Math.sin(angle);
        fCos = (float) Math.cos(angle);
        x0 = sx - ox;
        y0 = sy - oy;
        px = x0 * fCos - y0 * fSin + ox;
        py = x0 * fSin + y0 * fCos + oy;
        return new PointF(px, py);
    }

    public int getIn_angle(float x1, float y1, float x2, float y2, float x3, float y3){
        double radian = 0;
        int in_angle = 0;
        // The angle at (x1,y1) between the directions to (x2,y2) and (x3,y3) comes from acos of
        // the dot product over the product of the lengths, truncated to whole degrees.
        double x_y2_x1 = (x2-x1)*(x3-x1)+(y2-y1)*(y3-y1);
        float x2_x1_2 = Math.abs((x2-x1)*(x2-x1))+Math.abs((y2-y1)*(y2-y1));
        float x3_x1_2 = Math.abs((x3-x1)*(x3-x1))+Math.abs((y3-y1)*(y3-y1));

        radian=Math.acos(x_y2_x1/Math.sqrt(x2_x1_2*x3_x1_2));
        in_angle = (int) (radian*180/Math.PI);//弧度转角度
        // When (x3,y3) is not right of the vertex, the result moves to the far side: with vertex
        // (0,0) and (x2,y2) = (0,-1), point (1,0) gives 90 and (-1,0) gives 270. On the vertical
        // line the result is 0 for a smaller y and 180 otherwise.
        if (!(x3>x1))
        {
            if (x3<x1)
            {
                if (in_angle == 0 && y3 > y1)
                    in_angle = 180;
                else
                    in_angle = 360 - in_angle;
            }else if (y3 < y1){
                in_angle = 0;
            }else{
                in_angle = 180;
            }
        }
        return in_angle%360;
    }
}
