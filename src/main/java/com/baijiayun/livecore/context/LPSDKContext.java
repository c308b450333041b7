/*
 * Declares the shared room context: a single object that hands out the current user and room
 * state, the room, chat and web server connections, the view models, the audio and video manager,
 * and the task queues used during startup. Because it extends LPLaunchListener, the same object
 * also receives launch callbacks. Launch, room-status and error listeners are injected through
 * setters, and several values such as the group id, teacher user and current PPT URL can be
 * replaced while the context is in use.
 */
package com.baijiayun.livecore.context;

import android.content.Context;

import com.baijiayun.livecore.hubble.LPHubbleManager;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.network.ChatServer;
import com.baijiayun.livecore.network.LPWebServer;
import com.baijiayun.livecore.network.RoomServer;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.wrapper.LPAVManager;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface LPSDKContext extends LPLaunchListener {
    Context getContext();

    /**
     * 获取进入教室成功之后的token，如果失败为null
     *
     * @return 进入教室成功之后的token
     */
    String getRoomToken();

    /**
     * 获取当前用户信息，只有真正登录房间成功才会不为null
     *
     * @return 当前用户信息
     */
    LPUserModel getCurrentUser();

    /**
     * 获取当前用户所在的分组id
     *
     * @return 当前用户组id
     */
    int getGroupId();

    /**
     * Because the group id can be set after login, a value read earlier from getGroupId may go
     * stale during a session.
     */
    void setGroupId(int groupId);

    void setTeacherUser(LPUserModel teacherUser);

    /**
     * 获取老师用户信息
     *
     * @return 老师用户信息
     */
    LPUserModel getTeacherUser();

    /**
     * 获取发布流的老师用户信息
     *
     * @return 发布流的老师用户信息（IUserModel）
     */
    IUserModel getPresenterUser();

    RoomServer getRoomServer();

    ChatServer getChatServer();

    LPWebServer getWebServer();

    LPRoomInfo getRoomInfo();

    LPLoginModel getMasterInfo();

    LPIpAddress getMasterServerIpAddress();

    LPMediaModel getMediaInfo();

    /**
     * 获取部署类型
     */
    LPConstants.LPDeployType getDeployType();

    /**
     * The three factories separate startup work for the initial launch, the chat server and the
     * room server; each takes the listener that the resulting queue reports to.
     */
    LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    List<LPExpressionModel> getExpressions();

    void onDestroy();

    LPHubbleManager getHubbleManager();

    /**
     * A PublishSubject delivers only values emitted after a subscriber attaches, so re-login
     * signals sent before subscription are not replayed.
     */
    PublishSubject<Integer> getReLoginPublishSubject();

    void setLaunchListener(LPLaunchListener launchListener);

    void setRoomStatusListener(LPRoomStatusListener roomStatusListener);

    LPResRoomLoginModel getRoomLoginModel();

    LPResChatLoginModel getChatLoginModel();

    String getPartnerId();

    LPEnterRoomNative getEnterRoomConfig();

    LPFeatureConfig getFeatureConfig();

    String getVersion();

    LPConstants.LPUserType getRole();

    boolean isCommentAvailable();

    LPAVManager getAVManager();

    LPMediaViewModel getMediaVM();

    LPGlobalViewModel getGlobalVM();

    OnlineUserVM getOnlineUserVM();

    SpeakQueueVM getSpeakQueueVM();

    OnLiveRoomListener getRoomErrorListener();

    /**
     * This replaces the listener returned by getRoomErrorListener, so callers should read it at
     * the moment they report an error rather than caching it.
     */
    void setErrorListener(OnLiveRoomListener roomErrorListener);

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    ArrayList<String> getDebugLog();

    void updateDebugLog(String log);


    List<String> getBackupPicHosts();

    String getDefaultPicHost();

    boolean getDisplayAccumulateUserSrc();

    boolean isTeacherOrAssistant();

    boolean isPresenter();

    boolean isGroupTeacherOrAssistant();

    String getCurrentPPTUrl();

    /**
     * This pairs with getCurrentPPTUrl, which returns whatever was last stored here.
     */
    void setCurrentPPTUrl(String currentPPTUrl);

    void addPPTLoadFailUrl(String pptLoadFailUrl);

    HashMap<String, Integer> getPPTLoadFailRecord();

    boolean enableGroupUsersPublic();

    boolean enableMyGroupUsersPublish();

    boolean isGroupLive();

    boolean enableMultiWhiteboard();

    String[] getAuditionEndInfo();

    boolean isAudition();

    boolean isGenerateCourseReport();

    float getMicVolumeLevel();

    /**
     * The flag written here is read back through isDualStreamModelEnabled.
     */
    void setDualStreamModeEnabled(boolean enabled);

    boolean isDualStreamModelEnabled();

    boolean isMixModeOn();

    boolean isMockLive();

    boolean isPushLive();
}
