package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftModel;
import com.google.gson.annotations.SerializedName;

/**
 * 直播礼物: a gift kind and how many of it, and the user who sent it.
 */
public class LPLiveGiftModel extends LPDataModel {
    @SerializedName("gift_id")
    public int giftId;
    @SerializedName("count")
    public int count;
    @SerializedName("user_id")
    public String userId;

    public LPLiveGiftModel() {
    }

    /**
     * The gift of a send result, sent by the result's user.
     */
    public LPLiveGiftModel(LPResLiveGiftModel resLiveGiftModel) {
        this.giftId = resLiveGiftModel.getGiftModel().giftId;
        this.count = resLiveGiftModel.getGiftModel().count;
        this.userId = resLiveGiftModel.getUserModel().getUserId();
    }

    public int getGiftId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUserId() {
        return userId;
    }
}
