/*
 * Request body asking for a document repaint: the document id, page count, page ratio and the
 * requesting user, all taken from the constructor arguments.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPReqBdsRepaintModel {

    @SerializedName("id")
    public String docId;
    @SerializedName("page_count")
    public int pageCount;
    @SerializedName("page_ratio")
    public float pageRatio;
    /**
     * user is typed as the IUserModel interface, so the caller decides which concrete user object
     * goes into the request.
     */
    @SerializedName("user")
    public IUserModel user;

    public LPReqBdsRepaintModel(String docId, int pageCount, float pageRatio, IUserModel user) {
        this.docId = docId;
        this.pageCount = pageCount;
        this.pageRatio = pageRatio;
        this.user = user;
    }

}
