/*
 * Constants for live logging: tag, a limit and a version name.
 */
package com.baijiayun.livecore;

public class LiveLogConfig {
    public static final String LOG_TAG = "live-log";

    public static final int    LIMIT       = 30;
    public static final String VERSION_NAME = "0.6.0";
}
