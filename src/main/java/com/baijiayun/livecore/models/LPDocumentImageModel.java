/*
 * Image-based document description read from JSON: file id, name, page size and count, URL prefix
 * and flags, HTML URL, remark map and url. Each field maps to its snake_case key through
 * SerializedName.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPDocumentImageModel {

    @SerializedName("fid")
    public String fileId;

    @SerializedName("sn")
    public String sn;

    @SerializedName("name")
    public String name;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("total_pages")
    public int totalPages;

    @SerializedName("use_short_url")
    public String useShortUrl;

    @SerializedName("is_doc")
    public boolean isDoc;

    @SerializedName("url_prefix")
    public String urlPrefix;

    @SerializedName("is_new_oss")
    public int isNewOss;

    @SerializedName("ppt_html_url")
    public String pptHtmlUrl;

    @SerializedName("remark_info")
    public Map<String, String> remarkInfo;

    @SerializedName("url")
    public String url;

}
