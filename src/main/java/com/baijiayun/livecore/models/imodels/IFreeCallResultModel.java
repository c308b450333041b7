package com.baijiayun.livecore.models.imodels;

/**
 * Reply to a free call (call service) request.
 */
public interface IFreeCallResultModel {
    int getCode();
}
