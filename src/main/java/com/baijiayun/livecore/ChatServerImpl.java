/*
 * Runs the chat side of a live room over a websocket. Senders build a JSON object with a
 * "message_type" field and pass it to sendRawMessage, which drops duplicate queued login frames
 * before handing the text to the socket client. Incoming frames reach callers through lazily built
 * flowables, each keyed on one receive type. A successful connect starts a 10-second heartbeat
 * that any other state stops. A failure schedules a delayed reconnect through the backup
 * addresses, and each attempt replays the login saved by the last sendLoginMessage, so that method
 * must run before any reconnect can log in again.
 */
package com.baijiayun.livecore;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.network.ChatServer;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.network.RoomServerImpl;
import com.baijiayun.livecore.utils.LPFlowable;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPWSResponseEmitterFlowable;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class ChatServerImpl extends LPWSServer implements ChatServer {

    public static final String TAG = "LPChatServer";

    /**
     * Outgoing frames carry one of these values as "message_type", and the flowable getters key
     * each incoming stream on one of the receive or response values.
     */
    public static final String LOGIN_REQ_TYPE = "login_req";
    public static final String LOGIN_RES_TYPE = "login_res";
    public static final String HEART_BEAT_TYPE = "heart_beat";
    public static final String MESSAGE_SEND_TYPE = "message_send";
    public static final String MESSAGE_RECEIVE_TYPE = "message_receive";
    public static final String MESSAGE_WHISPER_SEND_TYPE = "message_whisper_send";
    public static final String MESSAGE_WHISPER_RECEIVE_TYPE = "message_whisper_receive";
    public static final String MESSAGE_TRANSLATE_SEND_TYPE = "message_translate_send";
    public static final String MESSAGE_TRANSLATE_RECEIVE_TYPE = "message_translate_receive";
    public static final String MESSAGE_REVOKE_REQ_TYPE = "message_revoke_req";
    public static final String MESSAGE_REVOKE_RES_TYPE = "message_revoke_res";
    public static final String MESSAGE_REVOKE_TYPE = "message_revoke";

    public static final String MESSAGE_SEND_FORBID_TRIGGER_TYPE = "message_send_forbid_trigger";
    public static final String MESSAGE_SEND_FORBID_ALL_TRIGGER_TYPE = "message_send_forbid_all_trigger";

    /**
     * Time in milliseconds of the last translate request actually sent; it starts at 0, so the
     * first request always passes the throttle.
     */
    public long lastTranslateTimeMillis = 0;
    public static final int MIN_TRANSLATE_INTERVAL_MS = 1000;

    /**
     * Login arguments kept by sendLoginMessage so that onFailure can send the same login again
     * after reconnecting; they stay null until the first login.
     */
    public String loginClassId;
    public LPUserModel loginUser;
    public String loginPartnerId;

    /**
     * Each stream is created on the first getter call and cached, so every caller shares one
     * instance per message type.
     */
    public Flowable<LPResChatLoginModel> loginFlowable;
    public Flowable<LPMessageModel> receiveMessageFlowable;
    public Flowable<LPMessageTranslateModel> translateMessageFlowable;
    public Flowable<LPMessageRevoke> revokeResFlowable;
    public Flowable<LPMessageRevoke> revokeFlowable;

    /**
     * Handles for the running heartbeat interval and the pending reconnect timer; a disposed or
     * null reconnect handle means a new timer may be scheduled.
     */
    public Disposable heartBeatDisposable;
    public Disposable reconnectDisposable;

    public LPSDKContext sdkContext;
    /**
     * Seconds to wait before the next reconnect attempt; onFailure raises it by one per attempt up
     * to 5, and resetRetryDelay puts it back to 1.
     */
    public int retryDelaySeconds = 1;      // 重连延时

    /**
     * Unlike the context-only constructor, this one leaves the client name unset.
     */
    public ChatServerImpl(String initialUrl, int port, ArrayList<LPIpAddress> backupAddresses, LPSDKContext sdkContext) {
        super(initialUrl, port, backupAddresses);
        this.sdkContext = sdkContext;
    }

    public ChatServerImpl(LPSDKContext sdkContext) {
        super();
        this.setClientName(ChatServerImpl.class.getSimpleName());
        this.sdkContext = sdkContext;
    }

    /**
     * login message to chat server
     *
     * @param classId  classId
     * @param user     user user
     * @param partner partners
     */
    public void sendLoginMessage(String classId, LPUserModel user, String partner) {
        // Saved before sending so a later reconnect can replay exactly this login even if this
        // send fails.
        this.loginClassId = classId;
        this.loginUser = user;
        this.loginPartnerId = partner;

        final JsonObject json = new JsonObject();
        json.addProperty("message_type", LOGIN_REQ_TYPE);
        json.addProperty("class_id", classId);
        json.addProperty("partner_id", partner);
        // The user is serialized to a string and parsed back, so it is nested as a JSON object
        // rather than as a quoted string.
        json.add("user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user)));

        sendRawMessage(LPJsonUtils.toString(json));
    }

    /**
     * 发送心跳包
     */
    public void sendHeartBeat() {
        final JsonObject json = new JsonObject();
        json.addProperty("message_type", HEART_BEAT_TYPE);
        sendRawMessage(LPJsonUtils.toString(json));
    }

    /**
     * sendChatMessage ：　send a public chat message, or a private one when {@code to} is set
     *
     * @param message message
     * @param to      nullable, 当不为null的时候，代表发送私聊
     * @param from    current user
     * @param channel 消息频道
     * @param hidden  隐藏字段
     */
    public void sendChatMessage(String message, IUserModel to, LPUserModel from, String channel,
                         HashMap<String, String> hidden) {
        // Audition contexts cannot chat, so the call returns without sending or reporting
        // anything.
        if(sdkContext.isAudition()){ // if current is audition return it
            return;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("content", message);
        if (!TextUtils.isEmpty(channel)) {
            json.addProperty("channel", channel);
        }
        // A null recipient makes a public message addressed to "-1"; otherwise the frame becomes a
        // whisper carrying the target's id, number and full user object.
        if (to == null) {
            json.addProperty("to", "-1");
            json.addProperty("message_type", MESSAGE_SEND_TYPE);
        } else {
            json.addProperty("to", to.getUserId());
            json.addProperty("to_num", to.getNumber());
            json.add("to_user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(to)));

            json.addProperty("message_type", MESSAGE_WHISPER_SEND_TYPE);
        }
        json.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        // The hidden map is optional and is omitted entirely when null.
        if (hidden != null) {
            json.add("hidden", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(hidden)));
        }

        sendRawMessage(LPJsonUtils.toString(json));
    }

    @Override
    public void sendMessage(String messageContent, LPUserModel from, IUserModel to,
                            String channel, HashMap<String, String> hidden) {
        sendChatMessage(messageContent, to, from, channel, hidden);
    }

    /**
     * sendMessage ：　send chat message
     *
     * @param message message
     * @param data    message data
     * @param from    current user
     * @param to      目标user
     * @param channel 消息频道
     */
    @Override
    public void sendMessage(String message, LPMessageDataModel data,
                            LPUserModel from, IUserModel to, String channel) {
        if(sdkContext.isAudition()){ // if current is audition, return it
            return;
        }
        // Without a data payload this falls back to the plain message path, which sends with no
        // hidden map.
        if (data == null) {
            sendMessage(message, from, to, channel, null);
            return;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("message_type", MESSAGE_SEND_TYPE);
        json.addProperty("content", message);
        if (!TextUtils.isEmpty(channel)) {
            json.addProperty("channel", channel);
        }
        if (to == null) {
            json.addProperty("to", "-1");
            json.addProperty("message_type", MESSAGE_SEND_TYPE);
        } else {
            json.addProperty("to", to.getUserId());
            json.addProperty("to_num", to.getNumber());
            json.add("to_user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(to)));

            json.addProperty("message_type", MESSAGE_WHISPER_SEND_TYPE);
        }
        json.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        // Unlike the plain path, this frame carries the data payload and never a hidden map.
        json.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(data)));

        sendRawMessage(LPJsonUtils.toString(json));
    }

    @Override
    public void sendTranslateMessage(String text, String id, String roomId, String user, String fromLang, String toLang) {
        if(sdkContext.isAudition()){// if current is audition return it
            return;
        }
        // Only requests more than 1000 ms apart are sent. For example, if one is sent at 5000, a
        // call at 5800 or at exactly 6000 is dropped, and one at 6001 is sent.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        if (currentTimeMillis - lastTranslateTimeMillis > MIN_TRANSLATE_INTERVAL_MS) {
            lastTranslateTimeMillis = currentTimeMillis;
            JsonObject json = new JsonObject();
            json.addProperty("message_type", MESSAGE_TRANSLATE_SEND_TYPE);
            json.addProperty("class_id", roomId);
            json.addProperty("user_id", user);
            json.addProperty("id", id);
            json.addProperty("content", text);
            json.addProperty("from", fromLang);
            json.addProperty("to", toLang);
            sendRawMessage(LPJsonUtils.toString(json));
        } else {
            // A dropped request does not move the timestamp, so the window still counts from the
            // last request that was sent.
            LPLogger.w("sendTranslateMessage must be invoked only once in one seconds");
        }
    }

    @Override
    public Flowable<LPResChatLoginModel> getLoginFlowable() {
        if (loginFlowable == null)
            loginFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPResChatLoginModel.class,
                    LOGIN_RES_TYPE));
        return loginFlowable;
    }

    @Override
    public Flowable<LPMessageModel> getObservableOfReceiveMessage() {
        // Public and whisper messages arrive as separate types and are merged into one stream of
        // the same model.
        if (receiveMessageFlowable == null)
            receiveMessageFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPMessageModel.class,
                    MESSAGE_RECEIVE_TYPE))

                    .mergeWith(LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                            this,
                            LPMessageModel.class,
                            MESSAGE_WHISPER_RECEIVE_TYPE)));
        return receiveMessageFlowable;
    }

    @Override
    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        if (translateMessageFlowable == null)
            translateMessageFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPMessageTranslateModel.class,
                    MESSAGE_TRANSLATE_RECEIVE_TYPE));
        // The cached flowable is shared, and each call returns a fresh Observable view of it.
        return translateMessageFlowable.toObservable();
    }

    /**
     * @param id    message id
     * @param from  sender user id
     * @param room  class id
     * @param token user id
     */
    @Override
    public void requestMsgRevoke(String id, String from, String room, String token) {
        if(sdkContext.isAudition()){// if current is audition return it
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("message_type", MESSAGE_REVOKE_REQ_TYPE);
        json.addProperty("class_id", room);
        json.addProperty("user_id", token);
        json.addProperty("id", id);
        json.addProperty("from_uid", from);
        sendRawMessage(LPJsonUtils.toString(json));
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevokeRes() {
        if (revokeResFlowable == null) {
            revokeResFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this,
                    LPMessageRevoke.class,
                    MESSAGE_REVOKE_RES_TYPE));
        }
        return revokeResFlowable.toObservable();
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        if (revokeFlowable == null) {
            revokeFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this,
                    LPMessageRevoke.class,
                    MESSAGE_REVOKE_TYPE));
        }
        return revokeFlowable.toObservable();
    }

    @Override
    public void onStateChanged(BJWebSocketClient webSocketClient, BJWebSocketClient.State state) {
        // Connected starts the heartbeat. Every other state disposes a running one, so heartbeats
        // are sent only while connected.
        if (state == BJWebSocketClient.State.Connected) {
            heartBeatDisposable = startHeartBeat();
        } else if (heartBeatDisposable != null && !heartBeatDisposable.isDisposed()) {
            heartBeatDisposable.dispose();
        }
    }

    @Override
    public String getWSServerName() {
        return TAG;
    }

    public void sendRawMessage(String message) {
        // Before a login frame is sent, queued frames with exactly the same text are counted and
        // every one after the first is removed. For example, three identical queued logins become
        // one before the new one is handed to the client. Other message types skip this pass.
        int count = 0;
        Iterator<BJMessageBody> iterator = wsClient.getRequestQueue().iterator();
        while (iterator.hasNext()) {
            BJMessageBody bodyData = iterator.next();
            if (bodyData.getContent().equals(message) && message.contains(LOGIN_REQ_TYPE)) {
                count++;
                if (count > 1) {
                    iterator.remove();
                }
            }
        }
        // Heartbeats are left out of the debug log because one goes out every 10 seconds.
        if (!message.contains(HEART_BEAT_TYPE))
            LPLogger.d(TAG, "send signal" + message);
        wsClient.sendMessage(message);
    }

    @Override
    public void onSentMessageFailure(BJWebSocketClient webSocketClient, BJMessageBody body) {
        super.onSentMessageFailure(webSocketClient, body);
        // A failed login frame is moved to the head of the request queue so it stays ahead of any
        // other queued message.
        if (body.getContent().contains(LOGIN_REQ_TYPE)) {
            wsClient.getRequestQueue().remove(body);
            wsClient.getRequestQueue().add(0, body);
        }
    }

    @Override
    public void onReconnect(BJWebSocketClient webSocketClient) {
        // A reconnect request from the client is answered with a disconnect; this class retries on
        // its own through the timer in onFailure.
        disconnect();
    }

    public void resetRetryDelay() {
        retryDelaySeconds = 1;
    }

    public void onFailure(BJWebSocketClient webSocketClient, Throwable t) {
        // Only one reconnect timer can be pending at a time, so repeated failures during the delay
        // do not stack attempts.
        if (reconnectDisposable == null || reconnectDisposable.isDisposed()) {
            reconnectDisposable = Observable.timer(retryDelaySeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((l) -> {
                        // The retry runs only if the room server is a RoomServerImpl that is
                        // connected at the moment the timer fires. Otherwise nothing happens and
                        // the delay is not raised.
                        if (sdkContext.getRoomServer() instanceof RoomServerImpl
                                && ((RoomServerImpl) sdkContext.getRoomServer()).
                                getWSConnectionState() == BJWebSocketClient.State.Connected) {
                            // Once every backup has been tried, the rotation resets and the
                            // attempt count starts over. For example, with 2 backups the index
                            // goes 0, then 1, then resets to -1 with the count back at 0.
                            if (reconnectCount >= backupIpAddrs.size()) {
                                reconnectCount = 0;
                                backupIndex = -1;
                                connect();
                                sendLoginMessage(loginClassId, loginUser, loginPartnerId);
                                return;
                            }
                            // The size check keeps the modulo from dividing by zero when there are
                            // no backups.
                            if (backupIpAddrs.size() > 0) {
                                backupIndex++;
                                backupIndex %= backupIpAddrs.size();
                            }
                            reconnectCount++;

                            connect();
                            sendLoginMessage(loginClassId, loginUser, loginPartnerId);
                            //onFailure 重连最大为5秒一次
                            if (retryDelaySeconds < 5) {
                                retryDelaySeconds++;
                            }
                        }
                    });
        }
        // The error is logged on every failure, even when a reconnect timer is already pending.
        AliYunLogHelper.getInstance().addErrorLog(getWSServerName() + " onFailure");
    }

    @Override
    public void requestForbidChat(long roomId, LPUserModel from, LPUserModel to, long silentTime) {
        // Forbid requests have no audition check, and the numeric room id is sent as a string
        // class id.
        LPRoomForbidChatModel body = new LPRoomForbidChatModel();
        body.duration = silentTime;
        body.from = from;
        body.to = to;
        body.classId = String.valueOf(roomId);
        JsonObject json = LPJsonUtils.toJsonObject(body);
        json.addProperty("message_type", MESSAGE_SEND_FORBID_TRIGGER_TYPE);
        sendRawMessage(json.toString());
    }

    @Override
    public void requestForbidAll(long roomId, LPUserModel from, int status, int silentTime) {
        LPRoomForbidAllModel body = new LPRoomForbidAllModel();
        body.from = from;
        body.group = status;
        body.duration = silentTime;
        body.classId = String.valueOf(roomId);
        // The model is turned into a JSON object first, and the message type is added to it
        // afterwards.
        JsonObject json = LPJsonUtils.toJsonObject(body);
        json.addProperty("message_type", MESSAGE_SEND_FORBID_ALL_TRIGGER_TYPE);
        sendRawMessage(json.toString());
    }

    public final Disposable startHeartBeat() {
        // A tick arrives every 10 seconds and is dropped if the main thread has not kept up, then
        // a heartbeat is sent on the main thread. The caller owns the returned handle.
        return Flowable.interval(10, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> sendHeartBeat());
    }
}
