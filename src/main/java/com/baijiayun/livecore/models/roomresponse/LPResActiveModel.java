/*
 * Item data read from a room response: id, name, status, image, link, two timing ints and two
 * flags. Only isKeepShow and flashSale map to renamed JSON keys.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPResActiveModel extends LPDataModel {

    public String id;
    public String name;

    public int status;
    public String img;
    public String link;
    public int duration;
    public int frequency;
    @SerializedName("is_keep_show")
    public boolean isKeepShow;

    @SerializedName("flash_sale")
    public int flashSale;
}
