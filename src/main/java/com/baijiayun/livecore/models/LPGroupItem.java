/*
 * Group entry holding an id, a member list, a count, a current-group flag and its server group
 * item. Nothing here keeps count in step with the list's size.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

import java.util.ArrayList;
import java.util.List;

public class LPGroupItem {

    public List<LPUserModel> userModelList;
    public int id;
    public int count;
    public boolean isCurr = false;

    public LPResRoomGroupInfoModel.GroupItem groupItemModel;

    public LPGroupItem(int id) {
        this.id = id;
        // The member list starts empty, never null.
        userModelList = new ArrayList<>();
    }

}
