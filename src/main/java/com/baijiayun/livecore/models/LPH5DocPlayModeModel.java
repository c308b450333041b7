package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Play mode of one H5 document (an entry of the h5_doc_play_mode broadcast). The whole entry is
 * handed on to the H5 page, so the mode travels with the document id.
 */
public class LPH5DocPlayModeModel extends LPDataModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("play_mode")
    public LPConstants.H5PlayMode playMode;

    public String getDocId() {
        return docId;
    }
}
