/*
 * One question in a list: its time, the asking user mapped from "from", and its text.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuestionPullListItem extends LPDataModel {

    public long time;
    @SerializedName("from")
    public LPUserModel from;
    public String content;

}
