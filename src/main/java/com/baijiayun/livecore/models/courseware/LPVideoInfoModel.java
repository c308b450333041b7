/*
 * Media details as Gson maps them: a cover, an audio file and its size, and a list of playable
 * versions, each with its own size, definition, width and height, CDN, duration and URL.
 */
package com.baijiayun.livecore.models.courseware;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPVideoInfoModel {
    public int auth;
    public String cover; //封面
    public String fid;
    public String mp3; //音频
    @SerializedName("mp3_size")
    public long mp3Size; //音频文件大小
    public List<LPVideoURLModel> urls; //视频不同清晰度的列表

    public static class LPVideoURLModel {
        public long size; //视频文件大小
        public String definition; //视频清晰度
        public int width; //视频宽
        public int height; //视频高
        public String cdn;
        /**
         * oversea is kept as an int flag, not a boolean.
         */
        public int oversea; // 是否海外
        public int duration;
        public String url;
    }
}
