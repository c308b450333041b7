/*
 * Live gift event: the gift, the user it concerns and an integer result code, each exposed through
 * a plain getter.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResLiveGiftModel extends LPDataModel {
    @SerializedName("gift")
    public LPLiveGiftModel giftModel;
    @SerializedName("user")
    public LPUserModel userModel;
    /**
     * Stays 0 when the JSON has no result key, since Gson leaves absent primitives at their
     * default.
     */
    @SerializedName("result")
    public int result;

    public LPLiveGiftModel getGiftModel() {
        return giftModel;
    }

    public LPUserModel getUserModel() {
        return userModel;
    }

    public int getResult() {
        return result;
    }
}
