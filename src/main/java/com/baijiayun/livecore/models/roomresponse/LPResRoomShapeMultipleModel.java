/*
 * Response to continuous drawing in an interactive class: the shapes for one document page, split
 * into a main shape list and a list of shapes to append.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 互动课堂连续画图的响应
 */

public class LPResRoomShapeMultipleModel extends LPResRoomModel {

    @SerializedName("doc_id")
    public String docId;

    /**
     * Has no SerializedName, so Gson reads the JSON key page.
     */
    public int page;

    @SerializedName("shape_list")
    public  List<LPShapeModel> shapeList;

    @SerializedName("shape_append_list")
    public List<LPShapeModel> shapeAppendList;

}
