package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Virtual goods entry read from the response as two strings, under the "virtual_name" and
 * "virtual_goods" keys.
 */
public class LPResVirtualGoodsModel extends LPDataModel {
    @SerializedName("virtual_name")
    public String virtualName;
    @SerializedName("virtual_goods")
    public String virtualGoods;

}
