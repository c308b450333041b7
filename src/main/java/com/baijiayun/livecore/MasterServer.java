/*
 * Opens the master websocket that a client uses to ask which servers to join.
 * sendServerInfoRequest packs the room, user and link settings into one "server_info_req" frame.
 * Replies come back through a cached observable on the main thread. On failure, onFailure moves
 * through the backup addresses and reconnects. Once every backup has been used, it stops and
 * reports the failure on the disconnect subject.
 */
package com.baijiayun.livecore;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;

public class MasterServer extends LPWSServer {

    public static final String SERVER_INFO_REQ_TYPE = "server_info_req";
    public static final String SERVER_INFO_RES_TYPE = "server_info_res";

    /**
     * Both are created on first use; until getDisconnectSubject has been called, failures that
     * exhaust the backups are not reported anywhere.
     */
    public Observable<LPLoginModel> serverInfoObservable;
    public PublishSubject<BJWebSocketClient> disconnectSubject;

    public MasterServer(String initialAddress, List<LPIpAddress> backupIpAddrs) {
        super(initialAddress, backupIpAddrs);
        this.setAddress(initialAddress);
        setClientName(MasterServer.class.getSimpleName());
    }

    /**
     * The parent class id is added only when non-empty, and ms_config only when nodes is non-null.
     * The user model must be non-null, because its number and type are read directly.
     */
    public void sendServerInfoRequest(String roomId, String parentCid, int role, int initialHost,
                               int udpForeignProxyMode, int tcpForeignProxyMode, int autoSpeedMode,
                               int talkBackMode, Map<Object, Object> nodes, String partnerId,
                               LPUserModel userModel) {
        JsonObject json = new JsonObject();
        json.addProperty("message_type", SERVER_INFO_REQ_TYPE);
        json.addProperty("class_id", roomId);
        json.addProperty("teacher_number", userModel.getNumber());
        json.addProperty("user_type", userModel.getType().getType());
        json.addProperty("class_type", role);
        json.addProperty("end_type", LPConstants.LPEndType.Android.getType());
        json.addProperty("link_capability", initialHost);
        json.addProperty("udp_foreign_proxy", udpForeignProxyMode);
        json.addProperty("tcp_foreign_proxy", tcpForeignProxyMode);
        json.addProperty("audio_codec", autoSpeedMode);
        json.addProperty("webrtc_type", talkBackMode);
        json.addProperty("partner_id", partnerId);
        if (!TextUtils.isEmpty(parentCid)) {
            json.addProperty("parent_class_id", parentCid);
        }
        if (nodes != null) {
            // The node map is turned into JSON with Gson and parsed back, so it is nested as an
            // object.
            json.add("ms_config", LPJsonUtils.jsonParser.parse(LPJsonUtils.gson.toJson(nodes)));
        }
        json.add("user", LPJsonUtils.toJsonObject(userModel));

        String jsonMsg = LPJsonUtils.toString(json);
        // The frame goes through the base class's login path rather than the plain send path, and
        // the full JSON is then written to the verbose log.
        sendLoginRequest(jsonMsg);
        AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " sendLoginRequest " + jsonMsg);
    }

    public Observable<LPLoginModel> getServerInfoObservable() {
        if (serverInfoObservable == null) {
            // The cached observable is shared by all callers, and it delivers replies on the main
            // thread.
            serverInfoObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this, LPLoginModel.class, SERVER_INFO_RES_TYPE)
            ).observeOn(AndroidSchedulers.mainThread());
        }
        return serverInfoObservable;
    }

    public PublishSubject<BJWebSocketClient> getDisconnectSubject() {
        if (disconnectSubject == null) {
            disconnectSubject = PublishSubject.create();
        }
        return disconnectSubject;
    }

    @Override
    public String getWSServerName() {
        return "LPMasterServer";
    }

    public void onFailure(BJWebSocketClient webSocketClient, Throwable t) {
        // The attempt count is never reset here, so once it reaches the number of backups, every
        // later failure only publishes a disconnect. With no backups, the very first failure does
        // this.
        if (reconnectCount >= backupIpAddrs.size()) {
            if (disconnectSubject != null) {
                disconnectSubject.onNext(webSocketClient);
            }
            return;
        }
        // The index steps through the backups and wraps with modulo; the size check keeps an empty
        // list from dividing by zero.
        if (backupIpAddrs.size() > 0) {
            backupIndex++;
            backupIndex %= backupIpAddrs.size();
        }
        reconnectCount++;

        connect();
        AliYunLogHelper.getInstance().addErrorLog(getWSServerName() + " onFailure 重连次数=" + reconnectCount + ", 当前备用地址下标=" + backupIndex + ", 备用地址个数：" + backupIpAddrs.size());
    }
}
