package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;

/**
 * A reply that carries only a result code, e.g. call_service_res.
 */
public class LPResRoomCodeOnlyModel extends LPResRoomModel implements IFreeCallResultModel {
    public int code;

    @Override
    public int getCode() {
        return code;
    }
}
