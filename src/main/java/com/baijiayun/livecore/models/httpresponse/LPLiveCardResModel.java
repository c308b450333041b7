/*
 * List of live cards that Gson reads from the key list, plus a count.
 */
package com.baijiayun.livecore.models.httpresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * 直播卡片接口返回
 */
public class LPLiveCardResModel extends LPDataModel {


    public int count;
    @SerializedName("list")
    public List<LPLiveCardModel> cardModelList;

}
