/*
 * Depth-first search of a view tree for a SurfaceView. It returns the first match in child order,
 * or null; hasSurfaceView is just the boolean form.
 */
package com.baijiayun.livecore;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 遍历找到SurfaceView实例
 */
public class SurfaceViewFinder {

    public static boolean hasSurfaceView(View view) {
        return findSurfaceView(view) != null;
    }


    public static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Each child's subtree is searched fully before later siblings, so the earliest
                // match in pre-order wins.
                SurfaceView anchorView = findSurfaceView(viewGroup.getChildAt(i));
                if (anchorView != null) {
                    return anchorView;
                }
            }
        }
        return null;
    }

}
