/*
 * Puts touch input from an Android MotionEvent and pen input from a writing-board XYDataPacket
 * behind one API for drawing code. Wherever both could answer, a set MotionEvent wins. Otherwise
 * coordinates and pen state come from the packet, which also exposes raw board coordinates,
 * pressure, and tx/ty values that setTxTy rewrites. Pointer queries return 0 for packets, so a pen
 * acts as a single pointer at index 0.
 */
package com.baijiayun.livecore.models;

import android.view.MotionEvent;

import android_serialport_api.XYDataPacket;

public class LPMotionEvent {
    private MotionEvent motionEvent;
    private XYDataPacket xyDataPacket;

    public LPMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public LPMotionEvent(XYDataPacket xyDataPacket) {
        this.xyDataPacket = xyDataPacket;
    }

    public LPMotionEvent() {

    }

    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public void setXyDataPacket(XYDataPacket xyDataPacket) {
        this.xyDataPacket = xyDataPacket;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    /**
     * The index is ignored for packets, which hold one point; one of the two sources must be set
     * before coordinates are read.
     */
    public float getX(int index) {
        if (motionEvent != null) {
            return motionEvent.getX(index);
        } else {
            return xyDataPacket.tx;
        }
    }

    public float getX() {
        if (motionEvent != null) {
            return motionEvent.getX();
        } else {
            return xyDataPacket.tx;
        }
    }

    public float getY(int index) {
        if (motionEvent != null) {
            return motionEvent.getY(index);
        } else {
            return xyDataPacket.ty;
        }
    }

    public float getY() {
        if (motionEvent != null) {
            return motionEvent.getY();
        } else {
            return xyDataPacket.ty;
        }
    }

    /**
     * Packets report pointer index 0 for any id, so pointer-tracking loops work unchanged with pen
     * input.
     */
    public int findPointerIndex(int pointerId) {
        if (motionEvent != null) {
            return motionEvent.findPointerIndex(pointerId);
        } else {
            return 0;
        }
    }

    public int getPointerId(int index) {
        if (motionEvent != null) {
            return motionEvent.getPointerId(index);
        } else {
            return 0;
        }
    }

    public int getActionIndex() {
        if (motionEvent != null) {
            return motionEvent.getActionIndex();
        } else {
            return 0;
        }
    }

    /**
     * For packets this returns 0, the value of MotionEvent.ACTION_DOWN; pen status is read through
     * the isAction methods instead.
     */
    public int getActionMasked() {
        if (motionEvent != null) {
            return motionEvent.getActionMasked();
        } else {
            return 0;
        }
    }

    /**
     * Only a packet is updated. For MotionEvent-backed events this does nothing, and getX and getY
     * keep returning the MotionEvent values.
     */
    public void setTxTy(float x, float y) {
        if (xyDataPacket != null) {
            xyDataPacket.tx = x;
            xyDataPacket.ty = y;
        }
    }

    public float getXOnWritingBoard() {
        return xyDataPacket != null ? xyDataPacket.x : 0;
    }

    public float getYOnWritingBoard() {
        return xyDataPacket != null ? xyDataPacket.y : 0;
    }

    /**
     * -1 marks that no packet is present, since touch events supply no pressure here.
     */
    public float getPressure() {
        return xyDataPacket != null ? xyDataPacket.pressure : -1f;
    }

    // 手写板笔状态：0 悬浮，1 按下，2 移动，3 抬起，4 离开
    public boolean isActionDown() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
        } else if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 1;
        } else {
            return false;
        }
    }

    public boolean isActionMove() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
        } else if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 2;
        } else {
            return false;
        }
    }

    public boolean isActionUp() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_UP;
        } else if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 3;
        } else {
            return false;
        }
    }

    /**
     * No pen status maps to cancel, so packet input never reports one.
     */
    public boolean isActionCancel() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_CANCEL;
        } else {
            return false;
        }
    }

    public boolean isActionHover() {
        return xyDataPacket != null ? xyDataPacket.penStatus == 0 : false;
    }

    public boolean isActionLeave() {
        return xyDataPacket != null ? xyDataPacket.penStatus == 4 : false;
    }

    /**
     * True when no MotionEvent is set and the pen is neither up nor leaving: status 0, 1 or 2
     * gives true, and 3 or 4 gives false. With no source at all the result is also true.
     */
    public boolean isShowHoverIcon() {
        return this.getMotionEvent() == null && !this.isActionUp() && !this.isActionLeave();
    }

}
