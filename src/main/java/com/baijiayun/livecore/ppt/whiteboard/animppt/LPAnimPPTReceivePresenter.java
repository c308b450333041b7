/*
 * Keeps a local picture of the room's document state for the animated-slide web page. It filters
 * the room's JS command stream to that state and relays the accepted messages to the view as
 * rs_receive envelopes. The filter step both updates state and decides what to relay: it caches
 * user_active_res and doc_all_res and edits the document and page-id lists for adds and deletes.
 * The main-thread subscriber then records page changes in docAllModel before relaying. setDocId
 * limits all of this to one document and seeds the cached doc_all_res. LPAnimPPTPresenter reads
 * getCache and getDocAllModel to answer the page's requests. start and stop control the
 * subscriptions, and onDestroy clears everything.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LPAnimPPTReceivePresenter {
    /**
     * An empty or null docId means no document filter, so messages for every document pass
     * through.
     */
    private String docId;
    /**
     * This model answers doc_all_req. It can be replaced wholesale by an incoming doc_all_res, and
     * it is edited in place by the add, delete and page events.
     */
    private LPResRoomDocAllModel docAllModel = new LPResRoomDocAllModel();

    /**
     * Holds raw JSON strings, keyed by message type, of user_active_res and doc_all_res.
     */
    private ConcurrentHashMap<String, String> cache;
    private CompositeDisposable compositeDisposable;
    private LiveRoomImpl liveRoom;
    private LPAnimPPTContract.View view;
    /**
     * Holds the whiteboard url data that convertPageInfo copies into the document with id "0"; it
     * is null until setWhiteboardPageInfo is called.
     */
    private WhiteboardView.DocPageInfo docPageInfo;

    /**
     * The cast requires the room to be a LiveRoomImpl. The empty list and the doc_all_res type
     * make the model usable before any room data has arrived.
     */
    public LPAnimPPTReceivePresenter(LiveRoom liveRoom) {
        this.liveRoom = (LiveRoomImpl) liveRoom;
        cache = new ConcurrentHashMap<>();
        docAllModel.docList = new ArrayList<>();
        docAllModel.messageType = "doc_all_res";
    }

    private void subscribeObservables() {
        // Updates the cached room state and passes on only the messages relevant to the current document
        compositeDisposable.add(liveRoom.getJSCommandNotifier().filter(s -> {
            JsonObject object = LPJsonUtils.toJsonObject(s);
            // Every command must carry message_type. Without it, get returns null and the chained
            // call throws inside the filter.
            String messageType = object.get("message_type").getAsString();
            switch (messageType) {
                // Per-user updates are never relayed to the web page.
                case "user_count_change":
                case "user_update":
                    return false;

                // This is cached rather than relayed; LPAnimPPTPresenter replays it when the page
                // sends user_active_req.
                case "user_active_res":
                    cache.put("user_active_res", s);
                    return false;

                case "doc_all_res":
                    // For example, with docId "abc", a doc_all_res for "xyz" is ignored completely
                    // and the cache stays as it was.
                    if (!TextUtils.isEmpty(docId) && !docId.equals(object.get("doc_id").getAsString())) {
                        return false;
                    }
                    cache.put("doc_all_res", s);
                    // The parsed model replaces the one seeded by setDocId. It is served later on
                    // request and never pushed to the page.
                    docAllModel = LPJsonUtils.parseString(s, LPResRoomDocAllModel.class);
                    return false;

                case "page_change":
                    // Page changes pass only when there is no filter or the doc_id matches.
                    return TextUtils.isEmpty(docId) || docId.equals(object.get("doc_id").getAsString());
                case "doc_add":
                    LPResRoomDocAddModel resRoomDocAddModel = LPJsonUtils.parseString(s, LPResRoomDocAddModel.class);

                    // With a filter set, the add passes only if its document matches docId.
                    // Without a filter, every add passes, even one whose model could not be
                    // parsed.
                    if (!TextUtils.isEmpty(docId) && (resRoomDocAddModel == null || resRoomDocAddModel.doc == null || !docId.equals(resRoomDocAddModel.doc.id))) {
                        return false;
                    }
                    if (resRoomDocAddModel != null) {
                        docAllModel.docList.add(resRoomDocAddModel.doc);
                    }
                    return true;

                case "doc_del":
                    LPResRoomDocDelModel resRoomDocDelModel = LPJsonUtils.parseString(s, LPResRoomDocDelModel.class);
                    // Deletes for other documents are dropped when a filter is set. A parse that
                    // yields null would throw here once docId is set.
                    if (!TextUtils.isEmpty(docId) && !docId.equals(resRoomDocDelModel.docId)) {
                        return false;
                    }
                    for (LPDocumentModel documentModel : docAllModel.docList) {
                        if (documentModel.id != null && documentModel.id.equals(resRoomDocDelModel.docId)) {
                            // The loop breaks right after removing, so iteration never continues
                            // over the changed list.
                            docAllModel.docList.remove(documentModel);
                            break;
                        }
                    }
                    return true;

                case "page_add":
                    // Page ids are only kept for documents with id "0". The loop stops at the
                    // first document whose id is not "0", so only a leading run of such documents
                    // is updated.
                    for (LPDocumentModel documentModel : docAllModel.docList) {
                        if (!"0".equals(documentModel.id)) {
                            break;
                        }
                        LPDocumentModel.LPDocPageInfoModel tag = documentModel.pageInfoModel;
                        int[] pageIds = tag.pageIds;
                        if (pageIds != null) {
                            // Appends the new id by copying into an array one longer. For example,
                            // [3, 7] plus page_id 9 becomes [3, 7, 9], and a null array becomes
                            // [9].
                            int[] newPageIds = new int[pageIds.length + 1];
                            System.arraycopy(pageIds, 0, newPageIds, 0, pageIds.length);
                            newPageIds[pageIds.length] = object.get("page_id").getAsInt();
                            documentModel.pageInfoModel.pageIds = newPageIds;
                        } else {
                            documentModel.pageInfoModel.pageIds = new int[]{object.get("page_id").getAsInt()};
                        }
                    }
                    return true;

                case "page_del":
                    int delePageId = object.get("page_id").getAsInt();
                    for (LPDocumentModel documentModel : docAllModel.docList) {
                        if (!"0".equals(documentModel.id)) {
                            break;
                        }
                        LPDocumentModel.LPDocPageInfoModel tag = documentModel.pageInfoModel;
                        int[] pageIds = tag.pageIds;
                        if (pageIds != null && pageIds.length >= 1) {
                            // Copies every id except the deleted one, then trims to the count
                            // kept. For example, deleting 7 from [3, 7, 9] fills [3, 9, 0] with
                            // index 2 and yields [3, 9]. Deleting 7 from [7, 7] yields an empty
                            // array. An id that is not present leaves the contents unchanged.
                            int[] newPageIds = new int[pageIds.length];
                            int index = 0;
                            for (int pageId : pageIds) {
                                if (pageId == delePageId) {
                                    continue;
                                }
                                if (index < newPageIds.length) {
                                    newPageIds[index++] = pageId;
                                }
                            }
                            documentModel.pageInfoModel.pageIds = Arrays.copyOf(newPageIds, index);
                        }
                    }
                    return true;

                default:
                    break;
            }
            // Any other message type is relayed unchanged.
            return true;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    LPAnimPPTJSWrapperModel wrapTypeModel = new LPAnimPPTJSWrapperModel();
                    try {
                        // The whole room message becomes the envelope's data, so the web page
                        // receives the server's message as it was.
                        wrapTypeModel.name = "rs_receive";
                        wrapTypeModel.data = LPJsonUtils.toJsonObject(s);
                        JsonObject response = LPJsonUtils.toJsonObject(s);
                        String messageType = "";
                        if(response.has("message_type"))
                            messageType = response.get("message_type").getAsString();
                        // Page changes are recorded so that a later doc_all_req reply starts from
                        // the current position. The page_id is recorded only while the current
                        // document is "0".
                        if ("page_change".equals(messageType)) {
                            if(response.has("page"))
                                docAllModel.page = response.get("page").getAsInt();
                            if(response.has("doc_id"))
                                docAllModel.docId = response.get("doc_id").getAsString();
                            if(response.has("step"))
                                docAllModel.step = response.get("step").getAsInt();
                            if ("0".equals(docAllModel.docId) && response.has("page_id") )
                                docAllModel.pageId = response.get("page_id").getAsInt();
                            // Fake page changes only update the cached state
                            if(response.has("is_fake")){
                                return;
                            }
                        }

                        // view is checked because it may still be unset or already cleared by
                        // onDestroy. Any exception while relaying is swallowed.
                        if (view != null) {
                            view.callJS(LPJsonUtils.toString(wrapTypeModel), false);
                        }
                    } catch (Exception e) {
                    }

                }));


        // Play-mode changes are passed on only when one of their entries names the current docId.
        // With no docId set, only entries whose doc id is also null match.
        compositeDisposable.add(liveRoom.getObservableOfH5PlayModeChange()
                .filter(lpResH5PlayModeChangeModel -> (lpResH5PlayModeChangeModel.getPlayModeModels() != null))
                .filter(lpResH5PlayModeChangeModel -> {
                    for (LPH5DocPlayModeModel playModeModel : lpResH5PlayModeChangeModel.getPlayModeModels()) {
                        if (TextUtils.equals(playModeModel.getDocId(), docId)) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(lpJsonModel -> LPJsonUtils.toJsonObject(lpJsonModel).toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (view != null) {
                        LPJsonModel jsonModel = new LPJsonModel();
                        jsonModel.data = LPJsonUtils.toJsonObject(s);
                        view.onH5DataChange(jsonModel);
                    }
                }));


    }

    /**
     * The null check makes repeated start calls subscribe only once. Because stop clears the
     * container, start after stop subscribes again.
     */
    public void start() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            subscribeObservables();
        }
    }

    /**
     * Disposing ends both subscriptions; the container is cleared so a later start can rebuild it.
     */
    public void stop() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    /**
     * Only documents whose id is "0" receive the whiteboard url and urlPrefix. This does nothing
     * while docPageInfo is unset.
     */
    public void convertPageInfo(List<LPDocumentModel> docList) {
        if (docPageInfo == null) {
            return;
        }
        for (LPDocumentModel documentModel : docList) {
            if ("0".equals(documentModel.getDocId())) {
                documentModel.pageInfoModel.url = docPageInfo.url;
                documentModel.pageInfoModel.urlPrefix = docPageInfo.urlPrefix;
            }
        }
    }

    public void setView(LPAnimPPTContract.View view) {
        this.view = view;
    }

    /**
     * After onDestroy this returns at once. docId is set before the search, so the filters use it
     * even when no matching document is found.
     */
    public void setDocId(@NonNull String docId) {
        if (liveRoom == null) {
            return;
        }
        this.docId = docId;

        List<LPDocumentModel> docList = new ArrayList<>();

        // Keeps only the room's documents whose id equals docId. If none match, the early return
        // leaves the model and the cache unchanged.
        for (LPDocumentModel document : liveRoom.getDocListVM().getDocumentList()) {
            if(docId.equals(document.id)) {
                docList.add(document);
            }
        }

        if (docList.isEmpty()) {
            return;
        }
        docAllModel.docList = docList;

        // The whiteboard document "0", or an empty id, takes its position from the room's initial
        // page model. Other documents use their own stored page and step, or 0 when the room has
        // no such document.
        if (TextUtils.isEmpty(docId) || "0".equals(docId)) {
            LPResRoomPageChangeModel model = liveRoom.getDocListVM().getInitPageModel();
            docAllModel.docId = model.docId;
            docAllModel.page = model.page;
            docAllModel.step = model.step;

        } else {
            docAllModel.docId = docId;
            LPDocumentModel lpDocumentModel = liveRoom.getDocListVM().getDocument(docId);
            docAllModel.page = lpDocumentModel == null ? 0 : lpDocumentModel.extraModel.page;
            docAllModel.step = lpDocumentModel == null ? 0 : lpDocumentModel.extraModel.step;
        }

        docAllModel.messageType = "doc_all_res";

        // Seeds the same cache key that an incoming doc_all_res would overwrite.
        cache.put("doc_all_res", LPJsonUtils.toString(docAllModel));
    }

    public ConcurrentHashMap<String, String> getCache() {
        return cache;
    }

    public LPResRoomDocAllModel getDocAllModel() {
        return docAllModel;
    }

    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo docPageInfo) {
        this.docPageInfo = docPageInfo;
    }

    /**
     * stop runs first so that no subscription is left to touch the fields cleared after it. Once
     * this has run, getCache and getDocAllModel return null.
     */
    public void onDestroy() {
        stop();
        cache.clear();
        cache = null;
        docAllModel = null;

        liveRoom = null;
        view = null;
    }

}
