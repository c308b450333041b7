/*
 * Request payload reporting a product link click, with room, user, group and link fields.
 * clickTimestamp defaults to the construction time in milliseconds, so callers building one set
 * only the other fields.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.request.LPRequestModel;
import com.google.gson.annotations.SerializedName;

public class LPProductLinkClickEventModel extends LPRequestModel {
    //房间id
    @SerializedName("room_id")
    public String roomId;

    //学员姓名
    @SerializedName("user_name")
    public String userName;

    //学员id
    @SerializedName("user_number")
    public String userNumber;

    //分组id
    @SerializedName("group_id")
    public int groupId;

    //链接id
    @SerializedName("product_link")
    public String productLink;

    //点击时间戳
    @SerializedName("click_timestamp")
    public long clickTimestamp = System.currentTimeMillis();
}
