package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 自习室辅导问题
 */
public class LPStudyRoomQuestionModel extends LPDataModel {
    @SerializedName("id")
    public String id;

    public void setId(String id) {
        this.id = id;
    }
}
