/*
 * Pairs a document id with the details of its update, filled by Gson from doc_id and extra.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocUpdateExtraModel;
import com.google.gson.annotations.SerializedName;

/**
 * 文档状态更新 (doc_update, sent as doc_update_trigger).
 */
public class LPResRoomDocUpdateModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;

    /**
     * Null when the message has no extra key.
     */
    @SerializedName("extra")
    public LPDocUpdateExtraModel docUpdateExtraModel;
}
