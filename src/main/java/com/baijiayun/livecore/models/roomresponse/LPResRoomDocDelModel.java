/*
 * Names the deleted document only by its id.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * 删除文档 (doc_del).
 */
public class LPResRoomDocDelModel extends LPResRoomModel {
    /**
     * Null when the message lacks doc_id.
     */
    @SerializedName("doc_id")
    public String docId;
}
