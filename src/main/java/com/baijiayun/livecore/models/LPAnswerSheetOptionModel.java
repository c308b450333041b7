/*
 * One answer-sheet option: its text, two correctness flags read from the is_right and isRight
 * keys, an active flag and a selection count.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 答题器选项model
 */
public class LPAnswerSheetOptionModel extends LPDataModel {
    public String text;
    @SerializedName("is_right")
    public boolean isRight;
    @SerializedName("isRight")
    public boolean isCorrect;
    public boolean isActive;
    //答题结束时显示
    @SerializedName("count_selected")
    public int selectedCount;

}
