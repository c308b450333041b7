/*
 * Generic reward configuration block: whether it is open, a minimum amount, a type code and a list
 * of entries of type T.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPRewardDataModel<T> {
    /**
     * The JSON key status is read as a boolean into isOpen.
     */
    @SerializedName("status")
    public boolean isOpen;
    @SerializedName("min_money")
    public float minMoney;
    @SerializedName("type")
    public int type;
    @SerializedName("config")
    public List<T> configs;
}
