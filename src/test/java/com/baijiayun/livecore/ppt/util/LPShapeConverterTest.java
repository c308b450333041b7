/*
 * Tests that LPShapeConverter turns whiteboard shapes in view pixels, offset by LEFT and TOP, into
 * LPShapeModel page fractions and back. A last argument of 0 sends points through ShapePointCodec
 * (encodeType 2); 1 writes them as JSON strings (encodeType 0). Rectangles come back as closed
 * doodles; ovals and text keep their size; models without a number give no shape. ShapePointCodec
 * is also checked for bit-exact float round trips and for empty input.
 */
package com.baijiayun.livecore.ppt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ShapePointCodec;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The whiteboard shape conversion both ways, with the point codec (encodeType 2) and the JSON form.
 * Native graphics: the legacy Paint shadow loses the text size in new Paint(Paint), which shapes use.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LPShapeConverterTest {

    /**
     * The offsets are taken off before dividing: (LEFT + 80, TOP + 60) becomes (80/800, 60/600) =
     * (0.1, 0.1).
     */
    private static final int W = 800, H = 600, LEFT = 40, TOP = 20;

    private static Paint paint(int color, float width) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * Points are compared within 0.01, since they pass through fractions and back.
     */
    private static void assertPoints(List<PointF> expected, List<PointF> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).x, actual.get(i).x, 0.01f);
            assertEquals(expected.get(i).y, actual.get(i).y, 0.01f);
        }
    }

    @Test
    public void doodleGoesOutThroughThePointCodecAndComesBack() {
        DoodleShape doodle = new DoodleShape(paint(Color.RED, 4), null, 0);
        doodle.id = "s1";
        doodle.number = "n1";
        doodle.setSourcePoint(new PointF(LEFT + 80, TOP + 60));
        doodle.appendPoint(new PointF(LEFT + 400, TOP + 300));
        doodle.appendPoint(new PointF(LEFT + 800, TOP + 0));

        // The last argument 0 picks the point codec, shown by encodeType 2.
        LPShapeModel model = LPShapeConverter.getModelFromShape(doodle, W, H, LEFT, TOP, 0);
        assertEquals(LPConstants.ShapeType.Doodle, model.name);
        assertEquals(2, model.encodeType);
        // The paint colour goes out as a lowercase hex string.
        assertEquals("#ff0000", model.strokeStyle);
        // the codec carries the points as fractions of the page
        assertPoints(Arrays.asList(new PointF(0.1f, 0.1f), new PointF(0.5f, 0.5f), new PointF(1f, 0f)), ShapePointCodec.decode(model.points));

        // Converting back multiplies by W and H and adds the offsets again, so the original pixel
        // points return.
        Shape back = LPShapeConverter.getShapeFromModel(model, W, H, LEFT, TOP);
        assertTrue(back instanceof DoodleShape);
        assertEquals("s1", back.id);
        assertEquals(Color.RED, back.getPaint().getColor());
        // The stroke width survives exactly, so the delta is zero.
        assertEquals(4f, back.getPaint().getStrokeWidth(), 0f);
        assertPoints(doodle.getPoints(), back.getPoints());
    }

    @Test
    public void rectangleGoesOutAsAClosedDoodleInJsonForm() {
        RectShape rect = new RectShape(paint(Color.BLUE, 2), false);
        rect.number = "n2";
        rect.setSourcePoint(new PointF(LEFT + 200, TOP + 150));
        rect.appendPoint(new PointF(LEFT + 600, TOP + 450));

        // The last argument 1 gives the JSON form; the rectangle goes out as a Doodle with
        // autoClosePath set.
        LPShapeModel model = LPShapeConverter.getModelFromShape(rect, W, H, LEFT, TOP, 1);
        assertEquals(LPConstants.ShapeType.Doodle, model.name);
        assertTrue(model.autoClosePath);
        assertEquals(0, model.encodeType);
        // Corners (LEFT + 200, TOP + 150) and (LEFT + 600, TOP + 450) become 200/800 = 150/600 =
        // 0.25 and 600/800 = 450/600 = 0.75, as quoted four-decimal strings. The points text is
        // the failure message.
        assertTrue(model.points, model.points.contains("\"0.2500\"") && model.points.contains("\"0.7500\""));

        Shape back = LPShapeConverter.getShapeFromModel(model, W, H, LEFT, TOP);
        assertTrue(back instanceof DoodleShape);
        assertTrue(((DoodleShape) back).autoClosePath);
        // The rebuilt doodle has the same points as the rectangle it came from.
        assertPoints(rect.getPoints(), back.getPoints());
    }

    @Test
    public void ovalAndTextKeepTheirSizes() {
        OvalShape oval = new OvalShape(paint(Color.GREEN, 3), false);
        oval.number = "n3";
        oval.setSourcePoint(new PointF(LEFT + 400, TOP + 300));
        oval.setWidth(200);
        oval.setHeight(120);
        OvalShape ovalBack = (OvalShape) LPShapeConverter.getShapeFromModel(
                LPShapeConverter.getModelFromShape(oval, W, H, LEFT, TOP, 1), W, H, LEFT, TOP);
        // Width and height come back in pixels, not fractions.
        assertEquals(200f, ovalBack.getWidth(), 0.01f);
        assertEquals(120f, ovalBack.getHeight(), 0.01f);
        // The source point gets LEFT back when converted back.
        assertEquals(LEFT + 400, ovalBack.getSourcePoint().x, 0.01f);

        TextShape text = new TextShape(paint(Color.BLACK, 1));
        text.setTextSize(32);
        text.number = "n4";
        text.setSourcePoint(new PointF(LEFT + 100, TOP + 100));
        text.setText("hello");
        text.setMaxLineWidth(400);
        LPShapeModel model = LPShapeConverter.getModelFromShape(text, W, H, LEFT, TOP, 1);
        assertEquals(LPConstants.ShapeType.Text, model.name);
        // The font size is a fraction of the page width: 32 / 800 = 0.04.
        assertEquals(0.04f, Float.parseFloat(model.fontSize), 1e-6f);
        TextShape textBack = (TextShape) LPShapeConverter.getShapeFromModel(model, W, H, LEFT, TOP);
        assertEquals("hello", textBack.getText());
        assertEquals(32f, textBack.getTextSize(), 0.01f);
    }

    @Test
    public void modelWithoutNameOrNumberGivesNoShape() {
        LPShapeModel model = new LPShapeModel();
        model.name = LPConstants.ShapeType.Doodle;
        // A model with a name but no number gives null, and so does a null model.
        assertNull(LPShapeConverter.getShapeFromModel(model, W, H, 0, 0));
        assertNull(LPShapeConverter.getShapeFromModel(null, W, H, 0, 0));
    }

    @Test
    public void pointCodecRoundTripsEveryFloat() {
        ArrayList<PointF> points = new ArrayList<>(Arrays.asList(new PointF(0.123456f, -7.5f),
                new PointF(Float.NaN, Float.POSITIVE_INFINITY), new PointF(Float.MIN_VALUE, -0f)));
        List<PointF> back = ShapePointCodec.decode(ShapePointCodec.encode(points));
        assertEquals(points.size(), back.size());
        for (int i = 0; i < points.size(); i++) {
            // Floats are compared by their bits, so -0f must stay -0f and the NaN and infinite
            // values must survive as well.
            assertEquals(Float.floatToIntBits(points.get(i).x), Float.floatToIntBits(back.get(i).x));
            assertEquals(Float.floatToIntBits(points.get(i).y), Float.floatToIntBits(back.get(i).y));
        }
        assertEquals("", ShapePointCodec.encode(new ArrayList<>()));
        // Both null and empty input decode to an empty list.
        assertTrue(ShapePointCodec.decode(null).isEmpty());
        assertTrue(ShapePointCodec.decode("").isEmpty());
    }
}
