/*
 * Settings for a text-and-image live broadcast, as Gson maps them: a status code and the host's
 * nickname and avatar URL.
 */
package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 图文直播配置信息
 */
public class LPGraphicLiveConfigModel {
    @SerializedName("status")
    public int status; //直播状态

    @SerializedName("host_nickname")
    public String hostNickname; //主讲昵称

    @SerializedName("host_avatar_url")
    public String hostAvatarUrl; //主讲头像地址
}
