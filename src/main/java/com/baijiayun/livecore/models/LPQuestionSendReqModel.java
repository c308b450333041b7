/*
 * Request body for sending a question: the text plus the sender's user model, written under the
 * from key.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPQuestionSendReqModel extends LPResRoomModel {

  public String content;

  @SerializedName("from")
  public IUserModel lpQuestionSenderInfoModel;
}
