/*
 * A ViewPager whose paging can be switched off. When lockedAll is set, every touch is swallowed.
 * touchBlocked, set through setShapeTouchEnable, stops both paging and interception. Once
 * currentItem reaches itemCount, drags that are not rightward are consumed, so the pager cannot
 * advance further. Interception passes those events through onTouchEvent so that the down position
 * is recorded.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchLockViewPager extends ViewPager {

    public boolean touchBlocked , lockedAll;

    public float downX;
    public int eventState;
    public int currentItem = 0;
    public int itemCount = 0;

    public TouchLockViewPager(Context context) {
        super(context);
        touchBlocked = false;
    }

    public TouchLockViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        touchBlocked = false;
    }

    public void setShapeTouchEnable(boolean enable) {
        this.touchBlocked = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockedAll) {
            return true;
        }
        if (currentItem >= itemCount) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // A drag with no rightward movement is consumed; for example, down at 300 and up
                // at 250 gives -50, so the pager never sees it.
                if (ev.getRawX() - downX <= 0)
                    return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (ev.getRawX() - downX <= 0)
                    return true;
            }
        }
        return !touchBlocked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockedAll) {
            return false;
        }
        try {
            if (currentItem >= itemCount) {
                onTouchEvent(ev);
                return false;
            }
            if (touchBlocked) {
                return false;
            }
            if (super.onInterceptTouchEvent(ev)) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return false;
    }
}
