package com.baijiayun.livecore.utils;

import android.net.Uri;

/**
 * A parsed URL. Only the parts the SDK reads are kept.
 */
public class LPBJUrl {
    private final String url;
    private final String host;

    private LPBJUrl(String url, String host) {
        this.url = url;
        this.host = host;
    }

    /**
     * "https://img.example.com/a/b.png?x=1" gives host "img.example.com". A URL without a scheme
     * has no host, so getHost returns null.
     */
    public static LPBJUrl parse(String url) {
        return new LPBJUrl(url, Uri.parse(url).getHost());
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return url;
    }
}
