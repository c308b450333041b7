/*
 * Uploader identity attached to documents, holding number, name and user type, with userType read
 * from the "role" key. copyData builds one from any IUserModel.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPUploadDocumentUserModel {
    @SerializedName("number")
    public String userNumber;//用户ID
    @SerializedName("name")
    public String userName;//用户名称
    @SerializedName("role")
    public LPConstants.LPUserType userType;

    public LPUploadDocumentUserModel() {
    }

    /**
     * Stores the three values as given, without null checks.
     */
    public LPUploadDocumentUserModel(String userNumber, String userName, LPConstants.LPUserType userType) {
        this.userNumber = userNumber;
        this.userName = userName;
        this.userType = userType;
    }

    /**
     * Returns null for a null source instead of throwing. Otherwise it copies number, name and
     * type and drops every other IUserModel property, such as id or avatar.
     */
    public static LPUploadDocumentUserModel copyData(IUserModel userModel) {
        return userModel == null ? null : new LPUploadDocumentUserModel(userModel.getNumber(), userModel.getName(), userModel.getType());
    }

    /**
     * Accessors read and write the public fields directly, so they behave the same as field
     * access.
     */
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
