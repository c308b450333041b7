/*
 * Gson-mapped coupon held by a user, recording who drew it and when, its serial number, its use
 * and expiry state, and a nested LPCouponInfoModel.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPCouponModel {
    /**
     * coupon_id
     */
    @SerializedName("id")
    public int id;
    /**
     * 机构编号
     */
    @SerializedName("partner_id")
    public String partnerId;
    /**
     * 领券包id
     */
    @SerializedName("bag_id")
    public int bagId;
    /**
     * 房间号，暂不支持
     */
    @SerializedName("room_id")
    public String roomId;
    /**
     * 优惠券批次号
     */
    @SerializedName("coupon_batch_no")
    public String couponBatchNo;
    /**
     * 优惠券编号
     */
    @SerializedName("coupon_sn")
    public String couponSn;
    /**
     * 领取时间
     */
    @SerializedName("create_time")
    public String createTime;
    /**
     * 优惠券更新时间
     */
    @SerializedName("update_time")
    public String updateTime;
    /**
     * 用户id
     */
    @SerializedName("user_number")
    public String userNumber;
    /**
     * 使用状态（0：未使用 1：已使用）
     */
    @SerializedName("use_state")
    public int useState;
    /**
     * 是否过期
     */
    @SerializedName("is_expired")
    public boolean isExpired;
    /**
     * 用户姓名
     */
    @SerializedName("user_name")
    public String userName;
    /**
     * 用户领取时间
     */
    @SerializedName("draw_time")
    public String drawTime;

    /**
     * Full definition read from coupon_info, or null when the key is absent; its discount must be
     * read with couponInfo.getDiscount() because that field is private.
     */
    @SerializedName("coupon_info")
    public LPCouponInfoModel couponInfo;
}
