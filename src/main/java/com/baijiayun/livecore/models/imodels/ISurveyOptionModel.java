/*
 * Exposes one survey option: key, value, answer flag and user count.
 */
package com.baijiayun.livecore.models.imodels;

public interface ISurveyOptionModel {

    String getKey();

    String getValue();

    boolean isAnswer();

    int getUserCount();
}
