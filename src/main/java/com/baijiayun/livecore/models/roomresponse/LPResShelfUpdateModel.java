/*
 * Shelf change for sold products: the product ids moved on or off the shelf, the action code, and
 * the id of the product being presented. It can be built through the constructor or by Gson.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPResShelfUpdateModel extends LPDataModel{

    @SerializedName("shelf_ids")
    public String[] shelfIds;// 上下架商品id

    @SerializedName("action")
    public int action;// 1 上架 2 下架

    @SerializedName("target_id")
    public String targetId;// 当前讲解商品id

    /**
     * The constructor stores the array reference it is given, so later changes to that array show
     * through getShelfIds.
     */
    public LPResShelfUpdateModel (String[] shelfIds, int action, String targetId) {
        this.shelfIds = shelfIds;
        this.action = action;
        this.targetId = targetId;
    }

    public String[] getShelfIds() {
        return shelfIds;
    }

    public int getAction() {
        return action;
    }

    public String getTargetId() {
        return targetId;
    }
}
