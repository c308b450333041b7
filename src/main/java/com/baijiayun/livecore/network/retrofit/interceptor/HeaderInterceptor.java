/*
 * OkHttp interceptor that adds SDK identification headers to every outgoing request before passing
 * it down the chain. The constructor resolves the version once from the host app's manifest
 * metadata and caches it in a field that intercept then reads on each call.
 */
package com.baijiayun.livecore.network.retrofit.interceptor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.utils.LPSdkVersionUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private Context context;
    private String version;

    public HeaderInterceptor(Context context) {
        this.context = context;
        this.version = getVersion();
    }

    public String getVersion() {
        // Metadata is read only while the cached value is empty; once a non-empty string is found,
        // later calls return it without touching the PackageManager.
        if (TextUtils.isEmpty(version)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                version = applicationInfo.metaData.getString("BJHLLivePlayerCoreVersion");
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package cannot be found, the version is left as it was and that
                // value is returned.
                e.printStackTrace();
            }
        }
        return version;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // header() replaces any existing value of the same name rather than adding a second one;
        // the User-Agent joins the JVM http.agent property and the SDK version with a pipe.
        request = request.newBuilder()
                .header("version", version)
                .header("VERSION-CODE", String.valueOf(20251217))
                .header("User-Agent", System.getProperty("http.agent") + "|" + LPSdkVersionUtils.getSdkVersion())
                .build();
        return chain.proceed(request);
    }
}
