/*
 * Watch-reward response that pairs the user's total viewing time with the list of reward tasks.
 * Its fields are public and are also exposed through plain getters and setters that read and write
 * them directly.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResWatchRewardTaskListModel extends LPDataModel {

    /**
     * 用户观看时长
     */
    @SerializedName("user_view_duration")
    public int userViewDuration;
    /**
     * 任务列表
     */
    @SerializedName("list")
    public List<LPWatchRewardModel> models;

    public int getUserViewDuration() {
        return userViewDuration;
    }

    public void setUserViewDuration(int userViewDuration) {
        this.userViewDuration = userViewDuration;
    }

    /**
     * models stays null when the response has no "list" key, so callers must check it before
     * iterating.
     */
    public List<LPWatchRewardModel> getModels() {
        return models;
    }

    public void setModels(List<LPWatchRewardModel> models) {
        this.models = models;
    }

}
