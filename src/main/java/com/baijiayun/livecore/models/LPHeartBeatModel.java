/*
 * Heartbeat description for one stream: user id, type and number, stream id, up or down direction,
 * link type, an audio-only flag and the ls address. No Gson annotations are used.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPHeartBeatModel {

    /**
     * 用户ID
     */
    public String userId;

    /**
     * 用户角色
     */
    public LPConstants.LPUserType userType;

    /**
     * 流ID
     */
    public int streamId;

    /**
     * 上下行（0上行 1下行）
     */
    public int upOrDownLink;

    /**
     * 用户Number
     */
    public String userNumber;

    /**
     * 连接类型
     */
    public LPConstants.LPLinkType linkType;

    /**
     * 是否是音频
     */
    public boolean audioOnly;

    /**
     * 点播流地址
     */
    public String ls;
}
