package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 截图上传结果: code and message of the reply.
 */
public class LPUploadScreenshotResult extends LPDataModel {
    @SerializedName("code")
    public int errNo;
    @SerializedName("msg")
    public String message;
}
