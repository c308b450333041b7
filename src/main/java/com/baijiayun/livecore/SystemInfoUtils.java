/*
 * Static helpers that report device memory, CPU load, OS version, device model and network type,
 * read from /proc files and Android system services. Read and parse failures are printed and
 * turned into defaults such as 0, "0GB", -1 or "Unknown", so callers get no exception from them.
 * The two CPU usage methods sample counters twice, 360 ms apart, so they block the calling thread
 * for at least that long. No state is kept between calls.
 */
package com.baijiayun.livecore;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInfoUtils {

    /**
     * The first line of /proc/meminfo holds total memory in kB; field 1 is the number. Dividing by
     * 1048576 and rounding up gives whole GB: 3900000 kB becomes 3.72 and then "4GB". A failure
     * gives "0GB".
     */
    public static String getTotalMemoryGb(Context context) {
        String memInfoPath = "/proc/meminfo";
        String result = null;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);

            // An empty file makes readLine return null; the NullPointerException falls into the
            // catch and result stays null.
            String[] fields = reader.readLine().split("\\s+");
            result = fields[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int gb = 0;
        if (result != null) {
            Float f = Float.valueOf(result);
            gb = (int) Math.ceil(Double.valueOf(f / 1048576));
        }
        return gb + "GB";
    }

    /**
     * Same source as getTotalMemoryGb, but kB / 1024 is returned unrounded, so 3900000 kB gives
     * about 3808.6 MB; 0 on failure.
     */
    public static double getTotalMemoryMb() {
        String memInfoPath = "/proc/meminfo";
        String result = null;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);

            String[] fields = reader.readLine().split("\\s+");
            result = fields[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        double mb = 0d;
        if (result != null) {
            double f = Double.parseDouble(result);
            mb = f / 1024d;
        }
        return mb;
    }

    /**
     * Scans /proc/<pid>/status for the resident set size and converts it from kB to MB.
     */
    public static double getAppMemoryMb() {
        String result = null;

        try {
            int pid = android.os.Process.myPid();
            FileReader fileReader = new FileReader("/proc/" + pid + "/status");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.replace(" ", "");
                // After the spaces are removed, "VmRSS:  123456 kB" becomes "VmRSS:123456kB", and
                // splitting on colon, space, k or K yields "VmRSS" and then "123456".
                String[] fields = line.split("[: k K]");
                if (fields[0].equals("VmRSS")) {
                    result = fields[1];
                    break;
                }
            }
            reader.close();
            // If no VmRSS line was found, result is null and parseDouble throws, so the catch
            // returns 0.
            double f = Double.parseDouble(result);
            return f / 1024d;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0d;
    }

    /**
     * Percent used is truncated: a total of 4000 with 1000 available gives 75. Any exception gives
     * -1.
     */
    public static int getUsedMemoryPercent(Context context) {
        long total = 0;
        long available = 0;
        try {
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            mgr.getMemoryInfo(memInfo);
            total = memInfo.totalMem;
            available = memInfo.availMem;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return (int) (((double) (total - available) / (double) total) * 100);
    }

    /**
     * The process's share of all CPU time over a 360 ms window, as 100 times the process jiffy
     * delta over the total jiffy delta. For example, if the total goes from 1000 to 1036 and the
     * app from 50 to 54, the result is 100 * 4 / 36, about 11.1. It returns -1 when the total did
     * not advance, which avoids a division by zero.
     */
    public static float getAppCpuUsage() {
        float firstTotal = getTotalCpuTime();
        float firstApp = getAppCpuTime();
        try {
            Thread.sleep(360);
        } catch (Exception e) {
        }
        float secondTotal = getTotalCpuTime();
        float secondApp = getAppCpuTime();
        if (Float.valueOf(secondTotal).equals(firstTotal)) {
            return -1;
        }
        return 100 * (secondApp - firstApp) / (secondTotal - firstTotal);
    }

    /**
     * Overall busy percent, from 1 minus the idle delta over the total delta: a total delta of 40
     * with an idle delta of 30 gives 25, truncated to an int. It returns -1 when the total did not
     * advance.
     */
    public static int getCpuUsage() {
        float firstTotal = getTotalCpuTime();
        float firstIdle = getIdleCpuTime();
        try {
            Thread.sleep(360);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float secondTotal = getTotalCpuTime();
        float secondIdle = getIdleCpuTime();
        if (Float.valueOf(secondTotal).equals(firstTotal)) {
            return -1;
        }
        return (int) (100 * (1 - (secondIdle - firstIdle) / (secondTotal - firstTotal)));
    }

    /**
     * The first /proc/stat line starts "cpu" followed by two spaces, so a single-space split
     * leaves an empty token at index 1; indices 2 to 8 are user, nice, system, idle, iowait, irq
     * and softirq. A read failure returns 0, and a parse failure leaves the sum at 0.
     */
    public static long getTotalCpuTime() {
        String[] values = null;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            values = line.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (values == null) {
            return 0L;
        }

        long totalCpuTime = 0L;
        try {
            totalCpuTime = Long.parseLong(values[2]) + Long.parseLong(values[3]) + Long.parseLong(values[4])
                    + Long.parseLong(values[5]) + Long.parseLong(values[6]) + Long.parseLong(values[7])
                    + Long.parseLong(values[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalCpuTime;
    }

    /**
     * Index 5 of the same split is the idle counter; failures give 0.
     */
    public static long getIdleCpuTime() {
        String[] values = null;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            values = line.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (values == null) {
            return 0L;
        }

        long idleCpuTime = 0L;
        try {
            idleCpuTime = Long.parseLong(values[5]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return idleCpuTime;
    }

    /**
     * In /proc/<pid>/stat, zero-based fields 13 to 16 are utime, stime, cutime and cstime. If the
     * read fails, cpuInfos stays null and the second catch leaves the result at 0.
     */
    public static long getAppCpuTime() {
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/" + pid + "/stat")), 1000);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            cpuInfos = line.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        long appCpuTime = 0L;
        try {
            appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appCpuTime;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the manufacturer: "Google" with "Pixel 7" gives "Google Pixel 7", while a
     * model that already starts with the manufacturer (case-sensitive) is returned alone.
     */
    public static String getDeviceModel() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Wi-Fi maps to "WI-FI". Mobile maps by subtype, and any roaming connection becomes "Unknown".
     * Other active types, such as Ethernet, fall through and return an empty string. A missing
     * service or no active network gives "Unknown".
     */
    public static String getNetworkType(Context context) {
        String strNetworkType = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "Unknown";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "Unknown";
        }

        int networkType = networkInfo.getType();
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WI-FI";
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            networkType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "Unknown";
            }
            // Subtypes from NETWORK_TYPE_LTE through 19 inclusive count as 4G. Mobile subtypes
            // outside the listed 4G, 3G and 2G groups give "Unknown".
            if ((networkType >= TelephonyManager.NETWORK_TYPE_LTE && networkType <= 19)
                    && !telephonyManager.isNetworkRoaming()) {
                strNetworkType = "4G";
            } else if ((networkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                    && !telephonyManager.isNetworkRoaming()) {
                strNetworkType = "3G";
            } else if ((networkType == TelephonyManager.NETWORK_TYPE_GPRS
                    || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_CDMA)
                    && !telephonyManager.isNetworkRoaming()) {
                strNetworkType = "2G";
            } else {
                strNetworkType = "Unknown";
            }
        }

        return strNetworkType;
    }
}
