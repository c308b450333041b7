/*
 * Room permission lists read from the keys ppt, assist_camera and screen_share; each stays null
 * when its key is absent.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomAuthModel extends LPDataModel {
    /**
     * ppt权限
     */
    @SerializedName("ppt")
    public List<String> pptAuth;

    /**
     * 辅助摄像头
     */
    @SerializedName("assist_camera")
    public List<String> assistCamera;

    /**
     * 辅助屏幕共享
     */
    @SerializedName("screen_share")
    public List<String> screenShare;
}
