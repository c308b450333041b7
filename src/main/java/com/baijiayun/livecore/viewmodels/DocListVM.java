/*
 * Declares the classroom document contract: courseware lists and pages, homework, cloud files,
 * uploads, downloads and the student permissions for PPT control, extra camera and screen share.
 * Changes are pushed through RxJava streams, while most lists also have a synchronous getter for
 * the current value. Void request methods report back only through a stream or a callback,
 * LPError-returning methods report failure directly, and uploads and downloads report progress
 * through BJProgressCallback or BJDownloadCallback.
 */
package com.baijiayun.livecore.viewmodels;

import androidx.annotation.NonNull;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentImageModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The doc list stream and getDocList use LPDocListViewModel.DocModel, a type nested in a class of
 * the impl package, so this contract is tied to that class.
 */
public interface DocListVM {

    /************---------ppt列表--------------*************/
    Flowable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    /************---------作业列表--------------*************/
    void requestHomeworkAllList(String liveId);

    /**
     * Pushes the whole homework list as one LPResHomeworkAllModel, the same type
     * getHomeworkModelList returns synchronously; requestHomeworkAllList and
     * requestNextPageHomework return nothing, so this stream and that getter are where a caller
     * sees the list.
     */
    Flowable<LPResHomeworkAllModel> getObservableOfHomeworkListChanged();

    /**
     * Search results arrive on a stream separate from the full list, matching
     * getHomeworkSearchRstModelList, so a caller can show both without mixing them.
     */
    Flowable<LPResHomeworkAllModel> getObservableOfHomeworkSearchRstListChanged();

    void requestHomeworkSupport();

    /**
     * Carries the answer to requestHomeworkSupport, which returns nothing itself.
     */
    Flowable<Boolean> getObservableOfHomeworkSupport();

    /**
     * 添加文档观察
     *
     * @return
     */
    Flowable<LPDocumentModel> getObservableOfDocAdd();

    /**
     * 删除文档观察
     *
     * @return
     */
    Flowable<String> getObservableOfDocDelete();

    /**
     * 文档所有的回调，在课程结束前不会destroy
     *
     * @return
     */
    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * 获取文件列表
     */
    List<LPDocumentModel> getDocumentList();

    /**
     * 获取指定文档信息
     *
     * @param docId 文档id
     */
    LPDocumentModel getDocument(String docId);

    /**
     * 获取当前文档的页数
     */
    Observable<Integer> getObservableOfDocPageIndex();

    /**
     * 获取文档更新
     */
    Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate();

    /**
     * 获取发起的的上下翻页
     */
    Flowable<LPResRoomPageChangeModel> getObservableOfPCDocPageChange();

    /**
     * 获取文档图片
     */
    Observable<Boolean> getObservableOfDocumentImages(String docId, String docUrl, String docName);

    /**
     * 获取文档图片
     */
    Observable<LPDocumentImageModel> getObservableOfDocumentImages(String docId);

    /**
     * 获取调整后的ppt文档列表
     *
     * @return
     */
    List<LPDocListViewModel.DocModel> getDocList();

    /**
     * @param
     * @return 作业列表
     */
    LPResHomeworkAllModel getHomeworkModelList();

    /**
     * @param
     * @return 按userNumber作业查询后的列表
     */
    LPResHomeworkAllModel getHomeworkSearchRstModelList();

    /**
     * @param
     * @return ppt列表当前页码
     */
    int getDocPageIndex();

    /**
     * Emits only a Boolean outcome, whereas uploadImage emits the LPUploadDocModel describing the
     * uploaded file.
     */
    Observable<Boolean> uploadImageToPPT(String absolutePath);

    /**
     * 上传图片文件
     *
     * @param absolutePath 文件路径
     */
    Observable<LPUploadDocModel> uploadImage(String absolutePath);

    /**
     * 上传图片文件
     *
     * @param absolutePath 文件路径
     */
    void uploadImageWithProgress(String absolutePath, Object tag, BJProgressCallback progressCallback);

    /**
     * 上传PPT文件
     *
     * @param absolutePath 文件路径
     */
    void uploadPPTWithProgress(String absolutePath, boolean convert, Object tag, BJProgressCallback progressCallback);

    /**
     * 上传作业
     *
     * @param absolutePath   文件路径
     * @param userInfoModel 要上传作业用户(tag:user_name)
     */
    void uploadHomeworkWithProgress(String absolutePath, final LPUploadHomeworkUserModel userInfoModel, BJProgressCallback progressCallback);

    /**
     * Emits LPDocTranslateProgressModel values for the document named by docId, so the caller
     * subscribes to follow its progress.
     */
    Observable<LPDocTranslateProgressModel> requestTransferProgress(String docId);

    /**
     * 添加图片文档,非POD课件时调用这个方法
     *
     * @param fileName  图片名
     * @param url       图片地址
     * @param fileId    服务器文档id
     * @param width     width
     * @param height    height
     * @param extension png、jpg等
     */
    LPError addPictureDocument(String fileName, String url, String fileId, int width, int height, String extension);

    /**
     * 添加图片文档
     */
    LPError addPictureDocument(LPDocumentModel model);

    /**
     * 更新文档获取权限
     */
    void requestUpdateAllowUploadHomework(LPAllowUploadHomeworkModel model);

    /**
     * The refresh result arrives in the BJNetCallback; tag is an arbitrary Object handed along, as
     * with the upload methods.
     */
    void requestRefreshDocList(Object tag, BJNetCallback callback);

    /**
     * 加载下一页作业
     *
     * @param userId
     */
    void requestNextPageHomework(String userId);

    Observable<LPRemarkInfoModel> requestRemark(String url, String taskId);

    /**
     * Stream and synchronous getter for the LPAllowUploadHomeworkModel type that
     * requestUpdateAllowUploadHomework also takes.
     */
    Observable<LPAllowUploadHomeworkModel> getObservableOfAllowUploadHomework();

    LPAllowUploadHomeworkModel getAllowUploadHomework();

    /**
     * 添加文档仅插入文件列表中，不真正添加
     *
     * @param name   文档名
     * @param url    文档地址
     * @param fileId 服务器文档id
     */
    @Deprecated
    LPError addDocument(@NonNull String name, @NonNull String url, @NonNull String fileId);

    /**
     * 添加文档仅插入文件列表中，不真正添加
     */
    LPError addDocument(LPUploadDocModel model);

    /**
     * 添加作业仅插入文件列表中，不真正添加
     */
    LPError addDocument(LPUploadHomeworkModel uploadHomeworkModel);

    /**
     * 添加作业仅插入文件列表中，不真正添加
     *
     * @param name                 文档名
     * @param url                  文档url
     * @param fileId               文档fileId
     * @param width                文档宽度
     * @param height               文档高度
     * @param fileType             文档类型
     * @param fileConversionResult 转码类型
     * @param pageNum              总页数
     * @param isDynamic            转码类型
     */
    @Deprecated
    LPError addDocument(String name, String url, String fileId,
                        int width, int height, String fileType,
                        String fileConversionResult, int pageNum,
                        boolean isDynamic, Map<String, String> fileUrlTemplate);

    /**
     * 添加文档仅插入文件列表中，不真正添加
     */
    LPError addHomework(LPHomeworkModel homeworkModelMap);

    /**
     * 添加云空间文件
     */
    LPError addCloudFile(LPCloudFileModel cloudFileModel);

    /**
     * 移除文档
     *
     * @param docId 文档唯一id
     */
    LPError deleteDocument(String docId);

    /**
     * 移除文档
     *
     * @param userToken 用户的token
     */
    void deleteHomework(final String userToken, final LPUploadHomeworkUserModel user, Object tag);

    /**
     * 下载作业
     *
     * @param annotateUrl
     * @param file        文件
     */
    void downLoadHomework(String annotateUrl, File file, BJDownloadCallback callback);

    /**
     * Cancellation is keyed by a File object, the same type passed as the download target to
     * downLoadHomework.
     */
    void cancelDownloadHomework(File file);

    /**
     * Uploads take a String path, while cancellation takes a File.
     */
    void cancelUpload(File file);

    void requestDocViewUpdate(LPDocViewUpdateModel model);

    /**
     * Takes LPResRoomDocUpdateModel, the same type getObservableOfDocUpdate emits.
     */
    void requestDocUpdate(LPResRoomDocUpdateModel model);

    /**
     * 标记为不适合h5播放的ppt
     *
     * @param docId
     */
    void setCurrentCNDUrl(String docId);

    /**
     * h5 ppt加载失败时添加记录
     * 某些ppt可能会存在h5加载失败,一世永世失败,故进行此记录,后续加载转换成扫描件
     */
    void addPPTLoadFailedRecord(String url);

// 更改添加删除文件 消息
    LPError requestStudentPPTAuthChange(boolean grant, String number);

    /**
     * 请求权限更改
     *
     * @param grant  是否授权
     * @param number 用户number
     */
    @Deprecated
    LPError requestStudentAssistCameraChange(boolean grant, String number);

    /**
     * 请求辅助权限更改
     *
     * @param grant
     * @param user
     */
    void requestStudentExtCameraChange(boolean grant, IUserModel user);

    /**
     * screen share
     *
     * @param grant
     * @param number
     * @return
     */
    @Deprecated
    LPError requestStudentScreenShareChange(boolean grant, String number);

    /**
     * Overload taking the IUserModel instead of a number; unlike the deprecated String version it
     * returns void, so no LPError reaches the caller.
     */
    void requestStudentScreenShareChange(boolean grant, IUserModel user);

    /**
     * 请求了权限的学生列表
     *
     * @return
     */
    ReplaySubject<List<String>> getPublishSubjectOfStudentPPTAuth();

    /**
     * Synchronous list beside getPublishSubjectOfStudentPPTAuth; that ReplaySubject re-sends every
     * earlier list to a new subscriber, not just the latest one.
     */
    List<String> getStudentPPTAuthList();

    /**
     * 老师或者有ppt权限的人
     *
     * @return
     */
    boolean hasPPTAuth();

    /**
     * 获取授权辅助摄像头学生列表
     *
     * @return
     */
    @Deprecated
    ReplaySubject<List<String>> getPublishSubjectOfStudentAssistCamera();

    /**
     * Like the PPT-auth subject this is a ReplaySubject, so a late subscriber still receives every
     * earlier list; getStudentExtCameraList returns the list directly.
     */
    ReplaySubject<List<String>> getPublishSubjectOfStudentExtCamera();

    List<String> getStudentExtCameraList();

    /**
     * 获取授权屏幕共享学生列表
     *
     * @return
     */
    ReplaySubject<List<String>> getPublishSubjectOfStudentScreenShare();

    /**
     * Synchronous list beside the screen-share ReplaySubject above.
     */
    List<String> getStudentScreenShareList();

    /**
     * 可以更改ppt翻页
     *
     * @return
     */
    boolean isEnableChangePPTPage();

    /**
     * 可以更改辅助摄像头
     *
     * @return
     */
    boolean isEnableChangeAssistCamera();

    /**
     * 可以屏幕共享
     *
     * @return
     */
    boolean isEnableChangeScreenShare();

    void destroy();

    /**
     * 注释  这是给WebView 主动拉去图片模型,具体怎么实现可以在这个方法中 去完成
     *
     * @param url
     * @return
     */
    Observable<LPDocumentImageModel> getObservableOfDocumentRemark(String url);

    /**
     * Whiteboard add and delete notifications come as LPKVOSubject<Integer> holders rather than Rx
     * streams.
     */
    LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardAdd();

    LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardDelete();

    /**
     * Returns an LPResRoomPageChangeModel, the same type getObservableOfPCDocPageChange emits, as
     * a synchronous value.
     */
    LPResRoomPageChangeModel getInitPageModel();

    /**
     * Takes WhiteboardView.DocPageInfo, a type nested in the whiteboard view class.
     */
    void setWhiteboardPageInfo(WhiteboardView.DocPageInfo docPageInfo);

    /**
     * Passes a page count for the H5 document with this fileId; the isContainH5PPTDoc overloads
     * below ask whether any document, or the one with a given fileId, is H5.
     */
    void updateH5DocPageCount(String fileId, int pageCount);

    /**
     * The public modifier is implicit for interface methods, so these declarations behave like the
     * others.
     */
    public boolean isContainH5PPTDoc();

    public boolean isContainH5PPTDoc(String fileId);

    public int getAbsolutePageIndex(String docId, int pageIndex);

    /**
     * 如果不是白板预载的模式，则需要请求加一个allReq，同步全量的ppt进入课堂。
     */
    void requestDocAllReq();
}
