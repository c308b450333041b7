package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 自习室辅导问题: the text, the picture addresses (pic) and uploaded files (attachment) the student
 * sent, and the tutor's answer (null until answered).
 */
public class LPStudyRoomQuestionModel extends LPDataModel {
    @SerializedName("id")
    public String id;
    @SerializedName("question_content")
    public String questionContent;
    @SerializedName("pic")
    public List<String> pic;
    @SerializedName("attachment")
    public List<String> attachment;
    @SerializedName("answer")
    public String answer;

    public void setId(String id) {
        this.id = id;
    }
}
