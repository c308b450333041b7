/*
 * Request or event that acts on one question by id, with an operate code, optional content and the
 * acting user.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * <p>
 * Desc: 发布提问触发数据模型
 */
public class LPQuestionPubTriggerModel extends LPResRoomModel {

    /** 标识被操作的问题 */
    public String id;
    /** 操作类型 */
    public int operate;
    /** 问题内容 */
    public String content;
    public IUserModel from;

    public LPQuestionPubTriggerModel() {
    }

    /**
     * This form leaves content null; use the four-argument form when the operation carries text.
     */
    public LPQuestionPubTriggerModel(String id, int operate, IUserModel from) {
        this.id = id;
        this.operate = operate;
        this.from = from;
    }

    public LPQuestionPubTriggerModel(String id, int operate, String content, IUserModel from) {
        this.id = id;
        this.operate = operate;
        this.content = content;
        this.from = from;
    }
}
