/*
 * Base type for room-server messages parsed by Gson. It holds the common header (message type,
 * class id, sender id, group and timestamp), which is read through IResRoomBaseModel. Its natural
 * order sorts messages by timestamp, oldest first.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.imodels.IResRoomBaseModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomModel extends LPDataModel implements IResRoomBaseModel, Comparable<LPResRoomModel> {
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_group")
    public int groupId;

    public long timestamp;

    @Override
    public String getClassId() {
        return classId;
    }

    @Override
    public String getSenderUserId() {
        return userId;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    public String layer;

    // 从小到大排序
    @Override
    public int compareTo(LPResRoomModel o) {
        // Long.compare avoids the overflow that subtracting two long timestamps and casting the
        // result to int could cause. For example, timestamps 100 and 200 give a negative result,
        // so 100 sorts first.
        return Long.compare(timestamp, o.timestamp);
    }
}
