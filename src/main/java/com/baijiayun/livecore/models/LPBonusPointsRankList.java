/*
 * Gson-mapped reward leaderboard holding the remaining points, the ranked rows, and a
 * BonusPointType read from "type".
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 打赏榜
 */
public class LPBonusPointsRankList extends LPDataModel {
    @SerializedName("remain_points")
    public long remainPoints;
    @SerializedName("rank_list")
    public List<LPBonusPointsRank> rankList;
    @SerializedName("type")
    public LPConstants.BonusPointType type;

    /**
     * One leaderboard row; name, points and color use their Java names as JSON keys, while rank is
     * read from "ranking".
     */
    public static class LPBonusPointsRank {
        public String name;
        @SerializedName("ranking")
        public int rank;
        public long points;
        public String color;
    }
}
