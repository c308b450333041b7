/*
 * Result of a cloud recording status check: a numeric status and a reason.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 检测云录制状态模型
 */
public class LPCheckRecordStatusModel {
    @SerializedName("status")
    public int recordStatus;
    public String reason;
}
