/*
 * Room answer carrying the full document list and the current position: a step order, page id,
 * document id and page number.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomDocAllModel extends LPResRoomModel {

    /**
     * 消息顺序
     */
    @SerializedName("step")
    public int step;

    /**
     * 文档ID/内容
     */
    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;

    /**
     * 页面ID
     */
    @SerializedName("page_id")
    public int pageId;

    @SerializedName("doc_id")
    public String docId;

    /**
     * 页码
     */
    @SerializedName("page")
    public int page;

}
