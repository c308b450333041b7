/*
 * Result of grabbing a red packet; Gson matches score_amount by its field name.
 */
package com.baijiayun.livecore.models;

public class RobRedPacketModel {

    public int score_amount;
    public int status;
}
