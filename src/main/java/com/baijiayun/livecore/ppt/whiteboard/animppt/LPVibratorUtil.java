/*
 * Static helpers that vibrate the device through the system vibrator service, doing nothing when
 * the service is absent or the device has no vibrator.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class LPVibratorUtil {
    /**
     * 震动milliseconds毫秒
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib == null) {
            return;
        }
        if (vib.hasVibrator()) {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * 以pattern[]方式震动
     *
     * @param pattern 震动的模式，数组表示
     * @param isRepeat 是否反复震动，如果是true，反复震动，如果是false，只震动得到相应设置时间
     */
    public static void Vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib == null) {
            return;
        }
        if (vib.hasVibrator()) {
            // Repeat index 1 makes the pattern loop from its second entry after one pass, and -1
            // plays it once. Example: with {100, 200, 300} it waits 100 ms once, then keeps
            // alternating 200 ms on and 300 ms off.
            vib.vibrate(pattern, isRepeat ? 1 : -1);
        }
    }
}
