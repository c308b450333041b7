/*
 * Gson-mapped signalling user record, plus a static helper that converts any IUserModel into an
 * LPUserModel; the helper reads none of this class's own fields.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPSignalUserModel {
    @SerializedName("id")
    public String userId;

    @SerializedName("name")
    public String name;

    @SerializedName("number")
    public String number;

    @SerializedName("type")
    public LPConstants.LPUserType type;

    @SerializedName("avatar")
    public String avatar;

    //终端类型
    public LPConstants.LPEndType endType;

    //学员状态
    @SerializedName("status")
    public LPConstants.LPUserState status;

    //分组
    @SerializedName("group")
    public int groupId;


    /**
     * Copies id, type, name, number, avatar, end type and group; user status is not carried over.
     * Name, number and avatar go through checkNull, so the result never holds null in those three
     * fields.
     */
    public static LPUserModel newLPUserModel(IUserModel userModel) {
        LPUserModel lpUserModel = new LPUserModel(userModel.getUserId());
        lpUserModel.type = userModel.getType();
        lpUserModel.name = checkNull(userModel.getName());
        lpUserModel.number = checkNull(userModel.getNumber());
        lpUserModel.avatar = checkNull(userModel.getAvatar());
        lpUserModel.endType = userModel.getEndType();
        lpUserModel.groupId = userModel.getGroup();
        return lpUserModel;
    }

    /**
     * Maps null and "" alike to "", so a null avatar becomes "" while "a.png" passes through
     * unchanged.
     */
    private static String checkNull(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }
}
