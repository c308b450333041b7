/*
 * Query parameters for listing cloud files in a room. The token, room id and user number are fixed
 * at construction, while folder, search key and paging are set afterwards. Paging starts at page 1
 * with 20 entries per page.
 */
package com.baijiayun.livecore.models.file.cloudfile;

public class LPReqCloudFileAllModel {

    private String roomToken;
    private String roomId;
    private String userNumber;

    /**
     * 文件上一级的目录
     */
    private String parentFinderId;
    private String searchKey;
    /**
     * Defaults apply when the setters are never called. The setters accept any value without
     * checks.
     */
    private int nowPage = 1;
    private int pageSize = 20;

    public LPReqCloudFileAllModel(String roomToken, String roomId, String userNumber) {
        this.roomToken = roomToken;
        this.roomId = roomId;
        this.userNumber = userNumber;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getParentFinderId() {
        return parentFinderId;
    }

    public void setParentFinderId(String parentFinderId) {
        this.parentFinderId = parentFinderId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public int getNowPage() {
        return nowPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}
