/*
 * Exposes one survey question with its order and option list.
 */
package com.baijiayun.livecore.models.imodels;

import java.util.List;

public interface ISurveyModel {

    int getOrder();

    String getQuestion();

    List<ISurveyOptionModel> getOptionList();

}
