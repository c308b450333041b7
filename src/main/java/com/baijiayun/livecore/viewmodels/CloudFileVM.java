/*
 * Declares the cloud-space file operations: paging setup, upload, add and delete, browsing the
 * root, folders and search results, plus two Flowable streams that push the file list and the
 * folder trail. Request methods return void except loadNextPage, which reports an LPError, so
 * results are read from the streams or from getCloudFileList.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;

import io.reactivex.Flowable;

import java.util.List;

/**
 * desc 云空间文件交互接口
 **/
public interface CloudFileVM {


    /**
     * 设置每页数据
     *
     * @param pageSize 每页数量
     */
    void initPageSize(int pageSize);

    /**
     * Upload progress and outcome reach the caller only through the BJProgressCallback, since the
     * method returns nothing.
     */
    void uploadCloudFileWithProgress(LPUploadingDocumentModel model, BJProgressCallback progressCallback);

    /**
     * 添加云空间文件
     *
     * @param model 文档信息类
     */
    void addCloudFile(LPCloudFileModel model);

    /**
     * 删除云空间文件
     *
     * @param fileId 文档在服务器上的唯一id
     */
    void deleteCloudFile(String fileId);

    /**
     * 请求主页数据
     */
    void requestCloudFileAll();

    /**
     * 请求进入某个文件夹
     */
    void requestCloudFileInDir(LPCloudFileModel fileModel);

    /**
     * 返回前事件记录
     */
    void requestBackDirRecord(int tagPostionInDir);

    /**
     * @param keyWord
     * @param isRefresh
     */
    void requestSearchFile(String keyWord, boolean isRefresh);


    /**
     * 加载下一页
     */
    LPError loadNextPage(String parentfileId);

    /**
     * 下拉刷新
     */
    void onRefresh();


    /**
     * 获取文件夹及文件列表
     *
     * @return
     */
    Flowable<List<LPCloudFileModel>> getObservableOfCloudListChanged();

    List<LPCloudFileModel> getCloudFileList();

    /**
     * 获取文件夹页码记录
     *
     * @return
     */
    Flowable<List<LPCloudFileModel>> getObservableOfDirRecordChanged();

    void destroy();
}
