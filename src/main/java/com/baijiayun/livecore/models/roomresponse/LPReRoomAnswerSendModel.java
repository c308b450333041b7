/*
 * Answer-sheet submission payload: recipient user id, time used, the chosen options (sent under
 * the key options) and a command type string.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPReRoomAnswerSendModel {
    @SerializedName("toUserId")
    public String toUserId;
    @SerializedName("timeUsed")
    public long timeUsed;
    @SerializedName("options")
    public List<LPAnswerSheetOptionModel> answers;
    @SerializedName("command_type")
    public String commandType;
}
