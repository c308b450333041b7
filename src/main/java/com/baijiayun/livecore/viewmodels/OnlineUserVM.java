package com.baijiayun.livecore.viewmodels;

import android.util.SparseArray;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

/**
 * Online user view model: user lists, blocking, active speakers, groups and media state.
 */
public interface OnlineUserVM {

    /**
     * 请求加载更多的在线用户
     */
    void loadMoreUser();

    /**
     * 加载更多
     *
     * @param count 加载数量
     */
    void loadMoreUser(int count);

    /**
     * 在线用户列表
     */
    Observable<List<IUserModel>> getObservableOfOnlineUser();

    /**
     * 禁言用户列表
     */
    Observable<List<IUserModel>> getObservableOfBlockedUserList();

    /**
     * @return 当前用户数量
     */
    int getUserCount();

    /**
     * 获取用户
     *
     * @param pos 用户位置
     * @return 用户
     */
    IUserModel getUser(int pos);

    /**
     * 通过用户id获取用户
     *
     * @param userId the user's id
     * @return the find result
     */
    IUserModel getUserById(String userId);

    /**
     * 通过用户number获取用户
     *
     * @param number the user's number
     * @return the find result
     */
    IUserModel getUserByNumber(String number);

    /**
     * 说话人数组
     *
     * @return users that have talking permission
     */
    List<IUserModel> getActiveUserList();

    /**
     * 不说话人数组
     *
     * @return users that have no talking permission
     */
    List<IUserModel> getUnActiveUserList();

    /**
     * 禁言用户
     *
     * @return users that have no talking permission, not contains administrator
     */
    List<IUserModel> getBlockedUserList();

    /**
     * 解封
     *
     * @param userId 被解封的
     */
    void freeBlockedUser(String userId);

    /**
     * 解封所有人
     */
    void freeAllBlockedUser();

    /**
     * 获取全体学生
     */
    Set<LPUserModel> getStudentList();

    /**
     * Ends the online user view model. Observables obtained from it should not be relied on
     * afterwards.
     */
    void destroy();

    /*
    TODO 以下方法应该拆分到3个viewModel中去
     */

    /**
     * 禁言的用户解封
     *
     * @param speakQueueVM 请求禁言的requester
     */
    @Deprecated
    void start(SpeakQueueVM speakQueueVM);

    /**
     * 通知所有想要发言的用户
     */
    Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAdd();

    /**
     * 添加发言用户,禁言模式下使用
     *
     * @param user 要添加的用户
     */
    void requestAddActiveUser(IUserModel user);

    /**
     * 通知发言的用户
     */
    Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserRemove();

    /**
     * 移除发言用户,禁言模式下使用
     *
     * @param user 要移除的用户
     */
    void requestRemoveActiveUser(IUserModel user);

    /**
     * @return 学生抢麦被拒
     */
    Observable<LPResRoomUserInModel> getPublishSubjectOfActiveUserAddDeny();

    /**
     * Whether the user currently has talking permission.
     */
    boolean isActiveUser(IUserModel user);


    /* 以下是 group相关 */
    void requestGroupInfoReq();

    /**
     * Pushes the group list. requestGroupInfoReq triggers it.
     */
    Observable<List<LPGroupItem>> getObservableOfOnGroupItem();

    /**
     * Current group list.
     */
    List<LPGroupItem> getGroupList();

    /**
     * Groups keyed by int. SparseArray stores int keys without boxing.
     */
    SparseArray<LPGroupItem> getGroupMap();


    // 以下属性暂时不通知更新,各方获取时会主动调用

    int getAllCount();

    /**
     * Online count updates. getAllCount above is read on demand and is not pushed.
     */
    Observable<Integer> getObservableOfOnLineUserCount();

    /**
     * List of private users.
     */
    List<IUserModel> getPrivateUser();
    // 每组都能发公投模式从服务器拿到的， 为了向前兼容
    boolean enableGroupUserPublic();

    // 每组都能发公投模式是SDK计算然的， 为了向前兼容
    boolean enableMyGroupUsersPublish();


    // 以下属性通知更新,各方通过 getObservableOfUserOut() 监听,并判断事件所属类型,更新后再通过下方property获取属性值

    Observable<IUserModel> getObservableOfUserOut();

    /**
     * Pushes user updates. Check the event type, then read the related property.
     */
    Observable<LPUserModel> getObservableOfUserUpdate();

    // 由于现在值是本地的，需要调用方主动调用下，确保有这些对象存在
    // 一般在进入直播间通知进入会调用。
    void updateMediaState();

    // @param audioState 注意这个值可能是int 类型传进来的，时对LMediaConstantes取反得出，而不是LMediaConstant这个类里面的值
    @Deprecated
    void requestUserUpdate(LPConstants.MediaState audioState, LPConstants.MediaState videoState);

    /**
     * Takes MediaState values as they are. The audio value of the deprecated requestUserUpdate may
     * arrive inverted.
     */
    void updateMediaState(LPConstants.MediaState audio, LPConstants.MediaState video);

    /**
     * Takes the number of the user to be replaced.
     */
    void updateReplacedNumber(String needToReplaceByUserNumber);
}
