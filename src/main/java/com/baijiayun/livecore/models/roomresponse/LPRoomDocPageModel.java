/*
 * Identifies a whiteboard page, added or deleted, by its document id and page number.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 白板加页、删页 (page_add, page_del).
 */
public class LPRoomDocPageModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;

    /**
     * page_id is read as an int, unlike the string doc_id.
     */
    @SerializedName("page_id")
    public int pageId;
}
