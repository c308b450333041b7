package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 测验缓存 (broadcast quiz_cache_list): the latest status of each quiz, by quiz id.
 */
public class LPQuizCacheModel extends LPDataModel {
    @SerializedName("quiz_status_list")
    public Map<String, Object> quizStatusList;
    @SerializedName("updated_quiz_id")
    public String updatedQuizId;
}
