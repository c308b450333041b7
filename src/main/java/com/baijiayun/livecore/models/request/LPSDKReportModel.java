/*
 * Report payload that describes the SDK, the app, the room, the user and the device. The
 * constructor reads the app, network, carrier, OS, device and screen fields from the Context and
 * Build constants. The SDK, partner, room, user, session and webrtc fields are left for the caller
 * to fill before sending. A few fields carry fixed defaults instead of being computed.
 */
package com.baijiayun.livecore.models.request;

import android.content.Context;
import android.os.Build;

import com.baijiayun.livecore.SystemInfoUtils;
import com.baijiayun.livecore.utils.LPDeviceUuidFactory;
import com.baijiayun.livecore.utils.LPReportUtil;
import com.google.gson.annotations.SerializedName;

public class LPSDKReportModel extends LPRequestModel {

    @SerializedName("sdk_name") public String sdkName;
    @SerializedName("sdk_version") public String sdkVersion;

    @SerializedName("app_id") public String appId;
    @SerializedName("app_name") public String appName;
    @SerializedName("app_version") public String appVersion;
    @SerializedName("app_build_version") public String appBuildVersion;
    /**
     * appPlatForm starts at 4 and systemName at "Android"; the constructor never changes either.
     */
    @SerializedName("app_platform") public int appPlatForm = 4;
    @SerializedName("partner_id") public String partnerId;

    @SerializedName("room_id") public String roomId;
    @SerializedName("room_type") public int roomType;

    @SerializedName("user_id") public String userId;
    @SerializedName("user_number") public String userNumber;
    @SerializedName("user_role") public int userRole;
    @SerializedName("user_group") public int userGroup;

    /**
     * sessionId, videoId and extInfo start as empty strings rather than null, so an unset value is
     * still sent as a string.
     */
    @SerializedName("session_id") public String sessionId = "";
    @SerializedName("clip_version") public int clipVersion;

    @SerializedName("video_id") public String videoId = "";

    @SerializedName("network_type") public String networkType;
    @SerializedName("carrier_name") public String carrierName;

    @SerializedName("system_name") public String systemName = "Android";
    @SerializedName("system_version") public String systemVersion;

    @SerializedName("device_supplier") public String deviceSupplier;
    @SerializedName("device_model") public String deviceModel;
    @SerializedName("device_id") public String deviceId;

    @SerializedName("screen_resolution") public String screenResolution;
    @SerializedName("screen_size") public String screenSize;

    @SerializedName("ext_info") public String extInfo = "";

    @SerializedName("webrtc_type") public int webrtcType;

    /**
     * Every value here is read once, at construction, so a model built before the network changes
     * keeps the old networkType and carrierName; build a new model to report the current state.
     */
    public LPSDKReportModel(Context context) {
        appId = LPReportUtil.getPackageName(context);
        appName = LPReportUtil.getAppName(context);
        appVersion = LPReportUtil.getVersionName(context);
        // The version code is an int, so it is turned into a String to fit appBuildVersion.
        appBuildVersion = String.valueOf(LPReportUtil.getVersionCode(context));
        networkType = SystemInfoUtils.getNetworkType(context);
        carrierName = LPReportUtil.getCellularOperatorType(context);
        systemVersion = Build.VERSION.RELEASE;
        deviceSupplier = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        // A new LPDeviceUuidFactory is built for each report, and its UUID is stored in string
        // form.
        deviceId = new LPDeviceUuidFactory(context).getDeviceUuid().toString();
        screenResolution = LPReportUtil.getScreenResolution(context);
        screenSize = LPReportUtil.getScreenPointSize(context);
    }
}
