/*
 * User info update: the updated user plus a list of keys naming which of its fields changed.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户信息更新
 */

public class LPResRoomUserUpdateModel extends LPResRoomModel {

    @SerializedName("update_keys")
    public List<String> updateKeys;
    public LPResRoomActiveUserModel user;
}
