/*
 * Stand-in for com.baijiahulian.common.networkv2.BJNetworkClient, the HTTP client of the maker's
 * unpublished network library. Written from the SDK's calls; the work is done by OkHttp.
 */
package com.baijiahulian.common.networkv2;

import android.util.Log;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the configured OkHttpClient that request managers and web socket clients run their calls on.
 */
public class BJNetworkClient {

    private static final String TAG = "BJNetworkClient";
    private static final long CACHE_SIZE = 10L * 1024 * 1024;
    /** One OkHttp cache per directory: clients built on the same directory share it. */
    private static final Map<File, Cache> caches = new HashMap<>();

    private final OkHttpClient okHttpClient;

    private BJNetworkClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private static synchronized Cache cacheFor(File dir) {
        File cacheDir = new File(dir, "bjnetwork_http_cache");
        Cache cache = caches.get(cacheDir);
        if (cache == null) {
            cache = new Cache(cacheDir, CACHE_SIZE);
            caches.put(cacheDir, cache);
        }
        return cache;
    }

    public static class Builder {
        private File cacheDir;
        private boolean enableHttp2x = true;
        private boolean enableLog;
        private int bodyLogMaxSize = 4096;
        private int connectTimeoutSeconds = -1;
        private int readTimeoutSeconds = -1;
        private int writeTimeoutSeconds = -1;
        private int pingIntervalSeconds;
        private boolean unCheckCertificate;

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setEnableHttp2x(boolean enableHttp2x) {
            this.enableHttp2x = enableHttp2x;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        /** The most characters of a response body the log shows. */
        public Builder setBodyLogMaxSize(int bodyLogMaxSize) {
            this.bodyLogMaxSize = bodyLogMaxSize;
            return this;
        }

        public Builder setConnectTimeoutAtSeconds(int seconds) {
            this.connectTimeoutSeconds = seconds;
            return this;
        }

        public Builder setReadTimeoutAtSeconds(int seconds) {
            this.readTimeoutSeconds = seconds;
            return this;
        }

        public Builder setWriteTimeoutAtSeconds(int seconds) {
            this.writeTimeoutSeconds = seconds;
            return this;
        }

        /** Web sockets made on this client ping at this interval and fail when no pong comes back. */
        public Builder pingIntervalAtSeconds(int seconds) {
            this.pingIntervalSeconds = seconds;
            return this;
        }

        /** true accepts any server certificate and host name; false keeps the platform's checks. */
        public Builder setUnCheckCertificate(boolean unCheckCertificate) {
            this.unCheckCertificate = unCheckCertificate;
            return this;
        }

        public BJNetworkClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (connectTimeoutSeconds >= 0)
                builder.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
            if (readTimeoutSeconds >= 0)
                builder.readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);
            if (writeTimeoutSeconds >= 0)
                builder.writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS);
            if (pingIntervalSeconds > 0)
                builder.pingInterval(pingIntervalSeconds, TimeUnit.SECONDS);
            if (!enableHttp2x)
                builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            if (cacheDir != null)
                builder.cache(cacheFor(cacheDir));
            if (unCheckCertificate) {
                X509TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                builder.hostnameVerifier((hostname, session) -> true);
            }
            if (enableLog) {
                final long maxBody = bodyLogMaxSize;
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    Log.d(TAG, "--> " + request.method() + " " + request.url());
                    long start = System.nanoTime();
                    Response response;
                    try {
                        response = chain.proceed(request);
                    } catch (java.io.IOException e) {
                        Log.d(TAG, "<-- HTTP FAILED: " + request.url() + " " + e);
                        throw e;
                    }
                    long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                    String body = maxBody > 0 ? response.peekBody(maxBody).string() : "";
                    Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) " + body);
                    return response;
                });
            }
            return new BJNetworkClient(builder.build());
        }
    }
}
