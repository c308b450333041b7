/*
 * Cloud recording state message keyed by cloud_record, with a value block (status, operator,
 * trigger, class info) and an options block. The status codes 0, 1 and 2 and the pause and end
 * trigger strings are defined here as constants.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

import java.util.Map;

/**
 * 云录制数据模型
 */
public class LPCloudRecordModel extends LPResRoomModel {

    /**
     * 录制状态的类型（停止状态）
     */
    public final static int RECORD_STATUS_STOP = 0;

    /**
     * 录制状态的类型（录制中状态）
     */
    public final static int RECORD_STATUS_RECORDING = 1;

    /**
     * 录制状态的类型（暂停状态）
     */
    public final static int RECORD_STATUS_PAUSE = 2;

    /**
     * 录制暂停的触发类型
     */
    public final static String RECORD_STATUS_TRIGGER_PAUSE = "pause";

    /**
     * 录制结束的触发类型
     */
    public final static String RECORD_STATUS_TRIGGER_END = "end";

    /**
     * Defaults to cloud_record, so a newly built model carries its key without the caller setting
     * it.
     */
    public String key = "cloud_record";

    /**
     * 值
     */
    public LPRecordValueModel value;

    /**
     * 操作信息
     */
    public LPRecordOptionModel options;

    /**
     * Cache and all flags; LPInteractionAwardModel also uses this class as its options block.
     */
    public static class LPRecordOptionModel {

        public LPRecordOptionModel() {
        }

        public boolean cache;
        public boolean all;
    }

    public static class LPRecordValueModel {

        public LPRecordValueModel() {
        }


        public LPRecordValueModel(boolean isRecord) {
            // true gives status 1 (recording) and false gives 0 (stop); this constructor never
            // produces the pause status 2.
            this.status = isRecord ? RECORD_STATUS_RECORDING : RECORD_STATUS_STOP;
        }

        /**
         * 录制状态
         * 0 停止 1 录制
         */
        public int status;

        /**
         * 操作者
         */
        public LPConstants.LPUserType operator;

        /**
         * 是否是SDK操作
         */
        public boolean is_sdk;

        /**
         * 触发录制暂停原因
         */
        public String trigger;

        /**
         * 课堂信息
         */
        public Map<String, Object> class_info;

    }
}
