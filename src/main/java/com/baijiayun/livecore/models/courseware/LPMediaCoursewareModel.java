/*
 * Media courseware record that marks itself as MEDIA in both constructors: the empty one, which
 * Gson fills, and the one that copies fields from a cloud file.
 */
package com.baijiayun.livecore.models.courseware;

import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.google.gson.annotations.SerializedName;

public class LPMediaCoursewareModel extends LPCoursewareModel {
    @SerializedName("video_info")
    public LPVideoInfoModel videoInfo;

    @SerializedName("finder_id")
    public long finderId;

    public LPMediaCoursewareModel() {
        super.coursewareType = LPCoursewareType.MEDIA;
    }

    /**
     * getFinderId must hold a decimal long, or parseLong throws NumberFormatException.
     */
    public LPMediaCoursewareModel(LPCloudFileModel cloudFileModel) {
        super.coursewareType = LPCoursewareType.MEDIA;
        this.videoInfo = cloudFileModel.videoInfo;
        this.finderId = Long.parseLong(cloudFileModel.getFinderId());
        super.name = cloudFileModel.getName();
        super.size = cloudFileModel.getSize();
        // The creation time is narrowed to int, so values outside the int range do not survive the
        // cast; number and ext are left unset here.
        super.lastModified = (int) cloudFileModel.getCreateTime();
    }
}
