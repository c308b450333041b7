/*
 * Plain holder for a region's left, right, top and bottom edges.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public class ShapeRegionInfo {
    public float left;
    public float right;
    public float top;
    public float bottom;
}
