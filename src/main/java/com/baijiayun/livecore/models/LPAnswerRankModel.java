/*
 * Gson-mapped quick-answer ranking message whose rank_list holds one AnswerRankContent per ranked
 * user.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 抢答排名消息
 */
public class LPAnswerRankModel extends LPDataModel {

    @SerializedName("rank_list")
    public List<AnswerRankContent> rankList;

    /**
     * One ranked user; the JSON keys are id, name, number, group and rank, and rank is taken as
     * sent rather than derived from list order.
     */
    public static class AnswerRankContent {
        //用户id
        @SerializedName("id")
        public String userId;
        //用户昵称
        @SerializedName("name")
        public String userName;
        //用户number
        @SerializedName("number")
        public String userNumber;
        //用户分组
        @SerializedName("group")
        public int groupId;
        //排名
        @SerializedName("rank")
        public int rank;
    }
}
