/*
 * Live product list response: a total count and one list of products, read through plain getters.
 * It extends LPDataModel directly, so it has no room message header or timestamp.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResSellProductModel extends LPDataModel {

    @SerializedName("total")
    public int total;

    @SerializedName("list")
    public List<LPLiveProductModel> productModels;

    public int getTotal() {
        return total;
    }

    public List<LPLiveProductModel> getProductModels() {
        return productModels;
    }
}
