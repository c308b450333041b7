/*
 * Collects app, room, user and device details for SDK reporting. The constructor fills app
 * identity, network type, carrier, system version, device maker and model, device id and screen
 * metrics from the given Context. The partner, room, user, SDK name and version, session and
 * WebRTC fields are left for the caller to set, and deviceVersion is not filled here.
 */
package com.baijiayun.livecore.models;

import android.content.Context;
import android.os.Build;

import com.baijiayun.livecore.SystemInfoUtils;
import com.baijiayun.livecore.utils.LPDeviceUuidFactory;
import com.baijiayun.livecore.utils.LPReportUtil;

public class LPSDKReportModel {
  public String sdkName;
  public String sdkVersion;
  public String appId;      // 包名
  public String appName;  // 应用名
  public String appVersion;
  public String appBuildVersion;  // version code
  public int appPlatForm = 4; // 系统平台
  public String partnerId;    // 合作伙伴ID
  public String roomId;     // 房间ID
  public int roomType;      // 房间类型
  public String userId;     // 用户ID
  public String userNumber;   // 用户编号
  public int userRole;      // 用户类型
  public int userGroup;     // 用户分组
  /**
   * Session id, clip version and video id start as empty or zero values rather than null, as
   * extInfo below does.
   */
  public String sessionId = "";
  public int clipVersion = 0;
  public String videoId = "";

  public String networkType;    // 网络类型
  public String carrierName;    // 运营商名称
  public String systemName = "Android";
  public String systemVersion;  // 客户端系统版本
  public String deviceSupplier; // 客户端设备供应商
  public String deviceModel;    // 客户端设备型号
  public String deviceVersion;  // 客户端设备型号版本
  public String deviceId;
  public String screenResolution;
  public String screenSize;
  public String extInfo = "";

  public int webrtcType;

  /**
   * Every Context-based lookup runs once, here, so the values reflect the device and network state
   * at construction time.
   */
  public LPSDKReportModel(Context context) {
    appId = LPReportUtil.getPackageName(context);
    appName = LPReportUtil.getAppName(context);
    appVersion = LPReportUtil.getVersionName(context);
    // The version code is stored as text, so it is converted with String.valueOf.
    appBuildVersion = String.valueOf(LPReportUtil.getVersionCode(context));
    networkType = SystemInfoUtils.getNetworkType(context);
    carrierName = LPReportUtil.getCellularOperatorType(context);
    systemVersion = SystemInfoUtils.getSystemVersion();
    deviceSupplier = Build.MANUFACTURER;
    deviceModel = android.os.Build.MODEL;
    // Builds a device UUID factory for this context and keeps the UUID in its string form.
    deviceId = new LPDeviceUuidFactory(context).getDeviceUuid().toString();
    screenResolution = LPReportUtil.getScreenResolution(context);
    screenSize = LPReportUtil.getScreenPointSize(context);

  }
}
