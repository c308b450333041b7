package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The gifts the teacher has received (live_gift_teacher_msg). Null when the key is absent.
 */
public class LPResLiveGiftAllModel extends LPResRoomModel {
    @SerializedName("gift_list")
    public List<LPLiveGiftModel> giftList;

    public List<LPLiveGiftModel> getGiftList() {
        return giftList;
    }
}
