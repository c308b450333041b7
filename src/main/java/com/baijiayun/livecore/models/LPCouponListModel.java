/*
 * Claimed-coupon list holding LPCouponModel entries plus an integer total.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPCouponListModel {
    /**
     * get coupon list
     */
    public List<LPCouponModel> list;

    public int total;
}
