package com.baijiayun.livecore;

/**
 * 画布拖拽相关接口
 */
public interface TouchDragListener {

    /**
     * 拖拽移动
     * @param movedX 移动的x坐标
     * @param movedY 移动的y坐标
     */
    void onDrag(float movedX, float movedY);

    /**
     * 放大缩小
     * @param percent 百分比
     * @param focusX 以此坐标为中心做缩放 x坐标
     * @param focusY 以此坐标为中心做缩放 y坐标
     */
    void onZoom(float percent, float focusX, float focusY);

    /**
     * 画布改变通知视频
     * @param left 画布左上x坐标
     * @param top 画布左上y坐标
     * @param right 画布右上x坐标
     * @param bottom 画布左下y坐标
     */
    void onRectChange(float left, float top, float right, float bottom);
}
