package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课件窗口坐标最新信息
 * id	string	课件ID
 * to	string	默认"ALL"
 * x	string	预览窗口坐标x
 * y	string	预览窗口坐标y
 * width	string	预览窗口宽度
 * height	string	预览窗口高度
 * full	int	是否全屏	0:恢复 1:最大化
 * max	int	是否满屏	0:恢复 1:最大化
 * all	array<object>	管理后台中的课件信息
 */
public class LPDocViewUpdateModel extends LPDataModel {


    /**
     * userId and isFromCache have no SerializedName and map only to keys spelled the same way;
     * isFromCache starts false.
     */
    public LPDocViewUpdateModel(){

    }

    /**
     * 如果不为空表示是当前用户对当前文档的操作
     * 即触发了管理器切换文档
     */
    public String userId;

    /**
     * 是否为session期间
     */
    public boolean isFromCache = false;

    /**
     * 管理后台中的课件信息
     */
    @SerializedName("all")
    public List<LPDocViewElementModel> all;

    /**
     * 课件ID
     */
    @SerializedName("id")
    public String docId;

    @SerializedName("action")
    public String action;

    @SerializedName("next_action")
    public String nextAction;

}
