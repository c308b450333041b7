/*
 * Hosts an animated slide deck page in a WebView and exchanges JSON messages with it through a
 * JavaScript object registered as "bridge". Outgoing commands are small JSON objects keyed by
 * "name" and go through callJS, which runs on the UI thread and sends at once, queues until the
 * page reports receiving data, or drops the command while the page is not connected. Incoming page
 * messages arrive through send, move to the UI thread and go to the presenter. The View callbacks
 * such as onPageChangeFinish pass events on to the router listener. A one-second timer started on
 * each page load reports a timeout unless a page-change-finish, a load error or destroy cancels it
 * first. Only the LiveRoom constructor creates the presenter and runs init.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAnimPPTView extends LollipopFixedWebView implements LPAnimPPTContract.View, LPAnimPPTRouterListener {
    private static final String TAG = "LPAnimPPTView";
    /**
     * Error code handed to onAnimPPPTLoadError when the wait timer expires, so listeners can tell
     * a timeout apart from codes reported by the WebView.
     */
    public static final int ANIMPPT_LOAD_TIMEOUT_ERROR = -10086;
    private LPAnimPPTContract.Presenter presenter;
    /**
     * Commands sent with shouldWait before onClassRoomReceiveData; they are replayed in order and
     * then cleared. The list is created in init.
     */
    private List<String> callJSWaitData;
    private LPAnimPPTRouterCallbackListener listener;
    /**
     * Set to true by onClassRoomReceiveData; until then, commands that must wait are queued
     * instead of sent.
     */
    private boolean hasReceiveData;
    /**
     * Set to true by onClassRoomConnect; until then, callJS drops commands, and WebView load
     * errors are reported to the listener.
     */
    private boolean isJsConnected;
    /**
     * When true, the page and step navigation methods return without sending, and getCanChangePage
     * reports false.
     */
    private boolean isPPTCanState = false;
    /**
     * When true, onPageStarted skips the load timeout and the load-start callback.
     */
    private boolean isH5PPT = false;
    /**
     * While false, two-finger touches are consumed in onTouchEvent so the page cannot be
     * pinch-zoomed.
     */
    private boolean zoomEnable = false;

    /**
     * Last page and step reported by the page; gotoPage uses them to keep animation progress when
     * returning to the same page.
     */
    private int currentPage;
    private int currentStep;

    /**
     * Load timeout subscription; disposed on page-change-finish, load error, timeout and destroy.
     */
    private Disposable disposableOfAnimPPTWaitTimer;

    private PPTView.WebViewOpenFileChooseListener openFileChooseListener;

    /**
     * This constructor and the two-argument one below create no presenter and skip init, so the
     * bridge, the settings and the wait queue are not set up.
     */
    public LPAnimPPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LPAnimPPTView(Context context, LiveRoom liveRoom) {
        super(context);
        // The presenter is created before init, so page messages arriving through the bridge have
        // a receiver.
        presenter = new LPAnimPPTPresenter(this, liveRoom);
        init();
    }

    public LPAnimPPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onWebViewReceivedError(int errorCode, String msg) {
        // Load errors reach the listener only before the page's JS has connected; after that they
        // are just logged. The timer is cancelled so a timeout is not reported as well.
        if (!isJsConnected && listener != null) {
            LPRxUtils.dispose(disposableOfAnimPPTWaitTimer);
            listener.onAnimPPPTLoadError(errorCode, msg);
        }
        AliYunLogHelper.getInstance().addDebugLog("onReceivedError code=" + errorCode + ", msg=" + msg);
    }

    private void startAnimPPTWaitTimer() {
        // Disposing first means a restarted load replaces the old countdown instead of running
        // two.
        LPRxUtils.dispose(disposableOfAnimPPTWaitTimer);

        // Ticks start at 0 immediately and then come each second, so the error fires on the first
        // tick whose index reaches ANIM_PPT_MAX_WAIT_TIME, about that many seconds after the
        // start.
        disposableOfAnimPPTWaitTimer = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (aLong >= LPConstants.ANIM_PPT_MAX_WAIT_TIME) {
                        if (listener != null) {
                            listener.onAnimPPPTLoadError(ANIMPPT_LOAD_TIMEOUT_ERROR, "PPT动画加载失败！");
                            AliYunLogHelper.getInstance().addErrorLog("PPT动画加载失败！");
                        }
                        // Disposing inside the subscriber stops further ticks, so the timeout is
                        // handled once, even when no listener is set.
                        LPRxUtils.dispose(disposableOfAnimPPTWaitTimer);
                    }
                });
    }

    public void setRouterListener(LPAnimPPTRouterCallbackListener listener) {
        this.listener = listener;
    }

    public void setPreviewDoc(boolean isPreviewDoc) {
        if (presenter != null) {
            presenter.setPreviewDoc(isPreviewDoc);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        getSettings().setJavaScriptEnabled(true);
        // Page JS can call the @JavascriptInterface methods of this object, here send, through the
        // name "bridge".
        addJavascriptInterface(this, "bridge");
        setVerticalScrollBarEnabled(false);

        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheMaxSize(8388608L);
        getSettings().setTextZoom(100);

        String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setCacheMode(2);

        getSettings().setMediaPlaybackRequiresUserGesture(false);

        callJSWaitData = new ArrayList<>();
        setBackgroundColor(0);

        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(0);
        }
        // Remote WebView debugging is turned on only for builds marked debuggable.
        if (Build.VERSION.SDK_INT >= 19
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setWebChromeClient(new WebChromeClient() {
            // Hands the upload callback to the file-choose listener; with no listener nothing is
            // forwarded.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (openFileChooseListener != null) {
                    openFileChooseListener.openFileChooser(uploadMsg);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (openFileChooseListener != null) {
                    openFileChooseListener.onShowFileChooser(filePathCallback);
                }
                // The callback goes to the listener first; the result of the base implementation
                // is returned unchanged.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

        setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are not http or https go to another app through ACTION_VIEW with the
                // browsable category. Component and selector are cleared, so only the data and the
                // category pick the target. Returning true keeps the WebView from loading them,
                // and a link with no handler is only logged. http and https return false, so the
                // WebView loads them itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LPLogger.d(TAG, "no activity for url: " + url);
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                AliYunLogHelper.getInstance().addDebugLog("onPageStarted url=" + url);
                // For non-H5 decks, each page start restarts the timeout and tells the listener
                // that loading has begun.
                if (!isH5PPT) {
                    // 如果一直没有接收到
                    startAnimPPTWaitTimer();
                    if (listener != null) {
                        listener.onAnimPPTLoadStart();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                AliYunLogHelper.getInstance().addDebugLog("onPageFinished url=" + url);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);

                if (webResourceError.getErrorCode() != -10) { // unsupported scheme
                    onWebViewReceivedError(webResourceError.getErrorCode(), String.valueOf(webResourceError.getDescription()));
                }
            }

            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the request, so a page with a certificate problem does
                // not load.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // On API 23 and above the request-based overload handles errors, so returning here
                // keeps one failure from being reported twice.
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }
                onWebViewReceivedError(errorCode, description);
            }
        });
    }

    /**
     * WebView calls bridge methods off the UI thread, so post moves the work to the UI thread
     * before the presenter sees it. Null or empty messages are dropped.
     */
    @JavascriptInterface
    public void send(String message) {
        post(() -> {
                    AliYunLogHelper.getInstance().addVerboseLog("send by h5:" + message);
                    if (presenter != null && !TextUtils.isEmpty(message)) {
                        presenter.onJSCallBack(message);
                    }
                }
        );
    }

    public void setPPTPresenter(LPAnimPPTReceivePresenter pptPresenter) {
        presenter.setPPTPresenter(pptPresenter);
    }

    @Override
    public void callJS(final String json, final boolean shouldWait) {
        AliYunLogHelper.getInstance().addVerboseLog("callJs json -> h5:" + json);

        post(() -> {
            try {
                if (shouldWait) {
                    if (hasReceiveData) {
                        if (isJsConnected) {
                            loadUrl("javascript:bridge.receive(" + new JSONObject(json) + ")");
                        }
                    } else {
                        callJSWaitData.add(json);
                    }
                } else {
                    if (isJsConnected) {
                        loadUrl("javascript:bridge.receive(" + new JSONObject(json) + ")");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onPageChangeFinish(LPAnimPPTPageChangeEndModel model) {
        // Page and step are stored only when a listener is set. A finished page change means the
        // deck has loaded, so the timeout is cancelled.
        if (listener != null) {
            currentPage = model.page;
            currentStep = model.step;
            AliYunLogHelper.getInstance().addDebugLog("h5-> onPageChangeFinish " + model.toString());

            LPRxUtils.dispose(disposableOfAnimPPTWaitTimer);
            listener.onAnimPageChangeFinish(model);
        }
    }

    @Override
    public void onPageChangeStart(boolean isStart) {
        LPLogger.d(TAG, "h5-> onPageChangeStart");
        if (listener != null) {
            listener.onAnimPageChangeStart(isStart);
        }
    }

    @Override
    public void onPageSize(int width, int height, boolean clearWhiteboard) {
        if (listener != null) {
            listener.onAnimPageSize(width, height, clearWhiteboard);
        }
    }

    @Override
    public void onMaxPageChanged(int maxPage, boolean canPage, boolean totalChangePage) {
        if (listener != null) {
            listener.onAnimMaxPageChanged(maxPage, canPage, totalChangePage);
        }
    }

    @Override
    public void onPageCountChange(String docId, int pageCount) {
        if (listener != null) {
            listener.onPageCountChange(docId, pageCount);
        }
    }

    @Override
    public void onClassRoomConnect() {
        isJsConnected = true;
        AliYunLogHelper.getInstance().addDebugLog("CLASSROOM_CONNECT_TRIGGER");
    }

    @Override
    public void onClassRoomReceiveData() {
        hasReceiveData = true;

        if (!callJSWaitData.isEmpty()) {
            // callJS only posts a runnable and does not touch the list synchronously, so iterating
            // and then clearing is consistent.
            for (String s : callJSWaitData) {
                callJS(s, true);
            }

            callJSWaitData.clear();
        }
    }

    @Override
    public void onRecordsAllReq() {
        if (listener != null) {
            listener.onRecordsAllReq();
        }
    }

    @Override
    public void gotoPage(String docId, int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "goto_page");
            jsonObject.put("doc_id", docId);
            jsonObject.put("page", page);
            if (page == currentPage) {
                jsonObject.put("step", currentStep);
            } else {
                jsonObject.put("step", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), true);
    }

    @Override
    public void nextPage() {
        // While the page-change lock is on, navigation is ignored here, and the same check guards
        // prevPage, nextStep and prevStep.
        if (isPPTCanState) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "next_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), true);
    }

    @Override
    public void prevPage() {
        if (isPPTCanState) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "prev_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), true);
    }

    @Override
    public void nextStep() {
        if (isPPTCanState) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "next_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), true);
    }

    @Override
    public void prevStep() {
        if (isPPTCanState) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "prev_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), true);
    }

    @Override
    public boolean getCanChangePage() {
        return !isPPTCanState;
    }

    @Override
    public void onH5DataChange(LPJsonModel raw) {
        LPAnimPPTJSWrapperModel jsModel = new LPAnimPPTJSWrapperModel();
        jsModel.name = "rs_receive";
        jsModel.data = raw.data;

        callJS(LPJsonUtils.toJsonObject(jsModel).toString(), false);
    }

    /**
     * Sends 1 or 0 as "data" under "can_page"; queued until the page has received data.
     */
    public void setPageChangeSync(boolean canPageChange) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "can_page");
            jsonObject.put("data", canPageChange ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), true);
    }

    @Override
    public void sizeChange() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "size_change");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString(), false);
    }

    @Override
    public void destroy() {
        // After teardown, presenter and listener are null, so later callbacks from the page or the
        // timer find nothing to call. Disposing the timer stops a timeout from firing after
        // destroy.
        super.destroy();
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = null;
        listener = null;
        openFileChooseListener = null;
        LPRxUtils.dispose(disposableOfAnimPPTWaitTimer);
        if (callJSWaitData != null) {
            callJSWaitData.clear();
        }
    }

    public void setPPTCanState(boolean isPPTCanState) {
        this.isPPTCanState = isPPTCanState;
    }

    public void setIsH5PPT(boolean isH5PPT) {
        this.isH5PPT = isH5PPT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnable) {
            // Only exactly two pointers are consumed; one finger, or three or more, still reach
            // the WebView.
            int count = event.getPointerCount();
            if (count == 2) {//两指，放大和缩小
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setWebViewOpenFileChooseListener(PPTView.WebViewOpenFileChooseListener openFileChooseListener) {
        this.openFileChooseListener = openFileChooseListener;
    }
}
