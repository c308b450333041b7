package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 镜像模式列表 (room message mirror_mode_list_res): the numbers of the users mirrored on each axis.
 */
public class LPMirrorModeListModel extends LPDataModel {
    @SerializedName("horizon_user_list")
    public List<String> horizonUserList;
    @SerializedName("vertical_user_list")
    public List<String> verticalUserList;
}
