package com.baijiayun.livecore.models.request;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Base of the request bodies sent to the web API.
 */
public class LPRequestModel extends LPDataModel {
}
