/*
 * Gson fills group from the award_group_res message, and an absent key leaves it 0.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * 分组奖励 (room message award_group_res)
 */
public class LPGroupAwardModel extends LPResRoomModel {
    @SerializedName("group")
    public int group;
}
