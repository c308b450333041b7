package com.baijiayun.livecore.ppt.util;

import android.text.TextUtils;

/**
 * Builds image URLs for the cloud image service, which resizes on request through the
 * x-oss-process parameter.
 */
public class AliCloudImageUtil {

    /**
     * Asks for the image resized with the given mode within width x height. For example
     * ("https://h/p.png", "m_lfit", 720, 720) gives
     * "https://h/p.png?x-oss-process=image/resize,m_lfit,w_720,h_720". A URL that already has a
     * query gets the parameter appended with '&'. An empty URL is returned as it is.
     */
    public static String getScaledUrl(String url, String mode, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "x-oss-process=image/resize," + mode + ",w_" + width + ",h_" + height;
    }
}
