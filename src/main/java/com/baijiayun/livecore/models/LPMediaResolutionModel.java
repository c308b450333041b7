/*
 * A width and height pair, read by Gson through the no-argument constructor or built directly with
 * the two-argument one.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 视频分辨率
 */
public class LPMediaResolutionModel extends LPDataModel {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    public LPMediaResolutionModel() {
    }

    public LPMediaResolutionModel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
