/*
 * Carries the room's current like count, which Gson reads from total_count.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 点赞数更新 (live_like).
 */
public class LPResLiveLikeModel extends LPResRoomModel {
    /**
     * A primitive int, so a message without total_count leaves it at 0.
     */
    @SerializedName("total_count")
    public int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
