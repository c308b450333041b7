package com.baijiayun.livecore.viewmodels;

import androidx.annotation.Nullable;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * Chat view model: public and private text, image and emoji messages, translation, revoke, sticky
 * messages and image upload.
 */
public interface ChatVM {

    /**
     * 发送普通文本消息
     *
     * @param text 文本
     */
    void sendMessage(String text);

    /**
     * 发送图片消息
     *
     * @param url    图片url
     * @param width  图片宽度
     * @param height 图片高度
     */
    void sendImageMessage(String url, int width, int height);

    /**
     * 发送emoji消息
     *
     * @param emojiKey emoji对应的key
     */
    void sendEmojiMessage(String emojiKey);

    /**
     * 发送消息
     *
     * @param text  文本
     * @param extra 自定义消息
     */
    void sendMessage(String text, String extra);

    /**
     * 发送私聊消息
     *
     * @param speaker 私聊发送的对象
     * @param msg     消息发送内容
     */
    void sendMessageToUser(@Nullable IUserModel speaker, String msg);

    /**
     * 发送私聊图片消息
     * @param targetUser 私聊发送的对象
     * @param url    图片url
     * @param width  图片宽度
     * @param height 图片高度
     */
    void sendImageMessageToUser(@Nullable IUserModel targetUser, String url, int width, int height);

    /**
     * 发送私聊表情消息
     * @param targetUser     私聊发送的对象
     * @param emojiKey emoji对应的key
     */
    void sendEmojiMessageToUser(@Nullable IUserModel targetUser, String emojiKey);

    /**
     * 发送私聊自定义消息
     *
     * @param speaker 私聊发送的对象
     * @param msg     文本消息内容
     * @param extra   自定义消息
     */
    void sendMessageToUser(@Nullable IUserModel speaker, String msg, String extra);

    /**
     * 接收消息
     */
    Flowable<IMessageModel> getObservableOfReceiveMessage();

    /**
     * 设置消息池最大容量
     *
     * @param maxSize
     */
    void setMessagePoolSize(int maxSize);


    // 获取翻译的内容
    void sendTranslateMessage(String id, String targetLang, String str, String originStr, String originLang, String nickName);


    /**
     * Delivers the results of sendTranslateMessage. The id passed there lets callers match a
     * result to its request.
     */
    Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage();
    /**
     * 获取消息列表长度
     *
     * @return 消息池的长度
     */
    int getMessageCount();

    /**
     * 获取消息
     *
     * @param index 索引
     * @return 对应消息
     */
    IMessageModel getMessage(int index);

    /**
     * The whole message pool. Its size is bounded by setMessagePoolSize, and changes are announced
     * through getObservableOfNotifyDataChange.
     */
    List<IMessageModel> getMessageList();

    /**
     * 数据通知
     */
    Flowable<List<IMessageModel>> getObservableOfNotifyDataChange();


    /**
     * 获取表情集合
     */
    List<IExpressionModel> getExpressions();

    /**
     * @return 课程是否支持私聊
     */
    boolean isLiveCanWhisper();

    /**
     * Ends the chat view model. Observables obtained from it should not be relied on afterwards.
     */
    void destroy();

    /**
     * 发送撤回请求
     *
     * @param messageId 消息唯一id
     * @param sender    发送者的numer和id
     */
    void requestMsgRevoke(String messageId, String sender);

    /**
     * 接收撤回消息
     */
    Observable<LPMessageRevoke> getObservableOfMsgRevoke();

    /**
     * 置顶消息
     */
    @Deprecated
    void requestMsgSticky(IMessageModel message);

    /**
     * 接收置顶的消息
     */
    @Deprecated
    Observable<IMessageModel> getObservableOfMsgSticky();

    /**
     * 置顶消息列表
     */
    void requestMsgStickyList(List<IMessageModel> messageModelArrayList);

    /**
     * 接收置顶的消息列表
     */
    Observable<List<IMessageModel>> getObservableOfMsgStickyList();


    /**
     * 上传图片文件
     *
     * @param absolutePath 文件路径
     */
    void uploadImageWithProgress(String absolutePath, Object tag, BJProgressCallback progressCallback);

    /**
     * 获取学生聊天权限
     * @return
     */
    int getStudentPrivateChatRole();
}
