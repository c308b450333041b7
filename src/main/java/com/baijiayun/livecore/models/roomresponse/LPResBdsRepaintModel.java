package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the response's "code" key into a boolean named isSuccess rather than into a numeric code.
 */
public class LPResBdsRepaintModel extends LPDataModel {
    @SerializedName("code")
    public boolean isSuccess;
}
