package com.baijiayun.livecore.models;

/**
 * One entry of the answer records sent with answer_pull_res.
 */
public class LPAnswerRecordModel extends LPDataModel {
}
