/*
 * Connects a static handwriting-board SDK (ZXYBSDK) to the live-class view model layer, turning
 * its callbacks into RxJava Observables backed by LPKVOSubject fields. The constructor registers
 * the scan, environment and data callbacks only when the partner config enables the board.
 * initCallbacks runs loadRecentDevices first, because that method builds envNotifyCallback, and
 * the callback is then registered. Bluetooth devices that connected are kept in recentDevices and
 * saved as a JSON array in MMKV, so they can be listed newest first. initZXYB is a separate
 * one-time SDK init, and destroy unregisters what initCallbacks registered.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.content.Context;
import android.text.TextUtils;

import android_serialport_api.XYDataAvailableCallback;
import android_serialport_api.XYDataPacket;
import android_serialport_api.XYEnvNotifyProcCallback;
import android_serialport_api.ZXYBDeviceInfo;
import android_serialport_api.ZXYBSDK;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPBleDevice;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.tencent.mmkv.MMKV;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;
import com.zxyb.zxybbaselib.ble.listener.XYScanDeviceCallback;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LPZXYBViewModel extends LPBaseViewModel implements ZXYBVM {

    public static final String logTag = "zxyb";
    public static final String bluetoothKey = "bluetooth";

    /**
     * Starts at CONNECT_STATUS_UNKOWN, while the other subjects are created without an initial
     * value and only receive values from SDK callbacks.
     */
    public final LPKVOSubject<LPConstants.ZXYBConnectStatus> connectStatusSubject;
    public final LPKVOSubject<Boolean> scanStatusSubject;
    public final LPKVOSubject<BleDevice> scanDeviceSubject;
    public final LPKVOSubject<XYDataPacket> xyDataSubject;
    public final LPKVOSubject<Integer> btnIndexSubject;
    public final LPKVOSubject<Integer> softKeySubject;

    /**
     * Stops initZXYB from calling XYInit more than once for this instance.
     */
    public boolean sdkInitialized;
    public XYEnvNotifyProcCallback envNotifyCallback;
    public XYScanDeviceCallback scanCallback;
    /**
     * Last status published to connectStatusSubject, written both by envNotifyCallback and by
     * closeZXYB.
     */
    public LPConstants.ZXYBConnectStatus connectStatus;
    public MMKV mmkv;
    /**
     * The remove-then-add in envNotifyCallback and the remove in closeZXYB both depend on
     * LPBleDevice equality to find the existing entry for a device.
     */
    public final Set<LPBleDevice> recentDevices = new HashSet<>();

    public LPZXYBViewModel(LPSDKContext context) {
        super(context);

        connectStatusSubject = new LPKVOSubject<>(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN);
        scanStatusSubject = new LPKVOSubject<>();
        scanDeviceSubject = new LPKVOSubject<>();
        xyDataSubject = new LPKVOSubject<>();
        btnIndexSubject = new LPKVOSubject<>();
        softKeySubject = new LPKVOSubject<>();

        // When disabled, no SDK callbacks are registered, so the subjects never emit and mmkv
        // stays null, which closeZXYB checks for.
        if (enableUseHandWritingBoard())
            initCallbacks();

    }

    @Override
    public void initZXYB(Context context) {
        if (!sdkInitialized) {
            // The application context is passed, so the SDK is not handed an Activity that may be
            // destroyed.
            ZXYBSDK.XYInit(context.getApplicationContext(), 0);
            AliYunLogHelper.getInstance().addDebugLog("智写云笔初始化");
            sdkInitialized = true;
        }
    }

    @Override
    public boolean enableUseHandWritingBoard() {
        return getLPSDKContext().getPartnerConfig().liveEnableUseHandWritingBoard;
    }

    @Override
    public void connectZXYB(String bleAdress) {
        // The transport comes from the SDK's static connectType field, so one call opens BLE,
        // serial port or USB. A BLE request with an empty address opens nothing and is only
        // logged, and any other type falls through the switch.
        LPConstants.ZXYBConnectType type = getConnectType();
        switch (type) {
            case TYPE_BLE:
                if (!TextUtils.isEmpty(bleAdress))
                    ZXYBSDK.XYOpenBle(bleAdress);
                break;
            case TYPE_SERIALPORT:
                ZXYBSDK.XYOpenSeralPort(1, true);
                break;
            case TYPE_USB:
                ZXYBSDK.XYOpenUsb(4, true);
                break;
        }
        AliYunLogHelper.getInstance().addDebugLog("连接智写云笔：" + bleAdress);
    }

    @Override
    public void connectZXYB() {
        // The empty address means this overload only opens serial port or USB connections.
        connectZXYB("");
    }

    @Override
    public void closeZXYB() {
        // Device info is read before XYClose. For BLE the closed device is dropped from the recent
        // list and the saved JSON is rewritten without it.
        ZXYBDeviceInfo deviceInfo = ZXYBSDK.XYGetDeviceInfo();
        if (deviceInfo != null && getConnectType() == LPConstants.ZXYBConnectType.TYPE_BLE) {
            recentDevices.remove(new LPBleDevice(deviceInfo.bleAdress, deviceInfo.bleName));
            if (mmkv != null)
                mmkv.encode(bluetoothKey, LPJsonUtils.toJsonArray(recentDevices).toString());
        }
        ZXYBSDK.XYClose();
        // Status is reset and published here directly instead of waiting for an SDK environment
        // callback.
        connectStatus  = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN;
        connectStatusSubject.setParameter(connectStatus);
        AliYunLogHelper.getInstance().addDebugLog("关闭智写云笔：" + deviceInfo);
    }

    @Override
    public void startScan() {
        ZXYBSDK.scanBluetool();
    }

    @Override
    public void stopScan() {
        ZXYBSDK.stopScan();
    }

    @Override
    public void setWorkRegion(int port, int top, int width, int height, boolean absolute) {
        ZXYBSDK.XYSetWorkRegion(port, top, width, height, absolute);
    }

    @Override
    public void setWorkState(boolean state) {
        ZXYBSDK.XYsetWorkState(state);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The data callback is cleared and the scan and env callbacks removed, so the static SDK
        // stops feeding this view model's subjects once it is destroyed.
        ZXYBSDK.XYClose();
        ZXYBSDK.setXYDataCallBack(null);
        ZXYBSDK.removeScanCallBack(scanCallback);
        ZXYBSDK.removeXYEnvNotifyProcCallback(envNotifyCallback);
    }

    @Nullable
    @Override
    public ZXYBDeviceInfo getConnectedDevice() {
        return ZXYBSDK.XYGetDeviceInfo();
    }

    @Override
    public List<LPBleDevice> getRecentBleDevices() {
        // Sorting a copy leaves the set unchanged. For timestamps 100 and 200, the comparator
        // computes 200 - 100 = 100 > 0 and returns 1, so the device at 200 comes first.
        List<LPBleDevice> list = new ArrayList<>(recentDevices);
        // most recently connected first
        Collections.sort(list, (bleDevice, anotherBleDevice) -> {
            long result = anotherBleDevice.timestamp - bleDevice.timestamp;
            if (result == 0) return 0;
            else return result > 0 ? 1 : -1;
        });
        return list;
    }

    @Override
    public Observable<LPConstants.ZXYBConnectStatus> getObservableOfConnectStatus() {
        // Each call builds a fresh Observable from the subject, so every subscriber gets its own
        // stream of parameter changes.
        return connectStatusSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public LPConstants.ZXYBConnectStatus getConnectStatus() {
        return connectStatusSubject.getParameter();
    }

    @Override
    @NonNull
    public LPConstants.ZXYBConnectType getConnectType() {
        // Maps the SDK's raw connectType value to the enum on each call, so it reflects whatever
        // the SDK currently holds.
        return LPConstants.ZXYBConnectType.from(ZXYBSDK.connectType);
    }

    @Override
    public Observable<Boolean> getObservableOfScanStatus() {
        return scanStatusSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<BleDevice> getObservableOfScanDevice() {
        return scanDeviceSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<XYDataPacket> getObservableOfXYDataPacket() {
        return xyDataSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Integer> getObservableOfBtnIndex() {
        return btnIndexSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Integer> getObservableOfSoftKey() {
        return softKeySubject.newObservableOfParameterChanged().toObservable();
    }

    public final void initCallbacks() {
        // Must come before setXYEnvCallBack below, because this call is what assigns
        // envNotifyCallback; without it, a null callback would be registered.
        loadRecentDevices();

        // 扫描设备的回调
        ZXYBSDK.setScanCallBack(scanCallback = new XYScanDeviceCallback() {
            @Override
            public void onStartScan() {
                scanStatusSubject.setParameter(true);
            }

            @Override
            public void onScanDevice(BleDevice bleDevice) {
                // Only devices whose names start with "ZXY" or "XJ" are published, and all other
                // scan results are dropped.
                if (bleDevice.getName().startsWith("ZXY") || bleDevice.getName().startsWith("XJ"))
                    scanDeviceSubject.setParameter(bleDevice);
            }

            @Override
            public void onStopScan() {
                scanStatusSubject.setParameter(false);
            }
        });

        //连接状态和上下线的回调
        ZXYBSDK.setXYEnvCallBack(envNotifyCallback);

        //设备发送数据的回调
        ZXYBSDK.setXYDataCallBack(new XYDataAvailableCallback() {
            @Override
            public void onXYPackDataProc(XYDataPacket xyDataPacket) {
                LPLogger.d(logTag, "onXYPackDataProc " + xyDataPacket.toString());
                // Pen packets reach subscribers only for teachers, assistants, users with drawing
                // auth from the speak queue, or when liveDisableGrantStudentBrush is 1. Otherwise
                // they are only logged.
                if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                        getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant ||
                        getLPSDKContext().getSpeakQueueVM().getDrawingAuth() ||
                        getLPSDKContext().getPartnerConfig().liveDisableGrantStudentBrush==1) {
                    xyDataSubject.setParameter(xyDataPacket);
                }
            }

            @Override
            public void onBtnIndexCallBack(int i) {
                LPLogger.d(logTag, "onBtnIndexCallBack " + i);
                // Button and soft-key indices are forwarded with no role or permission check.
                btnIndexSubject.setParameter(i);
            }

            @Override
            public void onSoftKeyCallBack(int i) {
                LPLogger.d(logTag, "onSoftKeyCallBack " + i);
                softKeySubject.setParameter(i);
            }


        });
    }

    public final void loadRecentDevices() {
        if (getConnectType() == LPConstants.ZXYBConnectType.TYPE_BLE) {
            // The MMKV instance ID and the stored key are both "bluetooth". With the empty
            // default, or a null parse result, nothing is added to recentDevices.
            mmkv = MMKV.mmkvWithID(bluetoothKey);
            String bluetooth = mmkv.decodeString(bluetoothKey, "");
            if (!TextUtils.isEmpty(bluetooth)) {
                List<LPBleDevice> devices = LPJsonUtils.parseJsonArray(bluetooth, LPBleDevice.class);
                if (devices != null)
                    recentDevices.addAll(devices);
            }
        }
        // Built for every connect type. The sleep flag overrides the raw status, so a sleeping
        // board reports CONNECT_STATUS_SLEEP whatever its connectStatus value is.
        envNotifyCallback = packet -> {
            if (packet.isSleep)
                connectStatus = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP;
            else
                connectStatus = LPConstants.ZXYBConnectStatus.from(packet.connectStatus);
            LPLogger.d(logTag,"connectStatus:" + connectStatus);
            connectStatusSubject.setParameter(connectStatus);
            // Only a raw status of 1 over BLE with a non-empty device name refreshes the recent
            // list.
            if (packet.connectStatus == 1&& getConnectType() == LPConstants.ZXYBConnectType.TYPE_BLE) {
                ZXYBDeviceInfo deviceInfo = ZXYBSDK.XYGetDeviceInfo();
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.bleName)) {
                    LPBleDevice newLPBleDevice = new LPBleDevice(deviceInfo.bleAdress, deviceInfo.bleName, true);
                    newLPBleDevice.isActive = true;
                    // Removing before adding swaps out any stored entry for this device, so the
                    // set holds the active, freshly stamped copy.
                    recentDevices.remove(newLPBleDevice);
                    // The new connect time puts this device first in getRecentBleDevices.
                    newLPBleDevice.updateConnectTime();
                    recentDevices.add(newLPBleDevice);
                    LPLogger.d(logTag,"bleDevices:" + LPJsonUtils.toJsonArray(recentDevices).toString());
                    mmkv.encode(bluetoothKey, LPJsonUtils.toJsonArray(recentDevices).toString());

                    // Marks only the entry whose address matches the connected device as
                    // CONNECT_STATUS_SUCCESS, and every other entry as CONNECT_STATUS_UNIT.
                    for (LPBleDevice item : recentDevices) {
                        if(TextUtils.equals(item.address, deviceInfo.bleAdress)){
                            item.status = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS;
                        }else {
                            item.status = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNIT;
                        }
                    }
                }
            }
        };
    }
}
