/*
 * Holds one homework file entry as Gson reads it from JSON, with @SerializedName mapping each
 * server key to a public field. Outside Gson, instances come only from copyValueFromUploadModel,
 * which converts an LPUploadHomeworkModel; LPUploadHomeworkModel.copyData goes the other way.
 * Getters and setters read and write the public fields, and isAnim derives its answer from pptUrl.
 */
package com.baijiayun.livecore.models.file.homework;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.google.gson.annotations.SerializedName;

public class LPHomeworkModel extends LPDataModel {
    @SerializedName("number")
    public String fid;//文件id
    @SerializedName("homework_id")
    public String homeworkId;//作业id
    @SerializedName("user")
    public LPUploadHomeworkUserModel userModel;//上传用户信息
    @SerializedName("file_path")
    public String filePath;//文件地址
    @SerializedName("size")
    public long size;//文件大小
    @SerializedName("last_modified")
    public long lastModifiedTime;//文件修改时间
    @SerializedName("name")
    public String name;//文件名
    @SerializedName("ext")
    public String fext;//文件扩展名
    @SerializedName("bind_source")
    public int bindSource;//上传作业类型
    @SerializedName("can_preview")
    public boolean canPreview;//是否可预览
    /**
     * The constructor does not take this field. It stays null on any object built by
     * copyValueFromUploadModel and gets a value only from Gson or direct assignment.
     */
    @SerializedName("ppt_url")
    public String pptUrl;

    /**
     * Assigns every field except pptUrl. Several parameters share the type String or long, so only
     * the argument order in copyValueFromUploadModel keeps each value in the right field.
     */
    private LPHomeworkModel(String fid, String homeworkId, LPUploadHomeworkUserModel userModel, String filePath, long size, long lastModifiedTime, String name, String fext, int bindSource, boolean canPreview) {
        this.fid = fid;
        this.homeworkId = homeworkId;
        this.userModel = userModel;
        this.filePath = filePath;
        this.size = size;
        this.lastModifiedTime = lastModifiedTime;
        this.name = name;
        this.fext = fext;
        this.bindSource = bindSource;
        this.canPreview = canPreview;
    }

    /**
     * Maps the upload model field by field: getFileUrlPath becomes filePath, getCreateTime becomes
     * lastModifiedTime and getUploadSource becomes bindSource. The user model is passed by
     * reference, so both objects point to the same instance. A null argument throws
     * NullPointerException.
     */
    public static LPHomeworkModel copyValueFromUploadModel(LPUploadHomeworkModel uploadHomeworkModel) {
        return new LPHomeworkModel(
                uploadHomeworkModel.getFileId(),
                uploadHomeworkModel.getHomeworkId(),
                uploadHomeworkModel.getUserModel(),
                uploadHomeworkModel.getFileUrlPath(),
                uploadHomeworkModel.getSize(),
                uploadHomeworkModel.getCreateTime(),
                uploadHomeworkModel.getName(),
                uploadHomeworkModel.getFExt(),
                uploadHomeworkModel.getUploadSource(),
                uploadHomeworkModel.isCanPreview()
        );
    }

    public String getFid() {
        return fid;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public LPUploadHomeworkUserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(LPUploadHomeworkUserModel userModel) {
        this.userModel = userModel;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFext() {
        return fext;
    }

    public void setFext(String fext) {
        this.fext = fext;
    }

    public int getBindSource() {
        return bindSource;
    }

    public void setBindSource(int bindSource) {
        this.bindSource = bindSource;
    }

    public boolean isCanPreview() {
        return canPreview;
    }

    public void setCanPreview(boolean canPreview) {
        this.canPreview = canPreview;
    }

    /**
     * True only when pptUrl is neither null nor empty; for example, pptUrl "" gives false. A copy
     * made by copyValueFromUploadModel always gives false, because pptUrl is never set there.
     */
    public boolean isAnim() {
        return !TextUtils.isEmpty(pptUrl);
    }
}
