/*
 * Static entry point that holds settings shared across the process and creates a LiveRoomImpl for
 * each enterRoom call. A launch URL is parsed into an LPSignEnterRoomModel and handed to the
 * validating sign overload. The deprecated room-id overloads chain down to the eleven-argument
 * one, and the join-code overloads go to the room's code-entry methods. The overloads that
 * validate input report the first problem through listener.onLaunchError and still return the
 * room, which was never entered. The room-status listener from setLPRoomStatusListener is read at
 * each entry, so it must be set before enterRoom for that room to get it. init is meant to run
 * once at application start.
 */
package com.baijiayun.livecore;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.bumptech.glide.Glide;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.CrashHandler;
import com.baijiayun.livecore.utils.LPLogger;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LiveSDK {
    /**
     * May stay null until getDeployType fills in the default, so reading it directly can give
     * null.
     */
    public static LPConstants.LPDeployType deployType;
    /**
     * Default domain parts; enterRoom(launchUrl) overwrites the prefix on every call, and the
     * suffix and API prefix only when the URL gives them.
     */
    public static String customEnvironmentInfix = "at";
    public static String customEnvironmentPrefix = null;
    public static String customEnvironmentSuffix = "baijiayun.com";
    public static String customAPIPrefix = "www";

    public static boolean AUTO_PLAY_SHARING_SCREEN_AND_MEDIA = true;
    /**
     * Read through getAudioOutput, which substitutes VOICE_CALL while this is null.
     */
    private static LPConstants.VoiceType voiceType;

    public static boolean checkTeacherUnique = false;

    // 是否使用IJKPlayer拉流 默认false
    public static boolean USE_IJK_PULL_STREAM = false;

    /**
     * Shared by every room created after it is set; it is attached at entry and not to rooms that
     * already exist.
     */
    private static LPRoomStatusListener lpRoomStatusListener;

    //设置trtc video 分辨率模式 true 方向采用横屏模式 false 方向采用竖屏模式
    public static boolean IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = true;

    public static boolean ENABLE_AUTO_LOAD_AWARD_DRAWABLE = false;//默认false 不自动加载

    /**
     * Each parameter is looked up under one key and, if that is missing or empty, under a second
     * spelling. Parsing failures for group and user type fall back to defaults silently, and only
     * avatar decoding and the room id can end the launch early.
     */
    public static LiveRoom enterRoom(Context context, String launchUrl, LPLaunchListener listener) {
        LiveRoom liveRoom = new LiveRoomImpl(context.getApplicationContext());
        Uri uri = Uri.parse(launchUrl);
        String userName = uri.getQueryParameter("userName");
        if (TextUtils.isEmpty(userName)) userName = uri.getQueryParameter("user_name");


        // The fallback key for the user type is user_role, not user_type.
        String userTpe = uri.getQueryParameter("userType");
        if (TextUtils.isEmpty(userTpe)) userTpe = uri.getQueryParameter("user_role");


        String roomIdStr = uri.getQueryParameter("roomId");
        if (TextUtils.isEmpty(roomIdStr)) roomIdStr = uri.getQueryParameter("room_id");


        String userNumber = uri.getQueryParameter("userNumber");
        if (TextUtils.isEmpty(userNumber)) userNumber = uri.getQueryParameter("user_number");


        // Here the snake_case key is tried first, the reverse of the order used for the name,
        // role, room id and number above.
        String replaceUserNumber = uri.getQueryParameter("replace_user_number");
        if (TextUtils.isEmpty(replaceUserNumber)) replaceUserNumber = uri.getQueryParameter("replaceUserNumber");

        String replaceUserRole = uri.getQueryParameter("replace_user_role");
        if (TextUtils.isEmpty(replaceUserRole)) replaceUserRole = uri.getQueryParameter("replaceUserRole");

        String avatar = uri.getQueryParameter("userAvatar");
        if (TextUtils.isEmpty(avatar)) avatar = uri.getQueryParameter("user_avatar");

        // Sign has no fallback key, and its absence is rejected by the sign overload this method
        // delegates to.
        String sign = uri.getQueryParameter("sign");
        String groupStr = uri.getQueryParameter("groupId");
        if (TextUtils.isEmpty(groupStr)) groupStr = uri.getQueryParameter("group_id");

        // Four keys in priority order; the first non-empty one wins.
        String privateDomain = uri.getQueryParameter("private_domain");
        if (TextUtils.isEmpty(privateDomain)) privateDomain = uri.getQueryParameter("privateDomain");
        if (TextUtils.isEmpty(privateDomain)) privateDomain = uri.getQueryParameter("private_domain_prefix");
        if (TextUtils.isEmpty(privateDomain)) privateDomain = uri.getQueryParameter("privateDomainPrefix");
        // Assigned even when every key is absent, so a URL without a private domain clears a
        // prefix set by an earlier launch. The suffix and API prefix below instead keep their
        // earlier values.
        customEnvironmentPrefix = privateDomain;

        String privateDomainSuffix = uri.getQueryParameter("private_domain_suffix");
        if (TextUtils.isEmpty(privateDomainSuffix)) privateDomainSuffix = uri.getQueryParameter("privateDomainSuffix");
        if (!TextUtils.isEmpty(privateDomainSuffix)) customEnvironmentSuffix = privateDomainSuffix;

        String apiDomainPrefix = uri.getQueryParameter("api_domain_prefix");
        if (TextUtils.isEmpty(apiDomainPrefix)) apiDomainPrefix = uri.getQueryParameter("apiDomainPrefix");
        if (!TextUtils.isEmpty(apiDomainPrefix)) customAPIPrefix = apiDomainPrefix;

        String customStr = uri.getQueryParameter("customStr");


        // -1 is the group used when none is given or the value is not an integer, matching what
        // the deprecated overloads pass.
        int group = -1;

        if (!TextUtils.isEmpty(avatar)) {
            try {
                // getQueryParameter has already decoded once, so this is a second decode. For
                // example, %253A becomes %3A after the first pass and ':' after this one, and a
                // literal '+' is kept. A value that cannot be decoded again is kept as it is.
                avatar = URLDecoder.decode(avatar.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "userAvatar UnsupportedEncodingException"));
                return liveRoom;
            }
        }

        if (!TextUtils.isEmpty(groupStr)) {
            try {
                // For example "12a" throws, the trace is printed and the user enters with group
                // -1.
                group = Integer.parseInt(groupStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A missing or non-numeric roomId is reported through listener.onLaunchError with code -6.
        long roomId = 0;
        if (!TextUtils.isEmpty(roomIdStr)) {
            try {
                // A negative id such as "-5" parses here and passes this method, but the sign
                // overload then reports "roomId < 0".
                roomId = Long.parseLong(roomIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Clearing the string lets the single check below handle both a missing id and an
                // unparsable one.
                roomIdStr = null;
            }
        }
        // Returns the room created at the start of this method, which was never entered.
        if (TextUtils.isEmpty(roomIdStr)) {
            if (listener != null)
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "roomId is invalid"));
            return liveRoom;
        }
        // A missing or non-numeric type leaves 0, which LPUserType.from maps to a type.
        int userType = 0;
        if (!TextUtils.isEmpty(userTpe)) {
            try {
                userType = Integer.parseInt(userTpe);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        LPUserModel lpUserModel = new LPUserModel();
        lpUserModel.name = userName;
        lpUserModel.number = userNumber;
        lpUserModel.type = LPConstants.LPUserType.from(userType);
        lpUserModel.groupId = group;
        lpUserModel.avatar = avatar;

        // The sign may still be null at this point; the sign overload's empty-sign check reports
        // it.
        LPSignEnterRoomModel lpSignEnterRoomModel = new LPSignEnterRoomModel(roomId, lpUserModel, sign);
        lpSignEnterRoomModel.customStr = customStr;
        lpSignEnterRoomModel.replaceUserRole = replaceUserRole;
        lpSignEnterRoomModel.replaceUserNumber = replaceUserNumber;

        // The sign overload creates its own LiveRoomImpl, so on success the room from the start of
        // this method is dropped.
        return enterRoom(context, lpSignEnterRoomModel, listener);
    }

    /**
     * 加入直播间 返回一个LiveRoom对象
     *
     * @param context  上下文
     * @param roomId   直播间id
     * @param userId   用户id
     * @param userName 用户昵称
     * @param userType 用户在直播间的身份:助教用LPUserType.Assistant,老师用LPUserType.Teacher, 学生用LPUserType.Student
     * @param avatar   用户头像
     * @param sign     签名
     * @param listener 进入直播间的结果监听
     * @return LiveRoom 对象
     */
    @Deprecated
    public static LiveRoom enterRoom(Context context, long roomId, String userId, String userName, LPConstants.LPUserType
            userType, String avatar, String sign, LPLaunchListener listener) {
        // Group -1 means the same as an absent group in a launch URL.
        return enterRoom(context, roomId, -1, userId, userName, userType, avatar, sign, listener);
    }

    /**
     * 跟上面的一样，要分组的时候，用这个方法进入房间
     * 不分组可用旧方法
     *
     * @param context  上下文
     * @param roomId   直播间id
     * @param groupId  分组号
     * @param userId   用户id
     * @param userName 用户昵称
     * @param userType 用户在直播间的身份:助教用LPUserType.Assistant,老师用LPUserType.Teacher, 学生用LPUserType.Student
     * @param avatar   用户头像
     * @param sign     签名
     * @param listener 进入直播间的结果监听
     * @return LiveRoom 对象
     */
    @Deprecated
    public static LiveRoom enterRoom(Context context, long roomId, int groupId, String userId,
                                     String userName, LPConstants.LPUserType userType,
                                     String avatar, String sign, LPLaunchListener listener) {
        // Empty strings stand for "no replacement" in both replace fields.
        return enterRoom(context, roomId, groupId, userId, userName, userType, avatar, sign,"","", listener);
    }

    @Deprecated
    public static LiveRoom enterRoom(Context context, long roomId, int groupId, String userId,
                                     String userName, LPConstants.LPUserType userType,
                                     String avatar, String sign,String replaceUserNumber, String replaceUserRole, LPLaunchListener listener) {
        // A null context throws instead of going to the listener, unlike every check below.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());
        // Checks run in order, room id, then user fields, then sign, and only the first failure is
        // reported. A room id of 0 is not rejected.
        if (roomId < 0) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "roomId < 0"));
            }
            return liveRoom;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || userType == null) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "userNumber == null || userName == null || userType == null"));
            }
            return liveRoom;
        }
        if (TextUtils.isEmpty(sign)) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "sign == null"));
            }
            return liveRoom;
        }

        // Only the avatar is normalised; other strings are passed on exactly as received.
        if (avatar == null)
            avatar = "";
        // Attached before entering so that status events raised during entry reach the listener.
        if (lpRoomStatusListener != null)
            liveRoom.setRoomStatusListener(lpRoomStatusListener);
        liveRoom.enterRoomWithRoomId(roomId, groupId, userId, userName, userType, avatar, sign,replaceUserNumber,replaceUserRole,listener);
        return liveRoom;
    }

    @Deprecated
    public static LiveRoom enterRoom(Context context, long roomId, IUserModel userModel, String sign, LPLaunchListener listener) {
        // Unpacks the user model into the group overload; a null userModel throws
        // NullPointerException here.
        return enterRoom(context, roomId, userModel.getGroup(), userModel.getNumber(), userModel.getName(),
                userModel.getType(), userModel.getAvatar(), sign, listener);
    }

    /**
     * JoinCode加入直播间 返回一个LiveRoom对象
     *
     * @param context  上下文
     * @param joinCode joinCode
     * @param userName 昵称
     * @param listener 进入直播间的结果监听
     * @return LiveRoom 对象
     */
    @Deprecated
    public static LiveRoom enterRoom(Context context, String joinCode, String userName, LPLaunchListener listener) {
        // Passes null for the user type and the replace value.
        return enterRoom(context, joinCode, userName, null, null, listener);
    }

    @Deprecated
    public static LiveRoom enterRoom(@NonNull Context context, @NonNull String joinCode, @NonNull String nickName, LPConstants.LPUserType userType, String replace, LPLaunchListener listener) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());
        // Only the nickname is validated here; the join code, user type and replace value are
        // passed on as given.
        if (TextUtils.isEmpty(nickName)) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "userName == null"));
            }
            return liveRoom;
        }
        if (lpRoomStatusListener != null)
            liveRoom.setRoomStatusListener(lpRoomStatusListener);
        liveRoom.enterRoomWithCode(joinCode, nickName,userType,replace,listener);
        return liveRoom;
    }

    /**
     * JoinCode加入直播间 返回一个LiveRoom对象
     *
     * @param context 上下文
     * @param model   构建的livemodel类
     * @param listener 进入直播间的结果监听
     * @return LiveRoom 对象
     */
    public static LiveRoom enterRoom(@NonNull Context context, LPJoinCodeEnterRoomModel model, LPLaunchListener listener) {
        // No field of the model is validated here; any checks happen in enterRoomWithJoinCode.
        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());
        if (lpRoomStatusListener != null)
            liveRoom.setRoomStatusListener(lpRoomStatusListener);
        liveRoom.enterRoomWithJoinCode(model, listener);
        return liveRoom;
    }


    /**
     * Sign加入直播间 返回一个LiveRoom对象
     *
     * @param context  上下文
     * @param model    构建的livemodel类
     * @param listener 进入直播间的结果监听
     */
    public static LiveRoom enterRoom(@NonNull Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());
        // Same checks and order as the deprecated room-id overload, read from the model's fields
        // instead of parameters.
        if (model.roomId < 0) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "roomId < 0"));
            }
            return liveRoom;
        }
        if (TextUtils.isEmpty(model.userNumber) || TextUtils.isEmpty(model.userName) || model.userType == null) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "userNumber == null || userName == null || userType == null"));
            }
            return liveRoom;
        }
        if (TextUtils.isEmpty(model.sign)) {
            if (listener != null) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_INVALID_PARAMS, "sign == null"));
            }
            return liveRoom;
        }

        if (lpRoomStatusListener != null)
            liveRoom.setRoomStatusListener(lpRoomStatusListener);
        liveRoom.enterRoomWithSign(model, listener);
        return liveRoom;
    }

    /**
     * Lazily defaults to Product, so calling setDeployType(null) makes later reads return Product
     * again.
     */
    public static LPConstants.LPDeployType getDeployType() {
        if (deployType == null) {
            deployType = LPConstants.LPDeployType.Product;
        }
        return deployType;
    }

    public static void setDeployType(LPConstants.LPDeployType deployType) {
        LiveSDK.deployType = deployType;
    }

    /**
     * 设置声音输出，目前可以选择声音的输出是从扬声器，还是听筒
     *
     * @param voiceType 声音的输出是从扬声器，还是听筒
     */
    public static void setAudioOutput(LPConstants.VoiceType voiceType) {
        LiveSDK.voiceType = voiceType;
    }


    /**
     * Lazily defaults to VOICE_CALL the first time it is read while unset.
     */
    public static LPConstants.VoiceType getAudioOutput() {
        if (voiceType == null) {
            voiceType = LPConstants.VoiceType.VOICE_CALL;
        }
        return voiceType;
    }

    public static void getWebRTCZipLog(Context context, LogUtil.ZipFileListener zipFileListener) {
        // Delegates directly to the RTC library's log zipping; the listener receives its result.
        LogUtil.getZipLogFile(context, zipFileListener);
    }

    public static void init(Application application) {
        // cb is a static field, so it is already initialised when init runs even though it is
        // declared further down.
        QbSdk.initX5Environment(application, cb);
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // When the UI is hidden Glide's memory cache is cleared completely; any other
                // level is passed to Glide to trim as it sees fit.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    Glide.get(application).clearMemory();
                } else {
                    Glide.get(application).onTrimMemory(level);
                }
                LPLogger.e("glide", "onTrimMemory " + level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // Low memory clears Glide's cache and also sends a debug log through
                // AliYunLogHelper, which onTrimMemory does not.
                Glide.get(application).clearMemory();
                AliYunLogHelper.getInstance().addDebugLog("Glide onLowMemory");
                LPLogger.e("glide", "onLowMemory");
            }
        });

        CrashHandler.getInstance().initCrashHandler(application);

        // Replaces RxJava's global error handler process-wide, so errors RxJava cannot deliver are
        // logged by message instead of getting its default handling.
        RxJavaPlugins.setErrorHandler(throwable -> LPLogger.e("rxjava error " + throwable.getMessage()));

    }

    /**
     * Only the view result is acted on: false is also sent to the AliYun debug log, while
     * core-init completion is ignored.
     */
    private static QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

        @Override
        public void onCoreInitFinished() {

        }

        @Override
        public void onViewInitFinished(boolean b) {

            Log.e("QbSdk", "onViewInitFinished is " + b);
            if (!b) {
                AliYunLogHelper.getInstance().addDebugLog("QbSdk onViewInitFinished false");
            }
        }
    };

    /**
     * Stored statically and attached to every room entered afterwards; passing null stops
     * attaching one to later rooms.
     */
    public static void setLPRoomStatusListener(LPRoomStatusListener lpRoomStatusListener) {
        LiveSDK.lpRoomStatusListener = lpRoomStatusListener;
    }
}
