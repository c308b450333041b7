/*
 * Sends one JSON log batch as an asynchronous POST with the log-service headers, tagging each call
 * with this instance so cancel can drop it.
 */
package com.baijiayun.livecore.alilog;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiayun.livecore.utils.LPLogger;

import java.nio.charset.Charset;
import java.util.HashMap;

public class AliYunLogServer {

    private BJNetRequestManager mRequestManager;

    public AliYunLogServer() {
        BJNetworkClient bjNetworkClient = new BJNetworkClient.Builder()
                .setUnCheckCertificate(false)
                .build();
        mRequestManager = new BJNetRequestManager(bjNetworkClient);
    }

    /**
     * With an empty url or body it returns without calling the callback, so a caller waiting on
     * that callback to reset its state is never answered.
     */
    public void requestPost(String url, String postParam, BJNetCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(postParam)) {
            LPLogger.e("postParam or url is empty");
            return;
        }

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("x-log-apiversion", "0.6.0");
        // Sends the UTF-8 byte length of the JSON string as the raw body size.
        headerParams.put("x-log-bodyrawsize", String.valueOf(postParam.getBytes(Charset.forName("UTF-8")).length));
        headerParams.put("Content-Type", "application/json");

        // The call is tagged with this instance, which is the key cancel uses.
        mRequestManager.newPostCall(url, BJRequestBody.createWithJson(postParam), headerParams)
                .executeAsync(AliYunLogServer.this, callback);
    }

    /**
     * Cancels every pending call tagged with this instance.
     */
    public void cancel() {
        if (mRequestManager != null) {
            mRequestManager.cancelCalls(AliYunLogServer.this);
        }
    }

}
