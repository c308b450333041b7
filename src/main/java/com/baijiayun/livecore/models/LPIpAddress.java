/*
 * Holds one server endpoint parsed from the JSON "ip" and "port" keys; getAll turns it into a
 * host:port string.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LPIpAddress extends LPDataModel {

    @SerializedName("ip")
    public String ipAddr;
    @SerializedName("port")
    public int port;
    public String tag;
    public String url;

    public LPIpAddress() {
    }

    public LPIpAddress(String ipAddr, int port) {
        this.port = port;
        this.ipAddr = ipAddr;
    }

    public String getAll() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(ipAddr)) {
            builder.append(ipAddr);
        }
        if (port > 0) {
            builder.append(":").append(port);
        }
        return builder.toString();
    }


}
