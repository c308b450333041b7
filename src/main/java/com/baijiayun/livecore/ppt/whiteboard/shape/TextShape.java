/*
 * Renders whiteboard text at the source point, wrapped to an optional maximum line width and
 * styled by the bold and italic flags. Each onDraw scales the font and the wrap width by the
 * matrix's x scale, rebuilds a StaticLayout and draws it at the mapped anchor. It then records the
 * text's size both in pixels and in unscaled units. Hit tests, overlap and getBoundary all read
 * the values from the last draw, so they see a zero-sized area until the text has been drawn once.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

public class TextShape extends Shape {
    public StaticLayout layout;
    private String mText;
    /**
     * textSize is in unscaled units; width and height are the last drawn size in pixels, and
     * minWidth and minHeight are that size divided by the matrix scale.
     */
    private float textSize, width, height, minWidth, minHeight;
    private final TextPaint textPaint;
    /**
     * Screen-space position of the anchor from the last onDraw.
     */
    private final float[] mPoints = new float[2];
    //正粗斜体
    private boolean isFontWeight = false;
    private boolean isFontItalic = false;

    private float maxLineWidth;

    private IOnTextShapeChangeLister mOnShapeChangeListener;

    public TextShape(Paint mPaint) {
        super(mPaint);
        textPaint = new TextPaint(mPaint);
        textSize = this.textPaint.getTextSize();
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    public void setMaxLineWidth(float width) {
        // The width is never less than one text size: with text size 24, a request for 10 stores
        // 24. A later setTextSize does not clamp it again.
        this.maxLineWidth = Math.max(width, textSize);
    }

    public void setOnShapeChangeListener(IOnTextShapeChangeLister listener) {
        mOnShapeChangeListener = listener;
    }

    public float getMaxLineWidth() {
        return maxLineWidth;
    }

    public void setTextBold(boolean bold) {
        this.isFontWeight = bold;
    }

    public void setTextItalic(boolean italic) {
        this.isFontItalic = italic;
    }

    public boolean getFontWeight() {
        return isFontWeight;
    }

    public boolean getFontItalic() {
        return isFontItalic;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void appendPoint(PointF point) {

    }

    @Override
    public ArrayList<PointF> getPoints() {
        return null;
    }

    @Override
    public void copyShape(Shape copyShape) {
        // Casting throws ClassCastException for any other shape type; text size and position are
        // not copied.
        TextShape shape = (TextShape) copyShape;
        this.mText = shape.getText();
        this.isFontItalic = shape.getFontItalic();
        this.isFontWeight = shape.getFontWeight();
        this.maxLineWidth = shape.getMaxLineWidth();
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo rectF) {
        // With no text nothing is drawn, and the sizes from an earlier draw stay as they were.
        if (this.mText == null) {
            return;
        }

        float[] mv = new float[10];
        matrix.getValues(mv);
        float scaleX = mv[Matrix.MSCALE_X];
        float scaleY = mv[Matrix.MSCALE_Y];
        float transX = mv[Matrix.MTRANS_X];
        float transY = mv[Matrix.MTRANS_Y];
        // Only the x scale sets the font size; the y scale is used below only to turn the layout
        // height back into unscaled units.
        textPaint.setTextSize(textSize * scaleX);
        textPaint.setFakeBoldText(isFontWeight);
        textPaint.setStyle(Paint.Style.FILL);
        if (isFontItalic) {
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            textPaint.setTypeface(Typeface.SANS_SERIF);
        }
        // A width of zero or less means no wrapping. abs keeps the width positive when scaleX is
        // negative; for example, 200 at scale 1.5 gives a 300 px wrap width.
        float maxWidth = maxLineWidth <= 0 ? Integer.MAX_VALUE : maxLineWidth;
        int maxLineWidthWithScale = (int) Math.abs(maxWidth * scaleX);
        // StaticLayout.Builder exists from API 23; older releases use the constructor with normal
        // alignment and no extra line spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(mText, 0, mText.length(), textPaint, maxLineWidthWithScale).build();
        } else {
            layout = new StaticLayout(mText, textPaint, maxLineWidthWithScale, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        }
        canvas.save();
        float[] point = new float[2];
        point[0] = mSourcePoint.x;
        point[1] = mSourcePoint.y;
        matrix.mapPoints(point);
        mPoints[0] = point[0];
        mPoints[1] = point[1];
        if (rectF != null) {
            // The clip region is shifted by the matrix translation only, not scaled.
            canvas.clipRect(rectF.left + transX, rectF.top + transY, rectF.right + transX, rectF.bottom + transY);
        }
        canvas.translate(mPoints[0], mPoints[1]);
        layout.draw(canvas);
        canvas.restore();
        // The layout width equals the wrap width, so taking the smaller of it and measureText
        // gives the text's own width; dividing by the scales gives the unscaled sizes used by
        // getBoundary.
        width = Math.min(textPaint.measureText(mText), layout.getWidth());
        height = layout.getHeight();
        minWidth = width / scaleX;
        minHeight = layout.getHeight() / scaleY;
        if (mOnShapeChangeListener != null) {
            mOnShapeChangeListener.onTextShapeChange(canvas, minWidth, minHeight);
            // The listener hears only the next draw and is cleared afterwards, so it must be set
            // again to hear about a later one.
            mOnShapeChangeListener = null;
        }
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return mPoints[0] <= x && x <= mPoints[0] + width
                && y >= mPoints[1] && y <= mPoints[1] + height;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        // Always true, unlike isInBoundary, which checks the drawn area.
        return true;
    }

    @Override
    public RectF getBoundary() {
        RectF result = new RectF();
        result.left = mSourcePoint.x;
        result.right = mSourcePoint.x + minWidth;
        result.top = mSourcePoint.y;
        result.bottom = mSourcePoint.y + minHeight;
        return result;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    @Override
    public void scaleShapeBy(int touchType, float touchingPX, float touchingPY, float dx, float dy, RectF boundary, boolean isAxisSymmetry) {

    }

    public float getTextSize() {
        return textSize;
    }


    @Override
    public boolean isBoundaryOverlap(RectF boundary) {
        if (boundary.right < mPoints[0]) {
            return false;
        }
        if (boundary.bottom < mPoints[1]) {
            return false;
        }
        if (mPoints[0] + width < boundary.left) {
            return false;
        }
        if (mPoints[1] + height < boundary.top) {
            return false;
        }
        return true;
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    public float getTextWidth(float scaleX) {
        if (layout == null) return 0;
        // Recomputes the width for a scale the caller supplies, using the last built layout;
        // returns 0 before any draw.
        return Math.min(textPaint.measureText(mText), layout.getWidth()) / scaleX;
    }

    public float getTextHeight(float scaleY) {
        if (layout == null) return 0;
        return layout.getHeight() / scaleY;
    }

    public interface IOnTextShapeChangeLister {
        void onTextShapeChange(Canvas canvas, float textWidth, float textHeight);
    }
}
