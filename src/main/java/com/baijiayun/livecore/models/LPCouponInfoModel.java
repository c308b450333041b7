/*
 * Gson-mapped coupon definition covering identity, type, amount, discount, quota counts, validity
 * window and draw limits, with snake_case JSON keys. Discount is private and can only be read
 * through getDiscount, which supplies a default when the payload leaves it out. LPCouponModel
 * nests one of these as its couponInfo.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPCouponInfoModel {
    /**
     * coupon id
     */
    @SerializedName("id")
    public int id;
    /**
     * 系统商ID
     */
    @SerializedName("partner_id")
    public String partnerId;
    /**
     * 优惠券类型
     */
    @SerializedName("type")
    public LPConstants.CouponType type;
    /**
     * 优惠券批次号
     */
    @SerializedName("coupon_batch_no")
    public String couponBatchNo;
    /**
     * 优惠券标题
     */
    @SerializedName("coupon_title")
    public String couponTitle;
    /**
     * 优惠金额(代完成)
     */
    @SerializedName("money")
    public int money;
    /**
     * 折扣
     */
    @SerializedName("discount")
    private String discount;
    /**
     * 优惠券总数
     */
    @SerializedName("total")
    public int total;
    /**
     * 优惠券创建时间
     */
    @SerializedName("create_time")
    public String createTime;
    /**
     * 优惠券更新时间
     */
    @SerializedName("update_time")
    public String updateTime;

    @SerializedName("callback")
    public String callback;

    /**
     * 优惠券状态，是否可用
     */
    @SerializedName("status")
    public String status;
    /**
     * The blank line after the annotation changes nothing, because Java binds each annotation to
     * the next declaration, so the fields below still get their JSON keys.
     */
    @SerializedName("valid_start_time")

    public String validStartTime;
    @SerializedName("valid_end_time")

    public String validEndTime;
    @SerializedName("mini_charge_money")

    public int miniChargeMoney;

    /**
     * 使用类型(1.绝对时间 2.相对时间（领取xx天内可用）)
     */
    @SerializedName("validity_time_type")

    public int validityTimeType;

    /**
     * 领取时效，满足条件前提下，多少天内领取有效
     */
    @SerializedName("draw_validity_day")

    public int drawValidityDay;

    /**
     * 已使用数量
     */
    @SerializedName("used_total")
    public int usedTotal;
    /**
     * 每名用户最多可领取数量
     */
    @SerializedName("restrict_num")
    public int restrictNum;
    /**
     * 剩余领取数量
     */
    @SerializedName("unused_total")
    public int unusedTotal;

    /**
     * 当前用户领取数量
     */
    @SerializedName("draw_status")
    public int drawStatus;

    /**
     * 当前用类型（1：在当前直播间无限制。2：只限在当前直播间使用。暂不支持）
     */
    @SerializedName("use_state")
    public int useState;

    /**
     * Filled from is_expired and stays false when the key is absent.
     */
    @SerializedName("is_expired")
    public boolean isExpired;


    /**
     * Returns "1" when discount is null or empty, since TextUtils.isEmpty treats both alike; for
     * example, a payload with no discount key yields "1", while "0.8" is returned unchanged.
     */
    public String getDiscount() {
        if (TextUtils.isEmpty(discount)){
            return "1";
        }

        return discount;
    }
}
