package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.ChatServerImpl;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.RoomContextImpl;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuestionForbidResModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullListItem;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPStudyRoomStatusModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatAllModel;
import com.baijiayun.livecore.network.RoomServerImpl;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Turns room-server messages into subject emissions for UI layers. It also keeps state derived
 * from them: the question list and its paging, award counts per group, and forbid flags.
 */
public class LPGlobalViewModel extends LPBaseViewModel {

    private LPKVOSubject<LPRoomRollCallResultModel> subjectOfRollCallResult;

    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;
    private PublishSubject<LPResRoomCloudRecordStartProcessingModel> publishSubjectOfCloudRecordProcess;
    private PublishSubject<LPResRoomForbidListModel> publishSubjectGetForbidList;
    private PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser;
    private PublishSubject<LPAnswerModel> publishSubjectAnswerStart;
    private PublishSubject<LPAnswerEndModel> publishSubjectAnswerEnd;
    private PublishSubject<LPAnswerModel> publishSubjectAnswerUpdate;
    private PublishSubject<Map<Object, LPAnswerRecordModel>> publishSubjectAnswerPullRes;
    private PublishSubject<List<LPQuestionPullResItem>> publishSubjectOfQuestionQueue;
    /**
     * Kept sorted by numeric id, ascending. The same list instance is what the queue subject
     * emits, so subscribers see later changes made to it.
     */
    private List<LPQuestionPullResItem> questionList = new ArrayList<>();
    private PublishSubject<LPQuestionPubModel> publishSubjectOfQuestionPub;

    //开始时间（毫秒）
    private BehaviorSubject<Long> publishSubjectOfRealStartTime;

    /**
     * 全员或小组禁言的结果
     */
    private PublishSubject<LPRoomForbidChatResult> publishSubjectforbidAllChat;
    private Disposable subscriptionOfGroupForbidChatTimer;
    /**
     * Written from message handlers and read elsewhere, hence volatile.
     */
    private volatile boolean isGroupForbidChat, isSuperGroupForbidChat;//是否小组禁言,是否超级小组禁言

    //获得班级分班状态
    private PublishSubject<Integer> publishSubjectClassSwitch;
    private BehaviorSubject<LPCommandLotteryModel> subjectOfLotteryModelStart;
    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    private Map<Integer, Integer> awardGroupMap;
    private boolean isQuestionForbidStatus;
    /**
     * Replays every forbid status to late subscribers, not just the latest.
     */
    private ReplaySubject<Boolean> publishSubjectOfQuestionForbidStatus;
    private boolean isCacheRollcallResult;

    // 自习室
    private BehaviorSubject<List<LPStudyRoomTutorModel>> subjectOfStudyRoomGroup;
    private BehaviorSubject<LPConstants.StudyRoomMode> subjectOfStudyRoomMode;
    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyActiveUserStatus , subjectOfStudyTimeRankList;

    /**
     * Questions are paged 10 per page. These three fields track the page count, the current loaded
     * page and the pages already merged.
     */
    private int maxQuestionPage; //最大页数
    private int questionPageLoaded; //问答拉取的消息的页数 一页10条
    private HashSet<Integer> questionPages;      //问答拉取的消息的页面

    /**
     * The cache flag is used up by the first result that arrives after it is set, even when that
     * result has no history. A history-less cached result is dropped without being stored, and
     * every later result is stored with notification.
     */
    private void onRollCallResult(LPRoomRollCallResultModel lpRoomRollCallResultModel) throws Exception {
        if (subjectOfRollCallResult != null) {
            //缓存的点名结果只在有历史记录时静默写入
            if (isCacheRollcallResult) {
                isCacheRollcallResult = false;
                if (lpRoomRollCallResultModel.hasHistory) {
                    subjectOfRollCallResult.setParameterWithoutNotify(lpRoomRollCallResultModel);
                }
            } else {
                subjectOfRollCallResult.setParameter(lpRoomRollCallResultModel);
            }
        }
    }

    private void onStudyRoomGroup(List<LPStudyRoomTutorModel> list) throws Exception {
        if (subjectOfStudyRoomGroup != null) {
            subjectOfStudyRoomGroup.onNext(list);
        }
    }

    @SuppressWarnings("unused")
    private static boolean isStudyRoomGroupNotEmpty(List<LPStudyRoomTutorModel> list) throws Exception {
        return !list.isEmpty();
    }

    private List<LPStudyRoomTutorModel> parseStudyRoomGroup(LPJsonModel lpJsonModel) throws Exception {
        JsonElement jsonElement = lpJsonModel.data.get("tutor_group");
        return LPJsonUtils.gson.fromJson(jsonElement, new TypeToken<List<LPStudyRoomTutorModel>>() {

        }.getType());
    }

    @SuppressWarnings("unused")
    private static boolean hasStudyRoomGroup(LPJsonModel lpJsonModel) throws Exception {
        return lpJsonModel.data.has("tutor_group");
    }

    private void onStudyRoomStatus(LPStudyRoomStatusModel lpStudyRoomStatusModel) throws Exception {
        if (subjectOfStudyRoomMode != null) {
            subjectOfStudyRoomMode.onNext(lpStudyRoomStatusModel.status);
        }
        if (publishSubjectOfRealStartTime != null) {
            // startTime arrives in seconds and is published in milliseconds. For example, 1,600
            // becomes 1,600,000. The L suffix makes the product long, so it cannot wrap at the int
            // range.
            publishSubjectOfRealStartTime.onNext(lpStudyRoomStatusModel.startTime * 1000L);
        }
    }

    private static LPStudyRoomStatusModel parseStudyRoomStatus(LPJsonModel lpJsonModel) throws Exception {
        return LPJsonUtils.parseJsonObject(lpJsonModel.data, LPStudyRoomStatusModel.class);
    }

    private void onStudyRoomMode(LPConstants.StudyRoomMode studyRoomMode) throws Exception {
        if (subjectOfStudyRoomMode != null) {
            subjectOfStudyRoomMode.onNext(studyRoomMode);
        }
    }

    private static LPConstants.StudyRoomMode parseStudyRoomMode(LPJsonModel lpJsonModel) throws Exception {
        // Parses the whole status model but keeps only the mode.
        return LPJsonUtils.parseJsonObject(lpJsonModel.data, LPStudyRoomStatusModel.class).status;
    }

    private void onStudyActiveUserStatus(List<LPStudyUserStatus> list) throws Exception {
        if (subjectOfStudyActiveUserStatus != null) {
            subjectOfStudyActiveUserStatus.onNext(list);
        }
    }

    private List<LPStudyUserStatus> parseStudyUserList(LPJsonModel lpJsonModel) throws Exception {
        return LPJsonUtils.gson.fromJson(lpJsonModel.data.get("user_list"), new TypeToken<List<LPStudyUserStatus>>() {

        }.getType());
    }

    private void onStudyTimeRankList(LPJsonModel lpJsonModel) throws Exception {
        List<LPStudyUserStatus> list = LPJsonUtils.gson.fromJson(lpJsonModel.data.get("user_list"), new TypeToken<List<LPStudyUserStatus>>() {

        }.getType());
        if (subjectOfStudyTimeRankList != null) {
            subjectOfStudyTimeRankList.onNext(list);
        }
    }

    private void onLotteryStart(LPCommandLotteryModel lpCommandLotteryModel) throws Exception {
        // Unlike the study-room handlers, this has no null check. Late subscribers receive the
        // latest lottery through the BehaviorSubject.
        subjectOfLotteryModelStart.onNext(lpCommandLotteryModel);
    }

    private static void logLotteryStart(LPCommandLotteryModel lpCommandLotteryModel) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("口令抽奖开始:" + lpCommandLotteryModel.command + "--剩余时间:"
                + lpCommandLotteryModel.duration);
    }

    @SuppressWarnings("unused")
    private static boolean isLotteryAvailable(LPCommandLotteryModel lpCommandLotteryModel) throws Exception {
        // A lottery counts only when both duration and begin time are positive.
        return lpCommandLotteryModel.duration > 0L && lpCommandLotteryModel.beginTime > 0L;
    }

    private void onGroupInfoAward(LPGroupInfoAwardModel lpGroupInfoAwardModel) throws Exception {
        // The award map is rebuilt from the snapshot, so groups missing from it lose their counts.
        awardGroupMap.clear();
        for (LPGroupInfoAwardModel.GroupsBean groupsBean : lpGroupInfoAwardModel.groups) {
            awardGroupMap.put(groupsBean.group, groupsBean.count);
        }
        subjectOfGroupInfoAward.onNext(lpGroupInfoAwardModel);
    }

    private void onGroupAward(LPGroupAwardModel lpGroupAwardModel) throws Exception {
        // A group never seen before, or mapped to null, starts from 0. For example, a first award
        // for a group stores 1.
        Integer count = 0;
        if (awardGroupMap.containsKey(lpGroupAwardModel.group)) {
            count = awardGroupMap.get(lpGroupAwardModel.group);
        }
        awardGroupMap.put(lpGroupAwardModel.group, (count == null ? 0 : count) + 1);
        subjectOfGroupAward.onNext(lpGroupAwardModel);
    }

    private void onForbidAll(LPRoomForbidAllModel lpRoomForbidAllModel) throws Exception {
        //group为0时作用于全体
        if (lpRoomForbidAllModel.group == 0) {
            isGroupForbidChat = lpRoomForbidAllModel.duration > 0;
            LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
            handleSuperGroupForbidChatWithTime(true, lpRoomForbidAllModel.duration);
        } else if (lpRoomForbidAllModel.group == getLPSDKContext().getCurrentUser().groupId) {
            handleGroupForbidChatWithTime(true, lpRoomForbidAllModel.duration);
        }
    }

    /**
     * Both handlers run before the result is chosen, so the flags they leave decide it. Whole-room
     * forbid takes precedence over group forbid, and neither being set reports not forbidden.
     */
    private void onForbidChatAll(LPRoomForbidChatAllModel lpRoomForbidChatAllModel) throws Exception {
        handleSuperGroupForbidChatWithTime(false, lpRoomForbidChatAllModel.superDuration);
        handleGroupForbidChatWithTime(false, lpRoomForbidChatAllModel.duration);
        LPRoomForbidChatResult forbidChatResult;
        if (isSuperGroupForbidChat) {
            forbidChatResult = getForbidChatResult(true, LPConstants.LPForbidChatType.TYPE_ALL);
        } else if (isGroupForbidChat) {
            forbidChatResult = getForbidChatResult(true, LPConstants.LPForbidChatType.TYPE_GROUP);
        } else {
            forbidChatResult = getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_ALL);
        }
        publishSubjectforbidAllChat.onNext(forbidChatResult);
    }

    private static void printError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    private void onAnswerPullResponse(LPJsonModel lpJsonModel) throws Exception {
        JsonObject data = lpJsonModel.data;
        JsonElement jsonElement = data.get("record");
        // "record" must be present and be a JSON object. Otherwise data.get yields null or
        // getAsJsonObject throws, and nothing is emitted. The map keys are the record's string
        // keys.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Type type = new TypeToken<Map<String, LPAnswerRecordModel>>() {

        }.getType();
        Map<Object, LPAnswerRecordModel> map = LPJsonUtils.gson.fromJson(jsonObject, type);
        publishSubjectAnswerPullRes.onNext(map);
    }

    private void onAnswerUpdate(LPAnswerModel lpAnswerModel) throws Exception {
        publishSubjectAnswerUpdate.onNext(lpAnswerModel);
    }

    private void onAnswerEnd(LPAnswerEndModel lpAnswerEndModel) throws Exception {
        publishSubjectAnswerEnd.onNext(lpAnswerEndModel);
    }

    @SuppressWarnings("unused")
    private boolean isAnswerEndAvailable(LPAnswerEndModel lpAnswerEndModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    private void onAnswerStart(LPAnswerModel lpAnswerModel) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("答题器开始：" + LPJsonUtils.toString(lpAnswerModel));
        publishSubjectAnswerStart.onNext(lpAnswerModel);
    }

    @SuppressWarnings("unused")
    private boolean isAnswerStartAvailable(LPAnswerModel lpAnswerModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }


    private void onCloudRecordProcess(LPResRoomCloudRecordStartProcessingModel lpResRoomCloudRecordStartProcessingModel) throws Exception {
        publishSubjectOfCloudRecordProcess.onNext(lpResRoomCloudRecordStartProcessingModel);
    }

    private void onQuestionForbid(LPQuestionForbidResModel lPQuestionForbidResModel) throws Exception {
        // The forbid applies to the current user when either the user id or the number matches.
        if (getLPSDKContext().getCurrentUser().getUserId().equals(lPQuestionForbidResModel.to.getUserId())
                || getLPSDKContext().getCurrentUser().getNumber().equals(lPQuestionForbidResModel.to.getNumber())) {
            // Subscribers are notified before the stored flag changes.
            publishSubjectOfQuestionForbidStatus.onNext(lPQuestionForbidResModel.isForbid);
            isQuestionForbidStatus = lPQuestionForbidResModel.isForbid;
        }
    }

    /**
     * Replaces any entry with the same id rather than adding a duplicate. If the published content
     * is null or empty, the entry keeps the items of the entry it replaces, or gets an empty list
     * if none existed. Every id in the list must parse as an int, or the sort throws
     * NumberFormatException.
     */
    private void onQuestionPub(LPQuestionPubModel lpQuestionPubModel) throws Exception {
        LPQuestionPullResItem toRemoveItem = null;
        for (LPQuestionPullResItem model : questionList) {
            if (lpQuestionPubModel.id.equals(model.id)) {
                // The break right after remove is what keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                questionList.remove(model);
                toRemoveItem = model;
                break;
            }
        }

        LPQuestionPullResItem resItem = new LPQuestionPullResItem();
        resItem.id = lpQuestionPubModel.id;
        resItem.status = lpQuestionPubModel.status;

        if (lpQuestionPubModel.content == null || lpQuestionPubModel.content.isEmpty()) {
            // Reuses the replaced entry's items so a status-only publish does not erase its
            // content.
            List<LPQuestionPullListItem> list = toRemoveItem != null ? toRemoveItem.itemList : new ArrayList<>();
            resItem.itemList = list;
        } else {
            resItem.itemList = lpQuestionPubModel.content;
        }

        questionList.add(resItem);
        Collections.sort(questionList, (lhs, rhs) -> {
            int lhsId = Integer.parseInt(lhs.id);
            int rhsId = Integer.parseInt(rhs.id);
            return lhsId - rhsId;
        });

        // Page count is total divided by 10, rounded up. For example, a total of 25 gives 3 pages,
        // 20 gives 2, and 0 gives 0.
        if (lpQuestionPubModel.categoryModel.total % 10 != 0) {
            maxQuestionPage = lpQuestionPubModel.categoryModel.total / 10 + 1;
        } else {
            maxQuestionPage = lpQuestionPubModel.categoryModel.total / 10;
        }

        // Marks the current page as loaded without recomputing questionPageLoaded, unlike the send
        // and pull handlers.
        questionPages.add(questionPageLoaded);
        publishSubjectOfQuestionPub.onNext(lpQuestionPubModel);
        publishSubjectOfQuestionQueue.onNext(questionList);
    }

    @SuppressWarnings("unused")
    private boolean isQuestionPubAvailable(LPQuestionPubModel lpQuestionPubModel) throws Exception {
        return !getLPSDKContext().isAudition() && lpQuestionPubModel != null;
    }

    /**
     * Always appends a new single-item entry and never checks for an existing id. A repeated id
     * therefore appears twice in the list.
     */
    private void onQuestionSend(LPQuestionSendModel lpQuestionSendModel) throws Exception {
        //根据总数更新最大页数
        if (lpQuestionSendModel.lpQuestionCategoryModel.total % 10 != 0) {
            maxQuestionPage = lpQuestionSendModel.lpQuestionCategoryModel.total / 10 + 1;
        } else {
            maxQuestionPage = lpQuestionSendModel.lpQuestionCategoryModel.total / 10;
        }

        LPQuestionPullResItem lpQuestionPullResItem = new LPQuestionPullResItem();
        lpQuestionPullResItem.id = lpQuestionSendModel.id;
        lpQuestionPullResItem.status = lpQuestionSendModel.status;

        LPQuestionPullListItem lpQuestionPullListItem = new LPQuestionPullListItem();
        lpQuestionPullListItem.content = lpQuestionSendModel.content;
        lpQuestionPullListItem.from = lpQuestionSendModel.from;
        lpQuestionPullListItem.time = lpQuestionSendModel.time;

        List<LPQuestionPullListItem> pullListItemList = new ArrayList<>();
        pullListItemList.add(lpQuestionPullListItem);

        lpQuestionPullResItem.itemList = pullListItemList;

        questionList.add(lpQuestionPullResItem);
        Collections.sort(questionList, (lhs, rhs) -> {
            int lhsId = Integer.parseInt(lhs.id);
            int rhsId = Integer.parseInt(rhs.id);
            return lhsId - rhsId;
        });
        publishSubjectOfQuestionQueue.onNext(questionList);
        // Loaded page index is the list size divided by 10, rounded down. For example, 23
        // questions give page 2.
        questionPageLoaded = questionList.size() / 10;
        questionPages.add(questionPageLoaded);
    }

    @SuppressWarnings("unused")
    private boolean isQuestionSendAvailable(LPQuestionSendModel lpQuestionSendModel) throws Exception {
        return !getLPSDKContext().isAudition();
    }

    /**
     * The forbid status is emitted and stored even when the pull carries no list. A null list then
     * returns without emitting the queue, while an empty list re-emits the current queue
     * unchanged.
     */
    private void onQuestionPullRes(LPQuestionPullResModel lpQuestionPullResModel) throws Exception {
        //发送禁用消息
        publishSubjectOfQuestionForbidStatus.onNext(lpQuestionPullResModel.forbidStatus);
        isQuestionForbidStatus = lpQuestionPullResModel.forbidStatus;

        if (lpQuestionPullResModel.list == null) {
            return;
        }

        if (lpQuestionPullResModel.list.isEmpty()) {
            publishSubjectOfQuestionQueue.onNext(questionList);
            return;
        }

        // A page already in the set is not merged again, so a repeated pull response does not
        // duplicate entries.
        if (questionPages.contains(questionPageLoaded)) {
            publishSubjectOfQuestionQueue.onNext(questionList);
            return;
        }

        // The page is recorded before merging, under the index that was current before this
        // response. The index is then advanced from the new size. For example, 10 held plus 10
        // pulled gives page 2.
        questionPages.add(questionPageLoaded);

        questionList.addAll(lpQuestionPullResModel.list);
        questionPageLoaded = questionList.size() / 10;

        Collections.sort(questionList, (lhs, rhs) -> {
            int lhsId = Integer.parseInt(lhs.id);
            int rhsId = Integer.parseInt(rhs.id);
            return lhsId - rhsId;
        });

        if (lpQuestionPullResModel.lpQuestionCategoryModel.total % 10 != 0) {
            maxQuestionPage = lpQuestionPullResModel.lpQuestionCategoryModel.total / 10 + 1;
        } else {
            maxQuestionPage = lpQuestionPullResModel.lpQuestionCategoryModel.total / 10;
        }

        publishSubjectOfQuestionQueue.onNext(questionList);
    }

    private void onBlockedUser(LPResRoomBlockedUserModel lpResRoomBlockedUserModel) throws Exception {
        publishSubjectBlockedUser.onNext(lpResRoomBlockedUserModel);
    }

    private void onForbidList(LPResRoomForbidListModel lpResRoomForbidListModel) throws Exception {
        publishSubjectGetForbidList.onNext(lpResRoomForbidListModel);
    }

    private void onClassSwitch(LPResRoomClassSwitchModel lpResRoomClassSwitchModel) throws Exception {
        long subRoomId = ((RoomContextImpl) getLPSDKContext()).getEnterRoomConfig().roomInfo.roomId;
        // A non-empty class id is compared only when the context asks for the check. A mismatch
        // with the current room id ignores the message. An empty id, or no check, always switches.
        if (!TextUtils.isEmpty(lpResRoomClassSwitchModel.classId) && ((RoomContextImpl) getLPSDKContext()).shouldCheckClassId()) {
            if (!String.valueOf(subRoomId).equals(lpResRoomClassSwitchModel.classId)) {
                return;
            }
        }
        ((RoomContextImpl) getLPSDKContext()).resetForClassSwitch();
        ((RoomServerImpl) getLPSDKContext().getRoomServer()).disconnect();
        ((ChatServerImpl) getLPSDKContext().getChatServer()).disconnect();
        //通知外部分班切换
        publishSubjectClassSwitch.onNext(0);
    }

    @SuppressWarnings("unused")
    private boolean isClassSwitchAvailable(LPResRoomClassSwitchModel lpResRoomClassSwitchModel) throws Exception {
        // A class switch is only meaningful when the room was entered with a parent room.
        return getLPSDKContext().getEnterRoomConfig().parentRoomInfo != null;
    }

    private void onSpeakInvite(LPSpeakInviteModel lpSpeakInviteModel) throws Exception {
        publishSubjectOfSpeakInvite.onNext(lpSpeakInviteModel);
    }

    /**
     * Teardown order is: drop both connections, stop local publishing, close every played stream,
     * report error -12, and only then notify subscribers.
     */
    private void onLoginConflict(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) throws Exception {
        //断开连接，停止推流
        ((RoomServerImpl) getLPSDKContext().getRoomServer()).disconnect();
        ((ChatServerImpl) getLPSDKContext().getChatServer()).disconnect();
        if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
            getLPSDKContext().getAVManager().getRecorder().stopPublishing();
        }

        //播放器停止拉流
        Map<String, ?> map = getLPSDKContext().getAVManager().getPlayer().getChmUserStream();
        for (String key : map.keySet()) {
            getLPSDKContext().getAVManager().getPlayer().playAVClose(key);
        }

        getLPSDKContext().getRoomErrorListener().onError(new LPError(-12, "login conflict"));

        publishSubjectOfLoginConflict.onNext(lpResRoomLoginConflictModel);

    }

    private void onDebug(LPResRoomDebugModel lpResRoomDebugModel) throws Exception {
        publishSubjectDebug.onNext(lpResRoomDebugModel);
    }
}
