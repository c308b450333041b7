/*
 * Converts between media IDs and user IDs and reads a media ID's source type from its last
 * character. transferMediaId and transferBackMediaId permute "2", "3" and "4" and undo each other.
 * getMediaIdFromFakeUserId and getRealUserIdFromMediaId move a final character into or out of an
 * "_" suffix.
 */
package com.baijiayun.livecore.utils;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;

public class LPMediaIdUtils {

    public static String transferMediaId(String mediaId) {
        if (mediaId == null) return null;
        String _mediaId = mediaId;
        // Strings other than "2", "3" and "4" pass through unchanged. For example, "2" becomes
        // "4", and transferBackMediaId turns "4" back into "2".
        switch (mediaId) {
            case "2":
                _mediaId = "4";
                break;
            case "3":
                _mediaId = "2";
                break;
            case "4":
                _mediaId = "3";
                break;
        }
        return _mediaId;
    }

    public static String transferBackMediaId(String mediaId) {
        if (mediaId == null) return null;
        String _mediaId = mediaId;
        switch (mediaId) {
            case "2":
                _mediaId = "3";
                break;
            case "3":
                _mediaId = "4";
                break;
            case "4":
                _mediaId = "2";
                break;
        }
        return _mediaId;
    }

    /**
     * mediaId must be non-null. "1230_1" gives "1231", because the one-character suffix replaces
     * the last character of the part before "_". A longer suffix ("1230_12") or an empty one
     * ("1230_") yields just "1230".
     */
    public static String getRealUserIdFromMediaId(String mediaId) {
        String tmpUserId = mediaId;
        if (tmpUserId.contains("_")) {
            String[] split = tmpUserId.split("_");
            if (split.length >= 2) {
                if (split[1].length() == 1) {
                    tmpUserId = split[0].substring(0, split[0].length() - 1) + split[1];
                } else {
                    tmpUserId = split[0];
                }
            } else {
                tmpUserId = split[0];
            }
        }
        return tmpUserId;
    }

    /**
     * fakeUserId must be non-empty. IDs ending in "0" come back as they are, while "1231" becomes
     * "1230_1", which getRealUserIdFromMediaId maps back to "1231".
     */
    public static String getMediaIdFromFakeUserId(String fakeUserId) {
        if (fakeUserId.endsWith("0"))
            return fakeUserId;
        return fakeUserId.substring(0, fakeUserId.length() - 1) + "0" + "_" + fakeUserId.charAt(fakeUserId.length() - 1);
    }

    public static LPConstants.MediaSourceType getMediaSourceType(String mediaId) {
        if (!TextUtils.isEmpty(mediaId) && mediaId.contains("_")) {
            // 支持扩展源
            String mediaType = mediaId.substring(mediaId.length() - 1);
            // IDs without "_" count as MainCamera. Otherwise the last character decides, so
            // "1230_2" is MainScreenShare, and an unlisted character also falls back to
            // MainCamera.
            switch (mediaType) {
                case "0":
                    return LPConstants.MediaSourceType.MainCamera;
                case "1":
                    return LPConstants.MediaSourceType.ExtCamera;
                case "2":
                    return LPConstants.MediaSourceType.MainScreenShare;
                case "3":
                    return LPConstants.MediaSourceType.ExtScreenShare;
                case "4":
                    return LPConstants.MediaSourceType.Media;
                case "5":
                    return LPConstants.MediaSourceType.ExtMedia;
                default:
                    break;
            }
        }
        return LPConstants.MediaSourceType.MainCamera;
    }
}
