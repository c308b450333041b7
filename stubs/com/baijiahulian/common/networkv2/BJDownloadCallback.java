/*
 * Stand-in for com.baijiahulian.common.networkv2.BJDownloadCallback of the maker's unpublished
 * network library: a download callback that also hears how much of the file has arrived.
 */
package com.baijiahulian.common.networkv2;

/**
 * onResponse comes once the whole body is in the target file.
 */
public abstract class BJDownloadCallback extends BJNetCallback {

    /**
     * @param progress bytes written to the file so far
     * @param total    length of the body, or -1 when unknown
     */
    public abstract void onProgress(long progress, long total);
}
