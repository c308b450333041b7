/*
 * Converts whiteboard shapes between LPShapeModel, which stores positions and sizes as fractions
 * of the board, and drawable Shape objects measured in view pixels. getShapeFromModel maps each
 * logical value v to v * scale + padding and builds a Paint from the model's colors, alphas,
 * widths and dash type. getModelFromShape reverses this by subtracting the padding and dividing by
 * the scale, and writes the points either as a ShapePointCodec string or as a JSON array of
 * four-decimal strings. Rectangles, straight lines, single arrows and triangles are all sent as
 * Doodle point lists, some closed and some open. The only shared state is the static user info
 * from setUserInfo, whose number is stamped on every outgoing model.
 */
package com.baijiayun.livecore.ppt.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ShapePointCodec;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.ArrowShape;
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
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The lint suppression covers the String.format calls below that take no Locale, such as the hex
 * color formatting; getFormattedRatio passes Locale.ENGLISH explicitly.
 */
@SuppressLint("DefaultLocale")
public class LPShapeConverter {
    private static String USER_NAME;
    /**
     * Written to model.userNumber on every model built by getModelFromShape; it stays null until
     * setUserInfo is called.
     */
    private static String USER_NUMBER;

    /**
     * Stores the user identity in static fields, so it applies to every later conversion in the
     * process until it is called again. Call it before getModelFromShape, or outgoing models carry
     * a null userNumber.
     */
    public static void setUserInfo(String userName, String userNumber) {
        USER_NUMBER = userNumber;
        USER_NAME = userName;
    }

    /**
     * 根据逻辑位置、缩放比例、偏移量获得传递的shape及实际的shape
     *
     * @param model        LPShapeModel
     * @param scaleX       横向缩放比例
     * @param scaleY       纵向缩放比例
     * @param paddingLeft  左部距离
     * @param paddingTop   上部距离
     * @return shape
     */
    public static Shape getShapeFromModel(LPShapeModel model, int scaleX, int scaleY, int paddingLeft, int paddingTop) {
        Paint paint;
        Shape shape = null;
        // A model without a name or a number yields null before any Paint is built, so callers
        // must handle a null shape.
        if (model == null || model.name == null || model.number == null) {
            return null;
        }
        paint = new Paint();
        Paint fillPaint = null;
        // dashType 1 gives a pattern of 10 px drawn and 10 px gap, starting at phase 0; any other
        // value keeps solid lines. Only the stroke paint gets this effect, and the fill paints
        // built below do not.
        if (model.dashType == 1) {
            PathEffect effect = new DashPathEffect(new float[]{10, 10}, 0);
            paint.setPathEffect(effect);
        }
        // Outer catch: an exception thrown before a case assigns shape leaves it null, and the
        // method returns null. An exception thrown after the assignment keeps the partly
        // configured shape, which still gets its id and user fields below. Float.parseFloat throws
        // on null as well as on malformed text, so missing numeric fields also end up here.
        try {
            // A name that matches no case leaves shape null, so the method returns null.
            switch (model.name) {
                case Doodle:
                    try {
                        paint.setAntiAlias(true);
                        paint.setDither(true);
                        paint.setStyle(Paint.Style.STROKE);
                        // lineWidth is used as-is in pixels and is not multiplied by the scale,
                        // unlike the arrow thickness and the text size below.
                        paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                        // A closed doodle may carry a separate fill, while an open one only gets
                        // the stroke color and alpha.
                        if (model.autoClosePath) {
                            try {
                                if (!TextUtils.isEmpty(model.strokeStyle)) {
                                    paint.setColor(Color.parseColor(model.strokeStyle));
                                }
                            } catch (IllegalArgumentException e) {
                                // An unparseable color falls back to fully transparent, so the
                                // stroke becomes invisible instead of the shape failing. When
                                // strokeStyle is empty, no color is set and the paint keeps its
                                // default color.
                                paint.setColor(Color.parseColor("#00000000"));
                                e.printStackTrace();
                            }
                            // Alpha arrives as a 0..1 fraction and is scaled to 0..255 with
                            // truncation, so 0.5 becomes 127. Calling setAlpha after setColor
                            // overrides any alpha taken from the color string.
                            if (model.strokeAlpha != null) {
                                paint.setAlpha((int) (model.strokeAlpha * 255));
                            }
                            // A fill paint is created only when fillStyle is present and fillAlpha
                            // is non-null and non-zero; otherwise fillPaint stays null and
                            // DoodleShape gets no fill. The fillStyle parse here has no guard, so
                            // a bad value aborts this case before the shape exists, and the method
                            // returns null.
                            if (model.fillStyle != null && model.fillAlpha != null && model.fillAlpha != 0) {
                                fillPaint = new Paint();
                                fillPaint.setStyle(Paint.Style.FILL);
                                fillPaint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                                fillPaint.setAntiAlias(true);
                                fillPaint.setDither(true);
                                fillPaint.setColor(Color.parseColor(model.fillStyle));
                                fillPaint.setAlpha((int) (model.fillAlpha * 255));
                            }
                        } else {
                            try {
                                if (!TextUtils.isEmpty(model.strokeStyle)) {
                                    paint.setColor(Color.parseColor(model.strokeStyle));
                                }
                            } catch (IllegalArgumentException e) {
                                paint.setColor(Color.parseColor("#00000000"));
                                e.printStackTrace();
                            }
                            if (model.strokeAlpha != null) {
                                paint.setAlpha((int) (model.strokeAlpha * 255));
                            }
                        }
                        // The model stores rotation in radians, while the shape takes whole
                        // degrees; see radians2Degrees.
                        DoodleShape lpShape = new DoodleShape(paint, fillPaint, radians2Degrees(model.rotate));
                        shape = lpShape;
                        // Example: x "0.25" with scaleX 800 and paddingLeft 10 gives 0.25 * 800 +
                        // 10 = 210 px.
                        if (model.x != null && model.y != null) {
                            lpShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                    , Float.parseFloat(model.y) * scaleY + paddingTop));
                        }
                        lpShape.autoClosePath = model.autoClosePath;
                        ArrayList<PointF> list = new ArrayList<>();
                        // encodeType 2 means points is a ShapePointCodec string of logical
                        // coordinates. Any other value is read as a JSON array of ShapePoint
                        // entries whose x and y are numeric strings.
                        if (model.encodeType == 2) {
                            List<PointF> tmp = ShapePointCodec.decode(model.points);
                            // Each decoded point is copied into a new PointF and scaled and offset
                            // the same way as the source point.
                            for (PointF pointF : tmp) {
                                PointF p = new PointF();
                                p.x = pointF.x * scaleX + paddingLeft;
                                p.y = pointF.y * scaleY + paddingTop;
                                list.add(p);
                            }
                        } else {
                            try {
                                ArrayList<LPShapeModel.ShapePoint> p = LPJsonUtils.gson.fromJson(
                                        model.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                                        }.getType());
                                for (LPShapeModel.ShapePoint sp : p) {
                                    PointF pf = new PointF();
                                    pf.x = Float.parseFloat(sp.x) * scaleX + paddingLeft;
                                    pf.y = Float.parseFloat(sp.y) * scaleY + paddingTop;
                                    list.add(pf);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is set even when it is empty, so a doodle with unreadable
                        // points still exists but has no path.
                        lpShape.setPoints(list);
                        lpShape.index = model.index;
                        // isEnd arrives as an int flag, and only the value 1 marks the stroke as
                        // finished.
                        lpShape.isEnd = model.isEnd == 1;
                        lpShape.setSmooth(model.smooth);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // No explicit style is set for Rect, so Paint's default style applies. The second
                // RectShape argument only records whether a fillStyle is present, not its color.
                case Rect:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    try {
                        // Unlike the Doodle and Oval cases, strokeStyle is not checked for
                        // emptiness before it is parsed.
                        paint.setColor(Color.parseColor(model.strokeStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    if (model.strokeAlpha != null) {
                        paint.setAlpha((int) (model.strokeAlpha * 255));
                    }
                    RectShape rectShape = new RectShape(paint, model.fillStyle != null);
                    shape = rectShape;
                    try {
                        rectShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                , Float.parseFloat(model.y) * scaleY + paddingTop));
                        // Width and height are extents, so they are scaled but not offset by
                        // padding, and they are truncated to whole pixels.
                        rectShape.setWidth((int) (Float.parseFloat(model.width) * scaleX));
                        rectShape.setHeight((int) (Float.parseFloat(model.height) * scaleY));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Oval:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    try {
                        if (!TextUtils.isEmpty(model.strokeStyle)) {
                            paint.setColor(Color.parseColor(model.strokeStyle));
                        }
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    OvalShape oval;
                    // With a non-zero fillAlpha the oval is built from the fill paint instead of
                    // the stroke paint, so the stroke color, width and dash effect prepared above
                    // are not passed to it. fillStyle is parsed without a guard, so a bad or
                    // missing value aborts before shape is set, and the method returns null.
                    if (model.fillAlpha != null && model.fillAlpha != 0) {
                        Paint fillPaint2 = new Paint();
                        fillPaint2.setAntiAlias(true);
                        fillPaint2.setDither(true);
                        fillPaint2.setStyle(Paint.Style.FILL);
                        fillPaint2.setColor(Color.parseColor(model.fillStyle));
                        fillPaint2.setAlpha((int) (model.fillAlpha * 255));
                        // The second argument is true in this branch and false in the else branch
                        // below.
                        oval = new OvalShape(fillPaint2, model.fillAlpha != null && model.fillAlpha != 0);
                    } else {
                        oval = new OvalShape(paint, model.fillAlpha != null && model.fillAlpha != 0);
                    }
                    shape = oval;
                    // These calls sit outside any inner try. A missing x, y, width or height
                    // reaches the outer catch after shape has been set, leaving the oval only
                    // partly positioned.
                    oval.setAngle(radians2Degrees(model.rotate));
                    oval.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                            , Float.parseFloat(model.y) * scaleY + paddingTop));
                    oval.setWidth(Float.parseFloat(model.width) * scaleX);
                    oval.setHeight(Float.parseFloat(model.height) * scaleY);
                    break;
                case Arrow:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Arrow stroke width is thickness * scaleX, so it grows with the board width.
                    // The color comes from fillStyle rather than strokeStyle, and no alpha is
                    // applied.
                    paint.setStrokeWidth(Float.parseFloat(model.thickness) * scaleX);
                    try {
                        paint.setColor(Color.parseColor(model.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    ArrowShape arrowShape = new ArrowShape(paint);
                    shape = arrowShape;
                    try {
                        arrowShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                , Float.parseFloat(model.y) * scaleY + paddingTop));
                        // The end point is truncated to whole pixels before padding is added,
                        // while the start point keeps its fraction. measureArrow runs only after
                        // both endpoints are in place.
                        arrowShape.setEx((int) (Float.parseFloat(model.endX) * scaleX) + paddingLeft);
                        arrowShape.setEy((int) (Float.parseFloat(model.endY) * scaleY) + paddingTop);
                        arrowShape.measureArrow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Text:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Font size is the logical size times scaleX; for example, 0.02 with scaleX
                    // 1000 gives 20 px.
                    paint.setTextSize(Float.parseFloat(model.fontSize) * scaleX);
                    try {
                        // Text color is read from fillStyle, and its alpha from fillAlpha.
                        paint.setColor(Color.parseColor(model.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    if (model.fillAlpha != null) {
                        paint.setAlpha((int) (model.fillAlpha * 255));
                    }
                    TextShape textShape = new TextShape(paint);
                    shape = textShape;
                    try {
                        textShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                , Float.parseFloat(model.y) * scaleY + paddingTop));
                        textShape.setText(model.text);

                        // 未设置最大宽度时，以横向缩放比例减去x坐标作为最大行宽
                        if (model.maxWidth <= 1e-6f) {
                            // Example with scaleX 1000: x 0.3 gives 300, which is below 1000, so
                            // the max width is 1000 - 300 = 700 px. x 1.2 gives 1200, which is at
                            // least 1000, so the max width falls back to the full 1000 px.
                            if (Float.parseFloat(model.x) * scaleX >= scaleX) {
                                textShape.setMaxLineWidth(scaleX);
                            } else {
                                textShape.setMaxLineWidth(scaleX - Float.parseFloat(model.x) * scaleX);
                            }
                        } else {
                            // A stored maxWidth is a fraction of the board width and is scaled
                            // like the font size.
                            textShape.setMaxLineWidth(model.maxWidth * scaleX);
                        }
                        textShape.setTextBold(model.fontWeight);
                        textShape.setTextItalic(model.fontItalic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A laser pointer is always red, whatever colors the model holds. An x of exactly
                // "-1" marks it invalid, and y is then ignored.
                case Point:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(Color.RED);
                    LaserShape laserShape = new LaserShape(paint);
                    shape = laserShape;
                    try {
                        if ("-1".equals(model.x)) {
                            laserShape.setValid(false);
                        } else {
                            laserShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                    , Float.parseFloat(model.y) * scaleY + paddingTop));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Mouse:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(Color.RED);
                    // Handled exactly like Point. The variable declared in the Point case is
                    // reused here, which Java allows because all switch cases share one scope.
                    laserShape = new LaserShape(paint);
                    shape = laserShape;
                    try {
                        if ("-1".equals(model.x)) {
                            laserShape.setValid(false);
                        } else {
                            laserShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                    , Float.parseFloat(model.y) * scaleY + paddingTop));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Bitmap:
                    // Bitmap uses the bare Paint, which has only the dash effect if one was set.
                    // The source point taken from x and y is replaced below when points are
                    // present.
                    BitmapShape bitmapShape = new BitmapShape(paint, radians2Degrees(model.rotate));
                    shape = bitmapShape;
                    try {
                        bitmapShape.setSourcePoint(new PointF(Float.parseFloat(model.x) * scaleX + paddingLeft
                                , Float.parseFloat(model.y) * scaleY + paddingTop));
                        ArrayList<PointF> list = new ArrayList<>();
                        // Without points, the size comes straight from width and height, and the
                        // ratio is height / width. For example, 0.5 by 0.25 at scale 800 by 600
                        // gives 400 x 150 px and a ratio of 0.375. A zero width makes the ratio
                        // infinite or NaN under float division.
                        if (TextUtils.isEmpty(model.points)) {
                            bitmapShape.setWidth(Float.parseFloat(model.width) * scaleX);
                            bitmapShape.setHeight(Float.parseFloat(model.height) * scaleY);
                            bitmapShape.setRatio(bitmapShape.getHeight() / bitmapShape.getWidth());
                        } else {
                            if (model.encodeType == 2) {
                                List<PointF> tmp = ShapePointCodec.decode(model.points);
                                // Decoded points stay in logical units here; they are scaled once
                                // the bounding box is known.
                                list.addAll(tmp);
                            } else {
                                if (!TextUtils.isEmpty(model.points)) {
                                    // Rewrites model.x and model.y in the caller's model to the
                                    // smallest x and y among the JSON points, each parsed as a
                                    // PointF, and skips null entries. An empty array makes
                                    // Jarray.get(0) throw, which the catch at the end of this case
                                    // absorbs.
                                    JsonParser parser = new JsonParser();
                                    JsonArray Jarray = parser.parse(model.points).getAsJsonArray();
                                    Gson gson = new Gson();
                                    JsonElement next = Jarray.get(0);
                                    PointF point = gson.fromJson(next, PointF.class);
                                    // 提取一个最小x和最小y
                                    model.x = String.valueOf(point.x);
                                    model.y = String.valueOf(point.y);
                                    for (JsonElement pointItr : Jarray) {
                                        PointF p = gson.fromJson(pointItr, PointF.class);
                                        if (p != null) {
                                            model.x = String.valueOf(Math.min(Float.valueOf(model.x), p.x));
                                            model.y = String.valueOf(Math.min(Float.valueOf(model.y), p.y));
                                        }
                                    }
                                }

                                // The same string is parsed again, this time as ShapePoint pairs,
                                // to fill list with unscaled coordinates. On failure, list may
                                // stay empty.
                                try {
                                    ArrayList<LPShapeModel.ShapePoint> p = LPJsonUtils.gson.fromJson(
                                            model.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                                            }.getType());
                                    for (LPShapeModel.ShapePoint sp : p) {
                                        PointF pf = new PointF();
                                        pf.x = Float.parseFloat(sp.x);
                                        pf.y = Float.parseFloat(sp.y);
                                        list.add(pf);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Builds the bounding box of all points in logical units. An empty
                            // list makes get(0) throw. The catch at the end of this case then
                            // leaves the shape with the source point taken from x and y, no size,
                            // and no url.
                            float minX = list.get(0).x;
                            float maxX = list.get(0).x;
                            float minY = list.get(0).y;
                            float maxY = list.get(0).y;
                            for (int i = 1; i < list.size(); i++) {
                                minX = Math.min(minX, list.get(i).x);
                                maxX = Math.max(maxX, list.get(i).x);
                                minY = Math.min(minY, list.get(i).y);
                                maxY = Math.max(maxY, list.get(i).y);
                            }
                            // Example: points (0.1, 0.2) and (0.3, 0.6) with scale 1000 by 500 and
                            // no padding give a source point of (100, 100), a size of 200 x 200
                            // and a ratio of 1.
                            bitmapShape.setSourcePoint(new PointF(minX * scaleX + paddingLeft, minY * scaleY + paddingTop));
                            bitmapShape.setWidth((maxX - minX) * scaleX);
                            bitmapShape.setHeight((maxY - minY) * scaleY);
                            bitmapShape.setRatio(bitmapShape.getHeight() / bitmapShape.getWidth());
                        }
                        // The url is set only when nothing above it in this case threw.
                        bitmapShape.setUrl(model.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Identity and sender fields are copied to every non-null result, including shapes left
        // partly built by a caught exception.
        if (shape != null) {
            shape.id = model.id;
            shape.number = model.number;
            shape.dashType = model.dashType;
            shape.sendByUserName = model.userName;
            shape.sendByUserNumber = model.userNumber;
        }
        return shape;
    }

    /**
     * 获得发送时的LPShapeModel
     *
     * @param shape        要转换的shape
     * @param scaleX       横向缩放比例
     * @param scaleY       纵向缩放比例
     * @param paddingLeft  左部距离
     * @param paddingTop   上部距离
     * @param useDoodleHSB 为0时以编码格式发送点，否则以JSON格式发送
     * @return LPShapeModel
     */
    public static LPShapeModel getModelFromShape(Shape shape, int scaleX, int scaleY, int paddingLeft, int paddingTop, int useDoodleHSB) {
        // shape must be non-null, and so must its source point and paint, because they are read
        // before any type check.
        LPShapeModel model = new LPShapeModel();
        model.id = shape.id;
        model.number = shape.number;
        model.userName = shape.sendByUserName;
        // Pixel to logical: (210 - 10) / 800 = 0.25, which is sent as "0.2500".
        model.x = getFormattedRatio(shape.getSourcePoint().x - paddingLeft, scaleX);
        model.y = getFormattedRatio(shape.getSourcePoint().y - paddingTop, scaleY);
        // Stroke width is truncated to an int and not divided by the scale, matching the Doodle
        // case of getShapeFromModel, which reads lineWidth as unscaled pixels.
        model.lineWidth = String.valueOf((int) shape.getPaint().getStrokeWidth());
        // strokeStyle drops the alpha channel. The alpha travels separately as a 0..1 fraction, so
        // 255 becomes 1.0 and 128 about 0.502.
        model.strokeStyle = getColorHex(shape.getPaint().getColor());
        model.strokeAlpha = Float.valueOf(shape.getPaint().getAlpha()) / 255f;
        // userNumber comes from the static set by setUserInfo rather than from the shape, while
        // userName comes from the shape.
        model.userNumber = USER_NUMBER;
        model.dashType = shape.dashType;
        // The branches are tested in this order and the first match wins, so a shape that is an
        // instance of more than one listed type takes the earliest branch. A shape matching none
        // of them keeps only the common fields set above, and no name is assigned here.
        if (shape instanceof RectShape) {
            // A rectangle is sent as a closed, unsmoothed doodle built from shape.getPoints(), not
            // as a Rect model.
            model.name = LPConstants.ShapeType.Doodle;
            model.smooth = false;
            model.autoClosePath = true;
            RectShape rect = (RectShape) shape;
            if (rect.getFillPaint() != null) {
                Paint fillPaint = rect.getFillPaint();
                model.fillAlpha = (float) fillPaint.getAlpha() / 255;
                // The fill color is sent as uppercase RRGGBB with the alpha split out. For
                // example, 0x80FF0000 gives "#FF0000" and a fillAlpha of 128/255, about 0.502.
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            } else {
                // A missing fill paint is sent as fillAlpha 0, which the Doodle case of
                // getShapeFromModel treats as no fill.
                model.fillAlpha = (float) 0;
            }
            ArrayList<PointF> points = shape.getPoints();
            // useDoodleHSB 0 selects the compact codec with encodeType 2. Any other value sends a
            // JSON array of formatted strings with encodeType 0, and getShapeFromModel picks its
            // decoder from encodeType.
            if (useDoodleHSB == 0) {
                ArrayList<PointF> list = new ArrayList<>();
                for (PointF pointF : points) {
                    PointF p = new PointF();
                    // This is float division, so a zero scale yields Infinity or NaN instead of
                    // throwing.
                    p.x = (pointF.x - paddingLeft) / scaleX;
                    p.y = (pointF.y - paddingTop) / scaleY;
                    list.add(p);
                }
                model.encodeType = 2;
                model.points = ShapePointCodec.encode(list);
            } else {
                ArrayList<LPShapeModel.ShapePoint> list = new ArrayList<>();
                for (PointF pointF : points) {
                    // Each coordinate is rounded to four decimals, so JSON mode loses detail finer
                    // than 1/10000 of the scale.
                    LPShapeModel.ShapePoint p = new LPShapeModel.ShapePoint(
                            getFormattedRatio((pointF.x - paddingLeft), scaleX),
                            getFormattedRatio((pointF.y - paddingTop), scaleY));
                    list.add(p);
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(list);
            }
        } else if (shape instanceof DoodleShape) {
            model.name = LPConstants.ShapeType.Doodle;
            DoodleShape doodleShape = (DoodleShape) shape;
            model.smooth = doodleShape.isSmooth();
            model.autoClosePath = doodleShape.autoClosePath;
            // The shape holds degrees, while the model carries radians with no rounding.
            model.rotate = degrees2Radians(shape.rotateAngle);
            if (doodleShape.getFillPaint() != null) {
                Paint fillPaint = doodleShape.getFillPaint();
                model.fillAlpha = (float) fillPaint.getAlpha() / 255;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
                // For a closed doodle with a fill, the stroke color is overwritten with the fill
                // color, so outline and fill match when sent. strokeAlpha keeps the stroke paint's
                // alpha.
                if (model.autoClosePath) {
                    model.strokeStyle = model.fillStyle;
                }
            } else {
                model.fillAlpha = (float) 0;
            }
            ArrayList<PointF> points = shape.getPoints();
            if (useDoodleHSB == 0) {
                ArrayList<PointF> list = new ArrayList<>();
                for (PointF pointF : points) {
                    PointF p = new PointF();
                    p.x = (pointF.x - paddingLeft) / scaleX;
                    p.y = (pointF.y - paddingTop) / scaleY;
                    list.add(p);
                }
                model.encodeType = 2;
                model.points = ShapePointCodec.encode(list);
            } else {
                ArrayList<LPShapeModel.ShapePoint> list = new ArrayList<>();
                for (PointF pointF : points) {
                    LPShapeModel.ShapePoint p = new LPShapeModel.ShapePoint(
                            getFormattedRatio((pointF.x - paddingLeft), scaleX),
                            getFormattedRatio((pointF.y - paddingTop), scaleY));
                    list.add(p);
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(list);
            }
        } else if (shape instanceof TextShape) {
            model.name = LPConstants.ShapeType.Text;
            // Text color is sent as fillStyle, which is where the Text case of getShapeFromModel
            // reads it from.
            model.fillStyle = String.format("#%06X", (0xFFFFFF & shape.getPaint().getColor()));
            TextShape textShape = (TextShape) shape;
            // Font size is divided by scaleX, reversing the multiplication on receive: 20 px at
            // scaleX 1000 gives "0.02".
            model.fontSize = String.valueOf(textShape.getTextSize() / scaleX);
            // For text, a fixed line width, both alphas and the font family are sent whatever the
            // paint holds, so the paint's alpha is not carried.
            model.lineWidth = "2";
            model.strokeAlpha = (float) 1;
            model.fillAlpha = (float) 1;
            model.fontFamily = "sans-serif";
            model.fontItalic = textShape.getFontItalic();
            model.fontWeight = textShape.getFontWeight();
            // maxWidth is sent as a fraction of scaleX. On receive, values at or below 1e-6 count
            // as unset.
            model.maxWidth = textShape.getMaxLineWidth() / scaleX;
            model.text = textShape.getText();
        } else if (shape instanceof LaserShape) {
            // Laser pointer models drop number, stroke width, color and alpha by nulling them
            // after the common assignments.
            model.name = LPConstants.ShapeType.Point;
            model.number = null;
            model.lineWidth = null;
            model.strokeStyle = null;
            model.strokeAlpha = null;
        } else if (shape instanceof BitmapShape) {
            model.name = LPConstants.ShapeType.Bitmap;
            BitmapShape bitmapShape = (BitmapShape) shape;
            model.url = bitmapShape.getUrl();
            model.ratio = bitmapShape.getRatio();
            model.rotate = degrees2Radians(shape.rotateAngle);
            model.autoClosePath = true;
            // Width and height are sent alongside the points. On receive, the bounding box of the
            // points is used when points are present, and width and height are used otherwise.
            model.width = String.valueOf(bitmapShape.getWidth() / scaleX);
            model.height = String.valueOf(bitmapShape.getHeight() / scaleY);
            ArrayList<PointF> points = bitmapShape.getPoints();
            if (useDoodleHSB == 0) {
                ArrayList<PointF> list = new ArrayList<>();
                for (PointF pointF : points) {
                    PointF p = new PointF();
                    p.x = (pointF.x - paddingLeft) / scaleX;
                    p.y = (pointF.y - paddingTop) / scaleY;
                    list.add(p);
                }
                model.encodeType = 2;
                model.points = ShapePointCodec.encode(list);
            } else {
                ArrayList<LPShapeModel.ShapePoint> list = new ArrayList<>();
                for (PointF pointF : points) {
                    LPShapeModel.ShapePoint p = new LPShapeModel.ShapePoint(
                            getFormattedRatio((pointF.x - paddingLeft), scaleX),
                            getFormattedRatio((pointF.y - paddingTop), scaleY));
                    list.add(p);
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(list);
            }
            // Debug log of the rotation in degrees and the radian value just sent.
            LPLogger.d("******LPShapeConverter", "send : " + shape.rotateAngle + " : " + degrees2Radians(shape.rotateAngle));
        } else if (shape instanceof StraightLineShape) {
            // A straight line is sent as an open, unsmoothed doodle with no fill fields set.
            model.smooth = false;
            model.name = LPConstants.ShapeType.Doodle;
            model.autoClosePath = false;
            List<PointF> points = shape.getPoints();
            if (useDoodleHSB == 0) {
                ArrayList<PointF> list = new ArrayList<>();
                for (PointF pointF : points) {
                    PointF p = new PointF();
                    p.x = (pointF.x - paddingLeft) / scaleX;
                    p.y = (pointF.y - paddingTop) / scaleY;
                    list.add(p);
                }
                model.encodeType = 2;
                model.points = ShapePointCodec.encode(list);
            } else {
                ArrayList<LPShapeModel.ShapePoint> list = new ArrayList<>();
                for (PointF pointF : points) {
                    LPShapeModel.ShapePoint p = new LPShapeModel.ShapePoint(
                            getFormattedRatio((pointF.x - paddingLeft), scaleX),
                            getFormattedRatio((pointF.y - paddingTop), scaleY));
                    list.add(p);
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(list);
            }
        } else if (shape instanceof SingleArrowShape) {
            // A single arrow is sent as a closed, unsmoothed doodle outline, in the same way as
            // the rectangle.
            model.name = LPConstants.ShapeType.Doodle;
            model.smooth = false;
            model.autoClosePath = true;
            List<PointF> points = shape.getPoints();
            SingleArrowShape singleArrowShape = (SingleArrowShape) shape;
            if (singleArrowShape.getFillPaint() != null) {
                Paint fillPaint = singleArrowShape.getFillPaint();
                model.fillAlpha = (float) fillPaint.getAlpha() / 255;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            } else {
                model.fillAlpha = (float) 0;
            }
            if (useDoodleHSB == 0) {
                ArrayList<PointF> list = new ArrayList<>();
                for (PointF pointF : points) {
                    PointF p = new PointF();
                    p.x = (pointF.x - paddingLeft) / scaleX;
                    p.y = (pointF.y - paddingTop) / scaleY;
                    list.add(p);
                }
                model.encodeType = 2;
                model.points = ShapePointCodec.encode(list);
            } else {
                ArrayList<LPShapeModel.ShapePoint> list = new ArrayList<>();
                for (PointF pointF : points) {
                    LPShapeModel.ShapePoint p = new LPShapeModel.ShapePoint(
                            getFormattedRatio((pointF.x - paddingLeft), scaleX),
                            getFormattedRatio((pointF.y - paddingTop), scaleY));
                    list.add(p);
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(list);
            }
        } else if (shape instanceof OvalShape) {
            // An oval is sent only by its size, rotation and fill. No points are sent, and the
            // common x and y give its source point.
            model.name = LPConstants.ShapeType.Oval;
            model.smooth = false;
            OvalShape oval = (OvalShape) shape;
            model.width = String.valueOf(oval.getWidth() / scaleX);
            model.height = String.valueOf(oval.getHeight() / scaleY);
            model.rotate = degrees2Radians(shape.rotateAngle);
            if (oval.getFillPaint() != null) {
                Paint fillPaint = oval.getFillPaint();
                model.fillAlpha = (float) fillPaint.getAlpha() / 255;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            } else {
                model.fillAlpha = (float) 0;
            }
        } else if (shape instanceof ETriangleShape) {
            // A triangle is sent as a closed, unsmoothed doodle with its fill, in the same way as
            // the rectangle.
            model.name = LPConstants.ShapeType.Doodle;
            model.smooth = false;
            model.autoClosePath = true;
            ETriangleShape eTriangleShape = (ETriangleShape) shape;
            if (eTriangleShape.getFillPaint() != null) {
                Paint fillPaint = eTriangleShape.getFillPaint();
                model.fillAlpha = (float) fillPaint.getAlpha() / 255;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            } else {
                model.fillAlpha = (float) 0;
            }
            ArrayList<PointF> points = shape.getPoints();
            if (useDoodleHSB == 0) {
                ArrayList<PointF> list = new ArrayList<>();
                for (PointF pointF : points) {
                    PointF p = new PointF();
                    p.x = (pointF.x - paddingLeft) / scaleX;
                    p.y = (pointF.y - paddingTop) / scaleY;
                    list.add(p);
                }
                model.encodeType = 2;
                model.points = ShapePointCodec.encode(list);
            } else {
                ArrayList<LPShapeModel.ShapePoint> list = new ArrayList<>();
                for (PointF pointF : points) {
                    LPShapeModel.ShapePoint p = new LPShapeModel.ShapePoint(
                            getFormattedRatio((pointF.x - paddingLeft), scaleX),
                            getFormattedRatio((pointF.y - paddingTop), scaleY));
                    list.add(p);
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(list);
            }
        }
        return model;
    }

    /**
     * Divides a pixel distance by the scale and formats the result with four decimals under
     * Locale.ENGLISH, so the decimal separator is a dot whatever the device locale. For example,
     * (200, 800) gives "0.2500".
     */
    private static String getFormattedRatio(float px, float scale) {
        return String.format(Locale.ENGLISH, "%.4f", px / scale);
    }

    /**
     * Returns the lowercase RRGGBB of the color with the alpha byte masked off; for example,
     * 0xFFFF0000 gives "#ff0000". The value 0, transparent black, returns "#000000".
     */
    private static String getColorHex(int c) {
        String s = String.format("%06x", c & 0xFFFFFF);
        return c == 0 ? "#000000" : "#" + s;
    }

    /**
     * Converts radians to whole degrees with Math.round and maps exactly 360 to 0: 1.5708 gives
     * 90, and 6.2832 gives 360, which becomes 0. Other results pass through unchanged, including
     * negative values and values above 360.
     */
    private static float radians2Degrees(float angle) {
        long a = Math.round(Math.toDegrees(angle));
        if (a == 360) return 0;
        return a;
    }

    /**
     * The reverse conversion used when sending. The result is not rounded, so 90 degrees sends
     * about 1.5708.
     */
    private static float degrees2Radians(float degrees) {
        return (float) Math.toRadians(degrees);
    }
}
