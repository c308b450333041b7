/*
 * Holds one flag, read and written under the key allow, saying whether homework upload is
 * permitted. The no-arg constructor serves deserialization, and the other constructor and the
 * setter fill it directly.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPAllowUploadHomeworkModel {

    /**
     * allow : true
     */

    @SerializedName("allow")
    public boolean isAllow;

    public LPAllowUploadHomeworkModel() {

    }

    public LPAllowUploadHomeworkModel(boolean isAllow) {
        this.isAllow = isAllow;
    }

    public void setAllow(boolean h5HomeworkCanUpload) {
        isAllow = h5HomeworkCanUpload;
    }

    public boolean isAllow() {
        return isAllow;
    }
}
