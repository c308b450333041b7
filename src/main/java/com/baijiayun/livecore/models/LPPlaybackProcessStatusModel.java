/*
 * Playback status plus a long-term flag; isLongTermClass is true only when is_long_term equals 1.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 回放的流程状态信息
 */
public class LPPlaybackProcessStatusModel {

    public int status;
    @SerializedName("is_long_term")
    public int isLongTerm;
    public boolean isLongTermClass() {
        return isLongTerm == 1;
    }
}
