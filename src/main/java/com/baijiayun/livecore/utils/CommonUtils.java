/*
 * Static helpers: phone-number masking and validation, URL encoding, foreground and multi-window
 * checks, opening links in a viewer, turning a user's media states into an error, theme attribute
 * lookup, null-safe emptiness checks, role tests, and mapping two mirror flags onto a mirror mode.
 * The methods share no state and can be called in any order.
 */
package com.baijiayun.livecore.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.AttrRes;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPUserModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class CommonUtils {

    public static String getEncodePhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        // Validation and masking differ. An 11-digit number such as 13800001234 becomes
        // 138****1234. A 7-digit or dashed number passes isMobileNumber but does not fit the
        // 11-digit replace pattern, so it comes back unchanged.
        return isMobileNumber(phoneNumber) ? phoneNumber.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2") : phoneNumber;
    }


    public static String encodeUTF8(String s){
        try {
            // URLEncoder uses form encoding, so spaces become '+'; if the charset is rejected, the
            // input is returned as given.
            s = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }


    public static boolean isMobileNumber(String mobiles) {
        // Accepts exactly 11 digits, or 7–8 digits with an optional 3–4 digit area code and dash
        // in front and an optional dash and 1–4 digit extension after. matches() requires the
        // whole string to match, and a null argument throws.
        String telRegex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    /**
     * Prints the masked form of two 11-digit numbers and one 12-digit number; the 12-digit one
     * fails validation and is printed as given.
     */
    public static void main(String[] args){
        System.out.println(getEncodePhoneNumber("13800001234"));
        System.out.println(getEncodePhoneNumber("23800001234"));
        System.out.println(getEncodePhoneNumber("138000012345"));
    }

    public static boolean isFocus(Context context) {
        // From API 24, an activity in multi-window mode is never treated as focused, even when the
        // app is in the foreground.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 24) {
            if (((Activity)context).isInMultiWindowMode()) {
                return false;
            }
        }

        return isAppForeground(context);
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        boolean isForeground = false;
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list != null) {
            if (list.size() == 0) {
                return isForeground;
            }
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : list) {
                // Only a process named after this package with foreground importance counts; a
                // null or empty process list gives false.
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.processName.equals(context.getPackageName())) {
                    isForeground = true;
                    break;
                }
            }
            return isForeground;
        }
        return false;
    }

    public static void startActivityByUrl(Context activity, String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        String url = linkUrl;
        if (!linkUrl.startsWith("http://") && !linkUrl.startsWith("https://") && !TextUtils.isEmpty(linkUrl)) {
            url = "http://" + linkUrl;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failure to start, such as no app handling the link, is logged with the URL and
            // swallowed rather than thrown.
            AliYunLogHelper.getInstance().addErrorLog("action.VIEW error,url:" + url);
            e.printStackTrace();
        }
    }

    public static LPError getMediaState(Context context, LPUserModel user, boolean video, boolean audio) {
        LPError error = null;
        // Only the requested media kinds are checked; with both flags false the list stays empty
        // and the result is null.
        List<LPConstants.MediaState> states = new ArrayList<>();
        if (video && audio) {
            states.add(user.videoState);
            states.add(user.audioState);
        } else if (audio) {
            states.add(user.audioState);
        } else if (video) {
            states.add(user.videoState);
        }

        // Unavailable wins over Occupied, which wins over Backstage: a user whose video is
        // Occupied and audio Unavailable gets the unavailable error. Any other states give null.
        if (states.contains(LPConstants.MediaState.Unavailable)) {
            error = LPError.getNewError(LPError.CODE_ERROR_STUDENT_UNAVAILABLE, context.getString(R.string.live_app_unavailable, user.name));
        } else if (states.contains(LPConstants.MediaState.Occupied)) {
            error = LPError.getNewError(LPError.CODE_ERROR_STUDENT_OCCUPIED, context.getString(R.string.live_app_occupied, user.name));
        } else if (states.contains(LPConstants.MediaState.Backstage)) {
            error = LPError.getNewError(LPError.CODE_ERROR_STUDENT_BACKSTAGE, context.getString(R.string.live_app_backstage, user.name));
        }

        return error;
    }

    public static LPError getMediaState(Context context, LPUserModel user) {
        return getMediaState(context, user, true, true);
    }

    public static String getTransFormUrl(String url) {
        // Only the first occurrence of the host is replaced; a URL without it is returned
        // unchanged.
        if (url.contains("www.live-vendor.example")) {
            url = url.replaceFirst("www.live-vendor.example", "api.live-vendor.example");
        }
        return url;
    }

    public static void removeSelfFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view without a parent, or whose parent is not a ViewGroup, is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static String encodeChineseToUTF_8(String string) {
        String encoded;
        try {
            encoded = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = string;
        }
        return encoded;
    }

    public static int getColorByAttributeId(Context context, @AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so an attribute that points at a resource is followed to its final
        // value before data is read.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    public static int getResourceIdByAttributeId(Context context, @AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        // Returns the resource the attribute resolved to, rather than the resolved data that
        // getColorByAttributeId returns.
        return typedValue.resourceId;
    }

    public static <V> boolean isEmptyList(List<V> list){
        return list == null || list.size() == 0;
    }

    public static <V> boolean isEmptySet(Set<V> set){
        return set == null || set.size() == 0;
    }

    public static boolean isTeacherOrAssistant(LPConstants.LPUserType userType) {
        return userType == LPConstants.LPUserType.Teacher || userType == LPConstants.LPUserType.Assistant;
    }

    public static BJYRtcCommon.VideoMirrorMode transfer2MirrorModeEnum(boolean mirrorLocalCamera,
                                                                       boolean mirrorRemoteCamera){
        // Local mirroring maps to horizontal, remote to vertical, both to the combined mode and
        // neither to auto.
        if (mirrorLocalCamera && mirrorRemoteCamera){
            return BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR;
        }
        if (mirrorLocalCamera){
            return BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR;
        }
        if (mirrorRemoteCamera){
            return BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR;
        }
        return BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    }

}
