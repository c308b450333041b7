/*
 * Coupon display state: a gain flag, a begin time, string arrays from hide_ids and show_ids, and a
 * popup coupon id. status and isFromCache carry no annotation, so Gson matches them by field name.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPCouponManagerModel {
    @SerializedName("gain_status")
    public boolean gainStatus;
    @SerializedName("begin_time")
    public long beginTime;
    @SerializedName("hide_ids")
    public String[] hideIds;
    @SerializedName("show_ids")
    public String[] showIds;
    @SerializedName("popup_coupon_id")
    public String popupCouponId;
    public int status;
    public boolean isFromCache;
}
