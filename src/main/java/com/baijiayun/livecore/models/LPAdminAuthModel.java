/*
 * Holds the assistant permission flags that Gson reads from JSON, where each flag accepts either
 * its short key or its enable_assistant_ alternate key. Every flag starts true, so a key missing
 * from the payload leaves that permission granted when Gson builds the object through the no-arg
 * constructor. Equality compares only the nine permission flags.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 管理员权限集合model
 */
public class LPAdminAuthModel {
    /**
     * 连麦/抢答器权限
     */
    @SerializedName(value = "speak", alternate = "enable_assistant_mic")
    public boolean speak = true;

    /**
     * 画笔权限
     */
    @SerializedName(value = "painter", alternate = "enable_assistant_brush")
    public boolean painter = true;

    /**
     * 公告权限
     */
    @SerializedName(value = "notice", alternate = "enable_assistant_notice")
    public boolean notice = true;

    /**
     * 文档控制权限
     */
    @SerializedName(value = "document_control", alternate = "enable_assistant_doc_control")
    public boolean documentControl = true;

    /**
     * 文档上传权限权限
     */
    @SerializedName(value = "document_upload", alternate = "enable_assistant_doc_upload")
    public boolean documentUpload = true;

    /**
     * 禁言踢人权限
     */
    @SerializedName(value = "forbid_and_kick", alternate = "enable_assistant_forbidden_op")
    public boolean forbidAndKick = true;

    /**
     * 课堂开关权限
     */
    @SerializedName(value = "class_start_end", alternate = "enable_assistant_class_on_off")
    public boolean classStartEnd = true;

    /**
     * 云录制权限
     */
    @SerializedName(value = "cloud_record", alternate = "enable_assistant_cloud_record")
    public boolean cloudRecord = true;

    /**
     * 答题器权限
     */
    @SerializedName(value = "answer", alternate = "enable_assistant_answer_machine")
    public boolean answer = true;

    /**
     * Has no serialized name and is left out of equals, so a cached copy and a fresh copy with the
     * same flags compare equal.
     */
    public boolean isCache = false;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Using getClass() rather than instanceof means an instance of a subclass never equals an
        // LPAdminAuthModel.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        LPAdminAuthModel o = (LPAdminAuthModel) obj;
        // Compares flag by flag: if only painter differs (true against false) the result is false,
        // while a difference in isCache alone still gives true.
        return o.speak == this.speak &&
                o.painter == this.painter &&
                o.notice == this.notice &&
                o.documentControl == this.documentControl &&
                o.documentUpload == this.documentUpload &&
                o.forbidAndKick == this.forbidAndKick &&
                o.classStartEnd == this.classStartEnd &&
                o.cloudRecord == this.cloudRecord &&
                o.answer == this.answer;
    }
}
