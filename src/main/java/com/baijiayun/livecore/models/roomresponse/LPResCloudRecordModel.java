package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Holds a cloud recording status and the operator's role. The no-argument constructor leaves
 * status at 0 and operator null.
 */
public class LPResCloudRecordModel {

    public int status;
    public LPConstants.LPUserType operator;

    public LPResCloudRecordModel() {
    }

    public LPResCloudRecordModel(int status) {
        this.status = status;
    }
}
