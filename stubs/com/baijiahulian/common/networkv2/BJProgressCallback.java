/*
 * Stand-in for com.baijiahulian.common.networkv2.BJProgressCallback of the maker's unpublished
 * network library: an upload callback that also hears how much of the body has gone out.
 */
package com.baijiahulian.common.networkv2;

public abstract class BJProgressCallback extends BJNetCallback {

    /**
     * @param progress bytes of the request body written so far
     * @param total    length of the request body, or -1 when unknown
     */
    public abstract void onProgress(long progress, long total);
}
