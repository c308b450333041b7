/*
 * Holds one page of the homework list response as Gson reads it: the total count, whether more
 * pages exist, the keyword sent back and the LPHomeworkModel entries. copy gives a snapshot whose
 * list can change without touching this one.
 */
package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LPResHomeworkAllModel extends LPDataModel {
    @SerializedName("total_count")
    public int totalCount = 0;//总数
    @SerializedName("has_more")
    public boolean hasMore = false;//是否还有更多
    @SerializedName("keyword")
    public String searchKeyword = "";//关键字
    @SerializedName("homework_list")
    public List<LPHomeworkModel> homeworkModelList = new ArrayList<>();//列表集合

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public List<LPHomeworkModel> getHomeworkModelList() {
        return homeworkModelList;
    }

    /**
     * Copies the list into a new ArrayList, so adding or removing entries in the copy leaves this
     * list as it is, but the LPHomeworkModel items themselves are shared. If the list was set to
     * null, this throws NullPointerException.
     */
    public LPResHomeworkAllModel copy() {
        LPResHomeworkAllModel lpResHomeworkAllModel = new LPResHomeworkAllModel();
        lpResHomeworkAllModel.totalCount = this.totalCount;
        lpResHomeworkAllModel.hasMore = this.hasMore;
        lpResHomeworkAllModel.searchKeyword = this.searchKeyword;
        lpResHomeworkAllModel.homeworkModelList = new ArrayList<>(this.homeworkModelList);
        return lpResHomeworkAllModel;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setHomeworkModelList(List<LPHomeworkModel> homeworkModelList) {
        this.homeworkModelList = homeworkModelList;
    }
}
