/*
 * Gson reads the ranking entries from the list key in their JSON order; no list key leaves list
 * null.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 红包排行榜 (broadcast interaction_red_packet_ranking_list value)
 */
public class RedPacketTopList extends LPDataModel {
    @SerializedName("list")
    public List<RedPacketTopModel> list;
}
