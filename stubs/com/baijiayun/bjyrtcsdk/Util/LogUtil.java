package com.baijiayun.bjyrtcsdk.Util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the RTC SDK's log utility (com.baijiayun.bjyrtcsdk.Util.LogUtil): the RTC engine
 * writes its log lines into a folder of the app's files, and getZipLogFile packs that folder into
 * one zip file for the caller.
 */
public class LogUtil {

    /** Told where the zipped log is, or why it could not be made. */
    public interface ZipFileListener {
        void onZipFile(File zipFile);

        void onZipFailed(String reason);
    }

    private static final String LOG_DIR = "bjyrtc_log";

    /** Zips every file of the RTC log folder into the app's cache folder and hands the zip over. */
    public static void getZipLogFile(Context context, ZipFileListener listener) {
        File[] logs = new File(context.getFilesDir(), LOG_DIR).listFiles();
        File zipFile = new File(context.getCacheDir(), LOG_DIR + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (logs != null) {
                for (File log : logs) {
                    zip.putNextEntry(new ZipEntry(log.getName()));
                    try (InputStream in = new FileInputStream(log)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            zip.write(buffer, 0, n);
                        }
                    }
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onZipFailed(e.toString());
            }
            return;
        }
        if (listener != null) {
            listener.onZipFile(zipFile);
        }
    }

    /** Appends one line to the RTC engine's log. */
    public static synchronized void appendLog(Context context, String line) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), LOG_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "rtc.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
