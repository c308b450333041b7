/*
 * Holds a cloud recording request: its status, the operator's role, a free-form class info map and
 * a trigger string, none with renamed keys.
 */
package com.baijiayun.livecore.models.request;

import com.baijiayun.livecore.context.LPConstants;

import java.util.Map;

public class LPReqCloudRecordModel {

    public int status;
    public LPConstants.LPUserType operator;
    public Map<String, Object> class_info;
    public String trigger;

}
