package com.baijiayun.livecore.models;

/**
 * 红包排行榜 (broadcast interaction_red_packet_ranking_list value)
 */
public class RedPacketTopList extends LPDataModel {
}
