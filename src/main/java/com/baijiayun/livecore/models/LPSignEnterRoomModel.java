/*
 * Serializable values for entering a room with a sign: room id, user identity, group and sign,
 * plus custom and replacement-user fields that neither constructor sets.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.io.Serializable;

public class LPSignEnterRoomModel implements Serializable{

    public String userNumber;
    public String userName;
    public String userAvatar;
    public LPConstants.LPUserType userType;
    public String sign;
    public long roomId;
    public String customStr;
    public int groupId;
    public String replaceUserNumber;
    public String replaceUserRole;

    /**
     * Takes each value as given; customStr, replaceUserNumber and replaceUserRole stay null.
     */
    public LPSignEnterRoomModel(long roomId, String userName, String userNumber, String userAvatar, int groupId,
                                LPConstants.LPUserType userType, String sign) {
        this.roomId = roomId;
        this.userName = userName;
        this.userNumber = userNumber;
        this.userAvatar = userAvatar;
        this.groupId = groupId;
        this.userType = userType;
        this.sign = sign;
    }

    /**
     * Reads name, number, avatar, type and group from the user model once, so later changes to
     * that model do not reach this object; a null model throws a NullPointerException.
     */
    public LPSignEnterRoomModel(long roomId, IUserModel userModel, String sign) {
        this.roomId = roomId;
        this.userName = userModel.getName();
        this.userNumber = userModel.getNumber();
        this.userAvatar = userModel.getAvatar();
        this.userType = userModel.getType();
        this.groupId = userModel.getGroup();
        this.sign = sign;
    }
}
