package com.baijiayun.livecore.ppt.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.ETriangleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SingleArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.StraightLineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import java.security.SecureRandom;

public class ShapeUtils {

    /**
     * Bold and italic for texts drawn from now on. The app sets them; new text shapes read them.
     */
    public static boolean isFontWeight = false;
    public static boolean isFontItalic = false;

    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int NONCE_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random 16-character string of letters and digits. Every shape gets one as its number, which
     * ties the appended segments of a doodle and the local preview to the shape sent.
     */
    public static String generateNonceStr() {
        StringBuilder builder = new StringBuilder(NONCE_LENGTH);
        for (int i = 0; i < NONCE_LENGTH; i++) {
            builder.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * The drawing shape for a shape type. angle is the rotation in degrees for the shapes that
     * rotate (rectangles, ovals, bitmaps, doodles). Solid types fill with the paint colour;
     * MarkerDoodle is a doodle, Mouse a laser point. DottedLine has no shape of its own (a dashed
     * line is a straight line drawn with a dashed paint), so it gives null.
     */
    public static Shape createShape(LPConstants.ShapeType shapeType, Paint paint, float angle) {
        switch (shapeType) {
            case StraightLine:
                return new StraightLineShape(paint);
            case Arrow:
                return new SingleArrowShape(paint, true, false);
            case DoubleArrow:
                return new SingleArrowShape(paint, true, true);
            case Rect:
                return new RectShape(paint, angle);
            case RectSolid:
                RectShape rectShape = new RectShape(paint, true);
                rectShape.setAngle(angle);
                return rectShape;
            case Oval:
            case OvalSolid:
                OvalShape ovalShape = new OvalShape(paint, shapeType == LPConstants.ShapeType.OvalSolid);
                ovalShape.setAngle(angle);
                return ovalShape;
            case Triangle:
                return new ETriangleShape(paint);
            case TriangleSolid:
                return new ETriangleShape(paint, true);
            case Text:
                return new TextShape(paint);
            case Point:
            case Mouse:
                return new LaserShape(paint);
            case Bitmap:
                return new BitmapShape(paint, angle);
            case Doodle:
            case MarkerDoodle:
                return new DoodleShape(paint, null, angle);
            default:
                return null;
        }
    }

    /**
     * Frame around the text being edited: grey, 2 px, dashed 5 on 5 off.
     */
    public static Paint getTextEditPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        return paint;
    }

    /**
     * Rubber band of a select drag: 30% black, 1 px, dashed 5 on 5 off.
     */
    public static Paint getSelectedRectPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#4D000000"));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        return paint;
    }
}
