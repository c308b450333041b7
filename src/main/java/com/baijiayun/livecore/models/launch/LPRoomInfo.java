/*
 * Holds a room's class data, filled by Gson from JSON through the annotated key names and also
 * passed between Android components as a Parcelable. Only some fields travel through the parcel:
 * room id, title, start and end time, room type, cover, the three codes, audio codec, WebRTC type,
 * the background and whiteboard URLs and the group-users flag. Every other field comes back from a
 * parcel at its default of null, 0 or false, with recordSignal back at 1. The Parcel constructor
 * and writeToParcel must keep the same order and types, because the parcel carries no field names.
 */
package com.baijiayun.livecore.models.launch;

import android.os.Parcel;
import android.os.Parcelable;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPRoomInfo extends LPDataModel implements Parcelable {
    @SerializedName("room_id")
    public long roomId;

    @SerializedName("title")
    public String title;

    @SerializedName("start_time")
    public long startTime;

    /**
     * Separate from startTime; neither this field nor mediaType crosses the parcel.
     */
    @SerializedName("start_time_ts")
    public long startTimets;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("media_type")
    public LPConstants.LPMediaType mediaType;

    @SerializedName("type")
    public LPConstants.LPRoomType roomType;

    @SerializedName("cover")
    public String cover;

    /**
     * Defaults to 1 both when the JSON lacks record_signal and after unparceling, because the
     * initializer runs in either constructor.
     */
    @SerializedName("record_signal")
    public int recordSignal = 1;

    @SerializedName("admin_code")
    public String adminCode;

    @SerializedName("teacher_code")
    public String teacherCode;

    @SerializedName("user_code")
    public String userCode;

    //--音视频相关字段
    @SerializedName("live_audio_codec")
    public int audioCodec;

    @SerializedName("link_capability")
    public int linkCapability;

    @SerializedName("auto_playback_record")
    public int autoStartCloudRecord;

    @SerializedName("speak_camera_turnon")
    public int speakCameraTurnOn;

    @SerializedName("is_new_small_course")
    public int isNewSmallCourse;

    /**
     * Null when the key is absent; entries are Integer.
     */
    @SerializedName("forbidden_end_types")
    public List<Integer> forbiddenEndTypes;

    @SerializedName("webrtc_type")
    public int webRTCType;

    //--课堂页面数据相关字段
    @SerializedName("max_users")
    public int maxActiveUsers;

    @SerializedName("max_backup_users")
    public int maxBackupUsers;

    //背景地址
    @SerializedName("background_url")
    public String roomBackgroundUrl;

    @SerializedName("whiteboard_url")
    public String whiteboardUrl;

    @SerializedName("custom_color")
    public CustomColor customColor;
    //小班课模板
    @SerializedName("template_type")
    public LPConstants.SmallClassTemplateType templateType;

    @SerializedName("enable_group_users_public")
    public int enableGroupUsersPublic;

    //是否分组直播
    @SerializedName("is_group_live")
    public int isGroupLive;

    //新版分组直播
    @SerializedName("new_group_live")
    public int newGroupLive;

    //是否有课后评价
    @SerializedName("has_class_end_evaluation")
    public int hasClassEndEvaluation;

    //直播间类型
    @SerializedName("room_type")
    public int liveRoomType;

    /**
     * Boolean, so is_default_whiteboard must be JSON true or false.
     */
    @SerializedName("is_default_whiteboard")
    public boolean isDefaultWhiteboard;

    //是否允许只拉音频
    @SerializedName("enable_pull_audio_only")
    public int enablePullAudioOnly;

    //直播售卖工具
    @SerializedName("enable_live_sell")
    public int enableLiveSell;

    @SerializedName("auto_on_stage")
    public int autoOnStage;

    //是否是模拟直播
    @SerializedName("is_mock_live")
    public boolean isMockLive;

    //是否是推流直播
    @SerializedName("is_push_live")
    public boolean isPushLive;

    //是否是自习室
    @SerializedName("enable_self_study_tutor")
    public int enableSelfStudyTutor;

    //是否开启自习室讨论
    @SerializedName("enable_self_study_discuss")
    public int enableSelfStudyDiscuss;

    @SerializedName("sub_type")
    public int classSubType;

    //自习室直播课是否允许学生私聊对象
    @SerializedName("student_private_chat_role")
    public int studentPrivateChatRole;
    //是否长期课
    @SerializedName("is_long_term")
    public boolean isLongTerm;

    // 是否有辅导助教
    @SerializedName("have_coach_assistant")
    public boolean haveCoachAssistant;
    // 是否来自自习室外部授课
    @SerializedName("from_self_study_teach_outside")
    public boolean fromSelfStudyTeachOutside;

    //PC 端模板名
    @SerializedName("template_name")
    public String pcTemplateName;

    @SerializedName("assistant_permission_detail")
    public LPAdminAuthModel assistantPermissionDetail;

    /**
     * Gson builds instances through this no-argument constructor, so field initializers such as
     * recordSignal apply to parsed rooms.
     */
    public LPRoomInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side must be added at
     * the same position on the other, or every later value shifts.
     */
    public LPRoomInfo(Parcel in) {
        roomId = in.readLong();
        title = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        int roomTypeInt = in.readInt();
        // -1 marks a null room type; any other int is an ordinal, so 2 becomes
        // LPRoomType.values()[2]. Reader and writer must share the same enum order.
        roomType = roomTypeInt == -1 ? null : LPConstants.LPRoomType.values()[roomTypeInt];
        cover = in.readString();
        adminCode = in.readString();
        teacherCode = in.readString();
        userCode = in.readString();
        audioCodec = in.readInt();
        webRTCType = in.readInt();
        roomBackgroundUrl = in.readString();
        whiteboardUrl = in.readString();
        enableGroupUsersPublic = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects from a parcel; newArray only
     * allocates an array whose slots are null.
     */
    public static final Creator<LPRoomInfo> CREATOR = new Creator<LPRoomInfo>() {
        @Override
        public LPRoomInfo createFromParcel(Parcel in) {
            return new LPRoomInfo(in);
        }

        @Override
        public LPRoomInfo[] newArray(int size) {
            return new LPRoomInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roomId);
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // Writes -1 for a null room type so the reader can restore null; otherwise writes the
        // constant's ordinal.
        dest.writeInt(roomType == null ? -1 : roomType.ordinal());
        dest.writeString(cover);
        dest.writeString(adminCode);
        dest.writeString(teacherCode);
        dest.writeString(userCode);
        dest.writeInt(audioCodec);
        dest.writeInt(webRTCType);
        dest.writeString(roomBackgroundUrl);
        dest.writeString(whiteboardUrl);
        // The last value written, matching the last read in the Parcel constructor.
        dest.writeInt(enableGroupUsersPublic);
    }
}
