/*
 * Earlier in-class quiz results: the survey list plus this user's right and wrong counts, exposed
 * as IPreviousSurveyModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPSurveyModel;
import com.baijiayun.livecore.models.imodels.IPreviousSurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 课堂测验结果，用户收到后可以取分数，和查看题目本身。
 */

public class LPResRoomPreviousSurveyModel extends LPResRoomModel implements IPreviousSurveyModel{
    @SerializedName("survey_list")
    public List<LPSurveyModel> surveyList;

    /**
     * The right count comes from gold_medal_count and the wrong count from silver_medal_count.
     */
    @SerializedName("gold_medal_count")
    public int selfRightCount;

    @SerializedName("silver_medal_count")
    public int selfWrongCount;

    /**
     * The list is copied into a new ArrayList because a List<LPSurveyModel> cannot be returned as
     * a List<ISurveyModel>. Each call returns a fresh list, and surveyList must be non-null for
     * the copy to work.
     */
    @Override
    public List<ISurveyModel> getPreviousSurvey() {
        /* java泛型 */
        return new ArrayList<ISurveyModel>(surveyList);
    }

    @Override
    public int getRightCount() {
        return selfRightCount;
    }

    @Override
    public int getWrongCount() {
        return selfWrongCount;
    }
}
