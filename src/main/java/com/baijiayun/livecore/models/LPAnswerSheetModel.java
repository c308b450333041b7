/*
 * Answer-sheet payload: countdown timing, target user, judgement flag and options, with the text
 * read from the description key.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 答题器model
 */
public class LPAnswerSheetModel extends LPDataModel {

    public long countDownTime;

    public long startCountDownTime;

    public String toUserId;

    @SerializedName("description")
    public String desc;

    public boolean isJudgement;

    public List<LPAnswerSheetOptionModel> options;

}
