package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of doc/downloadHomework: where to fetch the file.
 */
public class LPResDownloadBackModel extends LPDataModel {
    @SerializedName("download_url")
    public String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
