package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * 分会场信息
 */
public class LPBranchHallInfo extends LPDataModel {
    //分会场标题
    @SerializedName("branch_title")
    public String branchTitle;
    //分会场id
    @SerializedName("branch_room_id")
    public String branchRoomId;
    //背景图
    @SerializedName("background_img")
    public String backgroundImg;
    //排序位置
    @SerializedName("display_order")
    public int displayOrder;
    //进入连接
    @SerializedName("enter_url")
    public String enterUrl;
}
