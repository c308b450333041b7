package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课件备注 (appapi/doc/getPPTRemark): one remark per page of a document.
 */
public class LPRemarkInfoModel extends LPDataModel {
    @SerializedName("remark")
    public List<LPRemarkModel> remark;

    public static class LPRemarkModel extends LPDataModel {
        /**
         * The page number as a string.
         */
        @SerializedName("page")
        public String page;

        @SerializedName("remark")
        public String remark;
    }
}
