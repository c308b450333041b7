package com.baijiayun.livecore.models.imodels;

/**
 * The interface Res room base model.
 * 请求服务器API返回的数据基本信息接口
 */
public interface IResRoomBaseModel {

    /**
     * Gets class id.
     *
     * @return the class id
     */
    String getClassId();

    /**
     * Gets sender user id.
     *
     * @return the sender user id
     */
    String getSenderUserId();

    /**
     * Gets message type.
     *
     * @return the message type
     */
    String getMessageType();
}
