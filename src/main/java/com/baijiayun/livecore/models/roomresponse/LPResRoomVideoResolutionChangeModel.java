/*
 * Video resolution change event: the new width and height and the list of available definitions.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;

import java.util.List;

/**
 * 视频分辨率变化事件
 */

public class LPResRoomVideoResolutionChangeModel extends LPResRoomModel {

    public List<LPConstants.VideoDefinition> definitions;
    public int width;
    public int height;
}
