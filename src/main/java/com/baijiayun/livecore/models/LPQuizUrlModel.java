/*
 * Gson reads download_url, the address of the exported quiz file.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 测验导出地址
 */
public class LPQuizUrlModel extends LPDataModel {
    @SerializedName("download_url")
    public String downloadUrl;
}
