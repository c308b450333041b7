/*
 * Models a selection rectangle on the whiteboard as an origin point (mSourcePoint) plus a signed
 * width and height, and draws it with its handles. onDraw maps the rectangle through the view's
 * scale matrix, rotates the canvas about its center by rotateAngle, and draws the outline, eight
 * square scale handles, optional owner name labels and an optional rotation handle. isInScaleRect
 * and getScaleParams compare points against unscaled shape coordinates: the handle code found by
 * the first is stored through setScaleOperatorDir, and each later drag point goes to the second.
 * setSelectedStartPoint replaces the origin, and the size then comes from setSelectedEndPoint,
 * appendPoint or setBoundaryRect.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.baijiayun.livecore.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RectBoundaryShape extends Shape {

    /**
     * Handle codes returned by isInScaleRect and held in scaleOperatorDir; their numbering differs
     * from the index order of the array built by getRotateBoundaryPoint, so the mapping happens
     * only inside isInScaleRect.
     */
    public static final int SCALE_OPERATOR_LEFT_TOP = 0;
    public static final int SCALE_OPERATOR_LEFT_MIDDLE = 1;
    public static final int SCALE_OPERATOR_LEFT_BOTTOM = 2;
    public static final int SCALE_OPERATOR_MIDDLE_BOTTOM = 3;
    public static final int SCALE_OPERATOR_RIGHT_BOTTOM = 4;
    public static final int SCALE_OPERATOR_RIGHT_MIDDLE = 5;
    public static final int SCALE_OPERATOR_RIGHT_TOP = 6;
    public static final int SCALE_OPERATOR_MIDDLE_TOP = 7;
    public static final int ROTATE_OPERATOR = 8;
    /**
     * Smallest distance, in shape units, that getScaleParams allows between the pointer and the
     * fixed opposite edge before it rejects the step with null.
     */
    public static final int miniScaleTo = 3;
    /**
     * Each scale handle is drawn as a square reaching 5 pixels each side of its point, 10 by 10 in
     * all.
     */
    private static final int SCALE_OPERATOR_RECT_HALF_WIDTH = 5;

    /**
     * Extra touch slop added to the handle half width in isInScaleRect: with both, a hit box
     * reaches 25 units each side, so a handle at (100, 100) accepts x and y from 75 to 125.
     */
    private final int REDUNDANT_WIDTH = 20;

    /**
     * -1 means no handle is active, and getScaleParams then returns null; getScaleParams can also
     * rewrite this value when a drag crosses the opposite edge.
     */
    private int scaleOperatorDir = -1;

    /**
     * Signed size: a drag up or to the left of the origin leaves these negative, so every bounds
     * method below sorts the two edges with min and max.
     */
    private float width;
    private float height;
    private float textX;
    private float textY;
    private Paint scalePointPaint;
    private boolean isScaleEnable = true;
    private boolean isShowPaintOwnerEnable = false;
    private boolean isRotateEnable = false;
    private boolean isRatioScaleEnable = false;


    /**
     * Names drawn as labels above the rectangle; the list is kept by reference, and null or empty
     * means no labels.
     */
    private List<String> ownerList;
    private Paint mPaintTextBg;
    private TextPaint mPaintText;
    private float mTextHeight;

    private float mTextBgHeight;
    //上下文字底部有一些空隙,可保证文字居中
    private float mTextTopPadding;
    private float mTextLeftPadding;
    //文字和文字之间的间隔
    private float mTextSpacingHeight;
    private float mTextSpacingWidth;

    /**
     * Offset of the rotated local frame from canvas coordinates, rewritten on every onDraw.
     */
    private float mRotateDeviationX;
    private float mRotateDeviationY;
    /**
     * Center of the scaled rectangle in canvas pixels from the last onDraw.
     */
    private float mCenterX;
    private float mCenterY;
    /**
     * Gap between the top of the rectangle and the rotation handle; getRotateBoundaryPoint and
     * getScaleParams add the same gap plus mTextBgHeight, so the hit point and the drawn handle
     * share one offset formula.
     */
    private float mCircleSpacing;
    private float mCircleCenterX;
    private float mCircleCenterY;

    public RectBoundaryShape(Paint paint, Context context) {
        super(paint);
        // The paint passed to the base class is switched to stroke so the outline is drawn
        // unfilled.
        mPaint.setStyle(Paint.Style.STROKE);
        scalePointPaint = new Paint();
        scalePointPaint.setColor(Color.WHITE);
        scalePointPaint.setStyle(Paint.Style.FILL);

        mPaintTextBg = new Paint();
        mPaintTextBg.setStyle(Paint.Style.FILL);
        mPaintTextBg.setColor(Color.parseColor("#889B9B9B"));
        mPaintTextBg.setAntiAlias(true);

        mPaintText = new TextPaint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(DisplayUtils.dip2px(context, 12));
        mPaintText.setAntiAlias(true);

        // ascent is negative, so descent minus ascent gives the full line height of the 12dp text.
        mTextHeight = mPaintText.descent() - mPaintText.ascent();
        mTextTopPadding = DisplayUtils.dip2px(context, 2);
        // Label pill height is the text height plus the 2dp top padding on both sides; the
        // rotation handle radius and the hit box of the rotation point are both derived from this
        // value.
        mTextBgHeight = mTextHeight + mTextTopPadding * 2;
        mTextLeftPadding = DisplayUtils.dip2px(context, 4);
        mTextSpacingHeight = DisplayUtils.dip2px(context, 4);
        mTextSpacingWidth = DisplayUtils.dip2px(context, 2);

        mCircleSpacing = DisplayUtils.dip2px(context, 4);
    }

    /**
     * 获得设置角度时，起作用的点坐标
     */
    private PointF[] getRotateBoundaryPoint() {
        // Index order: 0 top-left, 1 top-middle, 2 top-right, 3 left-middle, 4 right-middle, 5
        // bottom-left, 6 bottom-middle, 7 bottom-right, 8 rotation handle; isInScaleRect and
        // getScaleParams both depend on these indexes.
        PointF[] rectBoundaryPointArray = new PointF[9];
        float rectBoundaryPointLeft = mSourcePoint.x;
        float rectBoundaryPointTop = mSourcePoint.y;
        float rectBoundaryPointRight = mSourcePoint.x + width;
        float rectBoundaryPointBottom = mSourcePoint.y + height;

        float centerX = (mSourcePoint.x + width / 2);
        float centerY = (mSourcePoint.y + height / 2);
        // Every point goes through calcRotatePoint with the unscaled rectangle center and
        // rotateAngle, so results are in the same space as mSourcePoint rather than canvas pixels.
        rectBoundaryPointArray[0] = calcRotatePoint(rectBoundaryPointLeft, rectBoundaryPointTop, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[1] = calcRotatePoint(rectBoundaryPointLeft + width / 2, rectBoundaryPointTop, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[2] = calcRotatePoint(rectBoundaryPointRight, rectBoundaryPointTop, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[3] = calcRotatePoint(rectBoundaryPointLeft, rectBoundaryPointTop + height / 2, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[4] = calcRotatePoint(rectBoundaryPointRight, rectBoundaryPointTop + height / 2, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[5] = calcRotatePoint(rectBoundaryPointLeft, rectBoundaryPointBottom, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[6] = calcRotatePoint(rectBoundaryPointLeft + width / 2, rectBoundaryPointBottom, centerX, centerY, rotateAngle);
        rectBoundaryPointArray[7] = calcRotatePoint(rectBoundaryPointRight, rectBoundaryPointBottom, centerX, centerY, rotateAngle);
        //旋转控制点的位置
        rectBoundaryPointArray[8] = calcRotatePoint(centerX, rectBoundaryPointTop - mCircleSpacing - mTextBgHeight, centerX, centerY, rotateAngle);
        return rectBoundaryPointArray;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Takes an int, so any fraction is dropped before it is stored in the float field.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Callers set this from the result of isInScaleRect before feeding drag points to
     * getScaleParams.
     */
    public void setScaleOperatorDir(int scaleOperatorDir) {
        this.scaleOperatorDir = scaleOperatorDir;
    }

    public void setScaleEnable(boolean scaleEnable) {
        isScaleEnable = scaleEnable;
    }

    public boolean isScaleEnable() {
        return isScaleEnable;
    }

    public int getScaleOperatorDir() {
        return scaleOperatorDir;
    }

    public void setOwnerList(List<String> ownerList) {
        this.ownerList = ownerList;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix scaleMatrix) {
        // Delegates with no region info; the three-argument version does not read that argument.
        onDraw(canvas, scaleMatrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix scaleMatrix, ShapeRegionInfo shapeRegionInfo) {
        // Opposite corners of the rectangle in shape coordinates, mapped together so scaling and
        // panning from scaleMatrix apply to both.
        float rectBoundaryPointArray[] = new float[4];
        rectBoundaryPointArray[0] = mSourcePoint.x;
        rectBoundaryPointArray[1] = mSourcePoint.y;
        rectBoundaryPointArray[2] = mSourcePoint.x + width;
        rectBoundaryPointArray[3] = mSourcePoint.y + height;

        scaleMatrix.mapPoints(rectBoundaryPointArray);

        // Sorting after mapping handles negative width or height and any mirroring in the matrix;
        // the rest of the method works only with these sorted pixel edges.
        float rectBoundaryPointLeft = Math.min(rectBoundaryPointArray[0], rectBoundaryPointArray[2]);
        float rectBoundaryPointRight = Math.max(rectBoundaryPointArray[0], rectBoundaryPointArray[2]);
        float rectBoundaryPointTop = Math.min(rectBoundaryPointArray[1], rectBoundaryPointArray[3]);
        float rectBoundaryPointBottom = Math.max(rectBoundaryPointArray[1], rectBoundaryPointArray[3]);
        float spacingWidth = rectBoundaryPointRight - rectBoundaryPointLeft;
        float spacingHeight = rectBoundaryPointBottom - rectBoundaryPointTop;

        // Balanced by the restore on both exit paths below; an early return without it would leave
        // the translate and rotate on the canvas for later drawing.
        canvas.save();
        //移动到中心点
        mCenterX = (rectBoundaryPointRight + rectBoundaryPointLeft) / 2;
        mCenterY = (rectBoundaryPointBottom + rectBoundaryPointTop) / 2;
        // Moving the origin to the center before rotating makes the rectangle turn about its own
        // center.
        canvas.translate(mCenterX, mCenterY);
        canvas.rotate(rotateAngle);

        //获得三个点坐标点
        PointF[] rectBoundaryPointArrayRotate = new PointF[3];
        // Only the left-middle and top-middle results are read below; each gives the distance from
        // the center along one axis of the rectangle.
        rectBoundaryPointArrayRotate[0] = calcRotatePoint(rectBoundaryPointLeft, rectBoundaryPointTop, mCenterX, mCenterY, rotateAngle);
        rectBoundaryPointArrayRotate[1] = calcRotatePoint(rectBoundaryPointLeft, mCenterY, mCenterX, mCenterY, rotateAngle);
        rectBoundaryPointArrayRotate[2] = calcRotatePoint(mCenterX, rectBoundaryPointTop, mCenterX, mCenterY, rotateAngle);
        //计算偏移量
        float sideA = (float) Math.pow(Math.abs(mCenterX - rectBoundaryPointArrayRotate[1].x), 2)
            + (float) Math.pow(Math.abs(mCenterY - rectBoundaryPointArrayRotate[1].y), 2);
        double sideB = Math.pow(Math.abs(mCenterX - rectBoundaryPointArrayRotate[2].x), 2)
            + Math.pow(Math.abs(mCenterY - rectBoundaryPointArrayRotate[2].y), 2);
        // translateX and translateY are the rounded distances from the center to those two points;
        // for edges 100..300 by 50..150 the center is (200, 100) and the distances are 100 and 50.
        float translateX = Math.round(Math.sqrt(sideA));
        float translateY = Math.round(Math.sqrt(sideB));
        // Shifting back by those distances puts the local origin on the rectangle's rotated
        // top-left corner.
        canvas.translate(-(float) translateX, -(float) translateY);

        // Re-expresses the edges in the local frame; with the example above left becomes 100 -
        // (200 - 100) = 0, right 200, top 0, bottom 100, so the drawing lands centered on (200,
        // 100).
        rectBoundaryPointLeft = (float) (rectBoundaryPointLeft - (mCenterX - translateX));
        rectBoundaryPointRight = (float) (rectBoundaryPointRight - (mCenterX - translateX));
        rectBoundaryPointTop = (float) (rectBoundaryPointTop - (mCenterY - translateY));
        rectBoundaryPointBottom = (float) (rectBoundaryPointBottom - (mCenterY - translateY));

        textX = (float) (-translateX);
        textY = (float) (-translateY);
        mRotateDeviationX = (float) (mCenterX - translateX);
        mRotateDeviationY = (float) (mCenterY - translateY);

        // Owner labels are drawn only while the rectangle is unrotated, the list has entries and
        // the owner display flag is on.
        if (rotateAngle == 0 && ownerList != null && ownerList.size() > 0 && isShowPaintOwnerEnable) {
            int line = 1;
            float xOff = 0;
            for (int i = 0; i < ownerList.size(); i++) {
                //画文字背景
                float textWidth;
                float width;
                // An empty name still gets a pill of only the two paddings, but xOff does not move
                // for it, so the next label starts at the same x.
                if (TextUtils.isEmpty(ownerList.get(i))) {
                    textWidth = 0;
                } else {
                    textWidth = mPaintText.measureText(ownerList.get(i));
                }
                width = textWidth + mTextLeftPadding * 2;
                float textBgLeft = rectBoundaryPointLeft + xOff;
                // Row 1 sits just above the top edge; each later row is one pill height plus
                // spacing higher.
                float textBgTop = rectBoundaryPointTop - line * (mTextSpacingHeight + mTextBgHeight);
                float textBgRight = textBgLeft + width;
                float textBgBottom = textBgTop + mTextBgHeight;
                RectF textRectF = new RectF(textBgLeft, textBgTop, textBgRight, textBgBottom);
                canvas.drawRoundRect(textRectF, mTextSpacingHeight, mTextSpacingHeight, mPaintTextBg);

                float textX = textBgLeft + mTextLeftPadding;
                // Baseline is placed up from the pill bottom by the padding and the spacing value.
                float textY = textBgBottom - mTextTopPadding - mTextSpacingHeight;
                if (!TextUtils.isEmpty(ownerList.get(i))) {
                    canvas.drawText(ownerList.get(i), textX, textY, mPaintText);
                    // Labels advance left to right; once the running offset reaches 480 pixels the
                    // next label starts a new row above at xOff 0.
                    xOff += width + mTextSpacingWidth;
                    if (xOff >= 480) {
                        line++;
                        xOff = 0;
                    }
                }
            }
        }

        // The rotation handle is a circle of radius mTextBgHeight / 3 centered above the middle of
        // the top edge, joined to the edge by a line starting at the bottom of the circle.
        if (isRotateEnable) {
//            画旋转线
            mCircleCenterX = (rectBoundaryPointLeft + rectBoundaryPointRight) / 2;
            mCircleCenterY = rectBoundaryPointTop - mCircleSpacing;
            mCircleCenterY = mCircleCenterY - mTextBgHeight;
            canvas.drawCircle(mCircleCenterX, mCircleCenterY, mTextBgHeight / 3, scalePointPaint);
            canvas.drawLine(mCircleCenterX, mCircleCenterY + mTextBgHeight / 3, mCircleCenterX, rectBoundaryPointTop, mPaint);

            //画角度
            float textWidth = mPaintText.measureText(String.valueOf((int) rotateAngle));
            // The angle label sits just right of the circle; the value is cast to int, so 45.9
            // degrees shows as 45.
            float textBgLeft = mCircleCenterX + mTextHeight / 3 * 2;
            float textBgTop = mCircleCenterY + mTextBgHeight / 2 - mTextSpacingHeight - mTextBgHeight;
            float width = textWidth + mTextLeftPadding * 2;
            float textBgRight = textBgLeft + width;
            float textBgBottom = textBgTop + mTextBgHeight;
            RectF textRectF = new RectF(textBgLeft, textBgTop, textBgRight, textBgBottom);
            float textX = textBgLeft + mTextLeftPadding;
            float textY = textBgBottom - mTextTopPadding - mTextSpacingHeight;
            canvas.drawRoundRect(textRectF, mTextSpacingHeight, mTextSpacingHeight, mPaintTextBg);
            canvas.drawText(String.valueOf((int) rotateAngle), textX, textY, mPaintText);
        }

        // The outline is drawn after the labels and rotation handle, so it is painted over them
        // where they meet.
        canvas.drawRect(rectBoundaryPointLeft, rectBoundaryPointTop, rectBoundaryPointRight, rectBoundaryPointBottom, mPaint);
        // Without scaling, no handles are drawn, and the canvas state is restored before
        // returning.
        if (!isScaleEnable) {
            canvas.restore();
            return;
        }
        //draw scale point
        canvas.drawRect(rectBoundaryPointLeft - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointLeft + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        // Corner handles go top-left, top-right, bottom-right, bottom-left; the four after them
        // sit at the midpoints of the edges.
        canvas.drawRect(rectBoundaryPointRight - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointRight + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        canvas.drawRect(rectBoundaryPointRight - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointBottom - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointRight + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointBottom + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        canvas.drawRect(rectBoundaryPointLeft - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointBottom - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointLeft + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointBottom + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        // Half of the sorted width or height finds each edge midpoint; spacingWidth and
        // spacingHeight are already non-negative after the min and max sort.
        canvas.drawRect(rectBoundaryPointLeft + Math.abs(spacingWidth / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointLeft + Math.abs(spacingWidth / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        canvas.drawRect(rectBoundaryPointLeft - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + Math.abs(spacingHeight / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointLeft + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + Math.abs(spacingHeight / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        canvas.drawRect(rectBoundaryPointRight - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + Math.abs(spacingHeight / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointRight + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointTop + Math.abs(spacingHeight / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);

        canvas.drawRect(rectBoundaryPointLeft + Math.abs(spacingWidth / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointBottom - SCALE_OPERATOR_RECT_HALF_WIDTH,
            rectBoundaryPointLeft + Math.abs(spacingWidth / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH, rectBoundaryPointBottom + SCALE_OPERATOR_RECT_HALF_WIDTH, scalePointPaint);
        // Undoes the translate and rotate saved at the start of drawing.
        canvas.restore();
    }

    /**
     * Returns the code of the first hit box containing (x, y), or -1. Corners are tested before
     * edge midpoints, so when the rectangle is under 50 units wide the overlapping top-left and
     * top-middle boxes resolve to the corner.
     */
    public int isInScaleRect(float x, float y) {

        // Stays -1 when no box contains the point.
        int operatorDir = -1;

        PointF[] rectBoundaryPointArrayRotate = getRotateBoundaryPoint();

//        判断是否是缩放或者旋转操作
        if (x >= rectBoundaryPointArrayRotate[0].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[0].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[0].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[0].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            // Index 0 is the top-left corner; each branch uses the same 25-unit square around its
            // rotated point.
            operatorDir = SCALE_OPERATOR_LEFT_TOP;
        } else if (x >= rectBoundaryPointArrayRotate[1].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[1].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[1].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[1].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_MIDDLE_TOP;
        } else if (x >= rectBoundaryPointArrayRotate[2].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[2].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[2].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[2].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_RIGHT_TOP;
        } else if (x >= rectBoundaryPointArrayRotate[3].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[3].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[3].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[3].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_LEFT_MIDDLE;
        } else if (x >= rectBoundaryPointArrayRotate[4].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[4].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[4].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[4].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_RIGHT_MIDDLE;
        } else if (x >= rectBoundaryPointArrayRotate[5].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[5].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[5].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[5].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
        } else if (x >= rectBoundaryPointArrayRotate[6].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[6].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[6].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[6].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_MIDDLE_BOTTOM;
        } else if (x >= rectBoundaryPointArrayRotate[7].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && x <= rectBoundaryPointArrayRotate[7].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
            && y >= rectBoundaryPointArrayRotate[7].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
            && y <= rectBoundaryPointArrayRotate[7].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
        } else if (x >= rectBoundaryPointArrayRotate[8].x - mTextBgHeight / 3
            && x <= rectBoundaryPointArrayRotate[8].x + mTextBgHeight / 3
            && y >= rectBoundaryPointArrayRotate[8].y - mTextBgHeight / 3
            && y <= rectBoundaryPointArrayRotate[8].y + mTextBgHeight / 3 + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            // The rotation point is tested last with a smaller box of plus or minus mTextBgHeight
            // / 3, stretched 25 units further down toward the rectangle; while rotation is off a
            // hit there still returns -1.
            if (!isRotateEnable) {
                return -1;
            }
            operatorDir = ROTATE_OPERATOR;
        }

        return operatorDir;
    }

    /**
     * Converts a drag point for the active handle into {width ratio, height ratio, width change,
     * height change}, measured along the rectangle's own rotated axes. Returns null with no active
     * handle or when the pointer comes within miniScaleTo of the fixed opposite edge. Width and
     * height must be non-zero, since both are divisors here.
     */
    public float[] getScaleParams(float x, float y) {
        if (scaleOperatorDir < 0) {
            return null;
        }

        float obX = 1.0f;
        float obY = 1.0f;
        float ob2X = 0;
        float ob2Y = 0;
//        旋转角度转化为弧度
        double angle = (float) (rotateAngle * Math.PI / 180);
        float cosValue = (float) Math.cos(angle);
        float sinValue = (float) Math.sin(angle);

        // Handle positions are taken in unscaled shape coordinates, the same space as x and y.
        PointF[] rectBoundaryPointArrayRotate = getRotateBoundaryPoint();

        switch (scaleOperatorDir) {
            case SCALE_OPERATOR_LEFT_TOP:
                // The nearness test uses the unrotated opposite corner, so it stops the drag from
                // collapsing the rectangle to almost zero size on either axis.
                if (Math.abs(x - (mSourcePoint.x + width)) < miniScaleTo || Math.abs(y - (mSourcePoint.y + height)) < miniScaleTo) {
                    return null;
                }

                // Projects the pointer offset from the top-left handle onto the rotated axes. At
                // angle 0 with the handle at (100, 50), size 200 by 100 and the pointer at (90,
                // 40), ob2X = 10 and ob2Y = 10, giving ratios 1.05 and 1.1.
                ob2X = (rectBoundaryPointArrayRotate[0].x - x) * cosValue + (rectBoundaryPointArrayRotate[0].y - y) * sinValue;
                ob2Y = (x - rectBoundaryPointArrayRotate[0].x) * sinValue + (rectBoundaryPointArrayRotate[0].y - y) * cosValue;
                obX = (width + ob2X) / width;
                obY = (height + ob2Y) / height;
                int obXIsBigger = obX < 0 ? -1 : (obX == 0 ? 0 : 1);
                int obYIsBigger = obY < 0 ? -1 : (obY == 0 ? 0 : 1);
                // A negative ratio means the pointer crossed the opposite edge; the active handle
                // becomes the mirrored one so the next drag point is measured from that handle,
                // while this call still returns the negative ratio.
                if (obXIsBigger < 0 && obYIsBigger < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                } else if (obXIsBigger < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                } else if (obYIsBigger < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                }
                // Ratio lock copies the width ratio to the height and recomputes the height change
                // to match: ratio 1.05 with height 100 gives a change of 5.
                if (isRatioScaleEnable) {
                    ob2Y = (height) * (obX - 1);
                    obY = obX;
                }
                break;
            case SCALE_OPERATOR_MIDDLE_TOP:
                // Only the vertical distance to the bottom edge matters for the top-middle handle.
                if (Math.abs(mSourcePoint.y + height - y) < miniScaleTo) {
                    return null;
                }
                // Component of the pointer offset along the rectangle's vertical axis, positive
                // when the top edge moves outward.
                ob2Y = (x - rectBoundaryPointArrayRotate[1].x) * sinValue - (y - rectBoundaryPointArrayRotate[1].y) * cosValue;
                obY = (height + ob2Y) / height;
                // A ratio of zero or below hands control to the bottom-middle handle.
                scaleOperatorDir = obY > 0 ? SCALE_OPERATOR_MIDDLE_TOP : SCALE_OPERATOR_MIDDLE_BOTTOM;
                break;
            case SCALE_OPERATOR_RIGHT_TOP:
                if (Math.abs(mSourcePoint.x - x) < miniScaleTo || Math.abs(y - (mSourcePoint.y + height)) < miniScaleTo) {
                    return null;
                }

                // Same projection for the top-right handle, with the width change signed so moving
                // right grows the width.
                ob2X = (x - rectBoundaryPointArrayRotate[2].x) * cosValue - (rectBoundaryPointArrayRotate[2].y - y) * sinValue;
                ob2Y = (x - rectBoundaryPointArrayRotate[2].x) * sinValue + (rectBoundaryPointArrayRotate[2].y - y) * cosValue;
                obX = (width + ob2X) / width;
                obY = (height + ob2Y) / height;
                int obXIsBigger2 = obX < 0 ? -1 : (obX == 0 ? 0 : 1);
                int obYIsBigger2 = obY < 0 ? -1 : (obY == 0 ? 0 : 1);

                if (obXIsBigger2 < 0 && obYIsBigger2 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                } else if (obXIsBigger2 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                } else if (obYIsBigger2 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                }
                if (isRatioScaleEnable) {
                    ob2Y = (height) * (obX - 1);
                    obY = obX;
                }
                break;
            case SCALE_OPERATOR_RIGHT_MIDDLE:
                // Unlike the other handles this check uses <=, so a distance of exactly
                // miniScaleTo is also rejected.
                if (Math.abs(x - mSourcePoint.x) <= miniScaleTo) {
                    return null;
                }
                // Horizontal component of the offset from the right-middle handle; a ratio of
                // exactly zero keeps this handle, while the left-middle case flips at zero.
                ob2X = (x - rectBoundaryPointArrayRotate[4].x) * cosValue + (y - rectBoundaryPointArrayRotate[4].y) * sinValue;
                obX = (width + ob2X) / width;
                scaleOperatorDir = obX >= 0 ? SCALE_OPERATOR_RIGHT_MIDDLE : SCALE_OPERATOR_LEFT_MIDDLE;
                break;
            case SCALE_OPERATOR_RIGHT_BOTTOM:
                if (Math.abs(x - mSourcePoint.x) < miniScaleTo || Math.abs(y - mSourcePoint.y) < miniScaleTo) {
                    return null;
                }

                // Bottom-right projection: both changes grow as the pointer moves right and down
                // in the rectangle's own frame.
                ob2X = (x - rectBoundaryPointArrayRotate[7].x) * cosValue - (rectBoundaryPointArrayRotate[7].y - y) * sinValue;
                ob2Y = (rectBoundaryPointArrayRotate[7].x - x) * sinValue + (y - rectBoundaryPointArrayRotate[7].y) * cosValue;
                obX = (width + ob2X) / width;
                obY = (height + ob2Y) / height;
                int obXIsBigger3 = obX < 0 ? -1 : (obX == 0 ? 0 : 1);
                int obYIsBigger3 = obY < 0 ? -1 : (obY == 0 ? 0 : 1);
                if (obXIsBigger3 < 0 && obYIsBigger3 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                } else if (obXIsBigger3 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                } else if (obYIsBigger3 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                }
                if (isRatioScaleEnable) {
                    ob2Y = (height) * (obX - 1);
                    obY = obX;
                }
                break;
            case SCALE_OPERATOR_MIDDLE_BOTTOM:
                if (Math.abs(y - mSourcePoint.y) < miniScaleTo) {
                    return null;
                }
                // Vertical component of the offset from the bottom-middle handle; a ratio of zero
                // keeps this handle, while the top-middle case flips at zero.
                ob2Y = (rectBoundaryPointArrayRotate[6].x - x) * sinValue - (rectBoundaryPointArrayRotate[6].y - y) * cosValue;
                obY = (height + ob2Y) / height;
                scaleOperatorDir = obY >= 0 ? SCALE_OPERATOR_MIDDLE_BOTTOM : SCALE_OPERATOR_MIDDLE_TOP;
                break;
            case SCALE_OPERATOR_LEFT_BOTTOM:
                if (Math.abs(x - (mSourcePoint.x + width)) < miniScaleTo || Math.abs(y - mSourcePoint.y) < miniScaleTo) {
                    return null;
                }

                // Bottom-left projection: the width grows moving left and the height moving down;
                // crossing both edges hands over to the top-right handle.
                ob2X = (rectBoundaryPointArrayRotate[5].x - x) * cosValue - (y - rectBoundaryPointArrayRotate[5].y) * sinValue;
                ob2Y = (rectBoundaryPointArrayRotate[5].x - x) * sinValue + (y - rectBoundaryPointArrayRotate[5].y) * cosValue;
                obX = (width + ob2X) / width;
                obY = (height + ob2Y) / height;
                int obXIsBigger1 = obX < 0 ? -1 : (obX == 0 ? 0 : 1);
                int obYIsBigger1 = obY < 0 ? -1 : (obY == 0 ? 0 : 1);
                if (obXIsBigger1 < 0 && obYIsBigger1 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                } else if (obXIsBigger1 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                } else if (obYIsBigger1 < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                }
                if (isRatioScaleEnable) {
                    ob2Y = (height) * (obX - 1);
                    obY = obX;
                }
                break;
            case SCALE_OPERATOR_LEFT_MIDDLE:
                if (Math.abs(mSourcePoint.x + width - x) < miniScaleTo) {
                    return null;
                }
                // Horizontal component of the offset from the left-middle handle, positive when
                // the left edge moves outward.
                ob2X = (rectBoundaryPointArrayRotate[3].x - x) * cosValue + (rectBoundaryPointArrayRotate[3].y - y) * sinValue;
                obX = (width + ob2X) / width;
                scaleOperatorDir = obX > 0 ? SCALE_OPERATOR_LEFT_MIDDLE : SCALE_OPERATOR_RIGHT_MIDDLE;
                break;
            case ROTATE_OPERATOR:
                // Rotation keeps the ratios at 1 and the changes at 0, so the returned array
                // leaves the size alone and only rotateAngle changes.
                PointF boundaryPoint = mSourcePoint;

                float rectBoundaryPointLeft = boundaryPoint.x;
                float rectBoundaryPointTop = boundaryPoint.y;

                float centerX = (rectBoundaryPointLeft + width / 2);
                float centerY = (rectBoundaryPointTop + height / 2);

                // Pivot is the unscaled center and the reference point is the unrotated rotation
                // handle position; the result is written straight into rotateAngle, replacing any
                // earlier angle.
                float in_angle = getIn_angle(centerX, centerY, centerX, rectBoundaryPointTop - mCircleSpacing - mTextBgHeight, x, y);
                rotateAngle = in_angle;
                break;
            default:
                break;
        }
        // Handles that did not set a component return its defaults: ratio 1 and change 0.
        return new float[]{obX, obY, ob2X, ob2Y};
    }


    @Override
    public boolean isInBoundary(float x, float y) {
        // Sorted edges make the test work for negative sizes; edges count as inside, and rotation
        // is not considered.
        float rectLeft = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float rectRight = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float rectTop = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float rectBottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        return rectLeft <= x && rectRight >= x && rectTop <= y && rectBottom >= y;
    }


    @Override
    public boolean isTouchShape(float x, float y) {
        // Always false, so selection through this method never reports a touch on this shape.
        return false;
    }

    @Override
    public RectF getBoundary() {
        // Returns a new sorted rectangle each call, so changing it does not move the shape.
        RectF tmpRectF = new RectF();
        tmpRectF.left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        tmpRectF.bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        tmpRectF.right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        tmpRectF.top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        return tmpRectF;
    }

    @Override
    public void moveShapeBy(float movedX, float movedY) {
        // Moving shifts only the origin; size and angle stay the same.
        mSourcePoint.x += movedX;
        mSourcePoint.y += movedY;
    }

    @Override
    public void scaleShapeBy(int scaleDirection, float operateX, float operateY, float movedX, float movedY, RectF boundRect, boolean keepRatio) {

    }

    public void setBoundaryRect(RectF tmpBoundRect) {
        // A null rectangle leaves the shape unchanged.
        if (tmpBoundRect == null) {
            return;
        }
        mSourcePoint.x = tmpBoundRect.left;
        mSourcePoint.y = tmpBoundRect.top;
        // RectF.width and height are right minus left and bottom minus top, so an unsorted
        // rectangle gives negative sizes here.
        width = tmpBoundRect.width();
        height = tmpBoundRect.height();
    }

    @Override
    public boolean isBoundaryOverlap(RectF selectRegion) {
        float left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        // Edges that only touch count as overlap, since only strict gaps on one side give false;
        // rotation is ignored.
        return !(selectRegion.right < left || selectRegion.bottom < top || right < selectRegion.left || bottom < selectRegion.top);
    }

    @Override
    public boolean isValid() {
        // Only a zero size on either axis is invalid; negative sizes from upward or leftward drags
        // are accepted.
        return !(width == 0 || height == 0);
    }

    @Override
    public void appendPoint(PointF tempPoint) {
        // Size is signed from the origin: origin (100, 100) and point (60, 130) give width -40 and
        // height 30.
        width = tempPoint.x - mSourcePoint.x;
        height = tempPoint.y - mSourcePoint.y;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        ArrayList<PointF> mPointList = new ArrayList<>();
        // The first and last entries are the same mSourcePoint object, closing the outline; later
        // changes to its x or y show through this list, while setSelectedStartPoint swaps in a new
        // object the list does not follow.
        mPointList.add(mSourcePoint);
        mPointList.add(new PointF(mSourcePoint.x + width, mSourcePoint.y));
        mPointList.add(new PointF(mSourcePoint.x + width, mSourcePoint.y + height));
        mPointList.add(new PointF(mSourcePoint.x, mSourcePoint.y + height));
        mPointList.add(mSourcePoint);
        return mPointList;
    }

    @Override
    public void copyShape(Shape tmpShape) {
        // The cast throws ClassCastException for any other shape type; only the size is copied,
        // not the origin or the angle.
        RectBoundaryShape tempRectBoundaryShape = (RectBoundaryShape) tmpShape;
        this.width = tempRectBoundaryShape.getWidth();
        this.height = tempRectBoundaryShape.getHeight();
    }

    /**
     * 当一次绘画操作开始
     */
    public void setSelectedStartPoint(int x, int y) {
        // Creates a new origin object rather than changing the old one.
        mSourcePoint = new PointF(x, y);
    }

    /**
     * 当一次绘画操作结束时，设置终点的坐标； width 区域的宽度 height 区域的高度
     */
    public void setSelectedEndPoint(int x, int y) {
        // Signed, like appendPoint, so an end point above or left of the start gives a negative
        // size.
        width = x - mSourcePoint.x;
        height = y - mSourcePoint.y;
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        isShowPaintOwnerEnable = showPaintOwnerEnable;
    }

    @Override
    public void setAngle(float angle) {
        // Sets the angle directly in degrees, the same field the rotate drag in getScaleParams
        // writes.
        this.rotateAngle = angle;
    }

    public void setRotateEnable(boolean enable) {
        this.isRotateEnable = enable;
    }

    public void setRatioScaleEnable(boolean ratioScaleEnable) {
        isRatioScaleEnable = ratioScaleEnable;
    }
}
