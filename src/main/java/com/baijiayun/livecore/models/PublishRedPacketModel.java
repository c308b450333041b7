/*
 * Result of publishing a red packet, as Gson maps it: its package id and a status code.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class PublishRedPacketModel {

    @SerializedName("package_id")
    public int packageId;
    public int status;
}
