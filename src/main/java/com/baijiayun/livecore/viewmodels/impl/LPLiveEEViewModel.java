/*
 * Implements the live-EE view model by reading from the SDK context, with no fields of its own.
 * Branch hall lists come from the global view model, and graphic live updates are carved out of
 * the single shared broadcast stream by key. The graphic config comes from room info, and graphic
 * live data is fetched from the web server.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPBranchHallListInfo;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicDeleteMessageModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveConfigModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveContentModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.LiveEEVM;

import io.reactivex.Observable;

import java.util.List;

public class LPLiveEEViewModel extends LPBaseViewModel implements LiveEEVM {

    public LPLiveEEViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public Observable<List<LPBranchHallListInfo>>  getObservableOfBranchHallInfoList() {
        return getLPSDKContext().getGlobalVM().getObservableOfBranchHallInfoList();
    }

    @Override
    public List<LPBranchHallListInfo> getBranchHallInfoList() {
        // Reads the value the branch hall stream currently holds instead of subscribing, so it
        // reflects only what has arrived so far.
        return getLPSDKContext().getGlobalVM()
                .getObservableOfBranchHallInfoList().getValue();
    }

    @Override
    public Observable<LPGraphicLiveConfigModel> getObservableOfGraphicLiveConfigChange() {
        // Each graphic live stream keeps only broadcasts whose key matches exactly, turns the
        // payload into a JsonObject, and lets Gson bind it to the model class. Every call builds a
        // new chain over the shared broadcast stream.
        return getLPSDKContext().getGlobalVM().getPublishSubjectForBroadcastRev()
                .filter((LPKVModel model) -> "new_graphic_config".equals(model.key))
                .map((LPKVModel model) -> LPJsonUtils.gson.fromJson(LPJsonUtils.toJsonObject(model.value), LPGraphicLiveConfigModel.class));

    }

    @Override
    public Observable<LPGraphicLiveContentModel> getObservableOfGraphicLiveNewMessage() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectForBroadcastRev()
                .filter((LPKVModel model) -> "new_graphic_message".equals(model.key))
                .map((LPKVModel model) -> LPJsonUtils.gson.fromJson(LPJsonUtils.toJsonObject(model.value), LPGraphicLiveContentModel.class));
    }

    @Override
    public Observable<LPGraphicDeleteMessageModel> getObservableOfGraphicLiveDeleteMessage() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectForBroadcastRev()
                .filter((LPKVModel model) -> "delete_graphic_message".equals(model.key))
                .map((LPKVModel model) -> LPJsonUtils.gson.fromJson(LPJsonUtils.toJsonObject(model.value), LPGraphicDeleteMessageModel.class));
    }

    @Override
    public LPGraphicLiveConfigModel getGraphicConfig() {
        return getLPSDKContext().getRoomInfo().graphicLiveConfig;
    }

    @Override
    public Observable<LPGraphicLiveDataModel> requestGraphicLiveData(int number) {
        // The room id is sent as a string together with the room token and the caller's number;
        // the observable comes straight from the web server.
        return getLPSDKContext().getWebServer().a(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), number);
    }
}
