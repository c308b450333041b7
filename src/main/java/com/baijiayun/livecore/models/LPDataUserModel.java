package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A model that carries the id of the user who sent it.
 */
public class LPDataUserModel extends LPDataModel {
    @SerializedName("user_id")
    public String userId;
}
