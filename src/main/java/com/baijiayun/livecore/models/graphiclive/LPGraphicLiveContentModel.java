/*
 * One post in a text-and-image live broadcast, as Gson maps it: its text, a list of image URLs,
 * its creation time kept as a string, and its server id.
 */
package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * 图文直播内容
 */
public class LPGraphicLiveContentModel {
    @SerializedName("content")
    public String content; //内容

    @SerializedName("img_url")
    public List<String> imageUrls; //图片地址

    @SerializedName("create_time")
    public String createTime; //创建时间

    @SerializedName("graphic_id")
    public int graphicId; //对应后台的id
}
