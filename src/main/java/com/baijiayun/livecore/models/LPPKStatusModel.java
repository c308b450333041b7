/*
 * Gson-mapped PK status: begin time, duration, an LPPKStatus state, a list of LPVoteUserModel
 * entries and two user numbers.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPPKStatusModel extends LPDataModel {

    //开始时间
    @SerializedName("begin_time")
    public long beginTime;

    //时长
    @SerializedName("duration")
    public long duration;

    //状态
    public LPConstants.LPPKStatus status;

    //学员列表
    @SerializedName("user_list")
    public List<LPVoteUserModel> userList;

    /**
     * Kept separate from number below: this one comes from vote_user_number, that one from
     * user_number.
     */
    @SerializedName("vote_user_number")
    public String voteUserNumber;

    @SerializedName("user_number")
    public String number;
}
