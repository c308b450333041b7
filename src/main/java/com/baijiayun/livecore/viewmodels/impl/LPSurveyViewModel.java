/*
 * Wraps the room server's survey channels for callers. Each getter passes the server's raw stream
 * through a map that casts each item to the survey model type, or unwraps it. sendAnswer packs its
 * five arguments into one LPSurveyAnswerModel and hands it to the room server.
 * requestPreviousSurvey builds its mapped stream once and keeps it until destroy clears it, but it
 * sends a new request on every call.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPSurveyAnswerModel;
import com.baijiayun.livecore.models.imodels.IPreviousSurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyReceiveModel;
import com.baijiayun.livecore.models.imodels.ISurveyStatisticModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.baijiayun.livecore.viewmodels.SurveyVM;

import io.reactivex.Observable;

import java.util.List;

public class LPSurveyViewModel extends LPBaseViewModel implements SurveyVM {
    public Observable<IPreviousSurveyModel> previousSurveyObservable;

    public LPSurveyViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    @Override
    public Observable<IPreviousSurveyModel> requestPreviousSurvey(String info) {
        // The mapped stream is built only on the first call. Later calls return the same
        // Observable instance, so every caller shares one mapping over the server's
        // previous-survey channel.
        if (previousSurveyObservable == null) {
            previousSurveyObservable = getLPSDKContext()
                    .getRoomServer()
                    .getObservableOfPreviousSurvey()
                    .map(response -> (LPResRoomPreviousSurveyModel) response);
        }
        // The request is sent on every call, not just the first. The reply arrives on the stream
        // returned below.
        getLPSDKContext().getRoomServer().requestPreviousSurvey(info);
        return previousSurveyObservable;
    }

    @Override
    public Observable<ISurveyReceiveModel> getObservableOfSurveyReceive() {
        return getLPSDKContext()
                .getRoomServer()
                .getObservableOfSurveyReceived()
                .map(iResRoomBaseServerModel -> (LPResRoomSurveyReceiveModel) iResRoomBaseServerModel);
    }

    @Override
    public void sendAnswer(int surveyId, String answer, String quesId, List<String> quesChoiceIds, int choiceId) {
        getLPSDKContext().getRoomServer().sendSurveyAnswer(
                new LPSurveyAnswerModel(surveyId, answer, quesId, quesChoiceIds, choiceId));
    }

    @Override
    public Observable<ISurveyStatisticModel> getObservableOfAnswerStatistic() {
        return getLPSDKContext()
                .getRoomServer()
                .getObservableOfSurveyStatistic()
                .map(model -> ((LPResRoomSurveyStatisticWrapModel)model).statisticModel);
    }

    @Override
    public Observable<Void> getObservableOfSurveyClose() {
        return getLPSDKContext().getRoomServer().getObservableOfSurveyClose();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dropping the cached stream makes the next requestPreviousSurvey build a fresh mapped
        // stream.
        previousSurveyObservable = null;
    }
}
