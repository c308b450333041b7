/*
 * Gson-mapped study report entry with user, partner and room identity, a report URL, a numeric
 * status code with its message, an avatar, a report number and a course date, all under flat
 * snake_case keys.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Has no base class and no methods; instances only hold data.
 */
public class LPStudyReportModel {
    //用户昵称
    @SerializedName("user_name")
    public String userName;

    //用户ID
    @SerializedName("user_number")
    public String userNumber;

    //机构id
    @SerializedName("partner_id")
    public String partnerId;

    //房间号
    @SerializedName("room_id")
    public String roomId;

    //学习报告详情地址
    @SerializedName("report_url")
    public String reportUrl;

    //学习报告状态码
    @SerializedName("report_status")
    public int reportStatus;

    //学习报告状态码描述
    @SerializedName("report_status_msg")
    public String reportStatusMsg;

    //用户头像
    @SerializedName("user_avatar")
    public String userAvatar;

    //课次编号
    @SerializedName("report_no")
    public String reportNo;

    //课程时间
    @SerializedName("date")
    public String date;
}
