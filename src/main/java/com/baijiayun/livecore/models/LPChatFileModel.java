package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * 图片数据
 */
public class LPChatFileModel extends LPDataModel {
    //图片地址
    @SerializedName("file_url")
    public String fileUrl;
    //文件大小
    @SerializedName("file_size")
    public long fileSize;
}
