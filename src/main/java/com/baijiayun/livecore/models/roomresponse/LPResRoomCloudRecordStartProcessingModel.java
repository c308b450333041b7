package com.baijiayun.livecore.models.roomresponse;

/**
 * cloud_record_command_accept: the cloud recording is being processed.
 */
public class LPResRoomCloudRecordStartProcessingModel extends LPResRoomModel {
}
