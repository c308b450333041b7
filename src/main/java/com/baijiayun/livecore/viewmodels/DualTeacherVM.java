package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;

import io.reactivex.Observable;

import java.util.List;

/**
 * 双师相关接口
 */
public interface DualTeacherVM {

    /**
     * 发送双师课堂互动特效消息
     * 只有老师端、助教端有权限操作。
     */
    void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect effectType, String userName, String deviceId);

    /**
     * 接收双师课堂互动特效消息
     */
    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect();

    /**
     * 双师小黄星状态变更（全员：星星个数变化） 和 设置root_user (角色变化)
     * 消息仅老师和助教可以发。
     */
    Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange();

    /**
     * 发送双师小黄星状态变更（全员：星星个数变化） 和 设置root_user (角色变化)
     */
    void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType interfaceType, String userNumber);

    /**
     * 获取双师支持的助教系统的操作方式
     * @return {@link LPDualTeacherStarChangeModel.InterfaceType}集合
     */
    List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType();

    /**
     * 双师课堂中踢人
     * 默认禁ip和设备号
     * @param number 用户number
     */
    void requestDualTeacherKickOutUser(String number);

    /**
     * 双师课堂中踢人
     * @param number 用户number
     * @param isAddBlackIpAndDeviceId 是否将其ip和设备号灌入黑名单
     */
    void requestDualTeacherKickOutUser(String number, boolean isAddBlackIpAndDeviceId);

    /**
     * 自动开启云端录制状态
     */
    int getAutoStartCloudRecordStatus();

    /**
     * int:
     * 2->切换至画廊视图
     * 1->切换至画廊视图
     * 0->清除切换视图currentView
     */
    Observable<Integer> getObservableOfSwitchGalleyLayout();

    /**
     * boolean: 该模式是否只开启主讲。
     * true->只开启主讲，切换 speakerLayout,
     * false->主讲|辅讲 同时显示，切换 defaultLayout,占满全屏。
     */
    Observable<Boolean> getObservableOfSwitchSpeechLayout();

    /**
     * String: （speaker表示主讲，assistant 表示辅讲）: 设置主讲|辅讲 对应身份
     */
    Observable<String> getObservableOfSetSpeechChair();

    /**
     * Releases this view model. The shown implementation keeps no state beyond the SDK context
     * passed to its base class.
     */
    void destroy();

}
