/*
 * Gson model of a cloud video playback command. It carries the source id, file id, a format-to-URL
 * map, play status, position and speed. getUrl picks one playable URL from the map, and toString
 * shows that choice instead of the whole map.
 */
package com.baijiayun.livecore.models.broadcast;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LPPlayCloudVideoModel extends LPDataModel {
    @SerializedName("from_id")
    public String fromId;
    @SerializedName("fid")
    public String fid;

    @SerializedName("url_list")
    public HashMap<String, String> urlList;
    public int status; //播放状态
    @SerializedName("current_time")
    public int currentTime;//当前播放时间

    @SerializedName("playback_rate")
    public float playbackRate;// 播放倍速

    /**
     * Transient, so Gson neither reads nor writes it; code sets it after parsing.
     */
    public transient boolean isFromBroadcastCache;

    /**
     * Tries the "flv", "mp4" and "m3u8" keys in that order, skipping empty values. For {"flv": "",
     * "mp4": "x"} it returns "x". It returns "" when the map is null, and null when no key is
     * present.
     */
    public String getUrl() {
        if (urlList == null) {
            return "";
        }

        String url = urlList.get("flv");
        if (TextUtils.isEmpty(url)) {
            url = urlList.get("mp4");
        }
        if (TextUtils.isEmpty(url)) {
            url = urlList.get("m3u8");
        }

        return url;
    }

    @Override
    public String toString() {
        return "LPPlayCloudVideoModel{" +
                "fromId='" + fromId + '\'' +
                ", fid='" + fid + '\'' +
                ", url=" + getUrl() +
                ", status=" + status +
                ", currentTime=" + currentTime +
                ", playbackRate=" + playbackRate +
                ", isFromBroadcastCache=" + isFromBroadcastCache +
                '}';
    }
}
