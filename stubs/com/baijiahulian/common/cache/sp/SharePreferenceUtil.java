/*
 * Stand-in for com.baijiahulian.common.cache.sp.SharePreferenceUtil of the maker's unpublished
 * cache library: string values kept in Android's SharedPreferences. Written from the SDK's calls.
 */
package com.baijiahulian.common.cache.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    /** File used when no name is given. */
    private static final String DEFAULT_NAME = "bj_share_preference";

    private final SharedPreferences preferences;

    public SharePreferenceUtil(Context context) {
        this(context, DEFAULT_NAME);
    }

    public SharePreferenceUtil(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
