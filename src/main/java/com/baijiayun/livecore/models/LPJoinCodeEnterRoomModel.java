package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

import java.io.Serializable;

/**
 * <p>
 * 邀请码进入教室参数
 * </p>
 */
public class LPJoinCodeEnterRoomModel implements Serializable {

    /** 邀请码参数 */
    public String joinCode;
    /** 用户名 */
    public String userName;
    /** 用户头像url */
    public String userAvatar;
    /** 用户类型 */
    public LPConstants.LPUserType userType;
    /** 自定义 */
    public String customStr;

    /**
     * 构造
     * @param joinCode 邀请码参数
     * @param userName 用户昵称
     */
    public LPJoinCodeEnterRoomModel(String joinCode, String userName) {
        // userAvatar, userType and customStr stay null with this constructor. Assign the fields
        // afterwards if they are needed.
        this.joinCode = joinCode;
        this.userName = userName;
    }

    /**
     * 构造
     * @param joinCode 邀请码参数
     * @param userName 用户昵称
     * @param userAvatar 用户头像
     * @param userType 用户类型
     */
    public LPJoinCodeEnterRoomModel(String joinCode, String userName, String userAvatar,
                                    LPConstants.LPUserType userType) {
        // customStr is not a parameter here, so it stays null unless assigned afterwards.
        this.joinCode = joinCode;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userType = userType;
    }
}
