/*
 * Gson model of one cloud file or directory entry, with id, folder id, extension, size, name,
 * format, uploader and video info. IFileModel is implemented through fileId, fExt and size.
 * Integer flags from the server are turned into booleans by the accessor methods. parentFinderId
 * and searchKey are transient and private, so they never come from JSON and are filled by the
 * setters.
 */
package com.baijiayun.livecore.models.file.cloudfile;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.courseware.LPVideoInfoModel;
import com.baijiayun.livecore.models.file.IFileModel;
import com.google.gson.annotations.SerializedName;

public class LPCloudFileModel implements IFileModel {

    //文件id
    @SerializedName("fid")
    public String fileId;

    @SerializedName("finder_id")
    public String finderId;

    //文件类型
    @SerializedName("fext")
    public String fExt;

    @SerializedName("size")
    public long size;

    //文件名称
    @SerializedName("name")
    public String name;

    //创建时间
    @SerializedName("create_time")
    public long createTime;

    @SerializedName("format")
    public LPConstants.LPFileType fileType;

    //1=后台绑定，0=非绑定
    @SerializedName("upload_source")
    public int binderSource;

    @SerializedName("op_user_name")
    public String opUserName;

    @SerializedName("op_user_mobile")
    public String opUserMobile;

    @SerializedName("is_directory")
    public int isDirectory;

    @SerializedName("is_public_file")
    public boolean isPublicFile;

    @SerializedName("video_info")
    public LPVideoInfoModel videoInfo;

    private transient String parentFinderId;
    private transient String searchKey;

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public LPConstants.LPFileType getFileType() {
        return fileType;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    public String getFinderId() {
        return finderId;
    }

    @Override
    public String getFExt() {
        return fExt;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * True only for upload_source 1. Every other value, including an absent key (0), counts as not
     * bound.
     */
    public boolean isBindInBackStage() {
        return binderSource == 1;
    }

    /**
     * Compares with 1, so any other integer, such as 0 or 2, is treated as a file.
     */
    public boolean isDirectory() {
        return isDirectory == 1;
    }

    public boolean isPublicFile() {
        return isPublicFile;
    }

    /**
     * Set by code, not by parsing, so this is null until setParentFinderId is called.
     */
    public String getParentFinderId() {
        return parentFinderId;
    }

    public void setParentFinderId(String parentFinderId) {
        this.parentFinderId = parentFinderId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
