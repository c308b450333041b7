/*
 * Carries the parameters of a paged homework list request: the requesting user, a cursor model for
 * the position, a page size and a search keyword. All are fixed at construction and read through
 * getters only.
 */
package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.google.gson.annotations.SerializedName;

public class LPReqHomeworkAllModel {
    @SerializedName("user")
    public LPUploadHomeworkUserModel userModel;
    @SerializedName("cursor")
    public LPHomeworkAllCursorModel cursorModel;
    public int count;
    @SerializedName("keyword")
    public String searchKeyword;

    public LPReqHomeworkAllModel(LPUploadHomeworkUserModel userModel, LPHomeworkAllCursorModel cursorModel, int count, String searchKeyword) {
        this.userModel = userModel;
        this.cursorModel = cursorModel;
        this.count = count;
        this.searchKeyword = searchKeyword;
    }

    public LPUploadHomeworkUserModel getUserModel() {
        return userModel;
    }

    public LPHomeworkAllCursorModel getCursorModel() {
        return cursorModel;
    }

    public int getCount() {
        return count;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }
}
