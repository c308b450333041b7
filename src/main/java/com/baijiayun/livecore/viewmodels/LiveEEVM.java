/*
 * Live-EE contract: a branch hall list, both as a stream and as a direct read, graphic live
 * config, new-message and delete-message streams, the current graphic config, and a request for
 * graphic live data by number, plus destroy.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPBranchHallListInfo;
import com.baijiayun.livecore.models.graphiclive.LPGraphicDeleteMessageModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveConfigModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveContentModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel;

import io.reactivex.Observable;

import java.util.List;

public interface LiveEEVM {

    /**
     * 教室列表
     */
    Observable<List<LPBranchHallListInfo>> getObservableOfBranchHallInfoList();

    /**
     * Direct-read counterpart of the stream above, for callers that need the current list without
     * subscribing.
     */
    List<LPBranchHallListInfo> getBranchHallInfoList();

    /**
     * 图文直播配置更新
     */
    Observable<LPGraphicLiveConfigModel> getObservableOfGraphicLiveConfigChange();

    /**
     * 图文直播新消息
     */
    Observable<LPGraphicLiveContentModel> getObservableOfGraphicLiveNewMessage();

    /**
     * 图文直播删除消息
     */
    Observable<LPGraphicDeleteMessageModel> getObservableOfGraphicLiveDeleteMessage();

    /**
     * 获取图文直播配置
     */
    LPGraphicLiveConfigModel getGraphicConfig();

    /**
     * 请求图文直播数据
     */
    Observable<LPGraphicLiveDataModel> requestGraphicLiveData(int number);

    void destroy();

}
