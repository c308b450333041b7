/*
 * Question list request: page and countPerPage, an is_self flag, a number and a status.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuestionPullReqModel extends LPDataModel {

    public int page;
    @SerializedName("is_self")
    public int isSelf;
    public int countPerPage;
    public String number;
    public int status;
}
