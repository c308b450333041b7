/*
 * Gson fills these from the doc/upload reply; fid and fext arrive under short keys, and fid lands
 * in fileId.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 上传文档/图片结果 (doc/upload)
 */
public class LPUploadDocModel extends LPDataModel {
    @SerializedName("fid")
    public long fileId;
    @SerializedName("fext")
    public String fext;
    @SerializedName("name")
    public String name;
    @SerializedName("size")
    public long size;
    @SerializedName("url")
    public String url;
    /**
     * Stays 0 when the reply omits it, as height does.
     */
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
}
