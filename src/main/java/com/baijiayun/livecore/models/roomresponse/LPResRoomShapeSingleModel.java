package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;
import com.google.gson.annotations.SerializedName;

/**
 * 单个画笔 (shape_add, shape_append, shape_laser and their s_ forms).
 */
public class LPResRoomShapeSingleModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;

    public int page;

    @SerializedName("shape")
    public LPShapeModel shape;
}
