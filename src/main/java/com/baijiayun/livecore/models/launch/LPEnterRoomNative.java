/*
 * Models the room-entry response as a tree of plain classes that Gson fills from JSON. Each field
 * is bound to the key in its SerializedName annotation or, where there is none, to its own name.
 * The top level carries the class data, an optional parent-room entry with its own user, the
 * current user, the partner id and config, the feature config and the token. The partner_config
 * key is held as an untyped JsonObject. LPPartnerConfig is the one class here with logic: its
 * methods turn raw int codes into booleans and a resolution level. Fields with initializers keep
 * those values when their key is absent, because Gson builds these classes through their
 * no-argument constructors.
 */
package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPEnterRoomNative {

    /**
     * Uses the same LPRoomInfo type as the parent room's class_data, so both rooms parse the same
     * keys and can pass through the same Parcelable form.
     */
    @SerializedName("class_data")
    public LPRoomInfo roomInfo;

    /**
     * Stays null when the response has no parent_room_enter_info key, so read it only after a null
     * check.
     */
    @SerializedName("parent_room_enter_info")
    public LPParentRoomInfo parentRoomInfo;

    @SerializedName("user_data")
    public LPEnterRoomUser userData;

    @SerializedName("partner_id")
    public String partnerId;

    /**
     * Kept as an untyped JsonObject, so its keys are looked up by name at run time; nothing shown
     * here converts it into LPPartnerConfig.
     */
    @SerializedName("partner_config")
    public JsonObject partnerConfig;

    /**
     * LPFeatureConfig has no SerializedName annotations, so the JSON under feature_config must use
     * its Java field names, such as enableComment.
     */
    @SerializedName("feature_config")
    public LPFeatureConfig featureConfig;

    /**
     * Top-level token, separate from the token inside the parent room's user entry.
     */
    @SerializedName("token")
    public String token;

    //特殊环境
    @SerializedName("special_environment")
    public String specialEnvironment;

    /**
     * Parent-room counterpart of LPEnterRoomUser: it adds a token and the parent room id, and it
     * lacks the audition, org and ext_info fields.
     */
    public static class LPEnterRoomParentUser {

        @SerializedName("token")
        public String token;
        @SerializedName("user_number")
        public String number;
        /**
         * Gson maps the role string onto an LPUserType constant; a value with no matching constant
         * leaves the field null.
         */
        @SerializedName("user_role")
        public LPConstants.LPUserType type;
        @SerializedName("user_name")
        public String name;
        @SerializedName("user_avatar")
        public String avatar;
        /**
         * An int, so a missing group_id reads as 0.
         */
        @SerializedName("group_id")
        public int groupId;//分组ID
        /**
         * Kept as a String here, while LPRoomInfo holds its room id as a long.
         */
        @SerializedName("room_id")
        public String roomId;//父房间id
    }

    public static class LPParentRoomInfo {
        /**
         * Uses the same key names as the top level, class_data and user_data, but nested under
         * parent_room_enter_info and typed with the parent user class.
         */
        @SerializedName("class_data")
        public LPRoomInfo parentRoomInfo;
        @SerializedName("user_data")
        public LPEnterRoomParentUser enterRoomParentUser;
    }

    /**
     * No annotations, so the JSON keys are exactly url and pos; pos stays a raw int and is not
     * mapped to a position here.
     */
    public static class LPWaterMark {
        public String url;
        public int pos;
    }

    public static class LPHorseLamp {
        @SerializedName("value")
        public String value;
        @SerializedName("font_size")
        public int fontSize;
        /**
         * Kept as the raw JSON string; nothing here turns it into a color value.
         */
        public String color;
        /**
         * Initialized to 1.0, so a marquee config without an opacity key reads as fully opaque
         * rather than 0.
         */
        public float opacity = 1.0f;
    }

    /**
     * Holds a plain ip, port and url plus a separate wss ip and port; the proxy list is null when
     * its key is absent.
     */
    public static class LPServerMS {
        public String ip;
        public int port;
        public String url;
        //代理地址
        public List<LPIpAddress> proxy;
        @SerializedName("wss_port")
        public int wssPort;
        @SerializedName("wss_ip")
        public String wssIp;
    }

    /**
     * Buffer settings come in default, step and max triples for TCP and UDP, all floats, with
     * bufferSpeaking on its own; units are not stated in this class.
     */
    public static class LPAVConfig {
        @SerializedName("buffer_speaking")
        public float bufferSpeaking;
        @SerializedName("buffer_tcp_default")
        public float bufferTcpDefault;
        @SerializedName("buffer_tcp_step")
        public float bufferTcpStep;
        @SerializedName("buffer_tcp_max")
        public float bufferTcpMax;
        @SerializedName("buffer_udp_default")
        public float bufferUdpDefault;
        @SerializedName("buffer_udp_step")
        public float bufferUdpStep;
        @SerializedName("buffer_udp_max")
        public float bufferUdpMax;
        /**
         * The field name differs from the key live_stream_index_unchanged, so search by the key
         * when tracing where it is set; it holds the raw int.
         */
        @SerializedName("live_stream_index_unchanged")
        public int indexChange;
    }

    public static class LPCustomerBroadcast {
        @SerializedName("max_length")
        public int maxLength;
        /**
         * A single String, not a list; any splitting happens outside this class.
         */
        public String keys;
    }

    /**
     * Used for both small_course_resolution and live_definition in LPPartnerConfig;
     * shouldUseDualStream reads only its height.
     */
    public static class LPCourseResolution {
        public int width;
        public int height;
        @SerializedName("frame_per_second")
        public int framePerSecond;
        public int bitrate;
    }

    /**
     * Four URL strings. Three field names differ from their keys: background maps to loadingBgUrl,
     * url to loadingCustomIconUrl and url2x to loadingCustomIconUrl2x.
     */
    public static class LPSmallCourseLogo {
        @SerializedName("loading")
        public String loadingUrl;
        @SerializedName("background")
        public String loadingBgUrl;
        @SerializedName("url")
        public String loadingCustomIconUrl;
        @SerializedName("url2x")
        public String loadingCustomIconUrl2x;
    }

    public static class LPPacketLossRate {
        /**
         * No annotation, so inside live_packet_loss_rate_level the array key must be exactly
         * packetLossRateLevel; entries are Integer and can be null.
         */
        public List<Integer> packetLossRateLevel;
    }

    /**
     * Most switches are raw ints that callers interpret. Only isEnableChatTranslation converts
     * one, by testing for exactly 1. A few switches are booleans and must arrive as JSON true or
     * false.
     */
    public static class LPPartnerConfig {
        /**
         * No annotation, so this reads the key ms; it stays null when that key is absent.
         */
        public LPServerMS ms;
        //ms兼容参数格式
        @SerializedName("ms_config")
        public Map<Object, Object> msConfig;
        //备用图片域名
        @SerializedName("cdn_host_fallbacks")
        public List<String> backupPicHosts;
        //SDK日志上报地址
        @SerializedName("sdk_log_url")
        public String reportSDKUrl;
        //默认图片域名
        @SerializedName("cdn_host_default")
        public String defaultPicHost;
        //自定义表情
        @SerializedName("custom_expression")
        public List<LPExpressionModel> expressions;
        //联系客服qq
        @SerializedName("app_kefu_qq")
        public String AppCustomerServiceQQ;
        //客服提示信息
        @SerializedName("customer_support_message")
        public String customerDefaultExceptionMessage;
        //直播水印
        @SerializedName("live_watermark")
        public LPWaterMark waterMark;
        //是否显示累计
        @SerializedName("display_accumulate_users")
        public int displayAccumulateUsers;
        //av-config
        @SerializedName("av")
        public LPAVConfig avConfig;
        //举手超时时间
        @SerializedName("live_raise_hand_timeout")
        private int raiseHandTimeout;
        //听课列表
        @SerializedName("live_hide_user_list")
        public int liveHideUserList;
        //禁用PPT动画
        @SerializedName("disable_app_live_ppt_animation")
        public int PPTAnimationDisable;
        //是否关闭海外代理
        @SerializedName("live_tcp_foreign_proxy")
        public int liveTCPForeignProxy;
        //是否关闭海外代理
        @SerializedName("live_udp_foreign_proxy")
        public int liveUDPForeignProxy;
        //音视频链路类型是否一致
        @SerializedName("live_link_type_consistency")
        public int liveLinkTypeConsistency;
        //老师、学生的首选链路类型
        @SerializedName("live_teacher_preferred_link_type")
        public LPConstants.LPLinkType liveTeacherPreferredLinkType;
        /**
         * Parsed into the same LPLinkType enum as the teacher preference above; an unknown value
         * leaves null.
         */
        @SerializedName("live_student_preferred_link_type")
        public LPConstants.LPLinkType liveStudentPreferredLinkType;
        //最大可发言人数
        @SerializedName("live_max_speakers")
        public int liveMaxSpeakers = -1;
        //跑马灯
        @SerializedName("live_hourse_lamp")
        public LPHorseLamp liveHorseLamp;
        //白板页数
        @SerializedName("live_blackboard_pages")
        public int liveBlackboardPages;
        //1v1白板页数
        @SerializedName("live_1v1_blackboard_pages")
        public int live1v1BlackboardPages;
        //是否允许私聊
        @SerializedName("live_can_whisper")
        public int isLiveCanWhisper;
        //自定义广播信令
        @SerializedName("live_custom_broadcast_signal")
        public LPCustomerBroadcast customerBroadcast;
        //是否显示讲师切换
        @SerializedName("can_change_presenter")
        public int isEnableSwitchPresenter;
        //H5课加载的Url
        @SerializedName("live_ppt_webview_url_v3")
        public String livePPTWebviewUrl;
        /**
         * Raw int, 0 when the key is absent; not interpreted in this class.
         */
        @SerializedName("disable_live_grant_student_brush")
        public int liveDisableGrantStudentBrush;
        //特殊客户标识
        @SerializedName("special_customer")
        public String specialCustomer;
        //webrtc编码
        @SerializedName("webrtc_codec")
        public String webRTCCodec;
        //丢包率边界
        @SerializedName("loss_rate_boundary")
        public int lossRateBoundary;
        //是否开启答疑
        @SerializedName("enable_live_question_answer")
        public int enableLiveQuestionAnswer;
        //是否支持开启聊天框翻译
        @SerializedName("enable_live_chat_translation")
        public int enableLiveChatTranslation;
        //媒体卡顿配置
        @SerializedName("media_block_config")
        public List<Map<String, Object>> lpMediaBlockConfig;
        //大班课清晰度
        @SerializedName("large_class_definition")
        public HashMap<String, Object> largeClassDefinition;
        //小班课
        //加载中界面图标，背景，进度条颜色，文字颜色
        @SerializedName("small_course_logo")
        public LPSmallCourseLogo smallCourseLogo;
        /**
         * Both colors are kept as raw JSON strings; turning them into color values happens outside
         * this class.
         */
        @SerializedName("progress_bar_color")
        public String progressBarColor;
        @SerializedName("progress_text_color")
        public String progressTextColor;
        //小班课分辨率
        @SerializedName("small_course_resolution")
        public LPCourseResolution smallCourseResolution;
        //大班课分辨率
        @SerializedName("live_definition")
        public LPCourseResolution largeCourseResolution;
        //丢包率分级及持续时间
        @SerializedName("live_packet_loss_rate_level")
        public LPPacketLossRate packetLossRate;
        /**
         * An int paired with the packetLossRate levels above; its time unit is not stated here.
         */
        @SerializedName("live_packet_loss_duration")
        public int packetLossDuration;
        // 红包灵敏度
        @SerializedName("live_red_package_sensitivity")
        public float liveRedPackageSensitivity = 1;
        /**
         * Raw int, 0 when absent.
         */
        @SerializedName("broadcast_trigger_speed")
        public int broadcastTriggerSpeed;

        //udp切tcp延迟时间
        @SerializedName("udp2tcp_delay")
        public float udp2tcpDelay = 2.0f;
        //webrtc切tcp延迟时间,已废弃
        @SerializedName("webrtc2tcp_delay")
        @Deprecated
        public float webrtc2TcpDelay;
        //webrtc切tcp延迟时间
        @SerializedName("webrtc2tcp_delay_v2")
        public float webrtc2TcpDelayV2;

        /**
         * A long rather than an int, so it can hold values beyond the int range; 0 when the key is
         * absent.
         */
        @SerializedName("disable_play_tcp_with_ijk_lt_version")
        public long disablePlayTcpWithIjkLtVersion;

        /**
         * An array that is null when award_config is absent, so check it before iterating; each
         * element's key can be compared with LPAwardConfig's AWARD_TYPE_KEY constants.
         */
        @SerializedName("award_config")
        public LPAwardConfig[] awardConfig;

        // 纯webrtc大班课
        @SerializedName("pure_webrtc_large_class")
        public int pureWebrtcLargeClass;

        //大班课讲师名称
        @SerializedName("live_teacher_label")
        public String teacherLabel;

        //大班课助教名称
        @SerializedName("live_admin_label")
        public String assistantLabel;

        //是否开启多白板
        @SerializedName("enable_multi_whiteboard")
        public String enableMultiWhiteboard;
        /**
         * Raw int flag, 0 when absent.
         */
        @SerializedName("enable_group_chat_public")
        public int enableGroupChatPublic;
        //模板名称
        @SerializedName("template_name")
        public LPConstants.TemplateType templateName;
        //是否切换课堂后，组成员保持原分组
        @SerializedName("live_class_switch_keep_group")
        public int liveClassSwitchKeepGroup;
        //用于新版本切换课堂，组成员保持原分组
        @SerializedName("live_class_switch_keep_group_new")
        public int liveClassSwitchKeepGroupNew;
        //画廊位置方向
        @SerializedName("small_course_user_gallery_position")
        public String smallClassUserPosition;
        //试听结束提示
        @SerializedName("audition_end_tip")
        public String auditionEndTip;
        //试听结束链接
        @SerializedName("audition_end_link")
        public String auditionEndLink;
        // 是否显示红包功能
        @SerializedName("enable_red_packet")
        public int enableRedPacket;
        /**
         * This int flag and the two that follow read 0 when their keys are absent.
         */
        @SerializedName("enable_generate_course_exp")
        public int enableGenerateCourseExp;
        @SerializedName("enable_kick_out")
        public int enableKickOut;
        @SerializedName("live_student_default_audio_on")
        public int liveStudentDefaultAudioOn;
        //学员喇叭的音量
        @SerializedName("live_student_speaker_custom_volume")
        public int liveStudentSpeakerCustomVolume;
        //老师端喇叭音量
        @SerializedName("live_teacher_speaker_custom_volume")
        public int liveTeacherSpeakerCustomVolume;
        //课后评分开关
        @SerializedName("class_end_evaluation_switch")
        public int classEndEvalutionSwitch;
        /**
         * Raw int, 0 when absent; the field is spelled disableLiveAppRripleUi, so search by that
         * exact name.
         */
        @SerializedName("disable_live_app_triple_ui")
        public int disableLiveAppRripleUi;
        //传PPT时候同步PPT视频
        @SerializedName("live_sync_ppt_video_switch")
        public int liveSyncPPTVideoSwitch;
        //上传文档最大大小
        @SerializedName("live_document_max_size")
        public int documentMaxSize;
        /**
         * Both tab settings are single raw strings; nothing here splits them into tab entries.
         */
        @SerializedName("live_feature_tabs")
        public String liveFeatureTabs;
        @SerializedName("live_student_feature_tabs")
        public String liveStudentFeatureTabs;
        //是否允许助教开始上课
        @SerializedName("enable_assistant_start_class")
        public int enableAssistantStartClass;
        //全体禁言模式下学生是否可以私聊老师
        @SerializedName("can_whisper_teacher_in_forbid_all_mode")
        public int canWisperTeacherInForbidAllMode;
        //学生默认清晰度
        @SerializedName("live_student_default_definition")
        public int liveStudentDefaultDefinition;
        //老师默认清晰度
        @SerializedName("live_default_definition")
        public int liveDefaultDefinition;
        //禁用学生上台申请
        @SerializedName("disable_live_speak_request")
        public int disableLiveSpeakRequest;
        //隐藏客服信息
        @SerializedName("hide_bjy_support_message")
        public int hideBJYSupportMessage;
        //邀请上台类型
        @SerializedName("invite_speak_type")
        public int inviteSpeakType;
        //提问工具入口
        @SerializedName("live_enable_question_tool")
        public int liveEnableQuestionTool;
        //是否隐藏录制状态
        @SerializedName("live_hide_record_status")
        public int liveHideRecordStatus;
        /**
         * Raw string; any parsing into a menu list happens outside this class.
         */
        @SerializedName("disable_live_room_bottom_menus")
        public String disableLiveRoomBottomMenus;
        /**
         * This field and the two after it are booleans, so the JSON must send true or false.
         * Gson's boolean reading rejects a number such as 1, and the whole parse then fails.
         */
        @SerializedName("live_enable_assistant_turn_presenter")
        public boolean enableAssistantTurnPresenter;
        //授课模式打开新主讲隐藏旧主讲视频
        @SerializedName("live_enable_auto_close_old_presenter_media")
        public boolean enableAutoCloseOldPresenterMedia;
        //助教打开摄像头时是否仍显示ppt
        @SerializedName("live_enable_show_ppt_with_assist_camera_on")
        public boolean enableShowPPTWithAssistCameraOn;
        //隐藏学生摄像头
        @SerializedName("live_hide_student_camera")
        public int liveHideStudentCamera;
        //学生默认禁止翻页
        @SerializedName("live_student_disable_page_change_default")
        public int liveStudentDisablePageChangeDefault;
        //是否需要上传zip格式的H5课件  1代表是
        @SerializedName("enable_upload_zip_h5_ppt")
        public int enableUploadZipH5PPT;
        //是否启用悬浮聊天面板
        @SerializedName("enable_float_chat_panel")
        public boolean enableFloatChatPanel;
        //是否开启镜像模式切换
        @SerializedName("enable_switch_mirror_mode")
        public boolean enableSwitchMirrorMode;
        //是否开启实时监课拍照上传
        @SerializedName("enable_upload_monitor_img")
        public boolean enableUploadMonitorImg;
        //实时监课拍照上传url路径
        @SerializedName("course_monitor_upload_url")
        public String courseMonitorUploadUrl;
        //实时监课拍照上传 图片压缩流畅度
        @SerializedName("course_monitor_fluency")
        public int courseMonitorFluency;
        //是否开启双流
        @SerializedName("enable_use_dual_stream")
        public boolean enableUseDualStream;
        //是否走双流策略 与上面合用
        //视频最低质量的高度
        @SerializedName("video_stream_low_height")
        public int videoStreamLowHeight;
        //是否关闭 keep alive 模块 true：关闭
        @SerializedName("disable_keep_alive")
        public boolean disableKeepAlive;
        //日志上报级别
        @SerializedName("ali_log_level")
        public int aliLogLevel;
        //日志上传url路径
        @SerializedName("ali_log_url")
        public String aliLogUrl;
        //非星标学生界面类型
        @SerializedName("not_star_student_interface_type")
        public String notStarStudentInterfaceType;
        //红包最大个数
        @SerializedName("max_redpackage_count")
        public int maxRedPacketCount;
        //是否支持1080p、720p
        @SerializedName("support_1080p")
        public boolean support1080p = true;
        /**
         * Defaults to true like support1080p, so a response without either key leaves both
         * resolutions enabled; getDefaultDefinition checks neither flag.
         */
        @SerializedName("support_720p")
        public boolean support720p = true;
        //是否启用作业
        @SerializedName("enable_use_homework")
        public int enableUseHomeWork;
        /**
         * Boolean, false when absent; distinct from generatePlaybackAfterClass further down.
         */
        @SerializedName("generate_playback_after_class_for_long_term")
        public boolean generatePlaybackAfterClassForLongTerm;
        /**
         * Raw int, 0 when absent.
         */
        @SerializedName("cloud_record_type")
        public int cloudRecordType;
        //设定学生提前进入教室
        @SerializedName("student_pre_enter_time")
        public int studentPreEnterTime;
        //设定是否预拉起课件   1为预拉起
        @SerializedName("enable_pre_open_document")
        public int enablePreOpenDoc;
        /**
         * Boolean, false when absent; separate from the long-term variant above, and nothing here
         * combines the two.
         */
        @SerializedName("generate_playback_after_class")
        public boolean generatePlaybackAfterClass;
        //设定是否是视频主画面   1为视频
        @SerializedName("is_video_main")
        public int isVideoMain;
        /**
         * Boolean keys like this one need JSON true or false; absent means false.
         */
        @SerializedName("use_secret_cloud_record")
        public boolean useSecretCloudRecord;
        @SerializedName("self_study_teach_outside")
        public boolean selfStudyTeachOutside;
        //H5课件是否显示翻页按钮
        @SerializedName("enable_ppt_page_down")
        public boolean enableH5PPTPageDown;
        //是否允许连接手机摄像头
        @SerializedName("live_enable_attach_phone_camera")
        public int enableAttachPhoneCamera;
        /**
         * Boolean, false when absent.
         */
        @SerializedName("enable_show_shape_append_cursor")
        public boolean enableShowShapeAppendCursor;
        //自习室学生是否能进行快速授课
        @SerializedName("self_study_teach_quickly")
        public int selfStudyTeachQuickly;
        // 设定是否开启防录屏截图功能 1：开启
        @SerializedName("enable_prevent_screen_capture")
        public int enablePreventScreenCapture;
        /**
         * Boolean, false when absent, like the other boolean switches.
         */
        @SerializedName("auto_grant_active_student_brush")
        public boolean autoGrantActiveStudentBrush;

        /**
         * The only way to read raiseHandTimeout, since the field is private and has no setter. Its
         * value comes solely from JSON and is 0 when the key is absent; the unit is not stated.
         */
        public int getRaiseHandTimeout() {
            return raiseHandTimeout;
        }

        /**
         * Only exactly 1 counts as enabled; 0, 2 or -1 all return false.
         */
        public boolean isEnableChatTranslation() {
            return enableLiveChatTranslation == 1;
        }

        /**
         * 获取是否开启双流
         */
        public boolean shouldUseDualStream() {
            // True only when a positive low height is set and the small-class height exceeds it:
            // low 360 with height 720 gives true, while low 720 with height 720 gives false. When
            // videoStreamLowHeight is 0 or less, the check short-circuits and never touches
            // smallCourseResolution; otherwise that field must be non-null. The
            // enableUseDualStream flag is not read here.
            return videoStreamLowHeight > 0
                    && (smallCourseResolution.height > videoStreamLowHeight);
        }

        /**
         * Picks the student or teacher default code by isStudent and maps it to a resolution; for
         * example, a student code of 4 returns _720. The support720p and support1080p flags are
         * not consulted.
         */
        public LPConstants.LPResolutionType getDefaultDefinition(boolean isStudent) {
            switch (isStudent ? liveStudentDefaultDefinition : liveDefaultDefinition) {
                // Code 2 is the only one that maps to HIGH.
                case 2:
                    return LPConstants.LPResolutionType.HIGH;
                // Codes 3 and 4 fall through to the same _720 result.
                case 3:
                case 4:
                    return LPConstants.LPResolutionType._720;
                case 5:
                    return LPConstants.LPResolutionType._1080;
                // Codes 0 and 1 and every unlisted code, such as 6 or -1, give LOW. An absent key
                // also lands here, because the int defaults to 0.
                case 0:
                case 1:
                default:
                    return LPConstants.LPResolutionType.LOW;
            }
        }
    }

    /**
     * The current user's entry under user_data; unlike the parent-room user, it has audition, org
     * and ext_info fields but no token.
     */
    public static class LPEnterRoomUser {
        @SerializedName("user_number")
        public String number;
        @SerializedName("user_role")
        public LPConstants.LPUserType type;
        @SerializedName("user_name")
        public String name;
        @SerializedName("user_avatar")
        public String avatar;
        @SerializedName("group_id")
        public int groupId;
        /**
         * Int flag; auditionDuration beside it is a raw int whose unit is not stated here.
         */
        @SerializedName("is_audition")
        public int isAudition;
        @SerializedName("audition_duration")
        public int auditionDuration;
        /**
         * Boolean, so is_org_user must be JSON true or false.
         */
        @SerializedName("is_org_user")
        public boolean isOrgUser;
        /**
         * Kept as a raw string and not parsed here.
         */
        @SerializedName("ext_info")
        public String extraInfo;
    }

}
