/*
 * Gson fills url and title from the broadcast value, and a missing key leaves that field null.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 网页信息 (broadcast web_page_info value)
 */
public class LPWebPageInfoModel extends LPDataModel {
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;
}
