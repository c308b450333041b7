/*
 * Wraps the Logger library so that all output is gated by the public enable flag, which starts
 * false. The static block installs one Android adapter that shows thread info, ten method-call
 * lines and the "baijiayun" tag. Each method picks a per-call tag, defaulting to "LivePlayerCore",
 * and checks enable before forwarding.
 */
package com.baijiayun.livecore.utils;

import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LPLogger {
    private static final String TAG = "LivePlayerCore";
    /**
     * Read on every call and by the adapter, so changing it takes effect from the next log line.
     */
    public static boolean enable = false;

    static {
        // Runs once when the class loads, so the adapter is added to Logger only once.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(10)
                .tag("baijiayun")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(final int priority, @Nullable final String tag) {
                // Checking enable here as well silences output that other code sends straight to
                // Logger while the flag is false.
                return enable;
            }
        });
    }

    public static void d(final String message) {
        if (enable) {
            Logger.t(TAG).d(message);
        }
    }

    public static void d(final String tag, final String message) {
        if (enable) {
            Logger.t(tag).d(message);
        }
    }

    public static void e(final String message) {
        if (enable)
            Logger.t(TAG).e(message);
    }

    public static void e(final String tag, final String message) {
        if (enable)
            Logger.t(tag).e(message);
    }

    public static void e(final Exception exception) {
        if (enable)
            Logger.t(TAG).e(exception.getMessage(), exception.getCause());
    }

    public static void e(final String message, final Exception exception) {
        if (enable)
            Logger.t(TAG).e(message, exception);
    }

    public static void w(final String message) {
        if (enable)
            Logger.t(TAG).w(message);
    }

    public static void w(final String tag, final String message) {
        if (enable)
            Logger.t(tag).w(message);
    }

    public static void i(final String message) {
        if (enable)
            Logger.t(TAG).i(message);
    }

    public static void v(final String message) {
        if (enable)
            Logger.t(TAG).v(message);
    }

    public static void wtf(final String message) {
        if (enable)
            Logger.t(TAG).wtf(message);
    }

    public static void json(final String tag, final String json) {
        // Hands the text to Logger's json output under the given tag.
        if (enable)
            Logger.t(tag).json(json);
    }
}
