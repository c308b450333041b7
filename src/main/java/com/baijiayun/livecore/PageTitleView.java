/*
 * An image view that paints a page label centred over a fixed title background bitmap. Every
 * constructor ends in initResources, which decodes the bitmap and sets up the text paint, so
 * onDraw can rely on both. setPageText stores the label and invalidates the view so it redraws.
 * While the label is null or empty, only the base image is drawn.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.livecore.utils.DisplayUtils;

public class PageTitleView extends AppCompatImageView {
    public Bitmap titleBitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public String pageText;
    public Paint textPaint;
    public Rect textBounds;
    public int textOffset;

    public PageTitleView(Context context) {
        this(context, null);
    }

    public PageTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(pageText)) {
            return;
        }
        canvas.drawBitmap(titleBitmap, 0, 0, null);
        // The text is centred on the bitmap. For x, half the leftover width is taken, then
        // textOffset is subtracted; for a bitmap 100 wide, text 40 wide and offset 3, x = 30 - 3 =
        // 27. For y, the bitmap and text heights are added and halved, which puts the baseline
        // below the midpoint.
        textPaint.getTextBounds(pageText, 0, pageText.length(), textBounds);
        // Only the exact label 白板 is also raised by textOffset.
        if("白板".equals(pageText)){
            canvas.drawText(pageText, (bitmapWidth - textBounds.width()) / 2 - textOffset, (bitmapHeight + textBounds.height()) / 2 - textOffset, textPaint);
        }else{
            canvas.drawText(pageText, (bitmapWidth - textBounds.width()) / 2 - textOffset, (bitmapHeight + textBounds.height()) / 2, textPaint);
        }
    }

    public void setPageText(String pageText) {
        this.pageText = pageText;
        invalidate();
    }

    public final void initResources() {
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_bg_ppt_page_title);
        bitmapWidth = titleBitmap.getWidth();
        bitmapHeight = titleBitmap.getHeight();
        textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(0xE1);
        textPaint.setColor(getResources().getColor(R.color.lp_ppt_white));
        // Text size and offset are converted from dp, so they scale with screen density.
        textPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12.0F));
        textOffset = DisplayUtils.dip2px(getContext(), 1.0F);
    }
}
