/*
 * Document transcoding progress: pages done against total pages, a stage code, the file id, timing
 * strings and error fields. The two-argument constructor builds an instance that carries only an
 * error.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * 文档上传进度实体model
 */
public class LPDocTranslateProgressModel {
    /**
     * 当前已完成转码页数
     */
    @SerializedName("current")
    public int current;

    /**
     * 文档总页数
     */
    @SerializedName("total")
    public int total;

    /**
     * 已转码流程
     * 0:接收中
     * 1:等待中
     * 2:转码中
     * 3:转码成功
     * 4:文档无效
     * 5:网络异常
     */
    @SerializedName("progress")
    public int progress;

    /**
     * 文件ID
     */
    @SerializedName("fid")
    public String fid;

    /**
     * 开始转码的时间
     */
    @SerializedName("start_transcode_time")
    public String startTranscodeTime;

    /**
     * 首次接收文档数据包时间
     */
    @SerializedName("first_recv_time")
    public String firstRevTime;

    /**
     * 最后一次接收文档数据包时间
     */
    @SerializedName("last_recv_time")
    public String lastRevTime;

    @SerializedName("ppt_status")
    public int pptStatus;

    @SerializedName("error_type")
    public int errorType;

    @SerializedName("error_msg")
    public String errMsg;

    /**
     * The no-arg constructor lets Gson create instances from JSON.
     */
    public LPDocTranslateProgressModel(){

    }

    /**
     * Sets only errorType and errMsg; current, total, progress and pptStatus stay 0 and the other
     * strings stay null.
     */
    public LPDocTranslateProgressModel(int errorType, String errMsg){
        this.errorType = errorType;
        this.errMsg = errMsg;
    }
}
