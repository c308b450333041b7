/*
 * Coupon definition list holding LPCouponInfoModel entries plus an integer total.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPCouponInfoListModel {
    /**
     * get coupon list
     */
    public List<LPCouponInfoModel> list;

    public int total;
}
