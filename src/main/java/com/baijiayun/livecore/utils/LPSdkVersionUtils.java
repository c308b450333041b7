/*
 * Collects version strings of the SDK layers in use and exposes them joined by "|". Each
 * registration also refreshes the log helper's user agent to the system http.agent, then "|", then
 * that joined list.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.alilog.AliYunLogHelper;

import java.util.HashSet;
import java.util.Set;

public class LPSdkVersionUtils {
    public static final String MULTI_CLASS_UI = "BJLiveUI";
    public static final String SMALL_CLASS_UI = "BJLiveUISClass";
    public static final String LIVE_APP = "APP";
    private static final String LIVE_CORE = "BJLiveCore";
    /**
     * Declared before the static block so it already exists when that block calls setSdkVersion. A
     * HashSet drops duplicates and gives no fixed order, so the joined string's order can vary.
     */
    private static final Set<String> uiSdkVersions = new HashSet<>();

    static {
        setSdkVersion(LIVE_CORE + "2.6.8-rocky");
    }

    /**
     * 设置 sdk 版本
     */
    public static void setSdkVersion(String sdkVersion) {
        uiSdkVersions.add(sdkVersion);
        AliYunLogHelper.getInstance().setUserAgent(System.getProperty("http.agent") + "|" + LPSdkVersionUtils.getSdkVersion());
    }

    /**
     * 获取 sdk 版本
     * @return 各版本以 | 分隔
     */
    public static String getSdkVersion() {
        StringBuilder sdkVersionBuilder = new StringBuilder();
        int index = 0;
        for (String versionItem : uiSdkVersions) {
            sdkVersionBuilder.append(versionItem);
            if (index != uiSdkVersions.size() - 1) {
                sdkVersionBuilder.append("|");
            }
            index++;
        }
        return sdkVersionBuilder.toString();
    }
}
