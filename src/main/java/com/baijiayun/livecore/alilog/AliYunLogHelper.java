/*
 * Collects log messages as per-entry maps on the main thread and uploads them in batches, as one
 * JSON POST per 30-second tick, through AliYunLogServer. addLogs adds session fields to each
 * message (code or sign, roomId, user, pid, timestamp) and queues it. Calls from other threads are
 * first re-posted to the main looper. While an upload is pending, new entries go to a backup list,
 * which replaces the sent list once a response arrives. setConfig or setDefaultConfig must supply
 * the endpoint before anything is sent, and setDefaultConfig also reports a crash file left on
 * disk.
 */
package com.baijiayun.livecore.alilog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LimitedQueue;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AliYunLogHelper {

    /**
     * Both size checks use <=, so a list can reach 201 entries: at size 200 the check passes and
     * one more is added, and at 201 further entries are dropped.
     */
    private static final int MAX_LOGS_COUNT_ONCE = 200;
    private static AliYunLogHelper aliYunLogHelper;
    private static SharePreferenceUtil sharePreferenceUtil;
    private Gson gson;
    /**
     * Entries for the next batch; addLogs, the response handler and onDestroy change it on the
     * main thread.
     */
    private List<Map<String, String>> logListOfMap;
    /**
     * Entries that arrive while a batch is uploading, kept apart so the list being sent is not
     * changed underneath it.
     */
    private List<Map<String, String>> backupLogList;
    private AliYunLogServer logServer;
    private String url;
    private String code;
    private String roomId;
    private String sign;
    private LPUserModel userModel;
    private String topic;
    private String source;
    private Map<String, String> tags;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private Date date = new Date();
    private Disposable timeDispose;
    private Handler mainThreadHandler;
    private boolean enableReport = true;
    /**
     * Lowest level kept, on the scale the add methods use: 0 verbose, 1 debug, 2 error, 3 crash.
     */
    private int logLevel = 1;
    /**
     * Holds only the last 10 messages from addMessageForCrash, for getRoomInfo.
     */
    private LimitedQueue<String> crashMessageQueue = new LimitedQueue<>(10);
    private String userAgent;
    /**
     * Set while a batch upload is pending; it decides which list addLogs fills and whether a timer
     * tick uploads.
     */
    private volatile boolean isReporting = false;

    private AliYunLogHelper() {
        logServer = new AliYunLogServer();
        gson = new Gson();
        logListOfMap = new ArrayList<>();
        backupLogList = new ArrayList<>();
        // Re-runs addLogs on the main thread for messages sent from other threads, so the lists,
        // Date and formatter are only touched there.
        mainThreadHandler = new Handler(Looper.getMainLooper(), msg -> {
            addLogs(msg.arg1, (String) msg.obj);
            return false;
        });
    }

    /**
     * Lazily created shared instance using double-checked locking.
     */
    public static AliYunLogHelper getInstance() {
        if (aliYunLogHelper == null) {
            synchronized (AliYunLogHelper.class) {
                if (aliYunLogHelper == null) {
                    aliYunLogHelper = new AliYunLogHelper();
                }
            }
        }
        return aliYunLogHelper;
    }

    /**
     * Disposing first keeps only one timer alive when this is called again. If the stream errors,
     * timeDispose is nulled so the next addLogs call restarts it.
     */
    private void openAutoReport() {
        LPRxUtils.dispose(timeDispose);
        timeDispose = Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                // A tick while an upload is in flight is skipped, so the same logs are not sent
                // twice.
                .subscribe(aLong -> {
                    if (!isReporting) onBatchEvent();
                }, throwable -> {
                    LPLogger.e("AliYunLogHelper", "auto report stopped: " + throwable);
                    timeDispose = null;
                });
    }

    @SuppressLint("DefaultLocale")
    private AliYunLogHelper addLogs(int logLevel, String msg) {
        // Restarts the timer on the first log after it stopped, unless reporting is disabled.
        if (timeDispose == null && enableReport) {
            openAutoReport();
        }
        // The level is filtered before the thread hop, so dropped messages are never posted.
        if (logLevel < this.logLevel) {
            return this;
        }
        // The forwarded message carries level and text; the handler calls addLogs again on the
        // main thread, which then takes the else branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Message message = Message.obtain();
            message.arg1 = logLevel;
            message.obj = msg;
            mainThreadHandler.sendMessage(message);
        } else {
            // Also echoes to logcat: levels 0 and 1 as debug, 2 as error; crash level 3 is not
            // echoed.
            if (logLevel <= 1) {
                LPLogger.d(msg);
            } else if (logLevel == 2) {
                LPLogger.e(msg);
            }
            Map<String, String> map = new HashMap<>();
            // Label index is level % 4, so levels 0 to 3 pick the four labels in order, and a
            // level of 5 would reuse index 1.
            map.put("info_type", new String[]{"全量日志", "普通日志", "错误日志", "崩溃日志"}[logLevel % 4]);
            map.put("custom_domain", LiveSDK.customEnvironmentPrefix != null ? LiveSDK.customEnvironmentPrefix : "null");
            map.put("pid", String.valueOf(android.os.Process.myPid()));
            map.put("user-agent", userAgent);
            date.setTime(System.currentTimeMillis());
            map.put("timestamp", simpleDateFormat.format(date));
            // code takes precedence; sign is sent only when code is empty.
            if (!TextUtils.isEmpty(this.code)) {
                map.put("code", this.code);
            } else {
                map.put("sign", this.sign);
            }
            map.put("roomId", roomId);
            if (userModel != null) {
                map.put("user_name", userModel.getName());
                map.put("user_number", userModel.getNumber());
                map.put("user_info", userModel.toString());
            }
            map.put("msg", msg);
            // During an upload the entry goes to the backup list so the batch in flight stays
            // unchanged.
            if (isReporting) {
                if (backupLogList.size() <= MAX_LOGS_COUNT_ONCE) {
                    backupLogList.add(map);
                }
            } else {
                if (logListOfMap.size() <= MAX_LOGS_COUNT_ONCE) {
                    logListOfMap.add(map);
                }
            }
        }
        return this;
    }

    private void onBatchEvent() {
        // Without a url no request would answer and clear isReporting, so nothing is sent yet.
        if (logListOfMap.isEmpty() || TextUtils.isEmpty(url)) {
            return;
        }
        // With reporting disabled, queued entries are discarded instead of sent.
        if (!enableReport) {
            logListOfMap.clear();
            return;
        }
        Map<String, Object> batch = new HashMap<>();
        if (!TextUtils.isEmpty(this.topic)) {
            batch.put("__topic__", this.topic);
        }
        if (!TextUtils.isEmpty(this.source)) {
            batch.put("__source__", this.source);
        }
        if (tags != null && !tags.isEmpty()) {
            batch.put("__tags__", this.tags);
        }
        // The live list goes into the batch and is serialized just below, before any later change.
        batch.put("__logs__", logListOfMap);

        LPLogger.d("AliYunLogHelper", "onBatchEvent " + logListOfMap.size());
        String msg = gson.toJson(batch);
        // Set before the request starts so entries logged meanwhile go to backupLogList.
        isReporting = true;
        logServer.requestPost(url, msg, new BJNetCallback() {
            @Override
            public void onResponse(BJResponse bjResponse) {
                //返回内容非空时视为上传失败
                try {
                    if (!TextUtils.isEmpty(bjResponse.getResponseString())) {
                        LPLogger.e("upload fail" + bjResponse.getResponseString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted to the main thread, where the lists are kept. The sent entries are
                    // replaced by those logged during the upload, even when the response text
                    // reported a failure.
                    mainThreadHandler.post(() -> {
                        logListOfMap.clear();
                        logListOfMap.addAll(backupLogList);
                        backupLogList.clear();
                        isReporting = false;
                    });
                }
            }

            @Override
            public void onFailure(HttpException e) {
                // On a transport failure neither list is cleared, so the same entries are posted
                // again at the next tick; backup entries wait for the next response.
                LPLogger.e("upload fail");
                isReporting = false;
            }
        });
    }

    public void setConfig(String url, int logLevel) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url)
                .append("/logstores/")
                .append("live-log")
                .append("/track");
        this.url = urlBuilder.toString();
        // The raw argument is checked, not the built path, which is never empty even for an empty
        // base.
        this.enableReport = !TextUtils.isEmpty(url) && url.startsWith("http");
        this.logLevel = logLevel;
        if (enableReport) {
            openAutoReport();
        } else {
            LPRxUtils.dispose(timeDispose);
        }
        // The preferences exist only after setDefaultConfig has run.
        if (sharePreferenceUtil != null) {
            sharePreferenceUtil.putString("ali_log_url", url);
        }
    }

    /**
     * Restores the last saved base url and resets the level to 1.
     */
    public void setDefaultConfig(Context context) {
        sharePreferenceUtil = new SharePreferenceUtil(context.getApplicationContext());
        String logUrl = sharePreferenceUtil.getStringValue("ali_log_url", "");
        setConfig(logUrl, 1);
        // A crash file in the external cache dir is read, deleted, queued as one crash entry and
        // uploaded at once if a url is set; otherwise it waits for the timer.
        File file = new File(context.getExternalCacheDir(), "bjy_crash.txt");
        if (file.exists()) {
            try {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = br.readLine();
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = br.readLine();
                }
                br.close();
                file.delete();
                String crashMsg = stringBuilder.toString();
                addCrashLog(crashMsg);
                onBatchEvent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLiveRoomInfo(String roomId, LPUserModel userModel) {
        this.roomId = roomId;
        this.userModel = userModel;
    }

    public void setLiveRoomInfo(String roomId, String sign, LPUserModel userModel) {
        this.roomId = roomId;
        this.sign = sign;
        this.userModel = userModel;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public AliYunLogHelper setSource(String source) {
        this.source = source;
        return this;
    }

    public AliYunLogHelper setTags(Map<String, String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Returns the session fields on one line, followed by the saved crash messages, one per line.
     */
    public String getRoomInfo() {
        StringBuilder msg = new StringBuilder();
        LimitedQueue<String> limitedQueue = new LimitedQueue<>(20);
        limitedQueue.addAll(crashMessageQueue);
        for (String text : limitedQueue) {
            msg.append(text).append("\n");
        }
        StringBuilder info = new StringBuilder();
        info.append("code=").append(code)
                .append(", roomId=").append(roomId)
                .append(", sign=").append(sign)
                .append(", user=").append(userModel == null ? "null" : userModel.toString()).append("\n");
        info.append(msg.toString());
        return info.toString();
    }

    /**
     * Level 0 is below the default level 1, so these are dropped unless setConfig lowers it.
     */
    public void addVerboseLog(String val) {
        addLogs(0, val);
    }

    public void addDebugLog(String val) {
        addLogs(1, val);
    }

    public AliYunLogHelper addErrorLog(String val) {
        return addLogs(2, val);
    }

    public void addCrashLog(String val) {
        addLogs(3, val);
    }

    public void addMessageForCrash(String msg) {
        crashMessageQueue.add(msg);
    }

    /**
     * Stops the timer and drops pending handler messages, including logs forwarded from other
     * threads that were not yet handled. After 500 ms it merges the backup list and sends a final
     * batch.
     */
    public void onDestroy() {
        LPRxUtils.dispose(timeDispose);
        mainThreadHandler.removeCallbacksAndMessages(null);
        if (enableReport) {
            mainThreadHandler.postDelayed(() -> {
                if (logListOfMap.size() > 0 || backupLogList.size() > 0) {
                    logListOfMap.addAll(backupLogList);
                    backupLogList.clear();
                    onBatchEvent();
                }
            }, 500);
        }
    }
}
