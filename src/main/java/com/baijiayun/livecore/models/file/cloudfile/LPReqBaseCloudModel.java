package com.baijiayun.livecore.models.file.cloudfile;

/**
 * Who asks: the room token, the room and the user number every cloud file request carries.
 */
public class LPReqBaseCloudModel {

    private String token;
    private String roomId;
    private String userNumber;

    public LPReqBaseCloudModel(String token, String roomId, String userNumber) {
        this.token = token;
        this.roomId = roomId;
        this.userNumber = userNumber;
    }

    public String getToken() {
        return token;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserNumber() {
        return userNumber;
    }
}
