/*
 * Implements the dual-teacher view model on top of the shared SDK context. Send methods build a
 * model, serialize it with LPJsonUtils and broadcast it through the room server. The observable
 * getters hand back streams owned by the global view model. No state is kept here; every call
 * reads the context afresh. Kick-outs go through the global view model, and the supported
 * interface types are parsed from the partner config string.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.DualTeacherVM;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LPDualTeacherViewModel extends LPBaseViewModel implements DualTeacherVM {

    public LPDualTeacherViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect effectType, String userName, String deviceId) {
        // Callers that are neither teacher nor assistant are ignored: nothing is sent and no error
        // is reported.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            LPDualTeacherInteractionModel model = new LPDualTeacherInteractionModel();
            model.value = effectType;
            model.deviceId = deviceId;
            model.name = userName;
            getLPSDKContext().getRoomServer().requestBroadcastSend(
                    "interaction_effect"
                    , LPJsonUtils.toJsonObject(model)
                    , false, true);
        }
    }

    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect() {
        return getLPSDKContext().getGlobalVM().getObservableOfDualTeacherInteractionEffect();
    }

    @Override
    public Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange() {
        return getLPSDKContext().getGlobalVM().getDualTeacherInteraction();
    }

    @Override
    public void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType interfaceType,
                                                 String userNumber) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            // Broadcast under the key user_star_change, carrying the type code from getType and
            // the user number; unlike the interaction effect, the first flag is true here.
            getLPSDKContext().getRoomServer().requestBroadcastSend(
                    "user_star_change",
                    LPJsonUtils.toJsonObject(new LPDualTeacherStarChangeModel(interfaceType.getType(), userNumber)),
                    true, true);
        }
    }

    @Override
    public List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType() {
        // The config value is a comma-separated list mapped in order through InterfaceType.from,
        // so "a,b" gives two entries. An empty string still splits into one empty token, which
        // yields a one-element list.
        String[] strType = getLPSDKContext().getPartnerConfig().notStarStudentInterfaceType.split(",");
        List<LPDualTeacherStarChangeModel.InterfaceType> result = new ArrayList<>();
        for (String str : strType) {
            result.add(LPDualTeacherStarChangeModel.InterfaceType.from(str));
        }
        return result;
    }

    @Override
    public void requestDualTeacherKickOutUser(String number) {
        // Makes only the call whose second flag is true, with blacklisting fixed on; the
        // two-argument form issues both calls.
        getLPSDKContext().getGlobalVM().requestKickOutUser(number, true, true);
    }

    @Override
    public void requestDualTeacherKickOutUser(String number, boolean isAddBlackIpAndDeviceId) {
        // The same user is kicked twice, first with the second flag true and then false, each
        // carrying the caller's blacklist choice; both calls always run.
        getLPSDKContext().getGlobalVM().requestKickOutUser(number, true, isAddBlackIpAndDeviceId);
        getLPSDKContext().getGlobalVM().requestKickOutUser(number, false, isAddBlackIpAndDeviceId);
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        // Returned exactly as stored in room info, with no defaulting here.
        return getLPSDKContext().getRoomInfo().autoStartCloudRecord;
    }

    /**
     * int:
     * 2->切换至画廊视图
     * 1->切换至画廊视图
     * 0->清除切换视图currentView
     */
    @Override
    public Observable<Integer> getObservableOfSwitchGalleyLayout() {
        return getLPSDKContext().getGlobalVM().getObservableOfSwitchGalleyLayout();
    }

    /**
     * boolean: 该模式是否只开启主讲。
     * true->只开启主讲，切换 speakerLayout,
     * false->主讲|辅讲 同时显示，切换 defaultLayout,占满全屏。
     */
    @Override
    public Observable<Boolean> getObservableOfSwitchSpeechLayout() {
        return getLPSDKContext().getGlobalVM().getObservableOfSwitchSpeechLayout();
    }

    /**
     * String: （speaker表示主讲，assistant 表示辅讲）: 设置主讲|辅讲 对应身份
     */
    @Override
    public Observable<String> getObservableOfSetSpeechChair() {
        return getLPSDKContext().getGlobalVM().getObservableOfSetSpeechChair();
    }
}
