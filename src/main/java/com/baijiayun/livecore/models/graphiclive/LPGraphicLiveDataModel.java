package com.baijiayun.livecore.models.graphiclive;

/**
 * <p>
 * 图文直播数据
 */
public class LPGraphicLiveDataModel {
}
