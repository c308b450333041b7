/*
 * Room answer listing users currently in the active list, with the mixed stream as a separate
 * entry and the presenter's user id.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomActiveUserListModel extends LPResRoomModel {
    /**
     * 当前参与学生的列表
     */
    @SerializedName("user_list")
    public List<LPResRoomActiveUserModel> user_list;

    /**
     * 合流
     */
    @SerializedName("mix_stream")
    public LPResRoomActiveUserModel streamMixed;

    /**
     * 主讲人用户ID
     */
    @SerializedName("presenter_id")
    public String presenterId;
}
