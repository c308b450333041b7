/*
 * Request body for listing a room's cloud files one page at a time. The constructor sets only the
 * token, room and user, so the folder and search query stay null unless the caller sets them.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqCloudFileAllModel extends LPRequestModel {

    @SerializedName("token")
    public String roomToken;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("need_public_file")
    public int needPublicFile = 1;
    @SerializedName("page")
    public int nowPage = 1;

    @SerializedName("page_size")
    public int pageSize = 20;

    @SerializedName("parent_finder_id")
    public String parentFinderId;
    @SerializedName("query")
    public String searchKey;

    public LPReqCloudFileAllModel(String roomToken, String roomId, String userNumber) {
        this.roomToken = roomToken;
        this.roomId = roomId;
        this.userNumber = userNumber;
    }
}
