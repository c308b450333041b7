/*
 * Gson-mapped record of one room user, giving identity, display data, terminal, state, media
 * state, group and the number pairing used for seat replacement. Annotated fields accept either
 * the snake_case or the camelCase key on input and are written under the first name, while
 * transient fields stay out of JSON entirely. Instances come from deserialization, from the three
 * constructors, or from newLPUserModel, which copies the IUserModel getters. setUser overwrites an
 * existing instance in place. equals treats two records as the same user when either userId or
 * number matches.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

public class LPUserModel extends LPDataModel implements IUserModel {
    @SerializedName("id")
    public String userId;          //用户id
    @SerializedName("number")
    public String number;          //用户number,唯一标识
    @SerializedName("type")
    public LPConstants.LPUserType type;        //用户类型 LPConstants.LPUserType

    @SerializedName("name")
    public String name;            //用户名
    @SerializedName("avatar")
    public String avatar;          //头像链接

    @SerializedName(value = "end_type", alternate = "endType")
    public LPConstants.LPEndType endType;      //登陆的终端

    @SerializedName("status")
    public LPConstants.LPUserState status;     //用户状态

    /**
     * Read from the "group" key and returned by getGroup; stays 0 when the key is absent.
     */
    @SerializedName("group")
    public int groupId;

    @SerializedName(value = "audio_state", alternate = "audioState")
    public LPConstants.MediaState audioState;  //音频状态

    @SerializedName(value = "video_state", alternate = "videoState")
    public LPConstants.MediaState videoState;  //视频状态

    @SerializedName(value = "webrtc_info", alternate = "webrtcInfo")
    public Map<String, Object> webRTCInfo; //用于webRTC上下麦的时候，对应的值会上麦后赋值

    @SerializedName(value = "session_id", alternate = "sessionId")
    public String session; //用于webRTC上下麦的时候，对应的值会上麦后赋值

    @SerializedName(value = "is_audition", alternate = "isAudition")
    public boolean isAudition;

    @SerializedName(value = "audition_duration", alternate = "auditionDuration")
    public int audition_duration;

    /**
     * Has no annotation, so Gson uses the field name "groupItem" as the key.
     */
    public LPResRoomGroupInfoModel.GroupItem groupItem;

    @SerializedName("camera_cover")
    public String cameraCover;

    @SerializedName("replace_user_number")
    public String replaceUserNumber;  //该用户可以替换的用户

    @SerializedName("user_number_replace_me")
    public String userNumberReplaceMe;  //这个值是要替换的用户, 用当前user的number去与replace_user_number匹配,相同就可以替换

    /**
     * Gson skips transient fields, so isForbidChat, customStr and extraInfo are never filled from
     * JSON and must be set in code.
     */
    public transient boolean isForbidChat;
    /**
     * Neither transient nor annotated, so joinTime and ip are read and written under their own
     * field names.
     */
    public Date joinTime;                       //进入房间时间
    public String ip;                           //地址
    public transient String customStr;          //用于在成员列表中展示的名称
    public transient String extraInfo;          //用户自定义的数据，管理和储存该用户的信息

    public LPUserModel() {
    }

    /**
     * Copies only id, type, name, number, avatar and endType; status, group, media states and
     * WebRTC data keep their defaults (null, 0 or false).
     */
    public static LPUserModel newLPUserModel(IUserModel iUser) {
        LPUserModel lpUserModel = new LPUserModel(iUser.getUserId());
        lpUserModel.type = iUser.getType();
        lpUserModel.name = iUser.getName();
        lpUserModel.number = iUser.getNumber();
        lpUserModel.avatar = iUser.getAvatar();
        lpUserModel.endType = iUser.getEndType();
        return lpUserModel;
    }

    /**
     * userId and number stay null here, so equals matches such an instance only against itself
     * until one of them is assigned.
     */
    public LPUserModel(String name, String avatar, LPConstants.LPUserType type) {
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public LPUserModel(String id) {
        this.userId = id;
    }

    /**
     * Overwrites nine fields: identity, display data, endType, status, webRTCInfo and cameraCover.
     * groupId, audio and video state, session and the replacement numbers keep their old values.
     * webRTCInfo is assigned by reference, so both objects then share one map.
     */
    public void setUser(LPUserModel user) {
        this.userId = user.userId;
        this.number = user.number;
        this.type = user.type;
        this.name = user.name;
        this.avatar = user.avatar;
        this.endType = user.endType;
        this.status = user.status;
        this.webRTCInfo = user.webRTCInfo;
        this.cameraCover = user.cameraCover;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A match on either userId or number is enough; a missing one matches nothing.
        if (o instanceof LPUserModel) {
            LPUserModel s = (LPUserModel) o;
            // && binds tighter than ||, so this reads (userId matches) or (number matches).
            // Records with userId "7" and numbers "a" and "b" are therefore equal.
            return userId != null && userId.equals(s.userId) || number != null && number.equals(s.number);
        }
        return false;
    }

    /**
     * Constant: users equal by number alone may differ in userId, and the other way round, so no
     * field can feed the hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns this instance itself, so changes made through the result affect the original.
     */
    public LPUserModel getUser() {
        return this;
    }

    @Override
    public String toString() {
        return "LPUserModel{" +
                "userId='" + userId + '\'' +
                ", number='" + number + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", endType=" + endType +
                ", status=" + status +
                ", groupId=" + groupId +
                ", isForbidChat=" + isForbidChat +
                '}';
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getReplaceNumber() {
        return replaceUserNumber;
    }

    @Override
    public String getUserNumberReplaceMe() {
        return userNumberReplaceMe;
    }

    @Override
    public boolean canReplaceOtherUser(IUserModel draggedUser) {
        // Both sides must pair up. If this has number "A" and replaceUserNumber "B", a dragged
        // user with number "B" and userNumberReplaceMe "A" gives true. TextUtils.equals counts two
        // nulls as equal.
        return TextUtils.equals(this.getReplaceNumber(), draggedUser.getNumber()) && TextUtils.equals(this.getNumber(), draggedUser.getUserNumberReplaceMe());
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public int getGroup() {
        return groupId;
    }

    @Override
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    @Override
    public Map<String, Object> getWebRTCInfo() {
        return webRTCInfo;
    }
}
