/*
 * Base courseware record for documents and media that Gson maps from JSON, except for
 * coursewareType, which is transient and is set by subclasses such as LPMediaCoursewareModel.
 */
package com.baijiayun.livecore.models.courseware;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPUploadDocumentUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class LPCoursewareModel extends LPDataModel {
    @SerializedName("bind_source")
    public int bindSource;
    public String name; // 课件名称
    public String number; // 文档唯一标识
    public transient LPCoursewareType coursewareType; // 课件类型
    public long size; // 文档大小
    public String ext; // 文件扩展名
    @SerializedName("last_modified")
    public int lastModified;
    @SerializedName("user")
    public LPUploadDocumentUserModel userModel;

    /**
     * Equality looks only at name and number, so two records with the same pair but a different
     * size, extension or uploader count as equal; hashCode hashes the same two fields to stay
     * consistent with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a media record never equals a base record, even when name
        // and number match.
        if (o == null || getClass() != o.getClass()) return false;
        LPCoursewareModel that = (LPCoursewareModel) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(number, that.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, number);
    }

    public enum LPCoursewareType {
        DOC, MEDIA
    }
}
