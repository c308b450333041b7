/*
 * Maintains the live room's document, homework and permission state on the client, and exposes it
 * as reactive streams. Room-server pushes for documents, pages, homework and student grants are
 * handled by subscriptions set up in initSubjects. Each one updates the local documentList or
 * permission lists, passes the event to LPDocHandler, which maintains the KVO-backed page and
 * homework lists, and then re-emits it through a subject. Requests go out through the room server
 * (socket messages) or the web server (HTTP lookups, uploads, downloads). The constructor
 * subscribes before it asks for the full document list, and destroy tears everything down.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocExtraModel;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentImageModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkAllCursorModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPReqHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResDownloadBackModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.network.request.DownLoadManager;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Room view model for documents, pages and homework. Its state has three layers: the raw
 * documentList mirrored from server pushes, the flattened page list in docList kept by docHandler,
 * and student grant lists that are overwritten by each server push.
 */
public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    /**
     * Number of homework entries requested per page. A deleted entry triggers a refill when the
     * visible list drops below this.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Flattened page list, with one DocModel per page and not per document. It is written through
     * docHandler and read by the page-index and H5 lookups near the end of the class.
     */
    public final LPKVOSubject<List<DocModel>> docList;
    /**
     * Unfiltered homework list. It is reset to an empty model whenever a first page (null cursor)
     * arrives without a search keyword.
     */
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkList;
    /**
     * Homework results for the current non-empty searchKeyword. It is reset in the same way as
     * homeworkList, but for keyword replies.
     */
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkSearchRst;
    /**
     * Current page index as kept by docHandler. getDocPageIndex clamps negative values to zero.
     */
    public final LPKVOSubject<Integer> docPageIndex;
    public final LPKVOSubject<Integer> pptWhiteboardAdd;    // 白板ppt添加,通知刷新
    public final LPKVOSubject<Integer> pptWhiteboardDelete; // 白板ppt删除

    /**
     * Replaced in initSubjects by a synchronized list, because server callbacks write it and
     * callers read it through getDocumentList.
     */
    public List<LPDocumentModel> documentList = new ArrayList<>();
    /**
     * Built from the four KVO subjects above, so it must be created after them and before
     * initSubjects, whose callbacks post to it.
     */
    public final LPDocHandler docHandler;
    /**
     * Subscriptions to room-server streams. They are opened in initSubjects and all disposed in
     * destroy.
     */
    public Disposable docAddDisposable, docDelDisposable, docAllDisposable, homeworkAddDisposable,
                       homeworkDelDisposable, homeworkAllDisposable, homeworkSyncDisposable, docUpdateDisposable;
    public final Disposable pageChangeDisposable;

    /**
     * Local re-emitters for server events. All are PublishSubjects except docAllSubject, so late
     * subscribers see only events that arrive after they subscribe.
     */
    public PublishSubject<LPResRoomDocAddModel> docAddSubject;
    public PublishSubject<LPResRoomDocDelModel> docDelSubject;
    /**
     * A BehaviorSubject, so a subscriber that attaches after the doc_all reply still receives the
     * latest full list.
     */
    public BehaviorSubject<LPResRoomDocAllModel> docAllSubject;
    public PublishSubject<LPResRoomDocUpdateModel> docUpdateSubject;
    public PublishSubject<LPResRoomPageChangeModel> pageChangeSubject;

    /**
     * Created lazily by their getters and left null until then. Every emit site checks for null
     * before calling onNext.
     */
    public ReplaySubject<List<String>> studentPPTAuthSubject, studentAssistCameraSubject, studentScreenShareSubject;
    public Disposable studentPPTAuthDisposable;
    /**
     * Live grant lists of user numbers. Server pushes clear and refill them in place, and the
     * request methods add or remove single entries before sending all three lists together.
     */
    public final List<String> studentPPTAuthList, studentAssistCameraList, studentScreenShareList;
    public Disposable pageAddDisposable, pageDelDisposable;    //PPT page增删
    public LPResRoomPageChangeModel initPageModel;    //进入房间时，初始的页面和步数

    // 课件云转换完成回调
    public Disposable uploadDisposable;
    /**
     * Paging cursor for the unfiltered homework list. Null means the next reply is treated as a
     * first page.
     */
    public LPHomeworkAllCursorModel homeworkCursor = null;
    public LPHomeworkAllCursorModel searchHomeworkCursor = null;
    /**
     * Last keyword passed to a homework request. Empty selects the unfiltered list and cursor, and
     * non-empty selects the search ones.
     */
    public String searchKeyword = "";
    /**
     * Set by setWhiteboardPageInfo. When present, its url and urlPrefix are stamped onto
     * whiteboard entries (docId "0") of each doc_all list.
     */
    public WhiteboardView.DocPageInfo whiteboardPageInfo;

    /**
     * Order matters here: the KVO subjects exist before docHandler, and docHandler exists before
     * initSubjects subscribes.
     */
    public LPDocListViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        docList = new LPKVOSubject<>(new ArrayList<>());
        homeworkList = new LPKVOSubject<>(new LPResHomeworkAllModel());
        homeworkSearchRst = new LPKVOSubject<>(new LPResHomeworkAllModel());
        docPageIndex = new LPKVOSubject<>(0);
        pptWhiteboardAdd = new LPKVOSubject<>(0);
        pptWhiteboardDelete = new LPKVOSubject<>(0);
        // The handler shares the same KVO subject instances, so changes it posts are seen through
        // this view model's getters and observables.
        docHandler = new LPDocHandler(docList, homeworkList, homeworkSearchRst, docPageIndex);
        initSubjects();
        pageChangeDisposable = observePageChange();
        studentPPTAuthList = new ArrayList<>();
        studentAssistCameraList = new ArrayList<>();
        studentScreenShareList = new ArrayList<>();
        // Asked last, so the doc_all subscription made in initSubjects is already registered when
        // the reply arrives.
        getLPSDKContext().getRoomServer().requestDocAll();
    }

    /**
     * Sends one homework page request for the current user, identified by number, name and type. A
     * null cursor asks for the first page, and PAGE_SIZE caps how many entries come back.
     */
    public final void requestHomeworkPage(LPHomeworkAllCursorModel cursor, String searchKeyword) {
        getLPSDKContext().getRoomServer()
                .requestHomeworkAll(new LPReqHomeworkAllModel(
                        new LPUploadHomeworkUserModel(getLPSDKContext().getCurrentUser().getNumber(), getLPSDKContext().getCurrentUser().getName(),
                                getLPSDKContext().getCurrentUser().getType()), cursor, PAGE_SIZE, searchKeyword));
    }

    /**
     * Forwards page changes on the main thread, first to pageChangeSubject for
     * getObservableOfPCDocPageChange, then to docHandler. Events whose userId is null are dropped
     * before either sees them.
     */
    public final Disposable observePageChange() {
        return getLPSDKContext().getRoomServer().getObservableOfPageChange()
                .filter(model -> model.userId != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // The constructor calls initSubjects before this subscription is made, so this
                    // check only matters if the field is cleared later.
                    if (pageChangeSubject != null) {
                        pageChangeSubject.onNext(model);
                    }
                    docHandler.postPageChange(model);
                });
    }

    /**
     * Only assistants are checked here. They are refused when an admin auth object exists and its
     * documentUpload is false; with no admin auth they pass. On success it returns null, and the
     * document appears locally only once the server's doc-add push comes back.
     */
    public final LPError addDocumentToRoom(LPDocumentModel doc) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }
        getLPSDKContext().getRoomServer().requestDocAdd(doc);
        return null;
    }

    /**
     * Packs the three live grant lists, not copies, into one auth model. Every grant request sends
     * the full state this way, even when only one list changed.
     */
    public final LPResRoomStudentPPTAuthModel buildStudentPPTAuthModel() {
        LPResRoomStudentPPTAuthModel model = new LPResRoomStudentPPTAuthModel();
        LPResRoomAuthModel authModel = new LPResRoomAuthModel();
        model.lpResRoomAuthModel = authModel;
        authModel.pptAuth = studentPPTAuthList;
        authModel.assistCamera = studentAssistCameraList;
        authModel.screenShare = studentScreenShareList;
        return model;
    }

    /**
     * Creates the subjects and then subscribes to each room-server push. Each document handler
     * follows the same order: update documentList, post to docHandler, then re-emit, so
     * subscribers see an already updated documentList.
     */
    public final void initSubjects() {
        docAddSubject = PublishSubject.create();
        docDelSubject = PublishSubject.create();
        docAllSubject = BehaviorSubject.create();
        docUpdateSubject = PublishSubject.create();
        pageChangeSubject = PublishSubject.create();
        // Replaces the field's initial list. Anything captured from documentList before this call
        // refers to the old list.
        documentList = Collections.synchronizedList(new ArrayList<>());
        // Appends the new document to the raw list, with no duplicate check, before the handler
        // and the subject see it.
        docAddDisposable = getLPSDKContext().getRoomServer().getObservableOfDocAdd()
                .subscribe(docAddModel -> {
                    documentList.add(docAddModel.doc);
                    docHandler.postAddDocs(docAddModel);
                    docAddSubject.onNext(docAddModel);
                });
        // Homework additions go only to the handler. There is no local raw list for homework.
        homeworkAddDisposable = getLPSDKContext().getRoomServer().getObservableOfHomeworkAddRes()
                .subscribe(model -> {
                    docHandler.postAddHomework(model.getHomeworkModel());
                });

        // Removes the first document whose id matches. The loop stops right after removing, so
        // iteration does not go on over the changed list. The handler and subject are notified
        // even when no id matched.
        docDelDisposable = getLPSDKContext().getRoomServer().getObservableOfDocDel()
                .subscribe(docDelModel -> {
                    for (LPDocumentModel documentModel : documentList) {
                        if (documentModel.id.equals(docDelModel.docId)) {
                            documentList.remove(documentModel);
                            break;
                        }
                    }
                    docHandler.postRemoveDoc(docDelModel);
                    docDelSubject.onNext(docDelModel);
                });

        // After the handler removes the entry, refills from the server when fewer than PAGE_SIZE
        // remain. For example, 20 shown minus 1 deleted leaves 19, which is below 20, so the next
        // page is requested, but only if the list reports hasMore.
        homeworkDelDisposable = getLPSDKContext().getRoomServer().getObservableOfHomeworkDel()
                .subscribe(homeworkDelModel -> {
                    docHandler.postRemoveHomework(homeworkDelModel);
                    // Picks the list that the current searchKeyword is showing. An empty keyword
                    // selects the unfiltered list.
                    int size = TextUtils.isEmpty(searchKeyword) ?
                            homeworkList.getParameter().getHomeworkModelList().size()
                            : homeworkSearchRst.getParameter().getHomeworkModelList().size();
                    if (size < PAGE_SIZE) {
                        requestNextPageHomework(searchKeyword);
                    }
                });

        // Handles the full document list. It reorders bound documents to the front, rebuilds
        // documentList, records the starting doc, page and step, then notifies the handler and
        // subject.
        docAllDisposable = getLPSDKContext().getRoomServer().getObservableOfDocAll()
                .subscribe(docAllModel -> {
                    // whiteboard docs and bound docs are moved to the front of the list
                    int headerPos = 0;
                    // Entries with docId "0" count as header slots where they stand. Entries with
                    // bindSource 1 are moved to the next header slot. For example, [WB, A,
                    // B(bound), C(bound)] becomes [WB, B, A, C] at i=2 and then [WB, B, C, A] at
                    // i=3.
                    for (int i = 0; i < docAllModel.docList.size(); i++) {
                        if (TextUtils.equals(docAllModel.docList.get(i).getDocId(), "0")) {
                            headerPos++;
                        } else if (docAllModel.docList.get(i).bindSource == 1) {
                            // Removing at i and inserting at headerPos (which is never greater
                            // than i) keeps the elements between them shifted by one. The loop
                            // does not need to revisit index i after the move.
                            docAllModel.docList.add(headerPos++, docAllModel.docList.remove(i));
                        }
                    }

                    // Cleared before refilling, so documentList ends up holding exactly the
                    // reordered server list.
                    documentList.clear();
                    // Runs before addAll, so the whiteboard entries are already patched by the
                    // time they land in documentList.
                    applyWhiteboardPageInfo(docAllModel.docList); // 添加白板
                    documentList.addAll(docAllModel.docList);
                    // Stores the server's current doc, page and step so getInitPageModel can
                    // restore the view position on entry.
                    initPageModel = new LPResRoomPageChangeModel();
                    initPageModel.docId = docAllModel.docId;
                    initPageModel.page = docAllModel.page;
                    initPageModel.step = docAllModel.step;
                    docHandler.postDocAll(docAllModel);
                    docAllSubject.onNext(docAllModel);
                });
        // Handles one page of homework. If the matching cursor is null, this is a first page, so
        // the matching list is first replaced with an empty model. The page is then passed to the
        // handler, and the cursor for the next page is saved.
        homeworkAllDisposable = getLPSDKContext().getRoomServer().getObservableOfHomeworkAll()
                .subscribe(model -> {
                    // The keyword carried in the reply, not this.searchKeyword, decides which list
                    // and cursor the reply belongs to.
                    if (TextUtils.isEmpty(model.getSearchKeyword()) && homeworkCursor == null) {
                        homeworkList.setParameter(new LPResHomeworkAllModel());
                    } else if (!TextUtils.isEmpty(model.getSearchKeyword()) && searchHomeworkCursor == null) {
                        homeworkSearchRst.setParameter(new LPResHomeworkAllModel());
                    }
                    docHandler.postHomeworkAll(model);
                    List<LPHomeworkModel> homeworkModels = model.getHomeworkModelList();
                    LPHomeworkAllCursorModel cursor = null;
                    // The next cursor is built from the last entry's homework id and its user's
                    // type. An empty or null page leaves the cursor null.
                    if (homeworkModels != null && homeworkModels.size() > 0) {
                        LPHomeworkModel homeworkModel = homeworkModels.get(homeworkModels.size() - 1);
                        cursor = new LPHomeworkAllCursorModel(homeworkModel.getHomeworkId(), homeworkModel.getUserModel().userType);
                    }
                    // Stores the cursor for the branch the reply belongs to. A null stored here
                    // makes the next reply for that branch reset its list.
                    if (TextUtils.isEmpty(model.getSearchKeyword())) {
                        homeworkCursor = cursor;
                    } else {
                        searchHomeworkCursor = cursor;
                    }
                });
        // A sync push reloads the unfiltered homework list from the first page, and also sets
        // searchKeyword back to empty.
        homeworkSyncDisposable = getLPSDKContext().getRoomServer().getObservableOfHomeworkSync()
                .subscribe(model -> {
                    requestHomeworkAllList("");
                });
        // Copies scrollTop, page and step into the matching document's extra model. This only
        // happens when both extra models are non-null. The update is emitted whether or not an id
        // matched.
        docUpdateDisposable = getLPSDKContext().getRoomServer().getObservableOfDocUpdate()
                .subscribe(model -> {
                    for (int i = 0; i < documentList.size(); i++) {
                        if (documentList.get(i).id.equals(model.docId)) {
                            LPDocumentModel docModel = documentList.get(i);
                            if (docModel.extraModel != null && model.docUpdateExtraModel != null) {
                                docModel.extraModel.scrollTop = model.docUpdateExtraModel.scrollTop;
                                docModel.extraModel.page = model.docUpdateExtraModel.page;
                                docModel.extraModel.step = model.docUpdateExtraModel.step;
                            }
                            // Writes the same object back at the same index. The change itself was
                            // already made by the field assignments above.
                            documentList.set(i, docModel);
                            break;
                        }
                    }
                    docUpdateSubject.onNext(model);
                });
        // Handles the server's full grant state. It replaces all three lists on the main thread,
        // then emits them through whichever lazy ReplaySubjects already exist.
        studentPPTAuthDisposable = getLPSDKContext().getRoomServer().getObservableOfStudentPPTAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // Cleared first, so a null list in the push leaves that grant empty rather
                    // than stale.
                    studentPPTAuthList.clear();
                    studentAssistCameraList.clear();
                    studentScreenShareList.clear();
                    if (model.lpResRoomAuthModel.pptAuth != null) {
                        studentPPTAuthList.addAll(model.lpResRoomAuthModel.pptAuth);
                    }
                    if (model.lpResRoomAuthModel.assistCamera != null) {
                        studentAssistCameraList.addAll(model.lpResRoomAuthModel.assistCamera);
                    }
                    if (model.lpResRoomAuthModel.screenShare != null) {
                        studentScreenShareList.addAll(model.lpResRoomAuthModel.screenShare);
                    }

                    // Emits the live list object, not a copy. A subscriber that holds it will see
                    // later in-place changes.
                    if (studentPPTAuthSubject != null) {
                        studentPPTAuthSubject.onNext(studentPPTAuthList);
                    }
                    if (studentAssistCameraSubject != null) {
                        studentAssistCameraSubject.onNext(studentAssistCameraList);
                    }
                    if (studentScreenShareSubject != null) {
                        studentScreenShareSubject.onNext(studentScreenShareList);
                    }
                });
        // Publishes the new page id to pptWhiteboardAdd first. A pageId of -1 is published but is
        // not passed to the handler.
        pageAddDisposable = getLPSDKContext().getRoomServer().getObservableOfPageAdd()
                .subscribe(model -> {
                    pptWhiteboardAdd.setParameter(model.pageId);
                    if (model.pageId == -1) {
                        return;
                    }
                    docHandler.postDocPage(model);
                });
        // Deletions are always published to the KVO subject and then passed to the handler.
        pageDelDisposable = getLPSDKContext().getRoomServer().getObservableOfPageDel()
                .subscribe(model -> {
                    pptWhiteboardDelete.setParameter(model.pageId);
                    docHandler.postRemoveDocPage(model);
                });
    }

    /**
     * Stamps the stored whiteboard url and urlPrefix onto every entry whose docId is "0". It does
     * nothing until setWhiteboardPageInfo has been called, and it assumes those entries have a
     * non-null pageInfoModel.
     */
    public final void applyWhiteboardPageInfo(List<LPDocumentModel> doc_list) {
        if (whiteboardPageInfo == null) return;

        for (LPDocumentModel model : doc_list) {
            if ("0".equals(model.getDocId())) {
                model.pageInfoModel.url = whiteboardPageInfo.url;
                model.pageInfoModel.urlPrefix = whiteboardPageInfo.urlPrefix;
            }
        }
    }

    /**
     * Each emission is copied into a new ArrayList, so a subscriber's list does not change when
     * the KVO value later changes. The DocModel elements themselves are shared.
     */
    @Override
    public Flowable<List<DocModel>> getObservableOfDocListChanged() {
        return docList.newObservableOfParameterChanged()
                .map(ArrayList::new);
    }

    /**
     * Starts the list for this keyword from the first page. Clearing the matching cursor makes the
     * reply handler replace the list rather than add to it.
     */
    @Override
    public void requestHomeworkAllList(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        if (TextUtils.isEmpty(searchKeyword)) {
            homeworkCursor = null;
        } else {
            searchHomeworkCursor = null;
        }
        requestHomeworkPage(null, searchKeyword);
    }

    /**
     * Continues from the stored cursor for this keyword. It sends nothing when the current list
     * reports no more pages.
     */
    @Override
    public void requestNextPageHomework(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        LPHomeworkAllCursorModel cursor;
        if (TextUtils.isEmpty(searchKeyword)) {
            if (!homeworkList.getParameter().isHasMore()) {
                return;
            }
            cursor = homeworkCursor;
        } else {
            if (!homeworkSearchRst.getParameter().isHasMore()) {
                return;
            }
            cursor = searchHomeworkCursor;
        }
        requestHomeworkPage(cursor, searchKeyword);

    }

    /**
     * Fetches speaker notes for a file. The reply's data is cast to a JsonObject and parsed into a
     * remark model.
     */
    @Override
    public Observable<LPRemarkInfoModel> requestRemark(String fid, String classNumber) {
        return getLPSDKContext().getWebServer().getPPTRemark(fid, classNumber, getLPSDKContext().getRoomToken())
                .map(lpShortResult -> LPJsonUtils.parseJsonObject((JsonObject) lpShortResult.data, LPRemarkInfoModel.class));
    }

    /**
     * Each change is passed through the model's copy(), so subscribers receive a separate model
     * object.
     */
    @Override
    public Flowable<LPResHomeworkAllModel> getObservableOfHomeworkListChanged() {
        return homeworkList.newObservableOfParameterChanged()
                .map(lpResHomeworkAllModel -> lpResHomeworkAllModel.copy());
    }

    @Override
    public Flowable<LPResHomeworkAllModel> getObservableOfHomeworkSearchRstListChanged() {
        return homeworkSearchRst.newObservableOfParameterChanged()
                .map(lpResHomeworkAllModel -> lpResHomeworkAllModel.copy());
    }

    @Override
    public void requestHomeworkSupport() {
        getLPSDKContext().getRoomServer().requestCheckSupport();
    }

    /**
     * Reads the "homework" entry of the server's support map and casts it to Boolean. A missing
     * key gives null.
     */
    @Override
    public Flowable<Boolean> getObservableOfHomeworkSupport() {
        return getLPSDKContext().getRoomServer().getObservableOfSupportCheck()
                .map(lpResCheckSupportModel ->
                        (Boolean) lpResCheckSupportModel.getSupportStatus().get("homework"));
    }

    /**
     * BUFFER keeps every doc-add event for slow consumers rather than dropping any, and unwraps
     * each event to its document.
     */
    @Override
    public Flowable<LPDocumentModel> getObservableOfDocAdd() {
        return docAddSubject.toFlowable(BackpressureStrategy.BUFFER)
                .map(model -> model.doc);
    }

    @Override
    public Flowable<String> getObservableOfDocDelete() {
        return docDelSubject.toFlowable(BackpressureStrategy.BUFFER)
                .map(model -> model.docId);
    }

    /**
     * Delivers on the main thread. Because the source is a BehaviorSubject, a new subscriber
     * immediately gets the last full list.
     */
    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        return docAllSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the live synchronized list itself. Callers that iterate it while server pushes
     * arrive need to synchronize on it.
     */
    @Override
    public List<LPDocumentModel> getDocumentList() {
        return documentList;
    }

    /**
     * Linear scan by id that returns the first match, or null when none matches. docId must not be
     * null, because equals is called on it.
     */
    @Override
    public LPDocumentModel getDocument(String docId) {
        LPDocumentModel document = null;
        for (LPDocumentModel documentModel : documentList) {
            if (docId.equals(documentModel.id)) {
                document = documentModel;
                break;

            }
        }
        return document;
    }

    /**
     * Converted to an Observable from the KVO Flowable. Unlike getDocPageIndex, it emits raw
     * values without clamping.
     */
    @Override
    public Observable<Integer> getObservableOfDocPageIndex() {
        return docPageIndex.newObservableOfParameterChanged()
                .toObservable();
    }

    @Override
    public Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate() {
        return docUpdateSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPCDocPageChange() {
        return pageChangeSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Looks up the converted file's image info, then adds it to the room. The reply's data maps
     * fileId to an array, and only its first element is used. It emits true when that element
     * parsed and the add request was sent, and false otherwise.
     */
    @Override
    public Observable<Boolean> getObservableOfDocumentImages(@NonNull String fileId, @NonNull String docName, @NonNull String docExt) {
        return getLPSDKContext().getWebServer().getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), fileId)
                .map(data -> {
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(fileId).getAsJsonArray().get(0).getAsJsonObject();
                    LPDocumentImageModel imageModel = LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class);
                    boolean isSuccess = imageModel != null;
                    if (isSuccess) {
                        addDocument(fileId, docExt, docName, imageModel.width, imageModel.height,
                                imageModel.urlPrefix, imageModel.pptHtmlUrl, imageModel.totalPages,
                                imageModel.isDoc, imageModel.remarkInfo);
                    }
                    return isSuccess;
                });
    }

    /**
     * Same lookup as above, but it only returns the parsed image info and adds nothing to the
     * room.
     */
    @Override
    public Observable<LPDocumentImageModel> getObservableOfDocumentImages(String fileId) {
        return getLPSDKContext().getWebServer().getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), fileId)
                .map(data -> {
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(fileId).getAsJsonArray().get(0).getAsJsonObject();
                    return LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class);
                });
    }

    /**
     * Only one document lookup runs at a time. The previous uploadDisposable is disposed, so a
     * second add cancels a first that is still pending.
     */
    @Override
    public LPError addCloudFile(LPCloudFileModel cloudFileModel) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), cloudFileModel.getFileId())
                .subscribe(data -> {
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(cloudFileModel.getFileId()).getAsJsonArray().get(0).getAsJsonObject();
                    LPDocumentImageModel documentModel;
                    if ((documentModel = LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class)) != null) {
                        // Builds the room document from the cloud file's name, ext and size plus
                        // the looked-up page geometry. The H5 flag comes from the file type, and
                        // the homework id is empty.
                        addDocumentToRoom(new LPDocumentModel(
                                cloudFileModel.getFileId(),
                                "",
                                cloudFileModel.getFExt(),
                                cloudFileModel.getName(),
                                documentModel.width,
                                documentModel.height,
                                documentModel.urlPrefix,
                                documentModel.pptHtmlUrl,
                                documentModel.totalPages,
                                documentModel.isDoc,
                                cloudFileModel.getFileType() == LPConstants.LPFileType.H5,
                                documentModel.remarkInfo,
                                true,
                                cloudFileModel.getSize()));
                    }
                    // The subscription clears itself on both success and error, so
                    // uploadDisposable never keeps a finished lookup alive.
                    LPRxUtils.dispose(uploadDisposable);
                }, throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }


    /**
     * Same flow as addCloudFile, keyed by docNumber. Once the lookup succeeds, it delegates to the
     * ten-argument addDocument.
     */
    @Override
    public LPError addDocument(@NonNull String docNumber, @NonNull String docName, @NonNull String docExt) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), docNumber)
                .subscribe(new Consumer<LPShortResult>() {
                    @Override
                    public void accept(LPShortResult data) throws Exception {
                        JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(docNumber).getAsJsonArray().get(0).getAsJsonObject();
                        LPDocumentImageModel imageModel = LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class);
                        if (imageModel != null) {
                            addDocument(docNumber, docExt, docName, imageModel.width, imageModel.height,
                                    imageModel.urlPrefix, imageModel.pptHtmlUrl, imageModel.totalPages,
                                    imageModel.isDoc, imageModel.remarkInfo);
                        }
                        LPRxUtils.dispose(uploadDisposable);
                    }
                }, throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }

    /**
     * Homework needs two gates: the assistant upload check, and the partner config's
     * enableUseHomeWork equal to 1. Either one failing returns permission denied before any
     * request is made.
     */
    @Override
    public LPError addDocument(LPUploadHomeworkModel uploadModel) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        if (getLPSDKContext().getPartnerConfig().enableUseHomeWork != 1) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), uploadModel.getFileId())
                .subscribe(data -> {
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(uploadModel.getFileId()).getAsJsonArray().get(0).getAsJsonObject();
                    LPDocumentImageModel documentModel;
                    if ((documentModel = LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class)) != null) {
                        // Carries the homework id into the room document, so this file is tied to
                        // its homework entry.
                        addDocumentToRoom(new LPDocumentModel(uploadModel.getFileId(),
                                uploadModel.getHomeworkId(),
                                uploadModel.getFExt(),
                                uploadModel.getName(),
                                documentModel.width,
                                documentModel.height,
                                documentModel.urlPrefix,
                                documentModel.pptHtmlUrl,
                                documentModel.totalPages,
                                documentModel.isDoc,
                                false,    // 作业都不是h5
                                documentModel.remarkInfo,
                                false,
                                uploadModel.getSize()));
                    }
                    LPRxUtils.dispose(uploadDisposable);
                }, throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }

    /**
     * Same lookup flow, keyed by the numeric fileId converted to a string for both the request and
     * the JSON key.
     */
    @Override
    public LPError addDocument(LPUploadDocModel uploadDocModel) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), String.valueOf(uploadDocModel.fileId))
                .subscribe(data -> {
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(String.valueOf(uploadDocModel.fileId)).getAsJsonArray().get(0).getAsJsonObject();
                    LPDocumentImageModel documentModel;
                    if ((documentModel = LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class)) != null) {
                        addDocumentToRoom(new LPDocumentModel(String.valueOf(uploadDocModel.fileId),
                                "",
                                uploadDocModel.fext,
                                uploadDocModel.name,
                                documentModel.width,
                                documentModel.height,
                                documentModel.urlPrefix,
                                documentModel.pptHtmlUrl,
                                documentModel.totalPages,
                                documentModel.isDoc,
                                false,
                                documentModel.remarkInfo,
                                false,
                                uploadDocModel.size));
                    }
                    LPRxUtils.dispose(uploadDisposable);
                }, throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }

    @Override
    public List<DocModel> getDocList() {
        return docList.getParameter();
    }

    @Override
    public LPResHomeworkAllModel getHomeworkModelList() {
        return homeworkList.getParameter();
    }

    @Override
    public LPResHomeworkAllModel getHomeworkSearchRstModelList() {
        return homeworkSearchRst.getParameter();
    }

    /**
     * Clamps the stored index to zero or more. For example, -1 is returned as 0.
     */
    @Override
    public int getDocPageIndex() {
        return Math.max(0, docPageIndex.getParameter());
    }

    /**
     * Created on first call and kept afterwards. A ReplaySubject replays every earlier list
     * emission to each new subscriber.
     */
    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentPPTAuth() {
        if (studentPPTAuthSubject == null) {
            studentPPTAuthSubject = ReplaySubject.create();
        }
        return studentPPTAuthSubject;
    }

    @Override
    public List<String> getStudentPPTAuthList() {
        return studentPPTAuthList;
    }

    /**
     * Any non-student type counts as authorized. A student is authorized only while their number
     * is in the grant list.
     */
    @Override
    public boolean hasPPTAuth() {
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Student) {
            return true;
        }
        return studentPPTAuthList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentAssistCamera() {
        if (studentAssistCameraSubject == null) {
            studentAssistCameraSubject = ReplaySubject.create();
        }
        return studentAssistCameraSubject;
    }

    /**
     * The ext camera and the assist camera share one subject and one list.
     */
    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentExtCamera() {
        return getPublishSubjectOfStudentAssistCamera();
    }

    @Override
    public List<String> getStudentExtCameraList() {
        return studentAssistCameraList;
    }

    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentScreenShare() {
        if (studentScreenShareSubject == null) {
            studentScreenShareSubject = ReplaySubject.create();
        }
        return studentScreenShareSubject;
    }

    @Override
    public List<String> getStudentScreenShareList() {
        return studentScreenShareList;
    }

    /**
     * Teachers and assistants may always change pages. Anyone else needs their number in the PPT
     * grant list.
     */
    @Override
    public boolean isEnableChangePPTPage() {
        return getLPSDKContext().isTeacherOrAssistant() || studentPPTAuthList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public boolean isEnableChangeAssistCamera() {
        return getLPSDKContext().isTeacherOrAssistant() || studentAssistCameraList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public boolean isEnableChangeScreenShare() {
        return getLPSDKContext().isTeacherOrAssistant() || studentScreenShareList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    /**
     * Stops the handler's thread, disposes every server subscription and any pending lookup, and
     * completes all subjects so subscribers receive onComplete. Lazy subjects are completed only
     * if they were created.
     */
    @Override
    public void destroy() {
        super.destroy();
        docHandler.stopThread();
        LPRxUtils.dispose(docAddDisposable);
        LPRxUtils.dispose(docDelDisposable);
        LPRxUtils.dispose(docAllDisposable);
        LPRxUtils.dispose(homeworkAddDisposable);
        LPRxUtils.dispose(homeworkDelDisposable);
        LPRxUtils.dispose(homeworkAllDisposable);
        LPRxUtils.dispose(homeworkSyncDisposable);
        LPRxUtils.dispose(docUpdateDisposable);
        LPRxUtils.dispose(pageChangeDisposable);
        LPRxUtils.dispose(studentPPTAuthDisposable);
        LPRxUtils.dispose(pageAddDisposable);
        LPRxUtils.dispose(pageDelDisposable);
        LPRxUtils.dispose(uploadDisposable);
        docAddSubject.onComplete();
        docDelSubject.onComplete();
        docAllSubject.onComplete();
        docUpdateSubject.onComplete();
        pageChangeSubject.onComplete();
        if (studentPPTAuthSubject != null) {
            studentPPTAuthSubject.onComplete();
        }
        if (studentAssistCameraSubject != null) {
            studentAssistCameraSubject.onComplete();
        }
        if (studentScreenShareSubject != null) {
            studentScreenShareSubject.onComplete();
        }

    }

    /**
     * Upload succeeds when the reply is non-null, has a fileId other than -1 and a non-empty url.
     * Only then is the image added as a single-page document, and the Observable emits that
     * result.
     */
    @Override
    public Observable<Boolean> uploadImageToPPT(String imgPath) {
        return uploadImage(imgPath).map(model -> {
            boolean success = model != null && model.fileId != -1L && !TextUtils.isEmpty(model.url);
            if (success) {
                addPictureDocument(String.valueOf(model.fileId), model.fext, model.name, model.width, model.height, model.url);
            }

            return success;
        });
    }

    @Override
    public Observable<LPUploadDocModel> uploadImage(String imgPath) {
        return getLPSDKContext().getWebServer().uploadDoc(getLPSDKContext().getRoomToken(), imgPath);
    }

    @Override
    public void uploadImageWithProgress(String token, Object requestTag, BJProgressCallback callback) {
        getLPSDKContext().getWebServer().uploadDocFile(getLPSDKContext().getRoomToken(), token, requestTag, callback);
    }

    @Override
    public void uploadPPTWithProgress(String token, boolean isConversion, Object requestTag, BJProgressCallback callback) {
        getLPSDKContext().getWebServer().uploadAnimPpt(getLPSDKContext().getRoomToken(), token, isConversion, requestTag, callback);
    }

    @Override
    public void uploadHomeworkWithProgress(String imgPath, LPUploadHomeworkUserModel userModel, BJProgressCallback callback) {
        getLPSDKContext().getWebServer().uploadHomework(getLPSDKContext().getRoomToken(), String.valueOf(getLPSDKContext().getRoomInfo().roomId), imgPath, userModel, callback);
    }

    /**
     * Polls conversion progress for one file. A JSON null reply becomes a model with progress -1
     * for that fid; otherwise the entry keyed by fid is parsed.
     */
    @Override
    public Observable<LPDocTranslateProgressModel> requestTransferProgress(String fid) {

        return getLPSDKContext().getWebServer().getDocProgress(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), fid)
                .map(data -> {
                    if (data.data instanceof JsonNull) {
                        LPDocTranslateProgressModel model = new LPDocTranslateProgressModel();
                        model.progress = -1;
                        model.fid = fid;
                        return model;
                    }
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(fid).getAsJsonObject();
                    return LPJsonUtils.parseJsonObject(item, LPDocTranslateProgressModel.class);
                });
    }

    public boolean isAssistant() {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public void requestUpdateAllowUploadHomework(LPAllowUploadHomeworkModel model) {
        getLPSDKContext().getGlobalVM().requestUpdateAllowUploadHomeWork(model);
    }

    @Override
    public void requestRefreshDocList(Object requestTag, BJNetCallback callback) {
        getLPSDKContext().getWebServer().refreshDocList(String.valueOf(getLPSDKContext().getRoomInfo().roomId), requestTag, callback);
    }

    @Override
    public Observable<LPAllowUploadHomeworkModel> getObservableOfAllowUploadHomework() {
        return getLPSDKContext().getGlobalVM().getObservableOfAllowUpload();
    }

    @Override
    public LPAllowUploadHomeworkModel getAllowUploadHomework() {
        return getLPSDKContext().getGlobalVM().getAllowUpload();
    }

    /**
     * Builds a one-page, non-doc page info from the image size, and uses the image url as both url
     * and urlPrefix. The same upload check then applies as for other documents.
     */
    @Override
    public LPError addPictureDocument(String id, String ext, String name, int w, int h, String url) {
        LPDocumentModel model = new LPDocumentModel();
        model.number = String.valueOf(id);
        model.ext = ext;
        model.name = name;

        LPDocumentModel.LPDocPageInfoModel infoModel = new LPDocumentModel.LPDocPageInfoModel();
        infoModel.width = w;
        infoModel.height = h;
        infoModel.totalPages = 1;
        infoModel.urlPrefix = url;
        infoModel.isDoc = false;
        infoModel.url = url;
        model.pageInfoModel = infoModel;
        return addPictureDocument(model);
    }

    @Override
    public LPError addPictureDocument(LPDocumentModel doc) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        getLPSDKContext().getRoomServer().requestDocAdd(doc);
        return null;
    }

    /**
     * Convenience path with an empty homework id, the H5 argument false, size 0 and the same false
     * flag the other non-cloud paths pass.
     */
    @Override
    public LPError addDocument(String docNumber, String docExt, String docName, int docWidth, int docHeight, String docUrl, String pptHtmlUrl, int docTotalNum, boolean isDoc, Map<String, String> remarkInfo) {
        return addDocumentToRoom(new LPDocumentModel(docNumber, "", docExt, docName, docWidth, docHeight,
                docUrl, pptHtmlUrl, docTotalNum, isDoc, false, remarkInfo, false, 0L));
    }

    /**
     * Gated only by the partner config's enableUseHomeWork equal to 1, not by the assistant upload
     * check.
     */
    @Override
    public LPError addHomework(LPHomeworkModel homeworkModel) {
        if (getLPSDKContext().getPartnerConfig().enableUseHomeWork != 1) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        getLPSDKContext().getRoomServer().requestHomeworkAdd(homeworkModel);
        return null;
    }

    /**
     * Only teachers and assistants broadcast. The model goes through Gson to a JSON string and
     * back into a JsonElement, so it can be sent as the "doc_view_update" broadcast body.
     */
    @Override
    public void requestDocViewUpdate(LPDocViewUpdateModel docViewModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            Gson gson = new Gson();
            String json = gson.toJson(docViewModel);
            JsonElement elem = gson.fromJson(json, JsonElement.class);
            getLPSDKContext().getRoomServer().requestBroadcastSend("doc_view_update",
                    elem, true, true);
        }
    }

    /**
     * Silently does nothing for other roles. For teachers and assistants it sends the update, and
     * the resulting server push is handled by the docUpdate subscription.
     */
    @Override
    public void requestDocUpdate(LPResRoomDocUpdateModel resModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestDocUpdate(resModel);
        }
    }

    @Override
    public void setCurrentCNDUrl(String pptUrl) {
        getLPSDKContext().setCurrentPPTUrl(pptUrl);
    }

    @Override
    public void addPPTLoadFailedRecord(String pptUrl) {
        getLPSDKContext().addPPTLoadFailUrl(pptUrl);
    }

    /**
     * Rejects roles other than teacher and assistant. Granting a number already in the list, or
     * revoking one not in it, returns invalid argument and sends nothing; for example, granting
     * "123" when the list holds "123" fails. Otherwise the full grant model is sent.
     */
    @Override
    public LPError requestStudentPPTAuthChange(boolean grantPermission, String userNumber) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(LPError.CODE_ERROR_INVALID_USER_ROLE);
        }
        if (grantPermission && !studentPPTAuthList.contains(userNumber)) {
            studentPPTAuthList.add(userNumber);
        } else if (!grantPermission && studentPPTAuthList.contains(userNumber)) {
            studentPPTAuthList.remove(userNumber);
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_INVALID_ARGUMENT);
        }

        getLPSDKContext().getRoomServer().requestStudentPPTAuth(true, buildStudentPPTAuthModel());
        return null;
    }

    /**
     * Same rules as the PPT grant, applied to the assist camera list. It is sent through the same
     * auth request that carries all three lists.
     */
    @Override
    public LPError requestStudentAssistCameraChange(boolean grantPermission, String userNumber) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(LPError.CODE_ERROR_INVALID_USER_ROLE);
        }
        if (grantPermission && !studentAssistCameraList.contains(userNumber)) {
            studentAssistCameraList.add(userNumber);
        } else if (!grantPermission && studentAssistCameraList.contains(userNumber)) {
            studentAssistCameraList.remove(userNumber);
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_INVALID_ARGUMENT);
        }

        getLPSDKContext().getRoomServer().requestStudentPPTAuth(true, buildStudentPPTAuthModel());
        return null;
    }

    /**
     * If the target user's end type is iOS or Android, reports a camera-share error through the
     * room error listener and changes nothing. Otherwise it grants or revokes for that user's
     * number.
     */
    @Override
    public void requestStudentExtCameraChange(boolean grantPermission, IUserModel teacherModel) {
        if (teacherModel.getEndType() == LPConstants.LPEndType.iOS || teacherModel.getEndType() == LPConstants.LPEndType.Android) {
            getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_CAMERA_SHARE,
                    getLPSDKContext().getContext().getString(R.string.live_app_ext_camera_error_tip)));
        } else {
            requestStudentAssistCameraChange(grantPermission, teacherModel.getNumber());
        }
    }

    /**
     * Same add or remove rules as the other grants, applied to the screen-share list.
     */
    @Override
    public LPError requestStudentScreenShareChange(boolean grantPermission, String userNumber) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(LPError.CODE_ERROR_INVALID_USER_ROLE);
        }
        if (grantPermission && !studentScreenShareList.contains(userNumber)) {
            studentScreenShareList.add(userNumber);
        } else if (!grantPermission && studentScreenShareList.contains(userNumber)) {
            studentScreenShareList.remove(userNumber);
        } else {
            return LPError.getNewError(LPError.CODE_ERROR_INVALID_ARGUMENT);
        }

        getLPSDKContext().getRoomServer().requestStudentPPTAuth(true, buildStudentPPTAuthModel());
        return null;
    }

    /**
     * Mobile end types get a screen-share error through the room error listener. Other end types
     * fall through to the number-based overload.
     */
    @Override
    public void requestStudentScreenShareChange(boolean grantPermission, IUserModel teacherModel) {
        if (teacherModel.getEndType() == LPConstants.LPEndType.iOS || teacherModel.getEndType() == LPConstants.LPEndType.Android) {
            getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(LPError.CODE_ERROR_SCREEN_SHARE,
                    getLPSDKContext().getContext().getString(R.string.live_app_screen_share_error_tip)));
        } else {
            requestStudentScreenShareChange(grantPermission, teacherModel.getNumber());
        }
    }

    /**
     * Assistants without upload rights are refused. After that, only teachers and assistants send
     * the delete, then a page change to doc "0", page 0. Other roles get null and nothing is sent.
     */
    @Override
    public LPError deleteDocument(String docId) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null
                && !getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
            return LPError.getNewError(LPError.CODE_ERROR_PERMISSION_DENY);
        }

        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestDocDel(docId);
            getLPSDKContext().getRoomServer().requestPageChange("0", 0);
        }
        return null;
    }

    /**
     * Deletes on the web server first. Only after an HTTP response does it tell the room, with the
     * current user's type, so other clients drop the entry. Failures are ignored.
     */
    @Override
    public void deleteHomework(String homeworkId, LPUploadHomeworkUserModel userModel, Object requestTag) {
        getLPSDKContext().getWebServer().deleteHomework(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getRoomToken(), homeworkId, userModel, requestTag, new BJNetCallback() {
                    @Override
                    public void onResponse(BJResponse response) {
                        getLPSDKContext().getRoomServer().requestHomeworkDel(homeworkId, getLPSDKContext().getCurrentUser().getUser().getType());
                    }

                    @Override
                    public void onFailure(HttpException e) {

                    }
                });
    }

    @Override
    public void downLoadHomework(String homeworkId, File file, BJDownloadCallback downloadCallback) {
        // Download is two steps: ask the web server for a download URL, then fetch that URL into
        // the file through DownLoadManager. Both are keyed by the file, the key
        // cancelDownloadHomework cancels by.
        Map<String, String> params = new HashMap<>();
        params.put("token", getLPSDKContext().getRoomToken());
        params.put("room_id", String.valueOf(getLPSDKContext().getRoomInfo().roomId));
        params.put("homework_id", homeworkId);
        getLPSDKContext().getWebServer().downloadHomework((HashMap<String, String>) params, file, new BJNetCallback() {
            @Override
            public void onResponse(BJResponse response) {
                // A response without a body is reported as a failure, and the second step is never
                // started.
                ResponseBody responseBody = response.getResponse().body();
                if (responseBody == null) {
                    downloadCallback.onFailure(new HttpException(response));
                    return;
                }
                try {
                    // Any non-zero errNo aborts before a download URL is read.
                    LPShortResult lpShortResult = LPJsonUtils.parseString(responseBody.string(), LPShortResult.class);
                    if (lpShortResult.errNo != 0) {
                        downloadCallback.onFailure(new HttpException(response));
                        return;
                    }
                    LPResDownloadBackModel resDownloadBackModel = LPJsonUtils.parseJsonObject((JsonObject) lpShortResult.data, LPResDownloadBackModel.class);
                    DownLoadManager.getInstance(getLPSDKContext().getContext()).downloadFile(resDownloadBackModel.getDownloadUrl(), file, downloadCallback);
                } catch (Exception e) {
                    downloadCallback.onFailure(new HttpException(e));
                }

            }

            @Override
            public void onFailure(HttpException e) {
                downloadCallback.onFailure(e);
            }
        });
    }

    /**
     * Cancels any pending URL request tagged with the file and releases the file's transfer in
     * DownLoadManager. This covers whichever of the two steps is running.
     */
    @Override
    public void cancelDownloadHomework(File file) {
        getLPSDKContext().getWebServer().cancelCalls(file);
        DownLoadManager.getInstance(getLPSDKContext().getContext()).release(file);
    }

    @Override
    public void cancelUpload(File file) {
        getLPSDKContext().getWebServer().cancelCalls(file);
    }

    /**
     * Unlike the other image lookups, this one filters out replies whose data is not a JsonObject.
     * Such replies produce no emission instead of a cast error.
     */
    @Override
    public Observable<LPDocumentImageModel> getObservableOfDocumentRemark(@NonNull String fileId) {
        return getLPSDKContext().getWebServer().getDocImages(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), fileId)
                .filter(data -> data != null && (data.data instanceof JsonObject))
                .map(data -> {
                    JsonObject item = ((JsonObject) data.data).getAsJsonObject().get(fileId).getAsJsonArray().get(0).getAsJsonObject();
                    return LPJsonUtils.parseJsonObject(item, LPDocumentImageModel.class);
                });
    }

    @Override
    public LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardAdd() {
        return pptWhiteboardAdd;
    }

    @Override
    public LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardDelete() {
        return pptWhiteboardDelete;
    }

    @Override
    public LPResRoomPageChangeModel getInitPageModel() {
        return initPageModel;
    }

    @Override
    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo info) {
        this.whiteboardPageInfo = info;
    }

    /**
     * Passes the H5 document's page count to the handler, which keeps the flattened page list.
     */
    @Override
    public void updateH5DocPageCount(String docId, int pageCount) {
        docHandler.postDocPageSelect(docId, pageCount);
    }

    /**
     * Checks a copy of the current page list for any H5 entry.
     */
    @Override
    public boolean isContainH5PPTDoc() {
        List<DocModel> curList = new ArrayList<>(docList.getParameter());
        for (DocModel item : curList) {
            if (item.isH5Doc) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty docId or "0" checks every entry. Any other docId checks only the entries with that
     * id.
     */
    @Override
    public boolean isContainH5PPTDoc(String docId) {
        List<DocModel> curList = new ArrayList<>(docList.getParameter());
        for (DocModel item : curList) {
            if (!TextUtils.isEmpty(docId) && !"0".equals(docId) && !item.docId.equals(docId)) {
                continue;
            }
            if (item.isH5Doc) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position in the flattened list of the first entry with this docId whose index
     * equals currPage. For example, with docIds ["0","A","A"] and indexes [0,0,1], ("A",1) gives
     * 2. With no match, currPage is returned as is.
     */
    @Override
    public int getAbsolutePageIndex(String currDocId, int currPage) {
        List<DocModel> curList = new ArrayList<>(docList.getParameter());
        for (int i = 0; i < curList.size(); i++) {
            if (!curList.get(i).docId.equals(currDocId)) {
                continue;
            }
            if (currPage == curList.get(i).index) {
                return i;
            }
        }
        return currPage;
    }

    @Override
    public void requestDocAllReq() {
        getLPSDKContext().getRoomServer().requestDocAll();
    }

    /**
     * One entry of the flattened page list. clone uses Object.clone, a shallow copy, so the
     * docExtraModel reference is shared between an entry and its clone.
     */
    public static class DocModel implements Cloneable {
        public boolean isHomework;
        public boolean isCloud;
        public boolean isEnableRecord;
        public String docId;
        public String name;
        public String ext;
        public int page;  // 服务器告诉端上的当前页
        public int index;  // 绝对页码从0开始
        public String pptUrl;
        public String url;
        public String finderPath;
        public String homeworkId;
        public String number;
        public float width;
        public float height;
        public long size;
        /**
         * Shared by reference between an entry and its clones, so changes through one are visible
         * through the other.
         */
        public LPDocExtraModel docExtraModel;
        public int lastModified;
        public int totalPage;
        public String remarkInfo;
        public int pageId;
        public boolean isH5Doc;
        public int bindSource;


        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }


}
