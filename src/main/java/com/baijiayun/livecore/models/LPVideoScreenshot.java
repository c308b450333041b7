package com.baijiayun.livecore.models;

/**
 * 视频截图: whose video, and the path of the image taken.
 */
public class LPVideoScreenshot extends LPDataModel {
    public String userId;
    public String path;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
