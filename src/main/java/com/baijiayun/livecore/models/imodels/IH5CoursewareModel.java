package com.baijiayun.livecore.models.imodels;

/**
 * The interface H5 courseware model.
 */
public interface IH5CoursewareModel {

    /**
     * Gets cover url.
     *
     * @return the cover url
     */
    String getCoverUrl();

    /**
     * Gets url.
     *
     * @return the url
     */
    String getUrl();

    /**
     * A string id kept beside the cover and content URLs.
     */
    String getDocId();

}
