/*
 * One live card as Gson maps it; the class is Serializable so it can go through Java
 * serialization, and ids and times are kept as strings.
 */
package com.baijiayun.livecore.models.httpresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 * 直播卡片
 */
public class LPLiveCardModel extends LPDataModel implements Serializable {

    public String id;   //卡片id

    @SerializedName("room_id")
    public String roomId;

    @SerializedName("partner_id")
    public String partnerId;

    public String name;
    public String img;
    //卡片描述
    public String desc;
    public String link;
    //卡片类型
    public String type;
    @SerializedName( "create_time")
    public String createTime;
    @SerializedName("update_time")
    public String updateTime;
    /**
     * serial has no explicit key, so Gson reads it under its field name.
     */
    public int serial;
}
