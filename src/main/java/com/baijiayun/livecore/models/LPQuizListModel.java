/*
 * Gson maps quiz_list to the list of quizzes; an absent key gives null, not an empty list.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 题库测验列表
 */
public class LPQuizListModel extends LPDataModel {
    @SerializedName("quiz_list")
    public List<LPQuizModel> quizModelList;
}
