/*
 * Carries one answer-sheet question: its id, timing, participation counts, options and a private
 * description. The int type is read and written through isJudgement and setType, which map it to a
 * judgement-or-choice flag. getDescription returns the description as a single line that is never
 * null.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 答题器实体model
 */
public class LPAnswerModel extends LPDataUserModel {
    /**
     * 消息类型 可选值 answer_start
     */
    @SerializedName("message_type")
    public String messageType;

    /**
     * 答题器id
     */
    public String id;

    /**
     * 答题器类型
     * <p>
     * 1:判断题
     * 0：选择题
     */
    public int type;

    /**
     * 持续时间 单位秒
     */
    public long duration;

    /**
     * 开始时间
     */
    @SerializedName("time_start")
    public long timeStart;

    /**
     * 答题的参与人数
     */
    @SerializedName("user_count_participate")
    public int userParticipateCount;

    /**
     * 答题的提交人数
     */
    @SerializedName("user_count_submit")
    public int userSubmitCount;

    /**
     * 答题的正确人数
     */
    @SerializedName("user_count_correct")
    public int userCorrectCount;

    /**
     * 是否显示答案
     */
    @SerializedName("is_show_correct_answer")
    public boolean isShowAnswer;

    /**
     * 答案选项
     */
    public List<LPAnswerSheetOptionModel> options;

    /**
     * 答题器描述
     */
    private String description;

    /**
     * Only the value 1 counts as a judgement question; 0 or any other number is treated as choice.
     */
    public boolean isJudgement() {
        return type == 1;
    }

    /**
     * Stores 1 for judgement and 0 for choice, the inverse of isJudgement.
     */
    public void setType(boolean judgement) {
        this.type = judgement ? 1 : 0;
    }

    public String getDescription() {
        // A null or empty description yields an empty string, so callers never receive null.
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        // Trims first, then turns each line feed into a space: "  A\nB \n" becomes "A B"; carriage
        // returns are kept.
        return description.trim().replaceAll("\n", " ");
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
