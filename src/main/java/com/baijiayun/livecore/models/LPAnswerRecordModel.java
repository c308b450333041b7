package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the answer records sent with answer_pull_res.
 */
public class LPAnswerRecordModel extends LPDataModel {
    @SerializedName("user")
    public LPUserModel user;
    /**
     * The options as the student submitted them; the chosen ones have isActive set.
     */
    @SerializedName("options")
    public List<LPAnswerSheetOptionModel> options;
    @SerializedName("time_used")
    public long timeUsed;
}
