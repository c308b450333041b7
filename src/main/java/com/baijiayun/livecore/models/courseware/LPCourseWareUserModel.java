/*
 * Small record of a user's number, name and role for courseware, which Gson maps to the keys
 * number, name and role. copyData builds one from any IUserModel and returns null for a null
 * input. The constructor with no arguments leaves every field null until it is filled.
 */
package com.baijiayun.livecore.models.courseware;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPCourseWareUserModel {

    @SerializedName("number")
    public String userNumber;

    @SerializedName("name")
    public String userName;

    @SerializedName("role")
    public LPConstants.LPUserType userType;

    public LPCourseWareUserModel() {

    }

    public LPCourseWareUserModel(String userNumber, String userName, LPConstants.LPUserType userType) {
        this.userNumber = userNumber;
        this.userName = userName;
        this.userType = userType;
    }

    /**
     * Reads the number, name and type once at call time, so later changes to the source user do
     * not show up in the copy.
     */
    public static LPCourseWareUserModel copyData(IUserModel IUserModel) {
        if (IUserModel == null) return null;
        return new LPCourseWareUserModel(IUserModel.getNumber(), IUserModel.getName(), IUserModel.getType());
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public LPConstants.LPUserType getUserType() {
        return userType;
    }

    public void setUserType(LPConstants.LPUserType userType) {
        this.userType = userType;
    }
}
