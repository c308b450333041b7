/*
 * Holds the reported width and height of one user's video, optionally tagged with a stream type.
 * equals and hashCode both use only userId, width and height.
 */
package com.baijiayun.livecore.models;

public class LPVideoSizeModel {
    public String userId;   //房间内用户id
    public int width;
    public int height;
    public int sessionType;

    public LPVideoSizeModel(String userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }

    /**
     * The streamType argument is stored in sessionType. The three-argument constructor leaves it
     * at 0.
     */
    public LPVideoSizeModel(String userId, int streamType, int width, int height) {
        this.userId = userId;
        this.sessionType = streamType;
        this.width = width;
        this.height = height;
    }

    /**
     * sessionType is ignored here, so two sizes that differ only in stream type count as equal.
     * This matches hashCode.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof LPVideoSizeModel) {
            LPVideoSizeModel newModel = (LPVideoSizeModel) object;
            if (userId.equals(newModel.userId) && width == newModel.width && height == newModel.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = userId == null ? 0 : userId.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
