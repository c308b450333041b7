/*
 * Gson model of one listing response: the entries under "list", the "total" count, and the parent
 * folder id of the listed entries.
 */
package com.baijiayun.livecore.models.file.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResCloudFileAllModel {

    @SerializedName("list")
    public List<LPCloudFileModel> cloudFiles;

    @SerializedName("total")
    public int total;

    /**
     * 文件所属的上一级目录ID
     */
    @SerializedName("parent_finder_id")
    public String parentFinderId;

    public List<LPCloudFileModel> getCloudFiles() {
        return cloudFiles;
    }

    public int getTotal() {
        return total;
    }

    public String getParentFinderId() {
        return parentFinderId;
    }
}
