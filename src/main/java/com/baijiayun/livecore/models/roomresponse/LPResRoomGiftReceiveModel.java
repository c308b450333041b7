/*
 * Received-gift message exposing sender, recipient and gift through IGiftModel. The getters
 * dereference from, to and gift directly. All three must be present before any getter is called,
 * otherwise it throws NullPointerException.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPGiftModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomGiftReceiveModel extends LPResRoomModel implements IGiftModel {
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("to")
    public LPUserModel to;
    @SerializedName("gift")
    public LPGiftModel gift;

    @Override
    public String getFromUserId() {
        return from.userId;
    }

    @Override
    public String getToUserId() {
        return to.userId;
    }

    @Override
    public int getType() {
        return gift.type;
    }

    @Override
    public float getMoney() {
        return gift.amount;
    }
}
