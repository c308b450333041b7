package com.baijiayun.livecore.models;

/**
 * One entry of the branch hall (分会场) list.
 */
public class LPBranchHallListInfo extends LPDataModel {
}
