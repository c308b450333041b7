/*
 * Award message built on the room response model, with a key, a value block and options taken from
 * the cloud record model. The value block holds per-user counts in record and, when sent, a fuller
 * record_all with LPAwardUserInfo per user. getRecordAward and getRecord convert between the two,
 * so callers get either view whichever one arrived.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 奖杯model
 */
public class LPInteractionAwardModel extends LPResRoomModel {

    /**
     * Presets value and options to new objects, so code filling a new award can write into value
     * directly.
     */
    public LPInteractionAwardModel() {
        this.value = new AwardValue();
        this.options = new LPCloudRecordModel.LPRecordOptionModel();
        // isFromCache is transient, so Gson neither writes it to JSON nor reads it back.
        this.isFromCache = false;
    }

    /**
     * 值
     */
    @SerializedName("value")
    public AwardValue value;

    /**
     * key
     */
    @SerializedName("key")
    public String key;

    /**
     * 是否从互动桌面缓存获取
     */
    public transient boolean isFromCache;

    /**
     * 操作信息
     */
    public LPCloudRecordModel.LPRecordOptionModel options;

    public static class AwardValue {
        /**
         * 各种奖杯对应的收到的数量
         * userId:数量
         */
        @SerializedName("record")
        public HashMap<String, Integer> record;

        /**
         * 全部奖励记录
         */
        @SerializedName("record_all")
        public LPAwardAllRecord recordAwardAll;

        /**
         * 奖杯发送的对象
         */
        @SerializedName("to")
        public String to;

        /**
         * 发放的奖杯类型
         */
        @SerializedName("type")
        public String type;

        /**
         * 奖杯id
         */
        @SerializedName("award_type")
        public String awardType;

        public HashMap<String, LPAwardUserInfo> getRecordAward() {
            HashMap<String, LPAwardUserInfo> arryLPAwardUserInfo = new HashMap<>();

            // Without record_all, each record entry becomes an LPAwardUserInfo with only count
            // set: {"u1": 2} gives u1 with count 2 and a null name. With record_all, its award map
            // itself is returned, not a copy.
            if (recordAwardAll == null) {
                for (Map.Entry<String, Integer> e : record.entrySet()) {
                    LPAwardUserInfo model = new LPAwardUserInfo(e.getValue());
                    arryLPAwardUserInfo.put(e.getKey(), model);
                }
                return arryLPAwardUserInfo;
            }
            return recordAwardAll.recordAward;
        }

        public HashMap<String, Integer> getRecord() {
            // Rebuilds record from recordAwardAll when it has entries. Otherwise the parsed record
            // is kept, or an empty map is set if there is none.
            if (this.record == null || (recordAwardAll != null && recordAwardAll.recordAward != null)) {
                this.record = new HashMap<>();
            }

            if (recordAwardAll == null || recordAwardAll.recordAward == null) {
                return this.record;
            }

            // For example, recordAward with u1 at count 3 and u2 at count 1 makes record {"u1": 3,
            // "u2": 1}; toString then shows this rebuilt map.
            for (Map.Entry<String, LPAwardUserInfo> e : recordAwardAll.recordAward.entrySet()) {
                this.record.put(e.getKey(), e.getValue().count);
            }
            return this.record;
        }

        @Override
        public String toString() {
            // Prints only record, to and type; recordAwardAll and awardType are left out.
            return "AwardValue{" +
                    "record=" + record +
                    ", to='" + to + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "LPInteractionAwardModel{" +
                "value=" + value +
                ", key='" + key + '\'' +
                ", classId='" + classId + '\'' +
                ", userId='" + userId + '\'' +
                ", messageType='" + messageType + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
