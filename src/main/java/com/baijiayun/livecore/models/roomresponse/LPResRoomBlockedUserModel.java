/*
 * Message about a blocked user, whose data key holds the user, with from and to strings.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomBlockedUserModel extends LPResRoomModel {
    @SerializedName("data")
    public LPUserModel blockedUser;
    public String from;
    public String to;
}
