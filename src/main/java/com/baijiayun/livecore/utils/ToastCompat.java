/*
 * Shows Android toasts. Only on API level 25, it uses reflection to swap the handler inside the
 * toast's internal TN object for a SafeHandler, so exceptions thrown while the toast handles its
 * messages are caught instead of propagating. The two static fields are looked up once at class
 * load. If that lookup fails they stay null and hook quietly does nothing, so the toast is shown
 * unchanged.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat {
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads mTN from the toast, then its mHandler, and stores a SafeHandler wrapping that original
     * handler back in its place.
     */
    public static void hook(Toast toast) {
        try {
            Object tn = ToastCompat.sField_TN.get(toast);
            Handler preHandler = (Handler) ToastCompat.sField_TN_Handler.get(tn);
            ToastCompat.sField_TN_Handler.set(tn, new SafeHandler(preHandler));
        } catch (Exception e) {
        }
    }

    public static void showToastCenter(Context context, CharSequence text,
                                       int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (Build.VERSION.SDK_INT == 25) {
            hook(toast);
        }
        toast.show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (Build.VERSION.SDK_INT == 25) {
            hook(toast);
        }
        toast.show();
    }

    public static class SafeHandler extends Handler {


        public Handler handler;

        public SafeHandler(Handler preHandler) {
            handler=preHandler;
        }

        /**
         * super.dispatchMessage routes messages without a callback to handleMessage below, which
         * forwards them to the original handler; anything thrown on either path is caught.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                handler.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
