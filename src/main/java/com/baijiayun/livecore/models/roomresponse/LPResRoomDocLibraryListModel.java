/*
 * Library documents attached to the room. Each LPAttachDocModel entry holds fid, name, ext, sn and
 * number strings exactly as sent.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomDocLibraryListModel extends LPResRoomModel {


    @SerializedName("doc_list")
    public List<LPAttachDocModel> docList;

    /**
     * Static, so entries can be created without an enclosing LPResRoomDocLibraryListModel.
     */
    public static class LPAttachDocModel extends LPDataModel {
        @SerializedName("fid")
        public String fid;
        @SerializedName("name")
        public String name;
        @SerializedName("ext")
        public String ext;
        @SerializedName("sn")
        public String sn;
        @SerializedName("number")
        public String number;
    }
}
