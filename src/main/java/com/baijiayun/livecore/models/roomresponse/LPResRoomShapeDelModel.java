package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 删除画笔 (shape_del). An empty shape_id clears the whole page.
 */
public class LPResRoomShapeDelModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;

    public int page;

    @SerializedName("shape_id")
    public String shapeId;
}
