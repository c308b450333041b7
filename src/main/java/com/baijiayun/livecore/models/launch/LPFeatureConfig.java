/*
 * Holds the feature switches read from the feature_config key, with plain getters and setters and
 * no logic. There are no SerializedName annotations, so Gson matches JSON keys to the exact field
 * names, and any missing key leaves false, null or 0. Getter and setter names follow no single
 * pattern, and enableRecordCourse can be read through two getters.
 */
package com.baijiayun.livecore.models.launch;

public class LPFeatureConfig {
    /**
     * Every boolean here defaults to false, so an absent key reads as false.
     */
    private boolean enableComment;
    private boolean enableCallHelp;
    private boolean enableDataWarehouse;
    private boolean enableShare;
    private boolean enableGift;
    private boolean enableRecordCourse;
    private boolean enableVideoOn;
    //是否禁用上台申请
    private boolean disableSpeakingRequest;
    /**
     * Null when the key is absent.
     */
    private String disableSpeakingRequestReason;
    /**
     * An int, 0 when the key is absent; the getter below returns it unchanged.
     */
    private int doodlePointsEncodeType;

    /**
     * 涂鸦点的压缩类型
     */
    public int getDoodlePointsEncodeType() {
        return doodlePointsEncodeType;
    }

    public void setDoodlePointsEncodeType(int doodlePointsEncodeType) {
        this.doodlePointsEncodeType = doodlePointsEncodeType;
    }

    /**
     * @return true 表示禁用
     */
    public boolean isDisableSpeakingRequest() {
        return disableSpeakingRequest;
    }

    public void setDisableSpeakingRequest(boolean disableSpeakingRequest) {
        this.disableSpeakingRequest = disableSpeakingRequest;
    }

    public String getDisableSpeakingRequestReason() {
        return disableSpeakingRequestReason;
    }

    public void setDisableSpeakingRequestReason(String disableSpeakingRequestReason) {
        this.disableSpeakingRequestReason = disableSpeakingRequestReason;
    }

    /**
     * Read with isCommentEnable but written with setEnableComment; the getter and setter pairs in
     * this class differ in name.
     */
    public boolean isCommentEnable() {
        return enableComment;
    }

    /**
     * Returns the same field as isEnableRecordCourse further down.
     */
    public boolean isRecordCourseEnable() {
        return enableRecordCourse;
    }

    public boolean isGiftEnable() {
        return enableGift;
    }

    public boolean isShareEnable() {
        return enableShare;
    }

    /**
     * Reads enableDataWarehouse; the method name is spelled iDataWarehousesEnable.
     */
    public boolean iDataWarehousesEnable() {
        return enableDataWarehouse;
    }

    public boolean isCallHelpEnable() {
        return enableCallHelp;
    }

    public boolean isEnableVideoOn() {
        return enableVideoOn;
    }

    public void setEnableVideoOn(boolean enableVideoOn) {
        this.enableVideoOn = enableVideoOn;
    }

    public boolean isEnableRecordCourse() {
        return enableRecordCourse;
    }

    public void setEnableRecordCourse(boolean enableRecordCourse) {
        this.enableRecordCourse = enableRecordCourse;
    }

    public void setEnableGift(boolean enableGift) {
        this.enableGift = enableGift;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }

    public void setEnableDataWarehouse(boolean enableDataWarehouse) {
        this.enableDataWarehouse = enableDataWarehouse;
    }

    public void setEnableCallHelp(boolean enableCallHelp) {
        this.enableCallHelp = enableCallHelp;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }
}
