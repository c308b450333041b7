/*
 * Reply to grabbing a red packet: a response code, message and timestamp, plus a data part holding
 * a status and a score amount.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPRobRedPacketModel {

    /**
     * code : 200
     * msg : success
     * data : {"status":0,"score_amount":10}
     * ts : 1620991767393
     */

    public int code;
    public String msg;
    public Data data;
    public long ts;

    public static class Data {
        /**
         * status : 0
         * score_amount : 10
         */

        public int status;
        /**
         * Named score_amount, so Gson binds the JSON key with no annotation.
         */
        public int score_amount;
    }
}
