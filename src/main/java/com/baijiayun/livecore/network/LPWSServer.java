/*
 * Base class for the room's WebSocket channels. It wraps a BJWebSocketClient over wss, receives
 * its events, and routes each incoming text frame by its message_type to the registered listener,
 * which gets the JSON parsed into the class registered for that type. Subclasses only name the
 * channel for logs. Listeners must be registered before their message type arrives, because frames
 * with no listener are dropped. A backup address list and an index choose the address connect
 * uses, and index -1 means the client's own address.
 */
package com.baijiayun.livecore.network;

import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.common.networkv2_ws.BJWebSocketListener;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

/**
 * 长连接WebSocket
 */

public abstract class LPWSServer implements BJWebSocketListener {

    public static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";

    public BJWebSocketClient wsClient;
    /**
     * Holds one listener per message type, and registering the same key again replaces the earlier
     * listener.
     */
    public ConcurrentHashMap<String, ResponseListener> responseListeners = new ConcurrentHashMap<>();

    public List<LPIpAddress> backupIpAddrs;
    /**
     * -1 means no backup is selected, so getCurrentIpAddress falls back to the client's configured
     * address.
     */
    public int backupIndex = -1;
    /**
     * Zeroed by reset together with backupIndex.
     */
    public int reconnectCount = 0;

    public LPWSServer() {
        this(null);
    }

    public LPWSServer(String url) {
        this(url, 0);
    }

    public LPWSServer(String url, int port) {
        this(url, port, null);
    }

    public LPWSServer(String url, List<LPIpAddress> backupIpAddrs) {
        this(url, 0, backupIpAddrs);
    }

    public LPWSServer(String url, int port, List<LPIpAddress> backupIpAddrs) {
        BJNetworkClient networkClient = new BJNetworkClient.Builder()
                .setUnCheckCertificate(false)
                .pingIntervalAtSeconds(10)
                .build();
        wsClient = new BJWebSocketClient(url, networkClient);
        this.wsClient.setListener(this);
        if (port == 0)
            wsClient.setAddress("wss://" + url);
        else
            wsClient.setAddress("wss://" + url + ":" + port);
        wsClient.setLogLevel(LPLogger.enable?BJWebSocketClient.LogLevel.Info: BJWebSocketClient.LogLevel.None);
        setBackupIpAddrs(backupIpAddrs);
    }

    /**
     * 设置连接的名字，一般用于区分多个通道，对应不同连接
     *
     * @param clientName 连接的名称
     */
    public void setClientName(String clientName) {
        wsClient.setClientName(clientName);
    }

    /**
     * state 状态变化
     *
     * @param client client
     * @param state  新的状态
     */
    @Override
    public void onStateChanged(BJWebSocketClient client, BJWebSocketClient.State state) {

    }

    @Override
    public void onReconnect(BJWebSocketClient client) {
        // On a reconnect event this method only disconnects the client and does not pick a backup
        // address.
        wsClient.disconnect();
    }

    /**
     * 发送消息失败时触发，不会进行重连处理
     *
     * @param client      BJWebSocketClient
     * @param messageBody 发送的消息
     */
    @Override
    public void onSentMessageFailure(BJWebSocketClient client, BJMessageBody messageBody) {
        // Concatenating with "" logs a null content as the text null rather than throwing.
        LPLogger.e(messageBody.getContent()+"");
        AliYunLogHelper.getInstance().addErrorLog(getWSServerName() + " onSentMessageFailure " + messageBody.getContent());
    }

    @Override
    public void onClose(BJWebSocketClient client) {

    }

    @Override
    public void onMessage(BJWebSocketClient client, String message) {
        // Each frame must carry a message_type string. That type selects the listener, and
        // unregistered types stop here before any logging or parsing.
        JsonObject jsonObject = LPJsonUtils.toJsonObject(message);
        String messageType = jsonObject.get(LP_WS_KEY_MESSAGE_TYPE).getAsString();
        ResponseListener responseListener = responseListeners.get(messageType);
        if (responseListener == null) return;
        // isImportantMessage keeps heart_beat and user_count_change out of this verbose log. Every
        // other registered type is logged in full.
        if (isImportantMessage(messageType)) {
            AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " onMessage: " + LPJsonUtils.toString(jsonObject));
        }
        Class clazz = responseListener.clazz;
        if (clazz == null) return;
        LPDataModel dataModel;
        // A listener registered for LPJsonModel gets the raw JsonObject unmapped. Any other class
        // is parsed from the JSON and must be an LPDataModel subclass, or the cast fails.
        if (LPJsonModel.class.equals(clazz)) {
            dataModel = new LPJsonModel();
            ((LPJsonModel) dataModel).data = jsonObject;
        } else {
            dataModel = (LPDataModel) LPJsonUtils.parseJsonObject(jsonObject, clazz);
        }
        // A listener registered as null still lets parsing run but receives nothing. onError is
        // not called on this path.
        if (responseListener.listener != null) {
            responseListener.listener.onResponseModel(dataModel);
        }
    }

    @Override
    public void onMessage(BJWebSocketClient client, ByteString bytes) {
    }

    public void setBackupIpAddrs(List<LPIpAddress> backupIpAddrs){
        // The list is copied so later changes to the caller's list do not shift the indexes. A
        // null list becomes an empty one, because getCurrentIpAddress calls size() on it.
        if(backupIpAddrs!=null){
            this.backupIpAddrs = new ArrayList<>(backupIpAddrs);
        }else{
            this.backupIpAddrs = new ArrayList<>();
        }
        // The old index may not fit the new list, so selection goes back to the client's own
        // address.
        this.backupIndex = -1;
    }
    
    public void setAddress(String url, int port) {
        if (url.contains(":"))
            wsClient.setAddress("wss://" + url);
        else
            wsClient.setAddress("wss://" + url + ":" + port);
    }

    public void setAddress(String address) {
        wsClient.setAddress(address);
    }

    public void connect() {
        // Writes the current address back before connecting, so a backup chosen through
        // backupIndex takes effect. With index -1 it simply rewrites the client's own address.
        wsClient.setAddress(getCurrentIpAddress());
        wsClient.connect();
        AliYunLogHelper.getInstance().addDebugLog(getWSServerName() + " connect " + getCurrentIpAddress());
    }

    public void disconnect() {
        wsClient.disconnect();
    }

    /**
     * 获取当前 IP 地址
     */
    public String getCurrentIpAddress() {
        // A backup entry's url is used exactly as stored, with no scheme or port added.
        if (backupIpAddrs.size() == 0 || backupIndex < 0)
            return wsClient.getAddress();
        else
            return backupIpAddrs.get(backupIndex).url;
    }

    /**
     * 获取连接状态
     */
    public BJWebSocketClient.State getWSConnectionState() {
        return wsClient.getState();
    }

    /**
     * The next connect goes back to the primary address, and backupIpAddrs itself is kept.
     */
    public void reset() {
        this.backupIndex = -1;
        this.reconnectCount = 0;
    }

    public void sendLoginRequest(String loginJSON) {
        wsClient.sendMessage(loginJSON);
    }

    public abstract String getWSServerName();

    /**
     * listenerKey must equal the message_type value the server sends, and clazz decides how
     * onMessage parses the frame.
     */
    public <T> void registerResponseListenerAndModel(Class<T> clazz, OnResponseModelListener<T> listener, String listenerKey) {
        ResponseListener responseListener = new ResponseListener();
        responseListener.responseKey = listenerKey;
        responseListener.clazz = clazz;
        responseListener.listener = listener;
        responseListeners.put(listenerKey, responseListener);
    }

    public <T> void unregisterResponseListener(String listenerKey) {
        responseListeners.remove(listenerKey);
    }

    public boolean isImportantMessage(String listenerKey) {
        if ("heart_beat".equals(listenerKey)
                || "user_count_change".equals(listenerKey)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * responseKey is stored, but onMessage looks up listeners by map key and never reads this
     * field.
     */
    public static class ResponseListener {
        public String responseKey;
        public Class clazz;
        public OnResponseModelListener listener;
    }

    public interface OnResponseModelListener<T> {
        void onResponseModel(T model);

        void onError(Exception error);
    }
}
