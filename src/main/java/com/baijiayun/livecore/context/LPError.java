/*
 * Defines the negative integer codes used to report errors, warnings and status events, and a
 * mutable value object that carries one code with a message, an optional cause and an optional
 * audition end link. The static getNewError factories simply pick a constructor.
 * getNewError(Throwable) turns any throwable into an error: it keeps the code and message of an
 * LPException and falls back to the HTTP code for anything else. Every field can still be changed
 * through its setter after construction.
 */
package com.baijiayun.livecore.context;

/**
 * CODE_ERROR_OPEN_AUDIO_RECORD_FAILED  * 功能框架报错code
 * CODE_ERROR_STATUS_ERROR,  * 登录成功之前进行调用了函数，
 * CODE_ERROR_NETWORK_FAILURE,  * 网络出现问题
 * CODE_ERROR_HTTP,  * http通讯错误
 * CODE_ERROR_JSON_PARSE_FAIL,  * json解析错误
 * CODE_ERROR_INVALID_PARAMS,  * 无效的参数，如空指针或者空字符串
 * CODE_ERROR_INVALID_ARGUMENT, invalid argument for online user list callback
 * CODE_ERROR_INVALID_SIGNAL_KEY, invalid signal transfer key
 * CODE_ERROR_INVALID_SIGNAL_VALUE, invalid signal transfer value
 * CODE_ERROR_INVALID_USER_ROLE, invalid target user role fot signal transfer
 * CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH, invalid signal transfer frequency
 * CODE_ERROR_OPEN_AUDIO_CAMERA_FAILED  * 打开音视频设备时没有合适的设置，如：需要打开麦克风或者摄像头时，麦克风与摄像头都没有打开
 * CODE_ERROR_DEVICE_NOT_SUPPORTED  * 设备不支持，比如初始化音频设备失败时候的错误错误，这种情况按照实际情况提示用户
 * CODE_ERROR_NETWORK_WIFI,  * 网络切换为wifi
 * CODE_ERROR_NETWORK_MOBILE,  * 网络切换为手机网络
 * CODE_ERROR_MAX_STUDENT  * 班级人数溢出错误
 * CODE_ERROR_ROOMSERVER_LOSE_CONNECTION  * roomserver连接断开
 * CODE_ERROR_LOGIN_CONFLICT  * 两个账号互踢，这里是指老师上线的时候其他老师被踢
 * CODE_ERROR_PERMISSION_DENY  * 该用户没有发布或订阅的权限
 * CODE_RECONNECT_SUCCESS  * 重连成功
 * CODE_ERROR_ROOMSERVER_FAILED  * 因未知原因导致登陆Roomserver失败
 * CODE_ERROR_MEDIA_SERVER_CONNECT_FAILED  * 用户连接Mediaserver失败，流媒体相关
 * CODE_ERROR_MEDIA_PLAY_FAILED  * 播放失败
 */

public class LPError {

    // 尽量不要使用-10之前的code，已经用完了
    public static final int CODE_ERROR_NETWORK_FAILURE = -1;
    public static final int CODE_ERROR_NETWORK_MOBILE = -2;
    public static final int CODE_ERROR_NETWORK_WIFI = -3;
    public static final int CODE_ERROR_HTTP = -4;
    public static final int CODE_ERROR_JSON_PARSE_FAIL = -5;
    public static final int CODE_ERROR_INVALID_PARAMS = -6;
    public static final int CODE_ERROR_ROOMSERVER_FAILED = -7;
    public static final int CODE_ERROR_OPEN_AUDIO_RECORD_FAILED = -8;
    public static final int CODE_ERROR_OPEN_AUDIO_CAMERA_FAILED = -9;
    public static final int CODE_ERROR_MAX_STUDENT = -10;
    public static final int CODE_ERROR_ROOMSERVER_LOSE_CONNECTION = -11;
    public static final int CODE_ERROR_LOGIN_CONFLICT = -12;
    public static final int CODE_ERROR_PERMISSION_DENY = -13;
    /**
     * This code reports a success, not a failure, so receiving an LPError does not by itself mean
     * something went wrong; check the code first.
     */
    public static final int CODE_RECONNECT_SUCCESS = -14;
    public static final int CODE_ERROR_STATUS_ERROR = -15;
    public static final int CODE_ERROR_MEDIA_SERVER_CONNECT_FAILED = -16;
    public static final int CODE_ERROR_MEDIA_PLAY_FAILED = -17;
    public static final int CODE_ERROR_CHATSERVER_LOSE_CONNECTION = -18;
    public static final int CODE_ERROR_MESSAGE_SEND_FORBID = -19;  //禁言
    public static final int CODE_ERROR_VIDEO_PLAY_EXCEED = -20;  //请求播放视频上限
    public static final int CODE_ERROR_LOGIN_KICK_OUT = -21;  // 踢出房间
    public static final int CODE_ERROR_FORBID_RAISE_HAND = -22; // 举手被限制
    public static final int CODE_ERROR_NEW_SMALL_COURSE = -23;  // 助教创建了新的小班课
    public static final int CODE_ERROR_ENTER_ROOM_FORBIDDEN = -24; // 兑换券无效
    public static final int CODE_ERROR_INVALID_SIGNAL_KEY = -25; // invalid key when transfer signal
    public static final int CODE_ERROR_INVALID_SIGNAL_VALUE = -26; // invalid value when transfer signal
    public static final int CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH = -27; // too high frequency when transfer signal
    public static final int CODE_ERROR_INVALID_USER_ROLE = -28; // invalid target user role fot signal transfer
    public static final int CODE_ERROR_INVALID_ARGUMENT = -29; // invalid argument for online user list callback
    public static final int CODE_ERROR_FORBID_AUDIO_DISABLE = -31;  //禁止自己打开声音
    public static final int CODE_ERROR_MIC_OPEN_FORBID = -32;  //Mic权限不可申请
    /**
     * Warnings share the same numbering space as errors: -33 and -34 are warnings, not failures.
     */
    public static final int CODE_WARNING_PLAYER_LAG = -33;  //视频卡顿警告
    public static final int CODE_WARNING_PLAYER_MEDIA_SUBSCRIBE_TIME_OUT = -34; //播放器订阅超时警告
    public static final int CODE_ERROR_WEBRTC_SERVER_DISCONNECTED = -35; //WebRTC服务器断开连接
    public static final int CODE_ERROR_QUESTION_SEND_FORBID = -36; //QA 禁言
    public static final int CODE_ERROR_OUTOF_VIDEO_RESOLUTION_LOW = -37; // 低分辨率达到上限
    public static final int CODE_ERROR_OUTOF_VIDEO_RESOLUTION_HIGH = -38; // 高级分辨率达到上限
    public static final int CODE_ERROR_LOGIN_UNIQUE_CONFLICT = -39; // 同一设备，同一用户，不同登录码
    public static final int CODE_ERROR_LOGIN_AUDITION = -40; // 用户试听结束
    public static final int CODE_ERROR_DEVICE_NOT_SUPPORTED = -41; //设备不支持，如初始化音频设备失败，这种情况按照实际情况提示用户

    /**
     * No codes from -42 through -47 are declared here; numbering picks up again at -48.
     */
    public static final int CODE_ERROR_HOST_UNKNOW = -48;
    public static final int CODE_ERROR_MASTERSERVER_LOSE_CONNECTION = -49;
    public static final int CODE_ERROR_NO_CAMERA_PERMISSION = -50;
    public static final int CODE_ERROR_EXCEED_MAX_STREAM_NUMBER = -51; // 学生达到讲师后台人数
    public static final int CODE_ERROR_CLASS_EXPIRED = -52; //班级过期
    public static final int CODE_ERROR_CLASS_NOT_STARTED = -53; //班级未开始
    public static final int CODE_ERROR_STUDENT_BACKSTAGE = -54; //学生被加入后台
    public static final int CODE_ERROR_STUDENT_UNAVAILABLE = -55; //学生在后台
    public static final int CODE_ERROR_STUDENT_OCCUPIED = -56; //学生位已被占用
    public static final int CODE_ERROR_SCREEN_SHARE = -57; // 不支持共享屏幕
    public static final int CODE_ERROR_CAMERA_SHARE = -58; // 不支持switch camera
    public static final int CODE_ERROR_LOGOUT_CLASS_ROOM_CLOSE = -59; // 老师已经下课
    public static final int CODE_ERROR_LOGOUT_PRESENTER_LEAVE = -60; // 老师离开了
    public static final int CODE_ERROR_RED_PACKET_LOW_SENSITIVITY = -61;
    public static final int CODE_ERROR_LOGIN_KICK_OUT_WITHOUT_BLOCK = -62; // 踢出房间，不能再登录
    public static final int CODE_ERROR_FILE_LOAD_NO_MORE = -63; // 链接方式无更多数据
    public static final int CODE_ERROR_CLOUD_FILE_DELETE_ERROR = -64; // 外链用户没有权限删除云课件，返回错误码
    public static final int CODE_ERROR_WEBRTC_TYPE_NOT_SUPPORT = -63; // unsupported type of webrtc video stream


    /**
     * Held as an int but returned widened to long by getCode(), so comparing getCode() with these
     * int constants still matches (-4 == -4L).
     */
    private int code;
    /**
     * An empty string for code-only errors; otherwise the value passed in or the cause's
     * getMessage(), either of which may be null.
     */
    private String message;
    /**
     * Null unless the error was built from a throwable or set later through setException.
     */
    private Throwable exception;
    /**
     * Only the four-argument constructor and setAuditionEndLink fill this; every other constructor
     * leaves it null.
     */
    private String auditionEndLink;

    /**
     * The message starts as an empty string rather than null, so getMessage() on a code-only error
     * returns "".
     */
    public LPError(int code) {
        this.code = code;
        message = "";
    }

    public LPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The message is copied from the cause once, at construction, so e must not be null, and a
     * later setMessage changes only the text, not the stored throwable.
     */
    public LPError(int code, Throwable e) {
        this.code = code;
        this.exception = e;
        message = e.getMessage();
    }

    /**
     * The exception stays null on this path, so getException() returns null unless setException is
     * called afterwards.
     */
    public LPError(int code, String msg, String auditionEndLink) {
        this.code = code;
        this.message = msg;
        this.auditionEndLink = auditionEndLink;
    }

    public static LPError getNewError(int code) {
        return new LPError(code);
    }

    public static LPError getNewError(int code, String message) {
        return new LPError(code, message);
    }

    /**
     * An LPException keeps its own code and message, and the same throwable is attached through
     * setException. Any other throwable becomes CODE_ERROR_HTTP: for example, a RuntimeException
     * with message "boom" yields code -4, message "boom" and that exception as the cause. Because
     * the fallback calls getMessage on it, t must not be null.
     */
    public static LPError getNewError(Throwable t) {
        if (t instanceof LPException) {
            LPException e = (LPException) t;
            LPError lpError = new LPError(e.getErrorCode(), e.getMessage());
            lpError.setException(t);
            return lpError;
        }
        return new LPError(CODE_ERROR_HTTP, t);
    }

    public static LPError getNewError(int code, Throwable e) {
        return new LPError(code, e);
    }

    public static LPError getNewError(int code, String msg, String auditionEndLink) {
        return new LPError(code, msg, auditionEndLink);
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns long although the field and setCode use int, so a stored value always fits and sign
     * is preserved, for example -21 stays -21L.
     */
    public long getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }

    public void setAuditionEndLink(String auditionEndLink) {
        this.auditionEndLink = auditionEndLink;
    }

    public String getAuditionEndLink() {
        return auditionEndLink;
    }
}
