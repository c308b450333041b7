/*
 * Carries one added document, mapped from the message's doc key.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

/**
 * 添加文档 (doc_add).
 */
public class LPResRoomDocAddModel extends LPResRoomModel {
    /**
     * Stays null when the message has no doc key.
     */
    @SerializedName("doc")
    public LPDocumentModel doc;
}
