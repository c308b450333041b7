/*
 * Shares one lazily created download client whose cache lives in the app's cache directory and
 * runs asynchronous file downloads through it. Each download is keyed by its target file, so
 * release can cancel that file's calls and delete the partial file. The User-Agent header joins
 * the system http.agent value and the SDK version with "|". After releaseAll drops the request
 * manager, the next downloadFile rebuilds it through init. The synchronized methods guard the
 * shared mNetRequestManager against concurrent download, cancel and teardown.
 */
package com.baijiayun.livecore.network.request;

import android.content.Context;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;

import java.io.File;
import java.util.HashMap;

public class DownLoadManager {

    public BJNetworkClient mNetworkClient;
    public BJNetRequestManager mNetRequestManager;

    public static DownLoadManager downLoadManager;

    public File cacheDir = null;

    /**
     * Only the first call's context decides the cache directory; later calls return the same
     * instance and ignore their context.
     */
    public static DownLoadManager getInstance(Context context) {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager();
            // cacheDir has to be set before init, because the client builder reads it.
            downLoadManager.cacheDir = context.getCacheDir();
            downLoadManager.init();
        }
        return downLoadManager;
    }


    public void init() {
        // 创建BJNetworkClient
        mNetworkClient = new BJNetworkClient.Builder()
                .setCacheDir(cacheDir
                ).setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .setEnableLog(false)
                .setBodyLogMaxSize(10000)
                .setUnCheckCertificate(false)
                .build();
        // 创建BJRequestManager
        mNetRequestManager = new BJNetRequestManager(mNetworkClient);


    }

    /**
     * A null manager means releaseAll ran earlier, so init builds a fresh client before the call
     * is queued.
     */
    public synchronized void downloadFile(String url, File target, BJDownloadCallback listener) {
        if (null == mNetRequestManager) {
            init();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", System.getProperty("http.agent") + "|" + LPSdkVersionUtils.getSdkVersion());
        mNetRequestManager.newDownloadCall(
                url
                , target
                , headers)
                .executeAsync(target, listener);
    }

    /**
     * Calls are cancelled first so an in-flight download stops writing before the file is removed;
     * a null file does nothing.
     */
    public synchronized void release(File file) {
        if (file == null) return;
        if (null != mNetRequestManager) {
            mNetRequestManager.cancelCalls(file);
        }
        if (file.exists()) {
            file.delete();
        }
    }

    public synchronized void releaseAll() {
        if (null != mNetRequestManager) {
            mNetRequestManager.release();
            // Clearing the field is what makes the next downloadFile call init again.
            mNetRequestManager = null;
        }
    }
}
