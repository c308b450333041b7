/*
 * Declares the survey contract. requestPreviousSurvey returns its reply as an Observable,
 * sendAnswer posts one answer, and the other streams deliver new surveys, statistics and closing.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.imodels.IPreviousSurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyReceiveModel;
import com.baijiayun.livecore.models.imodels.ISurveyStatisticModel;

import io.reactivex.Observable;

import java.util.List;

public interface SurveyVM {

    Observable<IPreviousSurveyModel> requestPreviousSurvey(String surveyNumber);

    Observable<ISurveyReceiveModel> getObservableOfSurveyReceive();

    void sendAnswer(int surveyVersion, String surveyName, String questionNumber,
                    List<String> chooseList, int questionType);

    Observable<ISurveyStatisticModel> getObservableOfAnswerStatistic();

    /**
     * RxJava 2 rejects null items and Void has no other value, so this stream can signal only
     * completion or error.
     */
    Observable<Void> getObservableOfSurveyClose();

    void destroy();
}
