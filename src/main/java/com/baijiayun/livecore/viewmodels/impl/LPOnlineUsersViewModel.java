/*
 * Tracks who is online in a live room and who is currently active (speaking or publishing media),
 * and publishes that state to UI subscribers. The constructor subscribes to room-server and global
 * view-model streams: user pages, user in/out, active-user add/remove, media republish, group info
 * and membership, user counts and blocked users. These events are folded into userHandler, the
 * activeUserSet/activeUserList pair, blockedUserList and allUserCount, and most handlers first
 * switch to the Android main thread. userHandler emits on userListSubject; a one-second throttle
 * then copies its student and assistant lists into studentUsers/assistantUsers and re-emits on
 * onlineUsersSubject, and the positional getters read those copies. destroy completes the subjects
 * and disposes every subscription.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class LPOnlineUsersViewModel extends LPBaseViewModel implements OnlineUserVM {

    /**
     * Page size passed to requestUserMore by both loadMoreUser overloads; it is static and public,
     * so changing it affects every instance.
     */
    public static int userPageSize = 30;

    /**
     * Handed to userHandler at construction, which emits on it; the throttled subscriber near the
     * end of the constructor mirrors its emissions into studentUsers, assistantUsers and
     * onlineUsersSubject.
     */
    public PublishSubject<List<IUserModel>> userListSubject;
    public PublishSubject<List<IUserModel>> onlineUsersSubject;
    /**
     * Also handed to userHandler; getObservableOfOnGroupItem exposes it throttled to one value per
     * second.
     */
    public PublishSubject<List<LPGroupItem>> groupItemSubject;
    /**
     * Receives allUserCount after every user-count event; getObservableOfOnLineUserCount throttles
     * it.
     */
    public PublishSubject<Integer> userCountSubject;
    /**
     * Copies of userHandler's lists, refreshed at most once per second, so getUser and
     * getUserCount can lag the handler by up to that long.
     */
    public List<LPUserModel> studentUsers;
    public List<LPUserModel> assistantUsers;
    /**
     * Each of these Disposables is released one by one in destroy; a new subscription field must
     * also be disposed there or it outlives this view model.
     */
    public Disposable activeUserDisposable;
    public Disposable userMoreDisposable;
    public Disposable userInOutDisposable;
    public Disposable mediaDisposable;
    public Disposable activeUserAddDisposable;
    public Disposable activeUserRemoveDisposable;
    public Disposable activeUserAddDenyDisposable;
    public Disposable userUpdateDisposable;
    public Disposable speakApplyDisposable;
    public Disposable groupInfoDisposable;
    public Disposable groupInfoUpdateDisposable;
    public Disposable groupMemberUpdateDisposable;
    public Disposable userCountDisposable;
    public Disposable blockedUserDisposable;
    public Disposable blockedUserFreeDisposable;
    public Disposable blockedUserListDisposable;
    public Disposable blockedUserFreeAllDisposable;
    /**
     * Holds only the throttled userListSubject subscription.
     */
    public CompositeDisposable disposables = new CompositeDisposable();


    /**
     * A BehaviorSubject, unlike its siblings, so a late subscriber to
     * getPublishSubjectOfActiveUserAdd immediately receives the most recent add event.
     */
    public BehaviorSubject<LPResRoomUserInModel> activeUserAddSubject;
    public PublishSubject<LPResRoomUserInModel> activeUserRemoveSubject;
    public PublishSubject<LPResRoomUserInModel> activeUserAddDenySubject;
    public PublishSubject<List<IUserModel>> blockedUserListSubject;
    public PublishSubject<IUserModel> userOutSubject;
    public PublishSubject<LPUserModel> userUpdateSubject;

    public LPUserHandler userHandler;
    /**
     * activeUserSet answers isActiveUser; activeUserList keeps insertion order. Every add path
     * checks the set before appending to the list so the list gets no duplicates, and every remove
     * path removes from both.
     */
    public Set<IUserModel> activeUserSet = new HashSet<>();
    public List<IUserModel> activeUserList = new ArrayList<>();
    public List<IUserModel> blockedUserList = new ArrayList<>();
    /**
     * Reset and recomputed on each count event; while it is zero, getAllCount counts the local
     * lists instead.
     */
    public int allUserCount = 0;

    public LPOnlineUsersViewModel(final LPSDKContext sdkContext, LPGlobalViewModel globalViewModel, SpeakQueueVM speakQueueVM) {
        super(sdkContext);

        userListSubject = PublishSubject.create();
        onlineUsersSubject = PublishSubject.create();
        groupItemSubject = PublishSubject.create();
        userCountSubject = PublishSubject.create();
        activeUserAddSubject = BehaviorSubject.create();
        activeUserRemoveSubject = PublishSubject.create();
        activeUserAddDenySubject = PublishSubject.create();
        blockedUserListSubject = PublishSubject.create();
        userOutSubject = PublishSubject.create();
        userUpdateSubject = PublishSubject.create();
        // userHandler becomes the producer for both the user list and the group item streams.
        userHandler = new LPUserHandler(sdkContext, userListSubject, groupItemSubject);

        // Copy-on-write backing means loops such as those in getUnActiveUserList iterate a
        // snapshot and are not disturbed by the throttled refresh clearing and refilling the list.
        studentUsers = Collections.synchronizedList(new CopyOnWriteArrayList<>());
        assistantUsers = Collections.synchronizedList(new CopyOnWriteArrayList<>());

        // Initial active-user snapshot: each entry of user_list is flattened into its user, and
        // users with a non-empty replace number are dropped before reaching the main thread.
        activeUserDisposable = getLPSDKContext().getRoomServer().getObservableOfUserActive()
                .map(lpResRoomUserListModel -> (new ArrayList<>(lpResRoomUserListModel.user_list)))
                .flatMap((Function<ArrayList<LPResRoomActiveUserModel>, ObservableSource<LPResRoomActiveUserModel>>) lpResRoomUserListModels -> Observable.fromIterable(lpResRoomUserListModels))
                .map(IMediaModel::getUser)
                .filter(lpUserModel -> TextUtils.isEmpty(lpUserModel.getReplaceNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iUserModel -> {
                    // Skips users outside the viewer's group when only the viewer's own group is
                    // published and the viewer is neither teacher nor assistant. Example: own
                    // group 2, user in group 3 is skipped; a user in group 0 or group 2 passes.
                    if (enableGroupUserPublic() && getLPSDKContext().enableMyGroupUsersPublish()
                            && !getLPSDKContext().isTeacherOrAssistant() && iUserModel.getGroup() != 0
                            && iUserModel.getGroup() != getLPSDKContext().getGroupId()) {
                        LPLogger.d("******LPOnlineUsersViewModel", "getObservableOfActiveUsers");
                        return;
                    }
                    // The user is given to userHandler whether or not already active; the set
                    // check that follows keeps activeUserList duplicate-free.
                    userHandler.enqueueUserAdd((LPUserModel) iUserModel);
                    if (!isActiveUser(iUserModel)) {
                        activeUserList.add(iUserModel);
                    }
                    activeUserSet.add(iUserModel);
                });
        // A null or empty page triggers enqueueRefresh on userHandler. A null list then becomes an
        // empty stream in the flatMap below, so no user is emitted for it.
        userMoreDisposable = getLPSDKContext().getRoomServer().getObservableOfUserMore().map(lpResRoomUserMoreModel -> {
            if (lpResRoomUserMoreModel.userList == null || lpResRoomUserMoreModel.userList.isEmpty()) {
                userHandler.enqueueRefresh();
            }
            return lpResRoomUserMoreModel;
        }).flatMap((Function<LPResRoomUserMoreModel, ObservableSource<LPUserModel>>) lpResRoomUserMoreModel -> lpResRoomUserMoreModel.userList == null ? Observable.<LPUserModel>empty() : Observable.fromIterable(lpResRoomUserMoreModel.userList))
                .filter(lpUserModel -> {
                    // Keeps only Online users other than the current user; the current user is
                    // seeded into userHandler separately at the end of the constructor.
                    boolean isMine = getLPSDKContext().getCurrentUser().getUserId().equals(lpUserModel.getUserId());
                    return lpUserModel.status == LPConstants.LPUserState.Online && !isMine;
                })
                .doOnNext(lpUserModel -> {
                    // Stamps the local arrival time as joinTime and defaults a missing type to
                    // Visitor and a missing endType to PC_HTML, so later comparisons on these
                    // fields never see null.
                    lpUserModel.joinTime = new Date();
                    if (lpUserModel.type == null) {
                        lpUserModel.type = LPConstants.LPUserType.Visitor;
                    }
                    if (lpUserModel.endType == null) {
                        lpUserModel.endType = LPConstants.LPEndType.PC_HTML;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpUserModel -> {
                    userHandler.enqueueUserAdd(lpUserModel);
                }, Throwable::printStackTrace);

        // User-in and user-out events are merged with buffering so bursts are queued rather than
        // dropped, then handled one at a time on the main thread.
        userInOutDisposable = Flowable.merge(globalViewModel.getPublishSubjectUserIn().toFlowable(BackpressureStrategy.BUFFER), globalViewModel.getPublishSubjectUserOut().toFlowable(BackpressureStrategy.BUFFER))
                .filter(lpResRoomModel -> lpResRoomModel != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomModel -> {
                    if (lpResRoomModel instanceof LPResRoomUserInModel) {
                        LPResRoomUserInModel lpResRoomUserInModel1 = (LPResRoomUserInModel) lpResRoomModel;

                        // A teacher arriving becomes the context's teacher user, which
                        // getUserCount, getUser, getUserById and getUnActiveUserList all consult.
                        if (lpResRoomUserInModel1.getUser().getType() == LPConstants.LPUserType.Teacher) {
                            getLPSDKContext().setTeacherUser((LPUserModel) lpResRoomUserInModel1.getUser());
                        }
                        userHandler.enqueueUserAdd(lpResRoomUserInModel1.user);
                    } else {
                        // A user-out event carries only a userId. The full model is looked up so
                        // that userOutSubject and the handler removal get the stored instance; an
                        // unknown id emits nothing, but removal from the active collections is
                        // still attempted.
                        LPUserModel lpUserModel = new LPUserModel();
                        lpUserModel.userId = lpResRoomModel.userId;

                        IUserModel userModel;
                        if ((userModel = getUserById(lpUserModel.userId)) != null) {
                            userOutSubject.onNext(userModel);
                            userHandler.enqueueUserRemove((LPUserModel) userModel);
                        }

                        activeUserList.remove(lpUserModel);
                        activeUserSet.remove(lpUserModel);
                    }
                });

        // A confirmed active add is recorded in the set and list before being rebroadcast, so
        // subscribers calling isActiveUser already see the user.
        activeUserAddDisposable = getLPSDKContext().getRoomServer().getObservableOfActiveUserAdd().observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomUserInModel -> {
                    if (!isActiveUser(lpResRoomUserInModel.getUser())) {
                        activeUserList.add(lpResRoomUserInModel.getUser());
                    }
                    activeUserSet.add(lpResRoomUserInModel.getUser());
                    activeUserAddSubject.onNext(lpResRoomUserInModel);
                });
        // Removal updates the set and list before notifying, so subscribers observe the user as no
        // longer active.
        activeUserRemoveDisposable = getLPSDKContext().getRoomServer().getObservableOfActiveUserRemove()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomUserInModel -> {
                    LPLogger.d("wtf", "remove user " + lpResRoomUserInModel.getUser().toString());
                    activeUserSet.remove(lpResRoomUserInModel.getUser());
                    activeUserList.remove(lpResRoomUserInModel.getUser());
                    activeUserRemoveSubject.onNext(lpResRoomUserInModel);
                    LPLogger.d("wtf", "activeUserList " + activeUserSet.size());
                });
        // Deny events are only relayed; active state is not touched.
        activeUserAddDenyDisposable = getLPSDKContext().getRoomServer().getObservableOfActiveUserAddDeny()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomUserInModel -> activeUserAddDenySubject.onNext(lpResRoomUserInModel));
        // Null users are dropped and only LPUserModel instances pass. For a known user only
        // audioState, videoState and cameraCover are copied onto the stored instance, which is
        // then emitted so subscribers get the same object held in the lists; an unknown user is
        // emitted as received.
        userUpdateDisposable = getLPSDKContext().getRoomServer().getObservableOfUserUpdate()
                .filter(lpResRoomUserUpdateModel -> lpResRoomUserUpdateModel.user != null).map(lpResRoomUserUpdateModel -> lpResRoomUserUpdateModel.user).ofType(LPUserModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpUserModel -> {
                    IUserModel userModel;
                    if ((userModel = getUserById(lpUserModel.userId)) != null) {
                        LPUserModel localUserModel = (LPUserModel) userModel;
                        localUserModel.audioState = lpUserModel.audioState;
                        localUserModel.videoState = lpUserModel.videoState;
                        localUserModel.cameraCover = lpUserModel.cameraCover;
                        userUpdateSubject.onNext(localUserModel);
                    } else {
                        userUpdateSubject.onNext(lpUserModel);
                    }
                });

        // Media republish events: the thread switch happens before the filter here, and users with
        // a non-empty replace number are ignored.
        mediaDisposable = getLPSDKContext().getMediaVM().getMediaRepublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpMediaModel -> TextUtils.isEmpty(lpMediaModel.user.replaceUserNumber))
                .subscribe(iMediaModel -> {
                    // In NewSmallGroup rooms a student who sees another student's media from a
                    // different nonzero group adds that student to userHandler. Example: own group
                    // 1, publisher in group 2 is added; publisher in group 0 or 1 is not.
                    if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student
                                && iMediaModel.user.getType() == LPConstants.LPUserType.Student) {
                            if (getLPSDKContext().getCurrentUser().groupId != 0
                                    && iMediaModel.user.groupId != 0
                                    && iMediaModel.user.groupId != getLPSDKContext().getCurrentUser().groupId) {
                                userHandler.enqueueUserAdd(iMediaModel.user);
                            }
                        }
                    }

                    // A user is active while any of audio, video or keepAlive is on; all three off
                    // removes the user from both active collections.
                    if (iMediaModel.audioOn || iMediaModel.videoOn || iMediaModel.keepAlive) {
                        if (!isActiveUser(iMediaModel.getUser())) {
                            activeUserList.add(iMediaModel.getUser());
                        }
                        activeUserSet.add(iMediaModel.getUser());
                    } else {
                        activeUserSet.remove(iMediaModel.getUser());
                        activeUserList.remove(iMediaModel.getUser());
                    }
                });
        // No observeOn here, so this handler runs on the thread the room server emits on. Only an
        // agreed application by the current user marks that user active; agreements for other
        // users are ignored.
        speakApplyDisposable = getLPSDKContext().getRoomServer().getObservableOfSpeakApplyRes().map(mediaControlModel -> (IMediaControlModel) mediaControlModel)
                .subscribe(roomMediaControlModel -> {
                    if (roomMediaControlModel.isApplyAgreed()) {
                        if (getLPSDKContext().getCurrentUser().getUserId().equals(roomMediaControlModel.getUser().getUserId())) {
                            if (!isActiveUser(roomMediaControlModel.getUser())) {
                                activeUserList.add(roomMediaControlModel.getUser());
                            }
                            activeUserSet.add(roomMediaControlModel.getUser());

                        }
                    }
                });

        // Builds the group list: null groups yield an empty list. With own-group publishing only
        // the group whose id equals the context's group id is kept and the loop stops there;
        // otherwise all groups are kept in order.
        groupInfoDisposable = getLPSDKContext().getRoomServer().getObservableOfGroupInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .map(resRoomGroupInfoModel -> {
                    ArrayList<LPResRoomGroupInfoModel.GroupItem> groupItems = new ArrayList<>();
                    if (resRoomGroupInfoModel.groups == null) {
                        return groupItems;
                    }
                    for (int i = 0; i < resRoomGroupInfoModel.groups.length; i++) {
                        if (!getLPSDKContext().enableMyGroupUsersPublish()) {
                            groupItems.add(resRoomGroupInfoModel.groups[i]);
                        } else {
                            if (resRoomGroupInfoModel.groups[i].id == getLPSDKContext().getGroupId()) {
                                groupItems.add(resRoomGroupInfoModel.groups[i]);
                                break;
                            }
                        }

                    }
                    return groupItems;
                })
                .subscribe(groupItemList -> {
                    // Group results are ignored unless group users are public. In NewSmallGroup
                    // rooms an empty result is replaced by a single group with id 0, so the
                    // handler always receives at least one group there; elsewhere an empty list is
                    // dropped.
                    if (!enableGroupUserPublic()) {
                        return;
                    }
                    if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup
                            && groupItemList.size() == 0) {
                        LPResRoomGroupInfoModel lpResRoomGroupInfoModel = new LPResRoomGroupInfoModel();
                        groupItemList.add(lpResRoomGroupInfoModel.newGroupItem(0));
                    }
                    if (groupItemList.size() <= 0) {
                        return;
                    }
                    userHandler.enqueueGroupUpdate(groupItemList);
                });

        // Forwards a mutable copy of the groups array to userHandler and re-requests group award
        // info; an event with null groups does nothing.
        groupInfoUpdateDisposable = getLPSDKContext().getRoomServer().getObservableOfGroupInfoUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomGroupInfoModel -> {
                    if (resRoomGroupInfoModel.groups != null) {
                        userHandler.enqueueGroupInfoUpdate(new ArrayList<>(Arrays.asList(resRoomGroupInfoModel.groups)));
                        getLPSDKContext().getRoomServer().requestGroupInfoAward();
                    }
                });
        // The filter expects groups to be non-null. Each group item is handled on its own, and an
        // item with no members is skipped entirely.
        groupMemberUpdateDisposable = getLPSDKContext().getRoomServer().getObservableOfGroupMemberUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(resRoomGroupMemberModel -> !resRoomGroupMemberModel.groups.isEmpty())
                .flatMap((Function<LPResRoomGroupMemberModel, ObservableSource<LPResRoomGroupMemberModel.GroupItem>>)
                        resRoomGroupMemberModel -> Observable.fromIterable(resRoomGroupMemberModel.groups))
                .subscribe(groupItem -> {
                    if (groupItem.members == null || groupItem.members.isEmpty()) {
                        return;
                    }
                    // If the current user's number appears among the members, the context's group
                    // id switches to this group before the award request and handler update, so
                    // later group checks use the new id.
                    for (LPResRoomGroupMemberModel.GroupMember groupMember : groupItem.members) {
                        if (TextUtils.equals(groupMember.userNum, getLPSDKContext().getCurrentUser().getNumber())) {
                            getLPSDKContext().setGroupId(groupItem.id);
                            break;
                        }
                    }
                    getLPSDKContext().getRoomServer().requestGroupInfoAward();
                    userHandler.enqueueGroupMemberUpdate(groupItem);
                });

        // Recomputes allUserCount by room mode. Group-public rooms other than NewSmallGroup sum
        // groupCnt; with own-group publishing only key 0 and the own group count. Example: own
        // group 2, groupCnt {0:3, 2:5, 4:7} gives 8, or 15 without that restriction.
        userCountDisposable = getLPSDKContext().getRoomServer().getObservableOfUserCountChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomUserCountModel -> {
                    allUserCount = 0;
                    if (enableGroupUserPublic() && getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                        userHandler.setGroupCounts(resRoomUserCountModel.groupCnt);
                        for (Map.Entry<Integer, Integer> entry : resRoomUserCountModel.groupCnt.entrySet()) {
                            if (getLPSDKContext().enableMyGroupUsersPublish()) {
                                if (entry.getKey() != getLPSDKContext().getGroupId()
                                        && entry.getKey() != 0) {
                                    continue;
                                }
                                allUserCount += entry.getValue();

                            } else {
                                allUserCount += entry.getValue();
                            }
                        }

                    } else if (getLPSDKContext().isGroupLive() && (getLPSDKContext().getCurrentUser().groupId != 0 || !getLPSDKContext().isTeacherOrAssistant())) {
                        for (Map.Entry<Integer, Integer> entry : resRoomUserCountModel.groupCnt.entrySet()) {
                            if (entry.getKey() == 0 || entry.getKey() == getLPSDKContext().getCurrentUser().groupId) {
                                allUserCount += entry.getValue();
                            }
                        }
                    } else if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                        // Other non-NewSmallGroup rooms use the accumulative count when the
                        // context asks to display it, otherwise the current count; NewSmallGroup
                        // falls through to the current count.
                        allUserCount = getLPSDKContext().getDisplayAccumulateUserSrc() ? resRoomUserCountModel.accumulativeUserCount : resRoomUserCountModel.userCount;
                    } else {
                        allUserCount = resRoomUserCountModel.userCount;
                    }

                    userCountSubject.onNext(allUserCount);
                });

        // A block event does not edit blockedUserList locally; it re-requests the whole list,
        // which arrives through blockedUserListDisposable.
        blockedUserDisposable = getLPSDKContext().getRoomServer().getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(params -> {
                    getLPSDKContext().getRoomServer().requestBlockUserList();
                });
        blockedUserFreeDisposable = getLPSDKContext().getRoomServer().getObservableOfBlockedUserFree()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> {
                    // Reads the "number" field from the payload and removes the first blocked user
                    // with that number, then re-emits. An unknown number changes nothing and emits
                    // nothing.
                    if (lpJsonModel.data != null && lpJsonModel.data.get("number") != null) {
                        String number = lpJsonModel.data.get("number").getAsString();
                        IUserModel unBlockUser = null;
                        for (IUserModel blockUser : blockedUserList) {
                            if (blockUser.getNumber().equals(number)) {
                                unBlockUser = blockUser;
                                break;
                            }
                        }
                        if (unBlockUser != null) {
                            blockedUserList.remove(unBlockUser);
                            blockedUserListSubject.onNext(blockedUserList);
                        }

                    }
                });
        // Replaces the list contents wholesale; a null model is ignored. The same list instance is
        // emitted every time, so subscribers hold a live reference that later events mutate.
        blockedUserListDisposable = getLPSDKContext().getRoomServer().getObservableOfBlockedUserList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resRoomBlockedUserListMOdel -> {
                    if (resRoomBlockedUserListMOdel == null) {
                        return;
                    }
                    blockedUserList.clear();
                    blockedUserList.addAll(Arrays.asList(resRoomBlockedUserListMOdel.blockedUserList));

                    blockedUserListSubject.onNext(blockedUserList);
                });
        blockedUserFreeAllDisposable = getLPSDKContext().getRoomServer().getObservableOfBlockedUserFreeAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResRoomModel -> {
                    // Clears locally and emits the now-empty list.
                    blockedUserList.clear();
                    blockedUserListSubject.onNext(blockedUserList);
                });

        // throttleLast emits only the last list in each one-second window. The copies are
        // refreshed from userHandler at that moment, not from the emitted list, and the emitted
        // list goes to onlineUsersSubject unchanged.
        disposables.add(userListSubject.throttleLast(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iUserModels -> {
                    studentUsers.clear();
                    studentUsers.addAll(userHandler.getStudentUsers());
                    assistantUsers.clear();
                    assistantUsers.addAll(userHandler.getAssistantUsers());
                    onlineUsersSubject.onNext(iUserModels);
                }));
        // In group-public mode the current user lives inside userHandler's groups; otherwise
        // getUserCount and getUser count the current user separately.
        if (enableGroupUserPublic()) {
            userHandler.enqueueUserAdd(getLPSDKContext().getCurrentUser());
        }

        // NewSmallGroup rooms request group info up front; the blocked list is requested for every
        // room at construction.
        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            requestGroupInfoReq();
        }
        getLPSDKContext().getRoomServer().requestBlockUserList();
    }

    @Override
    public void destroy() {
        // The handler is cleared and subjects completed first, so subscribers receive onComplete,
        // before the upstream subscriptions are disposed.
        super.destroy();
        userHandler.clearUsers();
        userListSubject.onComplete();
        onlineUsersSubject.onComplete();
        activeUserAddSubject.onComplete();
        activeUserRemoveSubject.onComplete();
        activeUserAddDenySubject.onComplete();
        blockedUserListSubject.onComplete();
        userOutSubject.onComplete();
        userUpdateSubject.onComplete();
        LPRxUtils.dispose(userMoreDisposable);
        LPRxUtils.dispose(userInOutDisposable);
        LPRxUtils.dispose(activeUserDisposable);
        LPRxUtils.dispose(activeUserAddDisposable);
        LPRxUtils.dispose(activeUserAddDenyDisposable);
        LPRxUtils.dispose(activeUserRemoveDisposable);
        LPRxUtils.dispose(mediaDisposable);
        LPRxUtils.dispose(groupInfoDisposable);
        LPRxUtils.dispose(groupInfoUpdateDisposable);
        LPRxUtils.dispose(groupMemberUpdateDisposable);
        LPRxUtils.dispose(userCountDisposable);
        LPRxUtils.dispose(blockedUserDisposable);
        LPRxUtils.dispose(blockedUserListDisposable);
        LPRxUtils.dispose(blockedUserFreeDisposable);
        LPRxUtils.dispose(blockedUserFreeAllDisposable);
        LPRxUtils.dispose(speakApplyDisposable);
        LPRxUtils.dispose(userUpdateDisposable);
        disposables.dispose();
        if (activeUserSet != null) {
            activeUserSet.clear();
            activeUserList.clear();
        }
    }

    @Override
    public Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAdd() {
        return activeUserAddSubject;
    }

    @Override
    public void requestAddActiveUser(IUserModel iUserModel) {
        // 如果是h5用户不让上麦
        if (iUserModel.getEndType() != LPConstants.LPEndType.PC_H5) {
            // Only forwards the request; activeUserSet and activeUserList change solely through
            // the constructor's subscriptions.
            getLPSDKContext().getRoomServer().requestAddActiveUser(iUserModel);
        }
    }

    @Override
    public Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserRemove() {
        return activeUserRemoveSubject;
    }

    @Override
    public void requestRemoveActiveUser(IUserModel iUserModel) {
        getLPSDKContext().getRoomServer().requestRemoveActiveUser(iUserModel);
    }

    @Override
    public Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAddDeny() {
        return activeUserAddDenySubject;
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfBlockedUserList() {
        return blockedUserListSubject;
    }

    @Override
    public boolean isActiveUser(IUserModel iUserModel) {
        // Membership relies on the user models' equals and hashCode.
        return activeUserSet.contains(iUserModel);
    }


    @Override
    public List<IUserModel> getActiveUserList() {
        // Returns the live list, not a copy, so callers see later additions and removals.
        return activeUserList;
    }

    @Override
    public List<IUserModel> getUnActiveUserList() {
        // Returns an empty list at once when the active set is as large as getUserCount. Otherwise
        // the order is teacher (unless the viewer is the teacher), current user, assistants,
        // students, skipping active ones. Example: teacher active, viewer inactive, assistants A1
        // active and A2 inactive, students S1 and S2 inactive gives [viewer, A2, S1, S2].
        List<IUserModel> iUserModels = new ArrayList<>();

        if (activeUserSet.size() == getUserCount()) {
            return iUserModels;
        }

        boolean inList;
        if (getLPSDKContext().getTeacherUser() != null
                && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher
                && !isActiveUser(getLPSDKContext().getTeacherUser())) {
            iUserModels.add(getLPSDKContext().getTeacherUser());
        }
        inList = isActiveUser(getLPSDKContext().getCurrentUser());
        if (!inList) {
            iUserModels.add(getLPSDKContext().getCurrentUser());
        }
        if (!assistantUsers.isEmpty()) {
            for (LPUserModel assistant : assistantUsers) {
                inList = isActiveUser(assistant);
                if (!inList) {
                    iUserModels.add(assistant);
                }
            }
        }
        if (!studentUsers.isEmpty()) {
            for (LPUserModel student : studentUsers) {
                inList = isActiveUser(student);
                if (!inList) {
                    iUserModels.add(student);
                }
            }
        }
        return iUserModels;
    }

    @Override
    public List<IUserModel> getBlockedUserList() {
        return blockedUserList;
    }

    @Override
    public Set<LPUserModel> getStudentList() {
        // A set, so the current user appears once even if userHandler also lists them; the current
        // user is included unless teacher or assistant.
        Set<LPUserModel> students = new HashSet<>();

        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            students.add(getLPSDKContext().getCurrentUser());
        }

        students.addAll(userHandler.getStudentUsers());

        return students;
    }

    @Override
    public void start(SpeakQueueVM speakQueueVM) {

    }

    @Override
    public void loadMoreUser() {
        // Passes -1 where the other overload passes a group id; results arrive through the
        // userMore subscription, not as a return value.
        getLPSDKContext().getRoomServer().requestUserMore(userPageSize, -1);
    }

    @Override
    public void loadMoreUser(int groupId) {
        getLPSDKContext().getRoomServer().requestUserMore(userPageSize, groupId);
    }

    @Override
    public Observable<List<LPGroupItem>> getObservableOfOnGroupItem() {
        // Each call builds a new throttled chain delivering at most one value per second on the
        // main thread.
        return groupItemSubject.throttleLast(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public List<LPGroupItem> getGroupList() {
        return userHandler.getSortedGroupItems();
    }

    @Override
    public SparseArray<LPGroupItem> getGroupMap() {
        // Iterates a copy of the sorted groups and skips nulls; if two items share an id, the
        // later one wins.
        SparseArray<LPGroupItem> groupMap = new SparseArray<>();
        for (LPGroupItem lpGroupItem : new ArrayList<>(getGroupList())) {
            if (lpGroupItem == null) {
                continue;
            }
            groupMap.put(lpGroupItem.id, lpGroupItem);
        }
        return groupMap;
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUsersSubject;
    }

    @Override
    public Observable<Integer> getObservableOfOnLineUserCount() {
        // Each call builds a new chain that emits at most once per second on the main thread.
        return userCountSubject.throttleLast(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public int getUserCount() {
        // Flat and NewSmallGroup modes count teacher (if set and the viewer is not the teacher),
        // the viewer if Online, plus assistants and students. Example: teacher present, viewer
        // online student, 2 assistants, 10 students gives 14. Other group-public rooms count only
        // the first sorted group, and only when its first user has groupId 0.
        int listSize = 0;
        if (enableGroupUserPublic()) {
            if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                if (getLPSDKContext().getTeacherUser() != null
                        && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                    listSize += 1;
                }
                if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
                    listSize += 1;
                }
                listSize += studentUsers.size() + assistantUsers.size();
            } else {
                List<LPGroupItem> groupItemList = userHandler.getSortedGroupItems();
                if (groupItemList.size() > 0 && groupItemList.get(0).userModelList.size() > 0) {
                    if (groupItemList.get(0).userModelList.get(0).groupId == 0) {
                        listSize += groupItemList.get(0).userModelList.size();
                    }
                }
            }

        } else {
            if (getLPSDKContext().getTeacherUser() != null
                    && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                listSize += 1;
            }
            if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
                listSize += 1;
            }
            listSize += studentUsers.size() + assistantUsers.size();
        }

        return listSize;
    }

    @Override
    public IUserModel getUser(int position) {
        // Positions at or past getUserCount return null. Group-public rooms other than
        // NewSmallGroup index straight into the first sorted group's user list.
        if (position >= getUserCount()) {
            return null;
        }
        if (enableGroupUserPublic()
                && getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            return userHandler.getSortedGroupItems().get(0).userModelList.get(position);
        }
        int assistantCount = assistantUsers.size();
        boolean hasTeacher = getLPSDKContext().getTeacherUser() != null;
        boolean ifSelfOn = getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online;
        // Viewer is not the teacher: teacher at 0, assistants at 1..A, viewer at A+1 if online,
        // then students. Example: A=2, viewer online, position 4 maps to studentUsers index 4-2-2
        // = 0.
        if (hasTeacher && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            if (position == 0) {
                return getLPSDKContext().getTeacherUser();
            } else if (position - 1 < assistantCount) {
                return assistantUsers.get(position - 1);
            } else if (position - assistantCount - 1 == 0 && ifSelfOn) {
                return getLPSDKContext().getCurrentUser();
            } else {
                if (ifSelfOn) {
                    return studentUsers.get(position - assistantCount - 2);
                }
                return studentUsers.get(position - assistantCount - 1);
            }
        } else if (!hasTeacher) {
            // No teacher: assistants at 0..A-1, viewer at A if online, students after; when the
            // viewer is offline, students start at A.
            if (position < assistantCount) {
                return assistantUsers.get(position);
            } else if (position - assistantCount == 0 && ifSelfOn) {
                return getLPSDKContext().getCurrentUser();
            } else {
                if (ifSelfOn) {
                    return studentUsers.get(position - assistantCount - 1);
                }
                return studentUsers.get(position - assistantCount);
            }
        } else {
            // Viewer is the teacher: viewer at 0, assistants at 1..A, students from A+1.
            if (position == 0) {
                return getLPSDKContext().getCurrentUser();
            } else if (position - 1 < assistantCount) {
                return assistantUsers.get(position - 1);
            }
            return studentUsers.get(position - assistantCount - 1);
        }
    }

    @Override
    public IUserModel getUserById(String id) {
        // The teacher, then the current user, are checked before any list, so their context
        // instances win. Group-public mode scans every group and skips null items; an unknown id
        // returns null.
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(id)) {
            return getLPSDKContext().getTeacherUser();
        }
        if (getLPSDKContext().getCurrentUser() != null && getLPSDKContext().getCurrentUser().getUserId().equals(id)) {
            return getLPSDKContext().getCurrentUser();
        }
        if (enableGroupUserPublic()) {
            for (LPGroupItem lpGroupItem : userHandler.getSortedGroupItems()) {
                if (lpGroupItem == null) {
                    continue;
                }
                for (LPUserModel userModel : lpGroupItem.userModelList) {
                    if (TextUtils.equals(id, userModel.userId)) {
                        return userModel;
                    }
                }
            }
        } else {
            // Iteration runs over snapshots of the handler's lists. Assistants are searched before
            // students.
            Set<LPUserModel> allAssistant = new CopyOnWriteArraySet<>(userHandler.getAssistantUsers());
            // These read userHandler's lists directly rather than the throttled copies, so
            // recently added users are found before the one-second refresh.
            Set<LPUserModel> allStudents = new CopyOnWriteArraySet<>(userHandler.getStudentUsers());

            for (LPUserModel userModel : allAssistant) {
                if (userModel.getUserId().equals(id)) {
                    return userModel;
                }
            }
            for (LPUserModel userModel : allStudents) {
                if (userModel.getUserId().equals(id)) {
                    return userModel;
                }
            }
        }
        return null;
    }

    @Override
    public IUserModel getUserByNumber(String number) {
        // Same lookup order as getUserById but matched by number; the teacher and current user
        // take precedence.
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getNumber().equals(number)) {
            return getLPSDKContext().getTeacherUser();
        }
        if (getLPSDKContext().getCurrentUser() != null && getLPSDKContext().getCurrentUser().getNumber().equals(number)) {
            return getLPSDKContext().getCurrentUser();
        }
        if (enableGroupUserPublic()) {
            for (LPGroupItem lpGroupItem : userHandler.getSortedGroupItems()) {
                for (LPUserModel userModel : lpGroupItem.userModelList) {
                    if (TextUtils.equals(number, userModel.number)) {
                        return userModel;
                    }
                }
            }
        } else {
            // Copied into hash sets, so order within each role is not kept, but assistants are
            // still searched before students.
            Set<LPUserModel> allAssistant = new HashSet<>(userHandler.getAssistantUsers());
            Set<LPUserModel> allStudents = new HashSet<>(userHandler.getStudentUsers());

            for (LPUserModel userModel : allAssistant) {
                if (userModel.getNumber().equals(number)) {
                    return userModel;
                }
            }
            for (LPUserModel userModel : allStudents) {
                if (userModel.getNumber().equals(number)) {
                    return userModel;
                }
            }
        }
        return null;
    }


    @Override
    public int getAllCount() {
        // A nonzero server count is returned as is; until a count event sets it, or when it is
        // zero, the local lists are counted instead.
        if (allUserCount != 0) {
            return allUserCount;
        }

        int localAllUserCount = 0;
        if (enableGroupUserPublic()) {
            // Group-public mode sums every group's user list, including the current user if
            // userHandler holds them.
            for (LPGroupItem lpGroupItem : userHandler.getSortedGroupItems()) {
                localAllUserCount += lpGroupItem.userModelList.size();
            }
        } else {
            // 是否有老师
            if (getLPSDKContext().getTeacherUser() != null
                    && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                localAllUserCount += 1;
            }
            // 是否有自己
            if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
                localAllUserCount += 1;
            }

            localAllUserCount += studentUsers.size() + assistantUsers.size();
        }

        return localAllUserCount;
    }

    @Override
    public void requestGroupInfoReq() {
        getLPSDKContext().getRoomServer().requestGroupInfoReq();
    }

    @Override
    public List<IUserModel> getPrivateUser() {
        // Collects candidates, with the teacher first only when the viewer is not the teacher,
        // then removes the first entry whose userId matches the current user, so the viewer never
        // appears in the result.
        List<IUserModel> userModels = new ArrayList<>();
        if (enableGroupUserPublic()) {
            for (LPGroupItem lpGroupItem : userHandler.getSortedGroupItems()) {
                userModels.addAll(lpGroupItem.userModelList);
            }
        } else {
            boolean hasTeacher = getLPSDKContext().getTeacherUser() != null;
            if (hasTeacher && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
                userModels.add(getLPSDKContext().getTeacherUser());
                userModels.addAll(assistantUsers);
                userModels.addAll(studentUsers);
            } else {
                userModels.addAll(assistantUsers);
                userModels.addAll(studentUsers);
            }
        }

        IUserModel removeUser = null;

        for (int i = 0; i < userModels.size(); i++) {
            IUserModel userModel = userModels.get(i);
            if (getLPSDKContext().getCurrentUser().getUserId().equals(userModel.getUserId())) {
                removeUser = userModel;
                break;
            }
        }
        if (removeUser != null) {
            userModels.remove(removeUser);
        }
        return userModels;
    }

    @Override
    public boolean enableGroupUserPublic() {
        return getLPSDKContext().enableGroupUsersPublic();
    }

    @Override
    public boolean enableMyGroupUsersPublish() {
        return getLPSDKContext().enableMyGroupUsersPublish();
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOut() {
        return userOutSubject;
    }

    @Override
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return userUpdateSubject;
    }

    @Override
    public void updateMediaState() {
        // In the background both states are reported as Backstage without checking permissions.
        if (!CommonUtils.isAppForeground(getLPSDKContext().getContext())) {
            LPConstants.MediaState mediaState = LPConstants.MediaState.Backstage;
            requestUserUpdate(mediaState, mediaState);
            return;
        }

        // Camera and microphone are checked independently: each maps to PermissionDeny when not
        // granted, otherwise Normal.
        LPConstants.MediaState camera = ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ? LPConstants.MediaState.PermissionDeny : LPConstants.MediaState.Normal;
        LPConstants.MediaState audio = ContextCompat.checkSelfPermission(getLPSDKContext().getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ? LPConstants.MediaState.PermissionDeny : LPConstants.MediaState.Normal;
        requestUserUpdate(audio, camera);
    }

    @Override
    public void requestUserUpdate(LPConstants.MediaState audio, LPConstants.MediaState camera) {
        // Both None is a no-op. Otherwise the current user's fields are set before the server
        // request, so local state reflects the new states immediately.
        if (audio == LPConstants.MediaState.None && camera == LPConstants.MediaState.None) {
            return;
        }

        getLPSDKContext().getCurrentUser().audioState = audio;
        getLPSDKContext().getCurrentUser().videoState = camera;

        getLPSDKContext().getRoomServer().requestUserUpdate(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().getNumber(), audio, camera);
    }

    @Override
    public void updateMediaState(LPConstants.MediaState audio, LPConstants.MediaState camera) {
        requestUserUpdate(audio, camera);
    }

    @Override
    public void updateReplacedNumber(String userNumberReplacedMe) {
        // A null or empty value is normalized to an empty string, so both the stored field and the
        // request always carry a non-null value.
        userNumberReplacedMe = TextUtils.isEmpty(userNumberReplacedMe) ? "" : userNumberReplacedMe;
        getLPSDKContext().getCurrentUser().userNumberReplaceMe = userNumberReplacedMe;

        getLPSDKContext().getRoomServer().requestUserUpdate(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().getNumber(), userNumberReplacedMe);
    }

    @Override
    public void freeBlockedUser(String userNumber) {
        // Only sends the request; blockedUserList changes when the matching free event arrives
        // through blockedUserFreeDisposable.
        getLPSDKContext().getRoomServer().requestBlockedUserFree(userNumber);
    }

    @Override
    public void freeAllBlockedUser() {
        // The list is cleared and re-emitted only when the free-all event arrives.
        getLPSDKContext().getRoomServer().requestBlockUserFreeAll();
    }
}
