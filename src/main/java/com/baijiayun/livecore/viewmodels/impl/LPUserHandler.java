/*
 * Keeps the room's user roster and group roster, and publishes snapshots of both. Callers queue
 * Message objects for user add and remove, group list, group info, group members and refresh on a
 * blocking deque. One InnerThread takes them in order, changes studentUsers, assistantUsers and
 * groupItems, then publishes the user list to userSubject. Except after a refresh, it also
 * publishes a sorted copy of the groups to groupSubject. Adding or removing a user touches group
 * member lists only when sdkContext.enableGroupUsersPublic() is true. setGroupCounts publishes
 * groups straight from the caller's thread, outside the queue.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.utils.LPLogger;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

class LPUserHandler {
    /**
     * Holds Student and Visitor users added by the worker. Duplicates are decided by LPUserModel's
     * equals and hashCode, since the set is backed by a HashSet.
     */
    public Set<LPUserModel> studentUsers = Collections.synchronizedSet(new HashSet<>());
    /**
     * Holds assistants other than the current user, and only those in the current user's group or
     * with groupId 0.
     */
    public Set<LPUserModel> assistantUsers = Collections.synchronizedSet(new HashSet<>());
    public PublishSubject<List<IUserModel>> userSubject;
    public PublishSubject<List<LPGroupItem>> groupSubject;
    /**
     * Holds the live groups that the worker edits. Copy-on-write lets getGroupItems callers
     * iterate while the worker adds or removes groups.
     */
    public List<LPGroupItem> groupItems = new CopyOnWriteArrayList<>();
    /**
     * Holds the sorted snapshot rebuilt by publishGroups, including group 0, which the published
     * list leaves out.
     */
    public List<LPGroupItem> sortedGroupItems = new ArrayList<>();
    /**
     * Holds optional per-group counts that override the member list size in publishGroups. When
     * the map is null or has no entry for a group, that group's list size is used.
     */
    public Map<Integer, Integer> groupCounts;
    public InnerThread thread;
    /**
     * The deque is created without a capacity bound, so the enqueue methods' offer calls do not
     * block the caller.
     */
    public LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<>();
    public LPSDKContext sdkContext;

    public LPUserHandler(LPSDKContext sdkContext, PublishSubject<List<IUserModel>> userSubject, PublishSubject<List<LPGroupItem>> groupSubject) {
        this.userSubject = userSubject;
        this.groupSubject = groupSubject;
        this.sdkContext = sdkContext;
        restartThread();
    }

    /**
     * Interrupts the old worker only if it was started, then starts a new one on the same queue.
     * Messages queued while no worker was running are handled by the new thread.
     */
    public final void restartThread() {
        if (thread != null && thread.getState() != Thread.State.NEW) {
            thread.interrupt();
        }
        thread = new InnerThread();
        thread.start();
    }

    public class InnerThread extends Thread {
        /**
         * WHAT_RESERVED_2 and WHAT_REFRESH change no state, but they still fall through to the
         * publish step after the switch.
         */
        public static final int WHAT_USER_ADD = 0, WHAT_USER_REMOVE = 1, WHAT_RESERVED_2 = 2, WHAT_GROUP_UPDATE = 3, WHAT_REFRESH = 4, WHAT_GROUP_INFO_UPDATE = 5, WHAT_GROUP_MEMBER_UPDATE = 6;

        private InnerThread() {
        }

        @Override
        public void run() {
            // The loop ends either when the interrupt flag is seen here or when take throws
            // InterruptedException, which the catch below turns into a break.
            while (!isInterrupted()) {
                try {
                    Message message = LPUserHandler.this.messageQueue.take();
                    if (message == null) {
                        continue;
                    }
                    switch (message.type) {
                        case WHAT_USER_ADD:
                            // Users whose userId is "-1" are dropped. The continue also skips the
                            // publish step at the end of the loop body.
                            if ("-1".equals(message.user.userId)) {
                                continue;
                            }
                            // Any entry with the same number is first removed from the target
                            // group, so a repeated add does not duplicate it. The user is then
                            // placed by role.
                            if (sdkContext.enableGroupUsersPublic()) {
                                removeUserFromGroup(message.user.groupId, message.user.number);
                                final LPGroupItem item = getOrCreateGroup(message.user.groupId);
                                if (message.user.getType() == LPConstants.LPUserType.Teacher) {
                                    item.userModelList.add(0, message.user);
                                } else if (message.user.getType() == LPConstants.LPUserType.Assistant) {
                                    // An assistant goes before the first Student. For example, in
                                    // [Teacher, Assistant, Student, Student] it lands at index 2,
                                    // after the existing assistant. With no Student in the list it
                                    // is appended. Visitors are not counted as students here.
                                    int studentIndex = -1;
                                    for (int i = 0; i < item.userModelList.size(); i++) {
                                        if (item.userModelList.get(i).getType() == LPConstants.LPUserType.Student) {
                                            studentIndex = i;
                                            break;
                                        }
                                    }
                                    if (studentIndex == -1) {
                                        item.userModelList.add(message.user);
                                    } else {
                                        item.userModelList.add(studentIndex, message.user);
                                    }
                                } else {
                                    // Students, visitors and any other type are appended to the
                                    // end.
                                    item.userModelList.add(message.user);
                                }
                                // The roster sets are updated the same way in both branches, so
                                // only the group list handling depends on enableGroupUsersPublic.
                                if (message.user.getType() == LPConstants.LPUserType.Student || message.user.getType() == LPConstants.LPUserType.Visitor) {
                                    studentUsers.add(message.user);
                                } else if (message.user.getType() == LPConstants.LPUserType.Assistant
                                        && !sdkContext.getCurrentUser().getUserId().equals(message.user.getUserId())) {
                                    // 别人的助教只有在自己的大组里或未分组时才添加进 assistantUsers
                                    if (sdkContext.getCurrentUser().groupId == message.user.groupId
                                            || message.user.groupId == 0) {
                                        assistantUsers.add(message.user);
                                    }
                                }
                            } else {
                                if (message.user.getType() == LPConstants.LPUserType.Student || message.user.getType() == LPConstants.LPUserType.Visitor) {
                                    studentUsers.add(message.user);
                                } else if (message.user.getType() == LPConstants.LPUserType.Assistant
                                        && !sdkContext.getCurrentUser().getUserId().equals(message.user.getUserId())) {
                                    if (sdkContext.getCurrentUser().groupId == message.user.groupId
                                            || message.user.groupId == 0) {
                                        assistantUsers.add(message.user);
                                    }
                                }
                            }
                            break;
                        // Removal from group lists matches on number. Removal from the two sets
                        // matches on LPUserModel equality.
                        case WHAT_USER_REMOVE:
                            if (sdkContext.enableGroupUsersPublic()) {
                                removeUserFromGroups(message.user);
                            }
                            studentUsers.remove(message.user);
                            assistantUsers.remove(message.user);
                            break;
                        case WHAT_RESERVED_2:
                            break;
                        case WHAT_REFRESH:
                            break;
                        case WHAT_GROUP_UPDATE:
                            LPLogger.d("******LPUserHandler", "run : WHAT_GROUP_UPDATE");
                            // The payload must be the ArrayList set by enqueueGroupUpdate. Each
                            // listed group gets its model replaced and is created if missing.
                            // Groups not in the list are kept.
                            ArrayList<LPResRoomGroupInfoModel.GroupItem> items = (ArrayList<LPResRoomGroupInfoModel.GroupItem>) message.payload;
                            for (int i = 0; i < items.size(); i++) {
                                LPResRoomGroupInfoModel.GroupItem groupItem = items.get(i);
                                getOrCreateGroup(groupItem.id).groupItemModel = groupItem;
                            }
                            break;
                        case WHAT_GROUP_INFO_UPDATE:
                            LPLogger.d("******LPUserHandler", "run : WHAT_GROUP_INFO_UPDATE");
                            ArrayList<LPResRoomGroupInfoModel.GroupItem> infoItems = (ArrayList<LPResRoomGroupInfoModel.GroupItem>) message.payload;
                            for (int i = 0; i < infoItems.size(); i++) {
                                LPResRoomGroupInfoModel.GroupItem groupItem = infoItems.get(i);
                                // An item with addGroup false drops the whole group, with its
                                // member list, from groupItems.
                                if (groupItem.addGroup) {
                                    getOrCreateGroup(groupItem.id).groupItemModel = groupItem;
                                } else {
                                    removeGroup(groupItem.id);
                                }
                            }
                            break;
                        case WHAT_GROUP_MEMBER_UPDATE:
                            LPLogger.d("******LPUserHandler", "run : WHAT_GROUP_MEMBER_UPDATE");
                            LPResRoomGroupMemberModel.GroupItem groupMember = (LPResRoomGroupMemberModel.GroupItem) message.payload;
                            updateGroupMembers(groupMember);
                            break;
                    }
                    // The user list is published after every message that reaches this point.
                    // Groups are published too, except after WHAT_REFRESH.
                    publishUsers();
                    if (message.type != WHAT_REFRESH) {
                        publishGroups();
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    public static final class Message {
        public int type;
        public LPUserModel user;
        public Object payload;

        private Message() {
        }
    }

    /**
     * Each enqueue method only builds and queues a Message on the caller's thread. All state
     * changes for it happen later on the worker.
     */
    public void enqueueUserAdd(LPUserModel userModel) {
        Message message = new Message();
        message.type = InnerThread.WHAT_USER_ADD;
        message.user = userModel;
        messageQueue.offer(message);
    }

    public void enqueueUserRemove(LPUserModel userModel) {
        Message message = new Message();
        message.type = InnerThread.WHAT_USER_REMOVE;
        message.user = userModel;
        messageQueue.offer(message);
    }

    public void enqueueGroupUpdate(ArrayList<LPResRoomGroupInfoModel.GroupItem> groupItems) {
        Message message = new Message();
        message.type = InnerThread.WHAT_GROUP_UPDATE;
        message.payload = groupItems;
        messageQueue.offer(message);
    }

    public void enqueueGroupInfoUpdate(ArrayList<LPResRoomGroupInfoModel.GroupItem> groupItems) {
        Message message = new Message();
        message.type = InnerThread.WHAT_GROUP_INFO_UPDATE;
        message.payload = groupItems;
        messageQueue.offer(message);
    }

    public void enqueueGroupMemberUpdate(LPResRoomGroupMemberModel.GroupItem groupMember) {
        Message message = new Message();
        message.type = InnerThread.WHAT_GROUP_MEMBER_UPDATE;
        message.payload = groupMember;
        messageQueue.offer(message);
    }

    public void enqueueRefresh() {
        Message message = new Message();
        message.type = InnerThread.WHAT_REFRESH;
        messageQueue.offer(message);
    }

    public void setGroupCounts(Map<Integer, Integer> stringIntegerMap) {
        // The counts are not queued. publishGroups runs right away on the calling thread using the
        // current groupItems.
        this.groupCounts = stringIntegerMap;
        publishGroups();
    }

    public Set<LPUserModel> getStudentUsers() {
        return studentUsers;
    }

    public Set<LPUserModel> getAssistantUsers() {
        return assistantUsers;
    }

    public List<LPGroupItem> getGroupItems() {
        return groupItems;
    }

    public void clearUsers() {
        // The worker is interrupted and not restarted, so later messages wait in the queue until
        // restartThread runs. Group lists and the queue are left as they are.
        if (thread != null) {
            thread.interrupt();
        }
        studentUsers.clear();
        assistantUsers.clear();
    }

    /**
     * Searches studentUsers, with the current user checked first when they are neither Teacher nor
     * Assistant. assistantUsers is not searched. Returns null when nothing matches; number must not
     * be null.
     */
    public LPUserModel getUserByNumber(String number) {
        // The search runs over a copy, so worker changes to studentUsers during the loop do not
        // affect it.
        List<LPUserModel> users = new ArrayList<>(studentUsers);
        if (!(sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Teacher || sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Assistant)) {
            // 老师和助教以外的身份把自己也放进查找范围
            users.add(0, sdkContext.getCurrentUser());
        }
        for (LPUserModel userModel : users) {
            if (number.equals(userModel.number)) {
                return userModel;
            }
        }
        return null;
    }

    /**
     * Search is a linear scan by id. An unknown id appends a new empty group, so even a lookup,
     * such as a prevGroup in takeUserFromGroup, can add a group that publishGroups will later
     * publish.
     */
    public LPGroupItem getOrCreateGroup(int groupId) {
        LPGroupItem groupModel = null;
        for (int i = 0; i < groupItems.size(); i++) {
            LPGroupItem temp = groupItems.get(i);
            if (temp.id == groupId) {
                groupModel = temp;
                break;
            }
        }
        if (groupModel == null) {
            groupModel = new LPGroupItem(groupId);
            groupItems.add(groupModel);
        }
        return groupModel;
    }

    /**
     * Only the first group with a matching id is removed. An unknown id leaves the list unchanged.
     */
    public void removeGroup(int groupId) {
        for (int i = 0; i < groupItems.size(); i++) {
            LPGroupItem groupItem = groupItems.get(i);
            if (groupItem.id == groupId) {
                groupItems.remove(groupItem);
                break;
            }
        }
    }

    /**
     * Groups are scanned in list order, and only the first user with a matching number is removed,
     * even if other groups hold the same number.
     */
    public final void removeUserFromGroups(LPUserModel userModel) {
        LPUserModel removeUser = null;
        LPGroupItem items = null;
        // items is left pointing at the last group scanned. It is used only when removeUser was
        // found, and then it is the group that contains that user.
        for (int i = 0; i < groupItems.size(); i++) {
            items = groupItems.get(i);
            for (int j = 0; j < items.userModelList.size(); j++) {
                LPUserModel temp = items.userModelList.get(j);
                if (TextUtils.equals(temp.number, userModel.number)) {
                    removeUser = temp;
                    break;
                }
            }
            if (removeUser != null) {
                break;
            }
        }
        if (removeUser != null) {
            items.userModelList.remove(removeUser);
        }
    }

    public final void removeUserFromGroup(int groupId, String number) {
        // Going through getOrCreateGroup means removing from an unknown group id creates that
        // group, empty.
        LPGroupItem item = getOrCreateGroup(groupId);
        LPUserModel removeUser = null;
        for (int i = 0; i < item.userModelList.size(); i++) {
            LPUserModel userModel = item.userModelList.get(i);
            if (TextUtils.equals(userModel.number, number)) {
                removeUser = userModel;
                break;
            }
        }
        item.userModelList.remove(removeUser);
    }

    /**
     * Works like removeUserFromGroup, but returns the removed user, or null when no number
     * matched.
     */
    public final LPUserModel takeUserFromGroup(int groupId, String number) {
        LPGroupItem item = getOrCreateGroup(groupId);
        LPUserModel destUser = null;
        for (int i = 0; i < item.userModelList.size(); i++) {
            LPUserModel userModel = item.userModelList.get(i);
            if (TextUtils.equals(userModel.number, number)) {
                destUser = userModel;
                break;
            }
        }
        item.userModelList.remove(destUser);
        return destUser;
    }

    /**
     * 收到这个消息后需要：
     * 1. 新建大组 // getOrCreateGroup
     * 2. 遍历下属 members
     * 3. 在旧的分组里剔除 // takeUserFromGroup
     * 4. 在此分组里添加 // userModelList.add
     */
    public final void updateGroupMembers(LPResRoomGroupMemberModel.GroupItem groupItem) {
        LPGroupItem thisGroup = getOrCreateGroup(groupItem.id);
        for (int i = 0, size = groupItem.members.size(); i < size; i++) {
            LPResRoomGroupMemberModel.GroupMember member = groupItem.members.get(i);
            // The member is taken out of its prevGroup list, which is created empty if that group
            // does not exist yet.
            LPUserModel newUser = takeUserFromGroup(member.prevGroup, member.userNum);
            if (newUser != null) {
                // 在旧分组移出过的成员需要更改他的 groupId
                newUser.groupId = groupItem.id;
                thisGroup.userModelList.add(newUser);
            } else {
                // 旧分组里没有时按 number 查找，找不到就新建一个
                newUser = getUserByNumber(member.userNum);
                if (newUser != null) {
                    newUser.groupId = groupItem.id;
                } else {
                    newUser = new LPUserModel();
                    newUser.groupId = groupItem.id;
                    newUser.number = member.userNum;
                }
                thisGroup.userModelList.add(newUser);
            }
        }
    }

    public final void publishUsers() {
        List<IUserModel> users = new ArrayList<>();
        // Published order: the teacher (when the current user is not the teacher), then
        // assistantUsers, then the current user, then studentUsers. A teacher who is the current
        // user goes to the front instead.
        if (sdkContext.getTeacherUser() != null && sdkContext.getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            // For example, if the current user is a student, teacher T exists, assistantUsers is
            // {A} and studentUsers is {S1, me}, the published list is [T, A, me, S1].
            users.add(sdkContext.getTeacherUser());
        }
        users.addAll(assistantUsers);
        if (sdkContext.getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            users.add(sdkContext.getCurrentUser());
        } else {
            users.add(0, sdkContext.getCurrentUser());
        }
        // The current user is removed from studentUsers before the append, so they appear only
        // once.
        studentUsers.remove(sdkContext.getCurrentUser());
        users.addAll(studentUsers);
        userSubject.onNext(users);
    }

    public final void publishGroups() {
        List<LPGroupItem> result = new ArrayList<>();
        // With no groups, an empty list is published.
        if (groupItems.size() == 0) {
            groupSubject.onNext(result);
            return;
        }
        for (int i = 0; i < groupItems.size(); i++) {
            // Each group is copied with its own member list, so later worker edits do not change
            // what subscribers received. The user objects inside are still shared.
            LPGroupItem copy = new LPGroupItem(groupItems.get(i).id);
            copy.groupItemModel = groupItems.get(i).groupItemModel;
            copy.userModelList.addAll(groupItems.get(i).userModelList);
            result.add(copy);
            // A groupCounts entry wins over the list size. For example, with counts {1: 30}, group
            // 1 holding 5 members reports 30, while group 2 reports its own list size.
            Integer countObj = groupCounts == null ? null : groupCounts.get(copy.id);
            if (groupCounts == null || countObj == null) {
                copy.count = copy.userModelList.size();
            } else {
                copy.count = groupCounts.get(copy.id);
            }
            copy.isCurr = sdkContext.getCurrentUser().groupId == copy.id;
        }

        ArrayList<LPGroupItem> groups = new ArrayList<>(result);
        // The comparator orders groups by ascending id.
        Collections.sort(groups, (o1, o2) -> {
            if (o1.id > o2.id) {
                return 1;
            }
            return -1;
        });
        result.clear();
        result.addAll(groups);
        // Rebuilding happens while holding the list's monitor. getSortedGroupItems returns this
        // same list object.
        synchronized (sortedGroupItems) {
            sortedGroupItems.clear();
            sortedGroupItems.addAll(result);
        }

        // remove 0
        if (result.get(0).id == 0) {
            result.remove(0);
        }
        groupSubject.onNext(result);
    }

    public List<LPGroupItem> getSortedGroupItems() {
        return sortedGroupItems;
    }
}
