package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * 大转盘
 */
public class LPTurntableModel extends LPDataModel {
    //转盘动画
    @SerializedName("value")
    public int value;

    //转盘转动的位置
    @SerializedName("action")
    public String action;
}
