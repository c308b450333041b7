/*
 * Warm-up video playlist for a room, as Gson maps it: a loop flag and a list of entries, each with
 * a cover image and a URL.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * 热身视频
 */
public class LPWarmingUpVideoModel {
    @SerializedName("id")
    public String id;

    @SerializedName("room_id")
    public String roomId;

    @SerializedName("is_loop")
    public boolean isLoop;

    @SerializedName("list")
    public List<ListBean> list;

    /**
     * index and isPlaying have no explicit key, so Gson uses their field names as they stand.
     */
    public int index;

    public boolean isPlaying;

    public static class ListBean{
        @SerializedName("cover")
        public String cover;

        @SerializedName("url")
        public String url;
    }
}
