/*
 * Drawing point that extends PointF with a creation timestamp in milliseconds and a line-width
 * factor. The coordinate constructors stamp System.currentTimeMillis(). The no-argument
 * constructor leaves timestamp at 0, and the PointF copy constructor leaves lineWidthFactor at 0.
 */
package com.baijiayun.livecore.models;

import android.graphics.PointF;

//用于记录当前点的坐标和时间戳，进行微弱改进处理
public class LPPointF extends PointF {

    public long timestamp;
    public float lineWidthFactor;//画笔粗细系数

    public LPPointF() {
    }

    public LPPointF(float x, float y) {
        super(x,y);
        timestamp = System.currentTimeMillis();
    }

    public LPPointF(float x, float y, float lineWidthFactor) {
        super(x,y);
        this.lineWidthFactor = lineWidthFactor;
        timestamp = System.currentTimeMillis();
    }
    public LPPointF(PointF p) {
        this.x = p.x;
        this.y = p.y;
        timestamp = System.currentTimeMillis();
    }

    public void setLineWidthFactor(float factor) {
        this.lineWidthFactor = factor;
    }
}
