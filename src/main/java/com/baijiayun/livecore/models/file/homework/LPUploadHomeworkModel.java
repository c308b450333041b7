/*
 * Describes a homework file on the upload side, with Gson mapping server keys to public fields. It
 * exposes file id, extension and size through IFileModel. copyData builds one from an
 * LPHomeworkModel, and LPHomeworkModel.copyValueFromUploadModel converts it back.
 */
package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.file.IFileModel;
import com.google.gson.annotations.SerializedName;

public class LPUploadHomeworkModel implements IFileModel {
    @SerializedName("name")
    public String name;//文件名
    @SerializedName("homework_id")
    public String homeworkId;//作业id
    @SerializedName("fid")
    public String fileId;//文件id
    @SerializedName("fext")
    public String fExt;//文件后缀
    @SerializedName("size")
    public long size;//文件大小
    @SerializedName("file_md5")
    public String fileMD5;//文件md5
    @SerializedName("is_new_oss")
    public int is_new_oss;//是否是新的oss
    /**
     * An int flag here, while LPHomeworkModel.isAnim tests its pptUrl instead.
     * copyValueFromUploadModel does not carry this value over.
     */
    @SerializedName("ppt_animation")
    public int isAnim;//是否包含动画效果
    @SerializedName("url")
    public String fileUrlPath;//文件路径
    @SerializedName("width")
    public int imgWidth;//宽
    @SerializedName("height")
    public int imgHeight;//高
    @SerializedName("user")
    public LPUploadHomeworkUserModel userModel;//上传用户信息
    @SerializedName("create_time")
    public long createTime;//创建时间
    @SerializedName("upload_source")
    public int uploadSource;//上传终端类型
    @SerializedName("can_preview")
    public boolean canPreview;//是否可预览

    /**
     * Copies only the file id, homework id, extension, name and size; every other field keeps its
     * Java default of null, 0 or false. A round trip through copyValueFromUploadModel therefore
     * returns an LPHomeworkModel with a null filePath and user model, lastModifiedTime 0,
     * bindSource 0 and canPreview false.
     */
    public static LPUploadHomeworkModel copyData(LPHomeworkModel homeworkModel) {
        LPUploadHomeworkModel uploadHomeworkModel = new LPUploadHomeworkModel();
        uploadHomeworkModel.fileId = homeworkModel.getFid();
        uploadHomeworkModel.homeworkId = homeworkModel.getHomeworkId();
        uploadHomeworkModel.fExt = homeworkModel.getFext();
        uploadHomeworkModel.name = homeworkModel.getName();
        uploadHomeworkModel.size = homeworkModel.getSize();
        return uploadHomeworkModel;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public int getIs_new_oss() {
        return is_new_oss;
    }

    public int getIsAnim() {
        return isAnim;
    }

    public String getFileUrlPath() {
        return fileUrlPath;
    }

    public String getName() {
        return name;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public LPUploadHomeworkUserModel getUserModel() {
        return userModel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getUploadSource() {
        return uploadSource;
    }

    public boolean isCanPreview() {
        return canPreview;
    }

    /**
     * The only setter here. It lets the upload terminal type be set after the object is built, for
     * example on a copy from copyData, where the value starts at 0.
     */
    public void setUploadSource(int uploadSource) {
        this.uploadSource = uploadSource;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    @Override
    public String getFExt() {
        return fExt;
    }

    @Override
    public long getSize() {
        return size;
    }
}
