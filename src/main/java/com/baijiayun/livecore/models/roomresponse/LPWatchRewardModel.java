/*
 * One watch-reward task as read from JSON: its room, gift, viewing times, coupon or point reward,
 * gift type, issue status, creation time and completion flag. The fields are private and are
 * reached only through getters and setters. The class is Serializable, so any non-null couponInfo
 * must also be Serializable for Java serialization to succeed.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPCouponInfoModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LPWatchRewardModel extends LPDataModel implements Serializable {

    /**
     * 房间Id
     */
    @SerializedName("room_id")
    private String roomId;
    /**
     * giftNum is kept as a String, so it holds whatever text the server sends and is never parsed
     * as a number.
     */
    @SerializedName("gift_num")
    private String giftNum;
    /**
     * 观看时长
     */
    @SerializedName("view_duration")
    private int viewDuration;
    /**
     * 需要达到的观看时长
     */
    @SerializedName("use_view_duration")
    private int useViewDuration;
    /**
     * couponInfo stays null when the "coupon_info" key is absent from the response.
     */
    @SerializedName("coupon_info")
    private LPCouponInfoModel couponInfo;
    /**
     * point defaults to 0 when the key is missing, the same value as an explicit zero.
     */
    @SerializedName("point")
    private int point;
    /**
     * 礼品类型
     */
    @SerializedName("gift_type")
    private int giftType;
    /**
     * 派发状态
     */
    @SerializedName("issue_status")
    private int issueStatus;
    /**
     * 创建某项礼品发放时间
     */
    @SerializedName("create_time")
    private String createTime;
    /**
     * 是否完成任务，1 为已完成
     */
    @SerializedName("is_complete")
    private int isComplete;

    /**
     * getIsComplete returns the raw int; isCompleted gives the boolean view of the same field.
     */
    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Only the exact value 1 counts as complete. A 0, a 2 or a missing key, which leaves the
     * default 0, all return false.
     */
    public boolean isCompleted() {
        return isComplete == 1;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public int getViewDuration() {
        return viewDuration;
    }

    public void setViewDuration(int viewDuration) {
        this.viewDuration = viewDuration;
    }

    public int getUseViewDuration() {
        return useViewDuration;
    }

    public void setUseViewDuration(int useViewDuration) {
        this.useViewDuration = useViewDuration;
    }

    public LPCouponInfoModel getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(LPCouponInfoModel couponInfo) {
        this.couponInfo = couponInfo;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getIssueStatus() {
        return issueStatus;
    }

    public void setIssueStatus(int issueStatus) {
        this.issueStatus = issueStatus;
    }

    /**
     * createTime stays the raw string from the response and is not parsed into a date here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
