/*
 * Holds shared constants, a few mutable static settings, and enums that convert between numeric or
 * string codes and typed values, plus a static cache of award drawables keyed by URL. Most enums
 * store a code in a field and expose it through a getter, and many have a static from() that turns
 * an incoming code back into a constant, usually falling back to a fixed default when the code is
 * unknown. Gson @SerializedName annotations on constants set the exact string Gson reads and
 * writes for each constant. The award cache is two maps, one for logos and one for pictures:
 * saveAwardTypeDrawable creates them on first use, and getAwardTypeDrawable reads them, returning
 * null before anything has been saved.
 */
package com.baijiayun.livecore.context;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LPConstants {

    /**
     * Not final, so any caller can replace this page address at runtime, and code that reads it
     * afterwards sees the new value rather than the default.
     */
    public static String BASE_ANIM_PPT_URL = "http://live-cdn.vendor.example/js-sdk/webview-v3/whiteboard/webview.html";

    /**
     * These three default parts are final, unlike the page address above, so they cannot be
     * changed at runtime.
     */
    public static final String DEFAULT_DOMAIN_SUFFIX = "vendor.example";
    public static final String DEFAULT_APIPREFIX = "www";
    public static final String DEFAULT_INFIX = "at";

    public static final int DEFAULT_COUNT_PER_PAGE = 10;

    /**
     * Not final, so any caller can change this size for every later reader.
     */
    public static int STATIC_PPT_SIZE = 720;

    /**
     * Default bitmap size of 1080 by 720, also non-final and changeable by callers.
     */
    public static int DEFAULT_BITMAP_WIDTH = 1080;
    public static int DEFAULT_BITMAP_HEIGHT = 720;

    /**
     * Off by default; since it is a mutable static, changing it affects every later reader in the
     * process.
     */
    public static boolean ENABLE_SHOW_SHAPE_APPEND_CURSOR = false;
    public static final int SHAPE_APPEND_TRIGGER_INTERVAL = 400;
    public static final String SMALL_BLACKBOARD_SIGNAL_PREFIX = "s_";
    public static final int SNIPPET_COUNT_PER_PAGE = 10;

    public final static int ANIM_PPT_MAX_WAIT_TIME = 15;
    public final static int ON_PPT_LOAD_FINISH_CODE = 0;

    /**
     * Two source codes, 0 for local and 1 for back stage; callers compare against these values
     * rather than using an enum.
     */
    public static final int BINDER_SOURCE_LOCAL = 0;
    public static final int BINDER_SOURCE_BACK_STAGE = 1;


    public static final String EMPTY_LABEL = "";

    /**
     * Never assigned here, so it stays null until some caller sets it, and readers must handle
     * null.
     */
    public static String[] HOSTS_WEB;


    public static final String PREVIEW_PPT_DOC_ID_SUFFIX = "_preview";

    /**
     * Both maps stay null until the first matching save, and getAwardTypeDrawable checks for that
     * before reading.
     */
    private static Map<String, Drawable> awardTypeDrawable,awardTypeLogoDrawable;

    public enum H5PlayMode {
        None,

        @SerializedName("teach")
        Teach,

        @SerializedName("practice")
        Practice,
    }

    /**
     * The codes run from 0 to 4 in declaration order. There is no from() here, so turning a code
     * back into a mode needs a scan of values().
     */
    public enum PPTEditMode {
        Normal(0), //普通模式
        SelectMode(1), //选择模式
        ShapeMode(2), //绘制图形模式
        EraserMode(3), //橡皮擦模式
        PPTTouchMode(4); //拖拽手势模式

        private int type;

        PPTEditMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPRoomType {
        Single(1),
        Multi(2),
        SmallGroup(3),
        NewSmallGroup(4),
        DoubleTeachers(5),
        OneOnOne(6);

        private int type;

        LPRoomType(int type) {
            this.type = type;
        }

        /**
         * Unknown codes are not rejected: from(0) or from(7) both return Multi, so such input
         * cannot be told apart from a real code 2.
         */
        public static LPRoomType from(int type) {
            switch (type) {
                case 1:
                    return Single;
                case 2:
                    return Multi;
                case 3:
                    return SmallGroup;
                case 4:
                    return NewSmallGroup;
                case 5:
                    return DoubleTeachers;
                case 6:
                    return OneOnOne;
                default:
                    return Multi;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum LPPPTShowWay {
        SHOW_FULL_SCREEN(0), //全屏显示,PPT跟随父容器大小
        SHOW_COVERED(1); //PPT区域覆盖父容器

        private int type;

        LPPPTShowWay(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Any code other than 1, including negatives, falls back to SHOW_FULL_SCREEN, the same
         * result as code 0.
         */
        public static LPPPTShowWay from(int type) {
            switch (type) {
                case 0:
                    return SHOW_FULL_SCREEN;
                case 1:
                    return SHOW_COVERED;
                default:
                    return SHOW_FULL_SCREEN;
            }
        }
    }

    public enum LPUserState {
        /**
         * On Line
         */
        @SerializedName("0")
        Online(0),
        /**
         * Invisible mode
         */
        @SerializedName("1")
        Invisible(1);

        private int type;

        LPUserState(int type) {
            this.type = type;
        }

        public static LPUserState from(int type) {
            switch (type) {
                case 0:
                    return Online;
                case 1:
                    return Invisible;
                default:
                    return Online;
            }
        }

        public int getType() {
            return type;
        }

    }

    public enum LPSpeakState {
        @SerializedName("0")
        Free(0),
        @SerializedName("1")
        Limit(1);

        private int type;

        LPSpeakState(int type) {
            this.type = type;
        }

        /**
         * Unlike most lookups here, an unknown code falls back to Limit rather than to the first
         * constant, so bad input leaves speech restricted instead of free.
         */
        public static LPSpeakState from(int type) {
            switch (type) {
                case 0:
                    return Free;
                case 1:
                    return Limit;
                default:
                    return Limit;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Chooses the cache used by saveAwardTypeDrawable and getAwardTypeDrawable; Logo selects the
     * logo map, and every other value, including null, selects the picture map.
     */
    public enum AwardTypeDrawable {
        Logo, Picture
    }

    public enum LPEndType {
        @SerializedName("0")
        PC_HTML(0),

        @SerializedName("1")
        PC_Client(1),

        @SerializedName("2")
        PC_H5(2),

        @SerializedName("3")
        iOS(3),

        @SerializedName("4")
        Android(4),

        @SerializedName("5")
        PC_MAC_Client(5);

        private int type;

        LPEndType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Codes outside 0 to 5 fall back to PC_HTML, so an unknown code looks the same as code 0.
         */
        public static LPEndType from(int type) {
            switch (type) {
                case 0:
                    return PC_HTML;
                case 1:
                    return PC_Client;
                case 2:
                    return PC_H5;
                case 3:
                    return iOS;
                case 4:
                    return Android;
                case 5:
                    return PC_MAC_Client;
                default:
                    return PC_HTML;
            }
        }
    }

    public enum LPUserType {
        @Expose(serialize = true, deserialize = true)
        @SerializedName("0")
        Student(0),
        @Expose(serialize = true, deserialize = true)
        @SerializedName("1")
        Teacher(1),
        @Expose(serialize = true, deserialize = true)
        @SerializedName("2")
        Assistant(2),
        @Expose(serialize = true, deserialize = true)
        @SerializedName("3")
        Visitor(3);

        private int type;

        LPUserType(int type) {
            this.type = type;
        }

        /**
         * Codes outside 0 to 3 fall back to Student, the least privileged constant in this list.
         */
        public static LPUserType from(int type) {
            switch (type) {
                case 0:
                    return Student;
                case 1:
                    return Teacher;
                case 2:
                    return Assistant;
                case 3:
                    return Visitor;
                default:
                    return Student;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum LPFileType {
        @Expose(serialize = true, deserialize = true)
        @SerializedName("0")
        Origin(0),
        @Expose(serialize = true, deserialize = true)
        @SerializedName("1")
        H5(1),
        @Expose(serialize = true, deserialize = true)
        @SerializedName("2")
        Anim(2);

        public int type;

        LPFileType(int type) {
            this.type = type;
        }

        /**
         * Scans values() for a matching code instead of using a switch, and returns null rather
         * than a default when nothing matches. For example, from(2) gives Anim but from(3) gives
         * null, so callers must check for null.
         */
        public static LPFileType from(int type) {
            for (LPFileType fileType : LPFileType.values()) {
                if (fileType.type == type) {
                    return fileType;
                }
            }
            return null;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPLinkType {
        TCP(0), UDP(1);

        private int type;

        LPLinkType(int type) {
            this.type = type;
        }

        /**
         * Any code other than 1 is treated as TCP.
         */
        public static LPLinkType from(int type) {
            switch (type) {
                case 0:
                    return TCP;
                case 1:
                    return UDP;
                default:
                    return TCP;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * There is no from() here, so a stored code has to be matched against getType() by the caller.
     */
    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPGiftType {
        Cola(1), Coffee(2), OrangeJuice(3), IceTea(4), BarleyTea(5);

        private int type;

        LPGiftType(int type) {
            this.type = type;
        }

        /**
         * Codes outside 1 to 5, including 0, fall back to Cola.
         */
        public static LPGiftType from(int type) {
            switch (type) {
                case 1:
                    return Cola;
                case 2:
                    return Coffee;
                case 3:
                    return OrangeJuice;
                case 4:
                    return IceTea;
                case 5:
                    return BarleyTea;
                default:
                    return Cola;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum ShapeType {
        StraightLine, //直线
        Arrow, //单箭头
        DoubleArrow, //双箭头
        Rect, //矩形
        Oval, //椭圆
        Triangle, //三角形
        RectSolid, //矩形实心
        OvalSolid, //椭圆实心
        TriangleSolid, //三角形实心
        Text, //文本
        Point, //点
        Bitmap, //图片
        Doodle, //涂鸦
        DottedLine, //虚线
        MarkerDoodle, //涂鸦标记
        Mouse //鼠标
    }

    public enum LPResolutionType {
        /**
         * The codes do not follow picture size: _360 has code 4, above HIGH at 1 and even above
         * _1080 at 3, so codes must not be compared numerically to rank resolutions.
         */
        LOW(0), HIGH(1), _720(2), _1080(3), _360(4);

        private int type;

        LPResolutionType(int type) {
            this.type = type;
        }

        /**
         * Picks the highest tier whose minimum height the input reaches, checking from largest to
         * smallest. For example, height 540 fails 1080 and 720 but passes 480, giving HIGH's code
         * 1; height 400 gives _360's code 4; and 0 or any negative height gives LOW's code 0.
         */
        public static int getTypeValue(int height) {
            if (height >= 1080)
                return _1080.type;
            else if (height >= 720)
                return _720.type;
            else if (height >= 480)
                return HIGH.type;
            else if (height >= 360)
                return _360.type;
            else
                return LOW.type;
        }

        /**
         * Codes outside 0 to 4 fall back to LOW.
         */
        public static LPResolutionType from(int type) {
            switch (type) {
                case 0:
                    return LOW;
                case 1:
                    return HIGH;
                case 2:
                    return _720;
                case 3:
                    return _1080;
                case 4:
                    return _360;
                default:
                    return LOW;
            }
        }

        public int getTypeValue() {
            return type;
        }

        /**
         * Each tier maps to a fixed width that pairs with getResolutionHeight: _360 gives 480 by
         * 360, HIGH gives 640 by 480, _720 gives 1280 by 720, _1080 gives 1920 by 1080, and LOW
         * gives 320 by 240.
         */
        public int getResolutionWidth() {
            switch (this) {
                case _360:
                    return 480;
                case _720:
                    return 1280;
                case _1080:
                    return 1920;
                case HIGH:
                    return 640;
                case LOW:
                default:
                    return 320;
            }
        }

        /**
         * The height half of the same table; keep both switches in step when adding a tier.
         */
        public int getResolutionHeight() {
            switch (this) {
                case _360:
                    return 360;
                case _720:
                    return 720;
                case _1080:
                    return 1080;
                case HIGH:
                    return 480;
                case LOW:
                default:
                    return 240;
            }
        }
    }

    public enum LPMediaType {
        Video(0), Audio(1);

        private int type;

        LPMediaType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPAspectRatio {
        Fit,
        Fill
    }

    public enum MessageType {
        Text,
        Image,
        Emoji,
        EmojiWithName
    }

    public enum VideoDefinition {
        _1080P("1080p"), _720P("720p"), Super("super"), High("high"), Std("std"), Low("low");

        private String type;

        VideoDefinition(String type) {
            this.type = type;
        }

        /**
         * The input is an int code, but each constant carries a string. Code 0 returns null rather
         * than a definition, codes 1 to 5 rise from Std to _1080P, and any other code, such as 6
         * or -1, returns Low. Low is reachable only through that default.
         */
        public static VideoDefinition from(int type) {
            switch (type) {
                case 0:
                    return null;
                case 1:
                    return Std;
                case 2:
                    return High;
                case 3:
                    return Super;
                case 4:
                    return _720P;
                case 5:
                    return _1080P;
                default:
                    return Low;
            }
        }

        public String getType() {
            return type;
        }
    }

    public enum LPPlayerAction {
        @SerializedName("add")
        ADD("add"),
        @SerializedName("remove")
        REMOVE("remove"),
        @SerializedName("reposition")
        REPOSITION("reposition"),
        @SerializedName("stick")
        STICK("stick"),
        @SerializedName("max")
        MAX("max"),
        @SerializedName("full")
        FULL("full"),
        @SerializedName("normal")
        NORMAL("normal");

        private String action;

        LPPlayerAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * Levels rise with loudness from NONE at 0 to HIGH at 3, so they can be compared numerically.
     */
    public enum VolumeLevel {
        NONE(0), LOW(1), MIDDLE(2), HIGH(3);


        private int level;

        VolumeLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Codes grow as quality gets worse, from EXCELLENT at 0 to TERRIBLE at 3.
     */
    public enum MediaNetworkQuality {
        EXCELLENT(0), GOOD(1), BAD(2), TERRIBLE(3);

        private int quality;

        MediaNetworkQuality(int quality) {
            this.quality = quality;
        }

        public int getQuality() {
            return quality;
        }
    }

    public enum RoomLayoutMode {
        GALLERY(1), BOARD(2), SPEECH(3);

        private int layoutMode;

        RoomLayoutMode(int layoutMode) {
            this.layoutMode = layoutMode;
        }

        /**
         * Codes outside 1 to 3 fall back to BOARD, not to GALLERY, which has the lowest code.
         */
        public static RoomLayoutMode from(int type) {
            switch (type) {
                case 1:
                    return GALLERY;
                case 2:
                    return BOARD;
                case 3:
                    return SPEECH;
                default:
                    return BOARD;
            }
        }

        public int getLayoutMode() {
            return layoutMode;
        }
    }

    public enum LPVideoViewType {
        SURFACE_VIEW, TEXTURE_VIEW
    }

    public enum LPDualTeacherInteractionEffect {

        LIKE("like"),
        GOLD("gold"),
        BOMB("bomb");

        private String name;

        LPDualTeacherInteractionEffect(String name) {
            this.name = name;
        }

        public String getEffectName() {
            return name;
        }
    }

    public enum MediaSource {
        Camera(0),
        ScreenShare(1),
        MediaFile(2);

        private int source;

        MediaSource(int source) {
            this.source = source;
        }

        public int getSourceType() {
            return source;
        }

        /**
         * Codes outside 0 to 2 fall back to Camera.
         */
        public static MediaSource from(int type) {
            switch (type) {
                case 0:
                    return Camera;
                case 1:
                    return ScreenShare;
                case 2:
                    return MediaFile;
                default:
                    return Camera;
            }
        }
    }

    public enum MediaSourceType {

        MainCamera,

        ExtCamera,

        Media,

        MainScreenShare,

        ExtScreenShare,

        ExtMedia

    }

    public enum VoiceType {
        VOICE_CALL(0),
        VOICE_MEDIA(1);


        private int voiceType;

        VoiceType(int voiceType) {
            this.voiceType = voiceType;
        }

        public int getVoiceType() {
            return voiceType;
        }
    }

    /**
     * Each constant carries a fixed string key, returned by getComponentType().
     */
    public enum ComponentType {
        Answerer("tool_answer"),
        Responder("tool_answer_racer"),
        Timer("tool_timer");

        private String componentType;

        ComponentType(String componentType) {
            this.componentType = componentType;
        }

        public String getComponentType() {
            return componentType;
        }
    }

    public enum TemplateType {
        @SerializedName("elite")
        ELITE("elite"),
        @SerializedName("liveWall")
        LIVE_WALL("liveWall"),
        @SerializedName("doubleCamera")
        DOUBLE_CAMERA("doubleCamera"),
        @SerializedName("video")
        VIDEO("video");

        @SerializedName(value = "template_name", alternate = "name")
        private String templateName;

        TemplateType(String templateName) {
            this.templateName = templateName;
        }

        public String getTemplateName() {
            return templateName;
        }
    }

    public enum LPExamQuizType {
        @SerializedName("0")
        EXAM_ONLY(0),

        @SerializedName("1")
        EXAM_ALL(1);
        private int type;

        LPExamQuizType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Codes start at 1, not 0, and have no from(), so a code outside 1 to 4 has no matching
     * constant.
     */
    public enum LPQuizType {
        @SerializedName("1")
        SINGLE_CHOICE(1),
        @SerializedName("2")
        MUlTI_CHOICE(2),
        @SerializedName("3")
        SHORT_QUIZ(3),
        @SerializedName("4")
        JUDGEMENT_QUIZ(4);
        private int type;

        LPQuizType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Codes 1 to 5 follow the order of the quiz steps, from add through delete; Gson maps them
     * through the matching string names.
     */
    public enum LPQuizCacheStauts {
        @SerializedName("1")
        QUIZ_ADD(1),
        @SerializedName("2")
        QUIZ_START(2),
        @SerializedName("3")
        QUIZ_END(3),
        @SerializedName("4")
        QUIZ_SOLUTION(4),
        @SerializedName("5")
        QUIZ_DELETE(5);
        private int type;

        LPQuizCacheStauts(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPForbidChatType {
        TYPE_ALL,//全员禁言
        TYPE_GROUP//分组禁言
    }

    /**
     * The code is both a public field and readable through getStatus(), so callers may read it
     * either way.
     */
    public enum CloudRecordStatus {
        Stopped(0),
        Recording(1),
        Paused(2);
        public int status;

        CloudRecordStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * A save with an empty or null URL, or a null drawable, is silently ignored. The map for the
     * chosen kind is created on first use, and saving the same URL again replaces the earlier
     * drawable. Because any type other than Logo, including null, goes to the picture map, a null
     * type stores into the picture map.
     */
    public static void saveAwardTypeDrawable(String url, Drawable drawable, AwardTypeDrawable type) {
        if (!TextUtils.isEmpty(url) && drawable != null) {
            if (type == AwardTypeDrawable.Logo) {
                if (awardTypeLogoDrawable == null) {
                    awardTypeLogoDrawable = new HashMap<>();
                }
                awardTypeLogoDrawable.put(url, drawable);
            } else {
                if (awardTypeDrawable == null) {
                    awardTypeDrawable = new HashMap<>();
                }
                awardTypeDrawable.put(url, drawable);
            }
        }
    }

    @Nullable
    public static Drawable getAwardTypeDrawable(String url, AwardTypeDrawable type) {
        if (type == AwardTypeDrawable.Logo) {
            if (awardTypeLogoDrawable == null) return null;
            return awardTypeLogoDrawable.get(url);
        } else {
            if (awardTypeDrawable == null) return null;
            return awardTypeDrawable.get(url);
        }
    }

    public enum StudyRoomMode {
        /**
         * None Mode
         */
        @SerializedName("0")
        None(0),

        /**
         * Self Study Mode
         */
        @SerializedName("1")
        SelfStudy(1),

        /**
         * Discuss Mode
         */
        @SerializedName("2")
        Discuss(2),

        /**
         * Tutor Mode
         */
        @SerializedName("3")
        Tutor(3),

        /**
         * single tutor mode
         */
        @SerializedName("4")
        SingleTutor(4),

        /**
         * group Tutor mode
         */
        @SerializedName("5")
        GroupTutor(5);

        private int mode;

        StudyRoomMode(int mode) {
            this.mode = mode;
        }

        public int getStudyRoomModeValue() {
            return mode;
        }

        /**
         * Code 0 and every unknown code both return None, so None is also the fallback for bad
         * input.
         */
        public static StudyRoomMode from(int type) {
            switch (type) {
                case 1:
                    return StudyRoomMode.SelfStudy;
                case 2:
                    return StudyRoomMode.Discuss;
                case 3:
                    return StudyRoomMode.Tutor;
                case 4:
                    return StudyRoomMode.SingleTutor;
                case 5:
                    return StudyRoomMode.GroupTutor;
                case 0:
                default:
                    return StudyRoomMode.None;
            }
        }

        /**
         * true for the SelfStudy and Discuss modes
         */
        public boolean isGalleryLayout() {
            // Comparing the stored codes works because each constant has its own distinct code, so
            // this is equivalent to checking for the two constants directly.
            return mode == SelfStudy.mode
                    || mode == Discuss.mode;
        }
    }

    public enum MediaState {
        /**
         * Normal
         */
        @SerializedName("0")
        Normal(0),
        /**
         * Unavailable
         */
        @SerializedName("1")
        Unavailable(1),
        /**
         * Permission Exception
         */
        @SerializedName("2")
        PermissionDeny(2),
        /**
         * Occupied
         */
        @SerializedName("3")
        Occupied(3),
        /**
         * Backstage
         */
        @SerializedName("4")
        Backstage(4),
        @SerializedName("5")
        None(5);

        /**
         * The code is public as well as readable through getState(); None uses 5, after all the
         * other states.
         */
        public int state;

        MediaState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public enum SmallClassTemplateType {
        @SerializedName("1")
        DEFAULT(1),
        @Deprecated
        @SerializedName("2")
        SECOND(2),
        @SerializedName("3")
        ONEONONE(3);
        private int type;

        SmallClassTemplateType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Play state sent with a cloud video broadcast. No constant of it is named in this code.
     */
    public enum LPCloudVideoStatus {
    }

    /**
     * Kind of a coupon, read from its "type" key. No constant of it is named in this code.
     */
    public enum CouponType {
    }

    /**
     * State of a PK vote. No constant of it is named in this code.
     */
    public enum LPPKStatus {
    }

    /**
     * Kind of a bonus points rank list, read from its "type" key. No constant of it is named in
     * this code.
     */
    public enum BonusPointType {
    }
}
