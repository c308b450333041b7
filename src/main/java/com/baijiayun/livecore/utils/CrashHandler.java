/*
 * Records uncaught exceptions to a text file before passing them on. initCrashHandler saves the
 * application context and the default handler that was already installed, then installs this
 * singleton. Each crash writes a timestamped report with the user agent, SDK version, stack trace
 * and room info, then calls the saved handler. destroy restores the saved handler and clears the
 * context. initCrashHandler must run before any crash, because the report's path is built from the
 * context.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;

import com.baijiayun.livecore.alilog.AliYunLogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Context, used to locate the crash file on external storage.
     */
    private Context context;

    /**
     * System default handler
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    /**
     * Singleton instance
     */
    private static final CrashHandler mInstance = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }


    private String obtainExceptionInfo(Throwable throwable) {
        // Printing into a StringWriter captures the full trace, including causes, as one string.
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.close();
        return mStringWriter.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        String crashMessage = obtainExceptionInfo(ex);
        String sdkVersion = LPSdkVersionUtils.getSdkVersion();

        crashMessage =
                "Crash at " +
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) +
                        "\n" +
                        "UserAgent: " + System.getProperty("http.agent") + "|" + sdkVersion + "\n" +
                        "Crash stack: " + crashMessage + "\n" +
                        "RoomInfo: " + AliYunLogHelper.getInstance().getRoomInfo();

        try {
            // Each crash overwrites the same file in the external cache directory, so only the
            // latest report is kept.
            File file = new File(context.getExternalCacheDir(), "bjy_crash.txt");
            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.write(crashMessage);
            } finally {
                fileWriter.close();
            }
        } catch (IOException e) {
            // A write failure is only printed, so the saved handler below still runs.
            e.printStackTrace();
        }

        // Passing the crash on keeps whatever handling was installed before; when there was none,
        // nothing more happens here.
        if (mDefaultUncaughtExceptionHandler != null) {
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        }

    }

    public void initCrashHandler(Context context) {
        this.context = context.getApplicationContext();
        // Read before replacing, so the previous handler is kept both for delegation and for
        // destroy.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void destroy() {
        this.context = null;
        Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler);
    }
}
