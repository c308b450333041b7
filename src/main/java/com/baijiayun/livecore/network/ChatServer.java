/*
 * Contract for the chat channel. Its outgoing calls send text or image messages, mute one user or
 * everyone, ask for translations and revoke messages. Incoming traffic arrives on RxJava streams
 * for received, translated and revoked messages and for the login response. Received chat messages
 * come on a Flowable, which supports backpressure, while translation and revoke results come on
 * Observables. getCurrentIpAddress reports the address the channel currently uses.
 */
package com.baijiayun.livecore.network;

import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.HashMap;

/**
 * LPChat服务
 */

public interface ChatServer {

    /**
     * 发消息（文字）
     * 
     * @param message 消息
     * @param sender 发送人
     * @param receiver 接收人
     * @param messageType data中的type，包括imgTxt/img/txt
     * @param quoteDataModel 引用得部分
     */
    void sendMessage(String message, LPUserModel sender, IUserModel receiver, String messageType, HashMap<String, String> quoteDataModel);

    void requestForbidChat(long requestId, LPUserModel fromUser, LPUserModel toUser, long duration);

    /**
     * 发消息（图片）
     * 
     * @param imageUrl 图片链接
     * @param sender 发送人
     * @param receiver 接收人
     */
    void sendMessage(String imageUrl, LPMessageDataModel dataModel, LPUserModel sender, IUserModel receiver, String messageType);

    void requestForbidAll(long requestID, LPUserModel userModel, int status, int offonduration);

    void sendTranslateMessage(String classId, String userId, String messageId, String target, String origin,
                              String text);
    /**
     * 订阅接收到的消息流
     */
    Flowable<LPMessageModel> getObservableOfReceiveMessage();

    /**
     * A separate stream from getObservableOfMsgRevoke below, though both emit LPMessageRevoke.
     */
    Observable<LPMessageRevoke> getObservableOfMsgRevokeRes();

    /**
     * 订阅接收到的翻译消息流
     */
    Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage();

    /**
     * 获取当前 IP 地址
     */
    String getCurrentIpAddress();

    /**
     * 向服务器请求撤销消息
     */
    void requestMsgRevoke(String roomId, String msgId, String type, String to);

    /**
     * 订阅撤销消息
     */
    Observable<LPMessageRevoke> getObservableOfMsgRevoke();

    /**
     * 订阅登录响应
     */
    Flowable<LPResChatLoginModel> getLoginFlowable();
}
