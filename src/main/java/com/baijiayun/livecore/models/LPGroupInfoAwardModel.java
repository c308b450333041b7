/*
 * List of per-group award counts; each GroupsBean pairs a group number with its count.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

import java.util.List;

/**
 * 子房间人数信息
 */
public class LPGroupInfoAwardModel extends LPResRoomModel {
    public List<GroupsBean> groups;

    public static class GroupsBean {
        public int group;
        public int count;
    }
}
