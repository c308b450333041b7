/*
 * Sends fire-and-forget HTTP GET requests to two fixed endpoints, one for video info and one for
 * heartbeats. The single instance, created through the holder class, picks the click host from the
 * custom API prefix and suffix and picks the array entry for both endpoints by the deploy type's
 * index. Every call is tagged with one tag so cancelAllRequests can stop them together.
 */
package com.baijiayun.livecore;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestClient {
    /**
     * Three entries each, indexed by LiveSDK.deployType.getType(), so that value must be 0, 1 or
     * 2; the constructor replaces clickUrls, while qsUrls keeps these entries.
     */
    public static String[] clickUrls = {
            "https://test-click.live-sdk.example",
            "https://click.live-sdk.example",
            "https://click.live-sdk.example"
    };
    public static String[] qsUrls = {
            "http://test-qs.live-sdk.example",
            "http://qs.live-sdk.example",
            "http://qs.live-sdk.example"
    };

    public static final String TAG = "j";
    public final String videoInfoUrl;
    public final String heartUrl;
    public BJNetRequestManager requestManager;

    /**
     * The holder class is initialized on first access, which builds the single shared client at
     * that point.
     */
    public static class SingletonHolder {
        public static final HttpRequestClient INSTANCE = new HttpRequestClient();

        public static HttpRequestClient getInstance() {
            return INSTANCE;
        }
    }

    public static HttpRequestClient getInstance() {
        return SingletonHolder.getInstance();
    }

    public HttpRequestClient() {
        //custom environment
        if ("www".equals(LiveSDK.customAPIPrefix)) {
            clickUrls = new String[]{
                    "https://test-click." + LiveSDK.customEnvironmentSuffix,
                    "https://click." + LiveSDK.customEnvironmentSuffix,
                    "https://click." + LiveSDK.customEnvironmentSuffix
            };
        } else if (LiveSDK.customAPIPrefix.endsWith("www")) {
            String prefix = LiveSDK.customAPIPrefix.substring(0, LiveSDK.customAPIPrefix.lastIndexOf("www"));
            clickUrls = new String[]{
                    "https://" + prefix + "click." + LiveSDK.customEnvironmentSuffix,
                    "https://" + prefix + "click." + LiveSDK.customEnvironmentSuffix,
                    "https://" + prefix + "click." + LiveSDK.customEnvironmentSuffix
            };
        } else {
            clickUrls = new String[]{
                    "https://test-click." + LiveSDK.customEnvironmentSuffix,
                    "https://click." + LiveSDK.customEnvironmentSuffix,
                    "https://click." + LiveSDK.customEnvironmentSuffix
            };
        }

        // Connect, read and write each time out after 30 seconds.
        BJNetworkClient client = new BJNetworkClient.Builder()
                .setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .setUnCheckCertificate(false)
                .build();
        // Both endpoint URLs are fixed here, so changing the deploy type or the custom environment
        // later does not affect an instance that already exists.
        videoInfoUrl = clickUrls[LiveSDK.deployType.getType()] + "/video/info";
        heartUrl = qsUrls[LiveSDK.deployType.getType()] + "/heart";
        requestManager = new BJNetRequestManager(client);
    }

    public void executeGet(String url, Map<String, Object> getParam, BJNetCallback callback) {
        // An empty URL or an empty parameter map logs an error and returns without calling the
        // callback at all.
        if (TextUtils.isEmpty(url)) {
            android.util.Log.e(TAG, "requestPost-> Error, url is null!");
            return;
        }

        if (getParam == null || getParam.size() == 0) {
            android.util.Log.e(TAG, "requestPost-> Error, postParam is empty!");
            return;
        }

        // The query keeps the map's iteration order, skips null values and trims the trailing
        // separator. For example, {a=1, b=null} gives "?a=1&", which becomes "?a=1"; if every
        // value is null, the lone "?" is trimmed away.
        String getUrl = url + "?";
        for (String key : getParam.keySet()) {
            Object o = getParam.get(key);
            if (o == null) {
                continue;
            }
            String value = String.valueOf(o);
            getUrl = getUrl + key + "=" + value + "&";
        }
        getUrl = getUrl.substring(0, getUrl.length() - 1);

        Map<String, String> headerMap = new HashMap<>();
        // The User-Agent header carries the SDK version string.
        headerMap.put("User-Agent", LPSdkVersionUtils.getSdkVersion());
        if (requestManager == null) {
            return;
        }
        BJNetCall call = requestManager.newGetCall(getUrl, headerMap);
        // A null callback is replaced by one that ignores responses and prints failures.
        if (callback == null) {
            callback = new BJNetCallback() {
                @Override
                public void onResponse(BJResponse response) {

                }

                @Override
                public void onFailure(HttpException exception) {
                    exception.printStackTrace();
                }
            };
        }
        // The shared tag lets cancelAllRequests cancel this call.
        call.executeAsync(TAG, callback);
    }

    public void requestVideoInfo(Map<String, Object> getParam, BJNetCallback callback) {
        executeGet(videoInfoUrl, getParam, callback);
    }

    public void requestHeartBeat(Map<String, Object> getParam, BJNetCallback callback) {
        executeGet(heartUrl, getParam, callback);
    }

    public void cancelAllRequests() {
        if (requestManager != null) {
            requestManager.cancelCalls(TAG);
        }
    }
}
