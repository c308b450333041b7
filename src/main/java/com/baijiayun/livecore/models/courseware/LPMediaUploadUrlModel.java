/*
 * Reply that Gson maps for a media upload: a finder id, an upload URL, a video id and fid.
 */
package com.baijiayun.livecore.models.courseware;

import com.google.gson.annotations.SerializedName;

public class LPMediaUploadUrlModel {
    @SerializedName("finder_id")
    public long finderId;

    @SerializedName("upload_url")
    public String uploadUrl;

    @SerializedName("video_id")
    public String videoId;

    public String fid;
}
