package com.baijiayun.livecore.models.graphiclive;

/**
 * <p>
 * 图文直播删除消息 (broadcast delete_graphic_message value)
 */
public class LPGraphicDeleteMessageModel {
}
