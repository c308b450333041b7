/*
 * Result of a random pick: the list of candidate names and the user who was selected.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPRandomSelectValueModel extends LPDataModel {

  @SerializedName("name_list")
  public String[] nameList;
  @SerializedName("select_user")
  public LPUserModel selectUser;

  /**
   * Returns the same array held in nameList, not a copy.
   */
  public String[] getUrl() {
    return nameList;
  }
}
