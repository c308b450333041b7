/*
 * Holds a cloud-video stream's id, URL, status, playback rate and current time; equality uses only
 * the id.
 */
package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;

import java.util.Objects;

public class LPRtmpStreamModel {
    public String fid;
    public String url;
    public int status;
    public float rate;

    public int currentTime;

    /**
     * Copies URL, status, current time and rate; fid stays null.
     */
    public LPRtmpStreamModel(LPPlayCloudVideoModel streamModel) {
        url = streamModel.getUrl();
        status = streamModel.status;
        currentTime = streamModel.currentTime;
        rate = streamModel.playbackRate;
    }

    public LPRtmpStreamModel() {
    }

    /**
     * Two models with the same fid, including both null, are equal whatever their other fields;
     * hashCode also uses only fid, keeping hash sets consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;
        LPRtmpStreamModel that = (LPRtmpStreamModel) o;
        return Objects.equals(fid, that.fid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fid);
    }

}
