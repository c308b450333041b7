/*
 * Identity of the user attached to a homework upload: number, name and user type, written under
 * the number, name and role keys.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPUploadHomeworkUserModel {
  @SerializedName("number")
  public String userNumber;
  @SerializedName("name")
  public String userName;
  @SerializedName("role")
  public LPConstants.LPUserType userType;

  /**
   * No no-argument constructor exists, so every instance built in code needs all three values,
   * though each may be null.
   */
  public LPUploadHomeworkUserModel(String userNumber, String userName, LPConstants.LPUserType userType) {
    this.userNumber = userNumber;
    this.userName = userName;
    this.userType = userType;
  }

  /**
   * Builds a new model from the user's number, name and type, and returns null for a null user
   * rather than throwing.
   */
  public static LPUploadHomeworkUserModel copyData(IUserModel user) {
    if (user == null) {
      return null;
    }
    return new LPUploadHomeworkUserModel(user.getNumber(), user.getName(), user.getType());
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
