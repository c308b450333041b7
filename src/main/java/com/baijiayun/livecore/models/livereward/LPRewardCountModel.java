package com.baijiayun.livecore.models.livereward;

/**
 * Count of one reward kind (gift, score or red package).
 */
public class LPRewardCountModel {
}
