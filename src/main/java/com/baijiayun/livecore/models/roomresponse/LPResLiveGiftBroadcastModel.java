package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gifts sent in the room (live_gift_broadcast). Null when the key is absent.
 */
public class LPResLiveGiftBroadcastModel extends LPResRoomModel {
    @SerializedName("gift_list")
    public List<LPLiveGiftModel> giftList;

    public List<LPLiveGiftModel> getGiftList() {
        return giftList;
    }
}
