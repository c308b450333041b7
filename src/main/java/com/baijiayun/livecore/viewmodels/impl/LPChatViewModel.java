/*
 * Keeps the room's chat history in memory and relays chat events to the UI on the Android main
 * thread. The constructor builds the subjects and the parser, seeds the history from the chat
 * login model, starts a chat task queue, then subscribes to chat-server and room-server streams;
 * that order matters because the task queue callbacks and the subscriptions use the parser, the
 * list and the subjects. Incoming messages are parsed, filtered by the whisper setting, appended,
 * trimmed to the pool size and re-published both singly and as the whole list. Every send method
 * runs the same sequence of forbid checks before handing the content to the chat server, and
 * destroy completes the subjects, disposes the subscriptions, clears the list and stops the queue.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.os.Build;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.utils.LPChatMessageParser;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.ChatVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    /**
     * Starting cap on the number of stored messages; setMessagePoolSize changes it within 100 to
     * 1000, and trimMessages enforces it.
     */
    public static final int DEFAULT_MESSAGE_POOL_SIZE = 500;
    /**
     * Only the two-argument sendMessageToUser cuts text to this many characters; the image and
     * emoji paths send their content uncut.
     */
    public static final int MAX_MESSAGE_LENGTH = 400;

    public PublishSubject<IMessageModel> messageSubject;
    public Disposable messageDisposable;
    public PublishSubject<LPMessageRevoke> revokeSubject;
    public PublishSubject<List<IMessageModel>> stickyListSubject;

    public Disposable revokeDisposable, noticeDisposable, stickyDisposable;

    public BehaviorSubject<List<IMessageModel>> messageListSubject;
    public PublishSubject<LPMessageTranslateModel> translateSubject;

    public LPChatMessageParser parser;
    /**
     * History ordered oldest first, because new messages are appended at the end and trimMessages
     * removes from index 0. getMessageList hands out this same list object, so callers see every
     * later change.
     */
    public ArrayList<IMessageModel> messages = new ArrayList<>();
    public Disposable translateDisposable, forbidChatDisposable;
    public int messagePoolSize = DEFAULT_MESSAGE_POOL_SIZE;
    public LPSDKTaskQueue taskQueue;

    /**
     * Mirrors the global VM's forbid-chat-self stream; isChatForbidden reads it only for users who
     * are neither teacher nor assistant.
     */
    public boolean forbidChat = false;

    /**
     * initSubjects must run first, because initTaskQueue's finish callback and the subscriptions
     * use the parser, the subjects and the messages list it creates.
     */
    public LPChatViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        initSubjects();
        initTaskQueue();
        subscribeObservers();
    }

    public final void initTaskQueue() {
        taskQueue = getLPSDKContext().createChatTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {

            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem item) {
                // A task that finished with an error makes the callback return true and pause the
                // queue, and a one-second timer on the main thread calls retry. The timer's
                // disposable is stored in stickyDisposable, which unSubscribeObservers disposes.
                boolean needPause = item.getError() != null;
                if (needPause) {
                    stickyDisposable = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> queue.retry());
                }
                return needPause;
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue queue) {
                // Walks the login model's list from last to first, so with a server list [c, b, a]
                // the messages a, b, c are appended in that order. The whole list is then emitted
                // for observers of data changes.
                List<LPMessageModel> messageList = getLPSDKContext().getChatLoginModel().messageList;
                for (int i = messageList.size() - 1; i >= 0; i--) {
                    LPMessageModel message = messageList.get(i);
                    message.parse(parser);
                    messages.add(message);
                }
                messageListSubject.onNext(messages);
            }
        });
        taskQueue.start();
    }

    /**
     * messageListSubject is a BehaviorSubject, so a subscriber that arrives later still receives
     * the latest list; the others are PublishSubjects and only deliver events sent after
     * subscription.
     */
    public final void initSubjects() {
        messageSubject = PublishSubject.create();
        revokeSubject = PublishSubject.create();
        stickyListSubject = PublishSubject.create();
        messageListSubject = BehaviorSubject.create();
        translateSubject = PublishSubject.create();
        parser = new LPChatMessageParser(getLPSDKContext().getExpressions());
        // Seeding is skipped when the login model or its message list is null, leaving the history
        // empty until messages arrive.
        if (getLPSDKContext().getChatLoginModel() != null && getLPSDKContext().getChatLoginModel().messageList != null) {
            List<LPMessageModel> messageList = getLPSDKContext().getChatLoginModel().messageList;
            // Reverse traversal puts the last server entry first in the history, as in the task
            // queue's finish callback.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                LPMessageModel message = messageList.get(i);
                message.parse(parser);
                messages.add(message);
            }
        }
    }

    public final void subscribeObservers() {
        // Parsing runs on the upstream thread, and the list is only touched after observeOn, on
        // the main thread. The single message is emitted before trimming, and the list is emitted
        // after, so list observers never see more than messagePoolSize entries.
        messageDisposable = getLPSDKContext().getChatServer().getObservableOfReceiveMessage()
                .map(lpMessageModel -> {
                    LPMessageModel messageModel = (LPMessageModel) lpMessageModel;
                    messageModel.parse(parser);
                    return messageModel;
                })
                .filter(message -> isLiveCanWhisper() || !message.isPrivateChat())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(message -> {
                    messages.add(message);
                    messageSubject.onNext(message);
                    trimMessages();
                    messageListSubject.onNext(messages);
                });
        translateDisposable = getLPSDKContext().getChatServer().getObservableOfReceiveTranslateMessage().observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    translateSubject.onNext(message);
                });
        // Revokes broadcast by the server and responses to this client's own revoke requests are
        // merged into one stream. A null messageId is filtered out because the loop below calls
        // equals on it.
        revokeDisposable = getLPSDKContext().getChatServer().getObservableOfMsgRevoke()
                .mergeWith(getLPSDKContext().getChatServer().getObservableOfMsgRevokeRes())
                .filter(lpMessageRevoke -> {
                    return lpMessageRevoke.messageId != null;
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        message -> {
                            revokeSubject.onNext(message);
                            // Only the first message with a matching id is removed, and the break
                            // also ends the for-each before it would step past a removal.
                            // revokeSubject is notified even when no stored message matches, but
                            // then the list is not re-emitted.
                            for (IMessageModel msg : messages) {
                                if (message.messageId.equals(msg.getId())) {
                                    messages.remove(msg);
                                    trimMessages();
                                    messageListSubject.onNext(messages);
                                    break;
                                }
                            }
                        }
                );
        // Only notices flagged as sticky pass. A null stickyList is published as an empty list, so
        // subscribers can clear their sticky display, and a non-null list is copied before it is
        // emitted.
        noticeDisposable = getLPSDKContext().getRoomServer().getObservableOfNoticeChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> data.isSticky)
                .subscribe(model -> {
                    ArrayList<IMessageModel> messageModels = new ArrayList<>();
                    if (model.stickyList != null) {
                        stickyListSubject.onNext(new ArrayList<>(model.stickyList));
                    } else {
                        stickyListSubject.onNext(messageModels);
                    }
                });
        // This subscription has no observeOn, so forbidChat is written on whichever thread the
        // global VM emits on.
        forbidChatDisposable = getLPSDKContext().getGlobalVM().getPublishSubjectForbidChatSelf()
                .subscribe(aBoolean -> forbidChat = aBoolean);
    }

    /**
     * The subjects are completed before the upstream subscriptions are disposed, so UI subscribers
     * get onComplete. After this call the subjects cannot emit again, even if a callback still
     * fires.
     */
    public final void unSubscribeObservers() {
        messageSubject.onComplete();
        revokeSubject.onComplete();
        messageListSubject.onComplete();
        translateSubject.onComplete();
        stickyListSubject.onComplete();
        LPRxUtils.dispose(messageDisposable);
        LPRxUtils.dispose(forbidChatDisposable);
        LPRxUtils.dispose(stickyDisposable);
        LPRxUtils.dispose(translateDisposable);
        LPRxUtils.dispose(revokeDisposable);
        LPRxUtils.dispose(noticeDisposable);
    }

    /**
     * A null user returns false, so a public message with no target goes through the non-teacher
     * checks in the send methods.
     */
    public final boolean isTeacherOrAssistant(IUserModel userModel) {
        return userModel != null && (userModel.getType() == LPConstants.LPUserType.Teacher || userModel.getType() == LPConstants.LPUserType.Assistant);
    }

    // 根据消息中的关键词附带课件加载或线路信息
    public final HashMap<String, String> buildReportParams(String message) {
        // The first keyword group is tested first, so a message containing both "课件" and "卡" gets
        // courseware parameters only. The exclusions apply to the whole message: "明白了" does not
        // match "白", and any message containing "不卡" fails the "卡" test. Exceptions are only
        // printed, and the map filled so far is still returned; with no keyword the result is
        // null.
        if ((message.contains("白") && !message.contains("明白"))
                || message.contains("漏")
                || message.contains("没了")
                || message.contains("看不")
                || message.contains("课件")
                || message.contains("文档")
                || message.contains("讲义")
                || message.contains("ppt")) {
            HashMap<String, String> params = new HashMap<>();
            try {
                params.put("ppt_url", getLPSDKContext().getCurrentPPTUrl());
                params.put("failed_ppt_urls", LPJsonUtils.toString(getLPSDKContext().getPPTLoadFailRecord()));
                addDeviceInfo(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params;
        } else if ((message.contains("卡") && !message.contains("卡片") && !message.contains("不卡"))
                || message.contains("没声")
                || message.contains("黑")
                || message.contains("听不")) {
            HashMap<String, String> params = new HashMap<>();
            try {
                // Link info is added only when the global VM has a debug view model; device info
                // is added in either case.
                LPDebugViewModel debugViewModel = getLPSDKContext().getGlobalVM().getDebugViewModel();
                if (debugViewModel != null) {
                    params.put("link_info", LPJsonUtils.toString(debugViewModel.buildLinkInfoModel()));
                }
                addDeviceInfo(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params;
        }
        return null;
    }

    /**
     * Puts the device's brand, model and Android release under fixed keys; existing entries with
     * the same keys are overwritten.
     */
    public final void addDeviceInfo(HashMap<String, String> params) {
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("version", Build.VERSION.RELEASE);
    }

    @Override
    public void sendMessage(String msg) {
        // A null target user means the message goes to the whole room instead of one person.
        sendMessageToUser(null, msg);
    }

    @Override
    public void sendImageMessage(String imageUrl, int w, int h) {
        sendImageMessageToUser(null, imageUrl, w, h);
    }

    @Override
    public void sendEmojiMessage(String expressionStr) {
        sendEmojiMessageToUser(null, expressionStr);
    }


    @Override
    public void sendMessage(String message, String answerId) {
        sendMessageToUser(null, message, answerId);
    }

    /**
     * Room or group teachers and assistants are never considered forbidden here; everyone else
     * depends on the forbidChat flag.
     */
    public boolean isChatForbidden() {
        if (!getLPSDKContext().isTeacherOrAssistant() && !getLPSDKContext().isGroupTeacherOrAssistant()) {
            return forbidChat;
        }
        return false;
    }

    /**
     * The send methods call this only when the target is a teacher or assistant. The sender is
     * allowed if they are staff or if forbid-all is off; otherwise the partner setting decides.
     */
    public boolean isWhisperAllowed() {
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            return true;
        }

        boolean isAllForbidden = getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP);
        if (!isAllForbidden) {
            return true;
        }

        // 全体禁言时，能否私聊老师取决于 partner 配置中的 canWisperTeacherInForbidAllMode
        return getLPSDKContext().getPartnerConfig().canWisperTeacherInForbidAllMode == 1;
    }

    /**
     * Checks run in a fixed order, and the first failure reports an error and stops the send;
     * empty content returns silently without any error. For a non-staff or null target, forbid-all
     * blocks student and visitor senders, and a student cannot whisper to a student or visitor.
     * For a staff target, isWhisperAllowed decides; for example, with forbid-all on, a student
     * messaging a teacher gets through only when canWisperTeacherInForbidAllMode is 1.
     */
    @Override
    public void sendMessageToUser(IUserModel userModel, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (isChatForbidden()) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        }

        if (!isTeacherOrAssistant(userModel)) {
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP)) {
                IUserModel userModel1 = getLPSDKContext().getCurrentUser();
                if (userModel1.getType() == LPConstants.LPUserType.Student || userModel1.getType() == LPConstants.LPUserType.Visitor) {
                    getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
                    return;
                }
            }
            if (userModel != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student && (userModel.getType() == LPConstants.LPUserType.Student || userModel.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "学生不能与学生私聊"));
                return;
            }
        } else if (!isWhisperAllowed()){
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
            return;
        }
        // Length counts UTF-16 chars, so 450 chars become the first 400. Report parameters are
        // then built from the cut text, which can lose keywords past position 400.
        if (content.length() > MAX_MESSAGE_LENGTH) {
            content = content.substring(0, MAX_MESSAGE_LENGTH);
        }
        getLPSDKContext().getChatServer().sendMessage(content
                , getLPSDKContext().getCurrentUser()
                , userModel
                , null
                , buildReportParams(content));
    }

    @Override
    public void sendImageMessageToUser(IUserModel userModel, String imageUrl, int w, int h) {
        if (w == 0 || h == 0) {
            sendMessageToUser(userModel, imageUrl);
            return;
        }

        if (isChatForbidden()) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        }

        if (!isTeacherOrAssistant(userModel)) {
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP)) {
                IUserModel userModel1 = getLPSDKContext().getCurrentUser();
                if (userModel1.getType() == LPConstants.LPUserType.Student || userModel1.getType() == LPConstants.LPUserType.Visitor) {
                    getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
                    return;
                }
            }

            if (userModel != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student && (userModel.getType() == LPConstants.LPUserType.Student || userModel.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "学生不能与学生私聊"));
                return;
            }
        } else if (!isWhisperAllowed()){
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
            return;
        }

        getLPSDKContext().getChatServer().sendMessage(imageUrl
                , parser.getDataFromContent(imageUrl, w, h)
                , getLPSDKContext().getCurrentUser()
                , userModel
                , null);

    }

    @Override
    public void sendEmojiMessageToUser(IUserModel userModel, String expressionStr) {
        if (TextUtils.isEmpty(expressionStr)) {
            return;
        }

        if (isChatForbidden()) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        }

        if (!isTeacherOrAssistant(userModel)) {
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP)) {
                IUserModel userModel1 = getLPSDKContext().getCurrentUser();
                if (userModel1.getType() == LPConstants.LPUserType.Student || userModel1.getType() == LPConstants.LPUserType.Visitor) {
                    getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
                    return;
                }
            }

            if (userModel != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student && (userModel.getType() == LPConstants.LPUserType.Student || userModel.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "学生不能与学生私聊"));
                return;
            }
        } else if (!isWhisperAllowed()) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
            return;
        }

        getLPSDKContext().getChatServer().sendMessage(expressionStr
                , parser.getDataFromContent(expressionStr, 0, 0)
                , getLPSDKContext().getCurrentUser()
                , userModel
                , null);
    }

    @Override
    public void sendMessageToUser(IUserModel userModel, String message, String answerId) {
        // answerId is passed through to the chat server, where the other text overload passes
        // null.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // This overload reports -15 for the personal forbid flag. Its forbid-all branch blocks
        // only students and visitors, and the text is sent without truncation.
        if (isChatForbidden()) {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-15, "您已经被禁言了"));
            return;
        }
        if (!isTeacherOrAssistant(userModel)) {
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP)) {
                IUserModel userModel1 = getLPSDKContext().getCurrentUser();
                if (userModel1.getType() == LPConstants.LPUserType.Student || userModel1.getType() == LPConstants.LPUserType.Visitor) {
                    getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
                    return;
                }
            }
            if (userModel != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student && (userModel.getType() == LPConstants.LPUserType.Student || userModel.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "学生不能与学生私聊"));
                return;
            }
        } else if (!isWhisperAllowed()){
            getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "禁言状态不能发送消息"));
            return;
        }
        getLPSDKContext().getChatServer().sendMessage(message
                , getLPSDKContext().getCurrentUser()
                , userModel
                , answerId
                , buildReportParams(message));
    }

    @Override
    public Flowable<IMessageModel> getObservableOfReceiveMessage() {
        // LATEST backpressure means a slow consumer skips intermediate messages and only gets the
        // most recent one.
        return messageSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void setMessagePoolSize(int size) {
        // Clamps the value to 100..1000: 50 becomes 100, 5000 becomes 1000, and 300 stays 300. The
        // history is not trimmed at once; the new cap applies at the next trimMessages call.
        messagePoolSize = Math.max(100, Math.min(size, 1000));
    }

    @Override
    public void sendTranslateMessage(String targetMessageId, String channel, String originContent, String originLang, String transContent, String targetLang) {
        getLPSDKContext().getChatServer().sendTranslateMessage(targetMessageId, channel, originContent, originLang, transContent, targetLang);
    }

    @Override
    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        // Returns the subject itself, so subscribers only receive translations that arrive after
        // they subscribe.
        return translateSubject;
    }

    @Override
    public List<IMessageModel> getMessageList() {
        return messages;
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public IMessageModel getMessage(int position) {
        // An out-of-range index returns null instead of throwing.
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public Flowable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        // Because the backing subject is a BehaviorSubject, a new subscriber immediately receives
        // the current list, and LATEST drops intermediate lists if the consumer falls behind.
        return messageListSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public List<IExpressionModel> getExpressions() {
        // Returns a new list on each call; the expression models themselves are the same objects
        // the context holds.
        return new ArrayList<>(getLPSDKContext().getExpressions());
    }

    @Override
    public boolean isLiveCanWhisper() {
        LPEnterRoomNative.LPPartnerConfig partnerConfig = getLPSDKContext().getPartnerConfig();
        // With no partner config, whispering is treated as allowed.
        return partnerConfig == null || partnerConfig.isLiveCanWhisper == 1;
    }


    /**
     * Removes the oldest entries from the front until the size equals messagePoolSize; for
     * example, with 510 messages and a pool of 500, ten calls to remove(0) run.
     */
    public final void trimMessages() {
        int size = messages.size();
        if (size <= messagePoolSize) {
            return;
        }
        for (int i = size - messagePoolSize; i > 0; i--) {
            messages.remove(0);
        }
    }

    @Override
    public void destroy() {
        // The subjects are completed and the upstream streams disposed before the list is cleared,
        // so no callback adds to it after the clear; the queue reference is then dropped.
        super.destroy();
        unSubscribeObservers();
        messages.clear();
        if (taskQueue != null) {
            taskQueue.stop();
        }
        taskQueue = null;
    }

    @Override
    public void requestMsgRevoke(String messageId, String originToId) {
        // The room id is sent as a string, together with the current user's id and the original
        // recipient id of the message.
        getLPSDKContext().getChatServer().requestMsgRevoke(messageId, originToId, String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().userId);
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        return revokeSubject;
    }

    @Override
    public void requestMsgSticky(IMessageModel messageModel) {
        // A single sticky request is wrapped in a one-element list and sent through the same
        // room-server call as requestMsgStickyList.
        ArrayList<IMessageModel> messageModels = new ArrayList<>();
        messageModels.add(messageModel);
        getLPSDKContext().getRoomServer().requestChatSticky(messageModels);
    }

    @Override
    public Observable<IMessageModel> getObservableOfMsgSticky() {
        // Maps each sticky list to its first element. An empty list becomes a new LPMessageModel
        // with id "-1", so subscribers always get a non-null model and can recognise an empty
        // sticky list by that id.
        return stickyListSubject.map(list -> {
            IMessageModel outMsg = null;
            if (list != null && list.size() != 0) {
                outMsg = list.get(0);
            } else {
                outMsg = new LPMessageModel("-1");
            }
            return outMsg;
        });
    }

    @Override
    public void requestMsgStickyList(List<IMessageModel> messageModels) {
        getLPSDKContext().getRoomServer().requestChatSticky(messageModels);
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfMsgStickyList() {
        // Emits the full sticky list from notices, including the empty list that replaces a null
        // stickyList.
        return stickyListSubject;
    }

    @Override
    public void uploadImageWithProgress(String filePath, Object tag, BJProgressCallback callback) {
        // Uploads through the web server, using the room id as a string and the room token;
        // progress and the result go to the callback.
        getLPSDKContext().getWebServer().uploadChatFile(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getRoomToken(),
                filePath,
                tag,
                callback);
    }

    @Override
    public int getStudentPrivateChatRole() {
        // Reads the value directly from the room info held by the SDK context.
        return getLPSDKContext().getRoomInfo().studentPrivateChatRole;
    }
}
