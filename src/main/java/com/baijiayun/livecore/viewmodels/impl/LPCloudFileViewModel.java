/*
 * Loads and tracks the cloud files of a live room for org users: it pages file lists from the web
 * server, keeps a breadcrumb of folders opened from the root, and supports search, upload, add and
 * delete. Every navigation method builds a ReqDirData and passes it to loadCloudFiles, which sends
 * the request and, after a successful parse, runs a listener that rewrites the breadcrumb. Results
 * go into two observable subjects, and subscribers receive copies of them. The fields pageIndex,
 * hasMore and searchKey carry paging and search state between calls, so loadNextPage and onRefresh
 * depend on what the last request left there.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.cloudfile.LPReqCloudDeleteModel;
import com.baijiayun.livecore.models.file.cloudfile.LPReqCloudFileAllModel;
import com.baijiayun.livecore.models.file.cloudfile.LPResCloudFileAllModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class LPCloudFileViewModel extends LPBaseViewModel implements CloudFileVM {
    public static final String TAG = "LPCloudFileViewModel";
    public String searchKey;// 非空时是搜索页面
    /**
     * Holds the files shown so far; add, delete and load-more change this list in place and then
     * set it again so observers are notified.
     */
    public final LPKVOSubject<List<LPCloudFileModel>> cloudFileList;
    public final LPKVOSubject<List<LPCloudFileModel>> dirRecordList;//这里保存的是目录记录，即当前页到根目录的记录
    /**
     * One-based number of the last page requested; any request that is not load-more resets it to
     * 1.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public boolean hasMore = true;// 加载更多可用

    public interface IOnChangeDirResponseListener {
        void onDirChanged();
    }

    /**
     * Describes one list request: the folder to list (null for root), whether that folder came
     * from the breadcrumb, whether to append the next page, and an optional search key.
     */
    public static class ReqDirData {
        public boolean fromRecord;
        public LPCloudFileModel dirModel;
        public boolean loadMore = false;
        public String searchKey;

        public ReqDirData(String searchKey) {
            this.searchKey = searchKey;
        }

        public ReqDirData(LPCloudFileModel dirModel, boolean fromRecord) {
            this.dirModel = dirModel;
            this.fromRecord = fromRecord;
        }

        /**
         * Only a plain click into a folder counts as fresh; loadCloudFiles uses canNavigateTo to
         * drop fresh requests whose folder does not hang off the current breadcrumb tail.
         */
        public boolean isFreshRequest() {
            return !fromRecord && !loadMore;
        }
    }

    @Override
    public void initPageSize(int pageSize) {
        // Zero or negative sizes are ignored, so the default of 20 stays.
        if (pageSize <= 0) {
            return;
        }
        this.pageSize = pageSize;
    }

    public LPCloudFileViewModel(LPSDKContext lpSDKContext) {
        super(lpSDKContext);

        cloudFileList = new LPKVOSubject<>(new ArrayList<>());
        dirRecordList = new LPKVOSubject<>(new ArrayList<>());

        initialize();
    }

    @Override
    public void uploadCloudFileWithProgress(LPUploadingDocumentModel uploadingDocumentModel, BJProgressCallback callback) {
        // Non-org users get no upload and no callback at all; the same gate guards add, delete and
        // loading.
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrgUser) {
            return;
        }
        getLPSDKContext().getWebServer().uploadCloudFile(getLPSDKContext().getRoomToken(), String.valueOf(getLPSDKContext().getRoomInfo().roomId), uploadingDocumentModel, callback);
    }

    @Override
    public void addCloudFile(LPCloudFileModel model) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrgUser) {
            return;
        }
        // Duplicates are found by fileId, so adding a file already listed changes nothing and
        // sends no notification.
        List<LPCloudFileModel> data = cloudFileList.getParameter();
        for (LPCloudFileModel lpCloudFileModel : data) {
            if (model.getFileId().equals(lpCloudFileModel.getFileId())) {
                return;
            }
        }
        data.add(model);
        cloudFileList.setParameter(data);
    }

    @Override
    public void requestCloudFileAll() {
        requestCloudFileInDir(null);
    }

    @Override
    public LPError loadNextPage(String searchKey) {
        if (!hasMore) {
            return new LPError(LPError.CODE_ERROR_FILE_LOAD_NO_MORE, "cloud file no more");
        }
        List<LPCloudFileModel> dirRecords = dirRecordList.getParameter();
        // The next page is requested for the current folder, which is the breadcrumb tail, or for
        // root when the breadcrumb is empty.
        LPCloudFileModel dirModel = dirRecords.size() == 0 ? null : dirRecords.get(dirRecords.size() - 1);
        // fromRecord is true so the fresh-request guard in loadCloudFiles does not drop this call.
        ReqDirData reqDirData = new ReqDirData(dirModel, true);
        reqDirData.loadMore = true;
        reqDirData.searchKey = searchKey;
        loadCloudFiles(reqDirData, null);
        return null;
    }

    @Override
    public void requestCloudFileInDir(LPCloudFileModel dirModel) {
        searchKey = null;
        ReqDirData reqDirData = new ReqDirData(dirModel, false);
        // Runs only after a successful response, so the breadcrumb changes only once the folder's
        // contents have arrived: null resets it to root, otherwise the folder is appended.
        loadCloudFiles(reqDirData, () -> {
            if (dirModel == null) {
                dirRecordList.setParameter(new ArrayList<>());
            } else {
                List<LPCloudFileModel> dirRecords = new ArrayList<>(dirRecordList.getParameter());
                dirRecords.add(dirModel);
                dirRecordList.setParameter(dirRecords);
            }
        });
    }

    @Override
    public void requestBackDirRecord(int backIndex) {
        searchKey = null;
        // Valid indexes are 0 to size minus 2; the last entry is the folder already shown, so
        // going back to it is refused.
        if (backIndex < 0 || backIndex >= dirRecordList.getParameter().size() - 1) {
            return;
        }
        LPCloudFileModel backDir = dirRecordList.getParameter().get(backIndex);
        ReqDirData reqDirData = new ReqDirData(backDir, true);
        loadCloudFiles(reqDirData, () -> {
            List<LPCloudFileModel> dirRecords = new ArrayList<>(dirRecordList.getParameter());
            if (dirRecords.size() == 0) {
                return;
            }
            // Trims from the tail until an entry with the target's finderId is reached; for [A, B,
            // C] and backIndex 0, C and B are removed, leaving [A]. Index 0 is never removed.
            for (int i = dirRecords.size() - 1; i > 0; i--) {
                if (!dirRecords.get(i).getFinderId().equals(backDir.getFinderId())) dirRecords.remove(i);
                else break;
            }
            dirRecordList.setParameter(dirRecords);
        });
    }

    @Override
    public void requestSearchFile(String searchKey, boolean b) {
        this.searchKey = searchKey;
        // An empty key leaves search mode: requestCloudFileAll clears searchKey and lists root.
        if (TextUtils.isEmpty(searchKey)) {
            requestCloudFileAll();
        } else {
            // The search request has no folder and is fresh, so canNavigateTo returns false and
            // the request is sent with an empty parent finder id.
            loadCloudFiles(new ReqDirData(searchKey), () -> {
                List<LPCloudFileModel> dirs = new ArrayList<>();
                LPCloudFileModel searchDir = new LPCloudFileModel();
                // After results arrive, the breadcrumb is replaced by one placeholder entry that
                // carries only the search label.
                searchDir.setSearchKey("搜索\"" + searchKey + "\"");
                dirs.add(searchDir);
                dirRecordList.setParameter(dirs);
            });
        }
    }

    @Override
    public void onRefresh() {
        List<LPCloudFileModel> dirRecords = new ArrayList<>(dirRecordList.getParameter());
        if (!TextUtils.isEmpty(searchKey)) {
            requestSearchFile(searchKey, true);
        } else {
            // Reloads the current folder, or root if the breadcrumb is empty; fromRecord keeps the
            // guard from dropping it, and loadMore stays false, so paging restarts at page 1.
            loadCloudFiles(dirRecords.size() == 0 ? new ReqDirData(null, true) : new ReqDirData(dirRecords.get(dirRecords.size() - 1), true)
                    , null);
        }
    }

    @Override
    public void deleteCloudFile(String fileId) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrgUser) {
            return;
        }
        LPReqCloudDeleteModel cloudDeleteModel = new LPReqCloudDeleteModel(fileId, getLPSDKContext().getRoomToken(),
                getLPSDKContext().getCurrentUser().getNumber(),
                String.valueOf(getLPSDKContext().getRoomInfo().roomId));
        getLPSDKContext().getWebServer().deleteCloudFile(cloudDeleteModel, this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                logError("deleteCloudFile onFailure, msg = " + e.getMessage());

                getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_CLOUD_FILE_DELETE_ERROR, getLPSDKContext().getContext().getString(R.string.bjy_live_cloud_file_delete_failure) + e.getMessage()));
            }

            @Override
            public void onResponse(BJResponse response) {
                try {
                    ResponseBody responseBody = response.getResponse().body();
                    if (responseBody == null) {
                        logError("deleteCloudFile response body = null !!");

                        getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_CLOUD_FILE_DELETE_ERROR, getLPSDKContext().getContext().getString(R.string.bjy_live_cloud_file_delete_response_error) + "response body is null"));
                        return;
                    }
                    // A nonzero errNo means the server refused; it is reported through the room
                    // error listener, and the local list is left unchanged.
                    LPShortResult lpShortResult = LPJsonUtils.parseString(responseBody.string(), LPShortResult.class);
                    if (lpShortResult.errNo != 0) {

                        getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_CLOUD_FILE_DELETE_ERROR, getLPSDKContext().getContext().getString(R.string.bjy_live_cloud_file_delete_response_error) + lpShortResult.message));
                        return;
                    }
                    List<LPCloudFileModel> listTemp = cloudFileList.getParameter();
                    for (LPCloudFileModel lpCloudFileModel : listTemp) {
                        // Returns right after the removal, because continuing the for-each loop
                        // over a modified ArrayList would throw ConcurrentModificationException.
                        if (lpCloudFileModel.getFileId().equals(fileId)) {
                            listTemp.remove(lpCloudFileModel);
                            cloudFileList.setParameter(listTemp);
                            return;
                        }
                    }
                } catch (Exception e) {
                    logError("deleteCloudFile exception, msg = " + e.getMessage());

                    getLPSDKContext().getRoomErrorListener().onError(new LPError(LPError.CODE_ERROR_CLOUD_FILE_DELETE_ERROR, getLPSDKContext().getContext().getString(R.string.bjy_live_cloud_file_delete_response_error) + e.getMessage()));
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Flowable<List<LPCloudFileModel>> getObservableOfCloudListChanged() {
        // Each emission is mapped to a new ArrayList, so subscribers get a snapshot rather than
        // the list this class keeps mutating.
        return cloudFileList.newObservableOfParameterChanged().map(ArrayList::new);
    }

    @Override
    public List<LPCloudFileModel> getCloudFileList() {
        return cloudFileList.getParameter();
    }

    @Override
    public Flowable<List<LPCloudFileModel>> getObservableOfDirRecordChanged() {
        return dirRecordList.newObservableOfParameterChanged().map(ArrayList::new);
    }


    @Override
    public void destroy() {
        super.destroy();
    }

    // 点击文件夹(root为null)
    public final void loadCloudFiles(final ReqDirData reqDirData, IOnChangeDirResponseListener listener) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrgUser) {
            return;
        }
        // A fresh request for a plain file, or for a folder that is not a child of the current
        // breadcrumb tail, is dropped before any network call.
        if (canNavigateTo(reqDirData.dirModel) && reqDirData.isFreshRequest()) {
            return;
        }
        LPReqCloudFileAllModel model = new LPReqCloudFileAllModel(getLPSDKContext().getRoomToken(),
                String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser().getUser().getNumber());
        // Root is requested with an empty parent finder id.
        model.setParentFinderId(reqDirData.dirModel == null ? "" : reqDirData.dirModel.getFinderId());
        model.setSearchKey(reqDirData.searchKey);
        // Load-more moves to the next page, for example 1 to 2; any other request starts again at
        // 1.
        pageIndex = reqDirData.loadMore ? pageIndex + 1 : 1;
        model.setNowPage(pageIndex);
        model.setPageSize(pageSize);
        getLPSDKContext().getWebServer().getCloudFileList(model, this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                logError("requestCloudFileAll onFailure, msg = " + e.getMessage());
                // Rolls back the page increment so a retried load-more asks for the same page
                // again.
                if (reqDirData.loadMore) pageIndex--;
            }

            @Override
            public void onResponse(BJResponse response) {
                try {
                    ResponseBody responseBody = response.getResponse().body();
                    if (responseBody == null) {
                        logError("requestCloudFileAll response body = null !!");
                        return;
                    }
                    LPShortResult lpShortResult = LPJsonUtils.parseString(responseBody.string(), LPShortResult.class);
                    if (lpShortResult.errNo != 0) {
                        if (reqDirData.loadMore) pageIndex--;
                        return;
                    }
                    LPResCloudFileAllModel cloudFileAllResultData = LPJsonUtils.parseJsonObject((JsonObject) lpShortResult.data, LPResCloudFileAllModel.class);
                    // The same guard is checked again after the response, because the breadcrumb
                    // may have changed while the request was in flight; a response that no longer
                    // fits is discarded.
                    if (canNavigateTo(reqDirData.dirModel) && reqDirData.isFreshRequest()) {
                        return;
                    }
                    // The breadcrumb listener runs before the file list is replaced.
                    if (listener != null) listener.onDirChanged();
                    if (cloudFileAllResultData != null && cloudFileAllResultData.getCloudFiles() != null) {
                        List<LPCloudFileModel> cloudFileModels = cloudFileAllResultData.getCloudFiles();
                        for (int i = 0; i < cloudFileModels.size(); i++) {
                            LPCloudFileModel item = cloudFileModels.get(i);
                            // Folders listed inside a folder are given that folder as parent, so
                            // clicking one later passes the tail check in canNavigateTo.
                            if (item.isDirectory() && reqDirData.dirModel != null) {
                                item.setParentFinderId(reqDirData.dirModel.getFinderId());
                            }
                        }
                        // Load-more appends to the current list; otherwise the response replaces
                        // it.
                        if (reqDirData.loadMore) {
                            List<LPCloudFileModel> listTemp = cloudFileList.getParameter();
                            listTemp.addAll(cloudFileModels);
                            cloudFileList.setParameter(listTemp);

                        } else {
                            cloudFileList.setParameter(cloudFileModels);
                        }
                    } else {
                        cloudFileList.setParameter(new ArrayList<>());
                    }
                    // More pages exist while fewer files are held than the server's total; for
                    // example, 20 loaded of 45 leaves hasMore true.
                    hasMore = cloudFileList.getParameter().size() < cloudFileAllResultData.getTotal();
                } catch (Exception e) {
                    e.printStackTrace();
                    logError("requestCloudFileAll exception, msg = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns false for null, true for any non-folder, and for a folder returns true only when it
     * is neither a root child (breadcrumb empty and parent id null) nor a child of the breadcrumb
     * tail. Callers treat true as a reason to drop a fresh request.
     */
    public final synchronized boolean canNavigateTo(LPCloudFileModel dirModel) {
        if (dirModel == null) {
            return false;
        }
        if (!dirModel.isDirectory()) {
            return true;
        }
        String parentFinder = dirModel.getParentFinderId();
        // Works on a copy, so the comparisons read one consistent snapshot of the breadcrumb.
        List<LPCloudFileModel> dirRecords = new ArrayList<>(dirRecordList.getParameter());
        boolean isSameAsRoot = dirRecords.size() == 0 && parentFinder == null;
        boolean isSameAsTail = dirRecords.size() > 0 && dirRecords.get(dirRecords.size() - 1).getFinderId().equals(dirModel.getParentFinderId());
        return !isSameAsRoot && !isSameAsTail;
    }

    public final void initialize() {

    }

    /**
     * Sends the message, prefixed with the class tag, to the shared AliYun error log.
     */
    public final void logError(String errorStr) {
        AliYunLogHelper.getInstance().addErrorLog(TAG + " : " + errorStr);
    }
}
