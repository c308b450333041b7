/*
 * Reply to a question-block toggle. The JSON key "switch" maps to isForbid because switch is a
 * Java keyword, and from and to hold users.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Desc: 屏蔽提问返回数据模型
 */
public class LPQuestionForbidResModel extends LPResRoomModel {

    /** 是否屏蔽提问 */
    @SerializedName("switch")
    public boolean isForbid;
    public LPUserModel from;
    public LPUserModel to;

}
