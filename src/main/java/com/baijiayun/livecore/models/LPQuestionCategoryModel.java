/*
 * Per-category question counts within the question list reply.
 */
package com.baijiayun.livecore.models;

public class LPQuestionCategoryModel extends LPDataModel {

    /** 问题总数 */
    public int total;
    /** 已公开问题数 */
    public int pub;
    public int reply;
    public int replynopub;

}
