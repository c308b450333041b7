/*
 * Request body that submits a lottery winner's contact details for a room. The constructor copies
 * every argument, while customStr is never set there and stays null until assigned.
 */
package com.baijiayun.livecore.models.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LPReqLotteryResultModel extends LPRequestModel {

    @SerializedName("room_id")
    public long roomId;
    @SerializedName("token")
    public String token;
    @SerializedName("user_number")
    public String userNum;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("name")
    public String userName;
    @SerializedName("address")
    public String address;
    @SerializedName("begin_time")
    public long beginTime;
    @SerializedName("custom_str")
    public String customStr;

    public LPReqLotteryResultModel(long roomId, String token, String userNum, String mobile, String userName, String address, long beginTime) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either one leaves
        // address null rather than storing an empty value.
        if (!TextUtils.isEmpty(address)) {
            this.address = address;
        }
        this.beginTime = beginTime;
        this.token = token;
        this.userNum = userNum;
        this.mobile = mobile;
        this.roomId = roomId;
        this.userName = userName;
    }
}
