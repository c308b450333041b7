package com.baijiayun.livecore;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Point codec of the whiteboard protocol (shape encodeType 2). Each point is written as two
 * big-endian IEEE 754 floats, x then y, and the bytes are Base64 encoded without line breaks.
 * Every float value, NaN and the infinities included, comes back exactly as it went in. One point
 * takes 8 bytes, which is 12 characters, against about 30 for the JSON string form.
 */
public class ShapePointCodec {

    private static final int BYTES_PER_POINT = 8;

    /**
     * Encodes the points in order. An empty list gives "".
     */
    public static String encode(ArrayList<PointF> points) {
        ByteBuffer buffer = ByteBuffer.allocate(points.size() * BYTES_PER_POINT);
        for (PointF point : points) {
            buffer.putFloat(point.x);
            buffer.putFloat(point.y);
        }
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
    }

    /**
     * Decodes a string made by encode. Null or empty gives an empty list. Bytes after the last whole
     * point are ignored. Text that is not Base64 throws IllegalArgumentException.
     */
    public static List<PointF> decode(String encoded) {
        List<PointF> points = new ArrayList<>();
        if (TextUtils.isEmpty(encoded)) {
            return points;
        }
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP));
        while (buffer.remaining() >= BYTES_PER_POINT) {
            float x = buffer.getFloat();
            float y = buffer.getFloat();
            points.add(new PointF(x, y));
        }
        return points;
    }
}
