/*
 * Snippet publish message with its id, the sending user, an operate code and a duration.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

public class LPSnippetPublishModel extends LPResRoomModel {

  public String id;
  public LPUserModel from;
  public int operate;
  public int duration;
}
