/*
 * Delete request naming one fileId. Token, room id and user number are passed to the base
 * constructor.
 */
package com.baijiayun.livecore.models.file.cloudfile;

public class LPReqCloudDeleteModel extends LPReqBaseCloudModel {

    //删除文件的文件ID
    public String fileId;

    public LPReqCloudDeleteModel(String fileId, String token, String roomId, String userNumber) {
        super(token, roomId, userNumber);
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
