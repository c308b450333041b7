/*
 * Holds one voter's entry in a vote result: display name, avatar, ids and a vote count that Gson
 * reads from vote_count.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * 投票的用户信息model
 */
public class LPVoteUserModel extends LPDataModel {
    public String name; //投票用户名字
    public String avatar; //投票用户头像
    @SerializedName("vote_count")
    public int voteCount; //投票数量
    public String id; //投票用户id
    public String number; //投票用户number
}
