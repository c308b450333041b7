/*
 * Request to pull a snippet's data by id, with a paging cursor, a count and the active users.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPSnippetPullReqModel extends LPDataModel {

  public String id;
  public String cursor;
  public int count;

  @SerializedName("user_actived")
  public String[] activedUser;

  public LPSnippetPullReqModel(String snippetId) {
    id = snippetId;
  }
}
