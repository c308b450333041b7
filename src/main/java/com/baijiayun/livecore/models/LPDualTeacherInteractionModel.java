/*
 * Dual-teacher interaction message: an effect value, an operation name and the assistant device
 * id, with getters for the last two.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * 双师互动
 */
public class LPDualTeacherInteractionModel extends LPDataModel {

    /**
     * 模式状态
     */
    public LPConstants.LPDualTeacherInteractionEffect value;

    /**
     * 操作名称
     */
    public String name;

    /**
     * 副讲设备Id
     */
    @SerializedName("device_id")
    public String deviceId;

    /**
     * @return 获取操作名称
     */
    public String getName() {
        return name;
    }

    /**
     * @return 获取副讲设备id
     */
    public String getDeviceId() {
        return deviceId;
    }
}
