package com.baijiayun.livecore.utils;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {

    /**
     * Converts dp to whole pixels, rounded to nearest: 12 dp at density 1.5 gives 18 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Glide refuses loads for a destroyed Activity. A null context is not valid; a context that is
     * not an Activity always is.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }
}
