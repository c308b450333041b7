/*
 * Declares the quiz contract in two parts. The live flow pairs requestQuizStart, requestQuizEnd
 * and requestQuizSolution, which return an LPError at once, with Observable<LPJsonModel> streams
 * carrying start, end, solution and result events. The bank part saves, deletes, fetches, imports
 * and exports quizzes through Observables. Live quiz ids are Strings while bank methods take long
 * ids, so the two sets do not share an id type.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPQuizModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface QuizVM {


    /**
     * 请求竞答开始
     *
     * @param quizId lpJsonQuizResponseModel.getId  /* 比如时间戳
     * @param force  是否强制中断当前的抢答继续发起
     */
    LPError requestQuizStart(String quizId, boolean force);


    /**
     * 竞答开始
     */
    Observable<LPJsonModel> getObservableOfQuizStart();

    /**
     * 请求竞答结束
     */
    LPError requestQuizEnd(String quizId);


    /**
     * 竞答结束
     */
    Observable<LPJsonModel> getObservableOfQuizEnd();

    /**
     * 请求公布答案
     */
    LPError requestQuizSolution(String quizId, Map<String, Object> solution);

    /**
     * 公布
     */
    Observable<LPJsonModel> getObservableOfQuizSolution();

    /**
     * 请求具体的quiz类型,比如抢答连续抢答
     */
    void sendQuizReq();

    /**
     * 请求竞答结果
     */
    Observable<LPJsonModel> getObservableOfQuizRes();


    /**
     * 抢答
     */
    @Deprecated
    void sendSubmit(String quizId);

    /**
     * Unlike the deprecated sendSubmit, which takes only a quiz id, both submit methods carry a
     * variety type and a String-keyed answer map, and they share identical parameters.
     */
    void submitQuiz(String varietyType, Map<String, Object> solution);
    void submitQuizToSuper(String varietyType, Map<String, Object> solution);
    /**
     * quiz审核请求
     * 主要监听审核的中的成功,和失败,前者关闭时现在审核页,后者开始倒计时
     */
    void requestRoomQuiz();

    /**
     * quiz审核监听
     */
    Observable<List<LPQuizModel>> getObservableOfRoomQuiz();

    /**
     * quiz审核有
     *
     * @return authToken
     */
    String getRoomToken();

    /**
     * quiz列表监听,完成前会持续进行
     */
    Observable<List<LPQuizModel>> getObservableOfListQuiz();

    /**
     * 将竞答保存,更新和插入都可以,用quizId来区分
     */
    LPError saveQuiz(LPQuizModel lpQuizModel);

    /**
     * 删除指定id的Quiz
     */
    Observable<Boolean> deleteQuiz(long quizId);

    /**
     * 通过ID获取详细信息
     */
    Observable<LPQuizModel> getObservableOfQuizDetail(long quizId, LPConstants.LPExamQuizType quizType);

    /**
     * 导入外部excel文档
     * @return
     */
    Observable<Boolean> importExcel(String filePath);

    /**
     * 导出excel文档,和数据而已,错误就直接返回false
     *
     * @return
     */
    Observable<String> getObservableOfExportUrl(long quizId, LPConstants.LPExamQuizType quizType);

    /**
     * 获取详细模式
     */
    Observable<LPQuizModel> getObservableOfQuizInfo(long quizId);


    /**
     * 获取挥着的quiz信息
     */
    Observable<LPQuizCacheModel> getObservableOfQuizCacheList();

    /**
     * 获取quiz列表模型
     *
     * @return list
     */
    LPQuizCacheModel getQuizCacheList();

    /**
     * Returns nothing; the cache list is read through getObservableOfQuizCacheList or
     * getQuizCacheList.
     */
    void requestQuizCacheList();

    void destroy();

}
