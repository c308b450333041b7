/*
 * Serializes updates to the room's document list and homework lists through one background worker,
 * so every change to the shared subjects happens on that thread in the order it was posted. The
 * post methods wrap each incoming model in a Message and offer it to messageQueue; InnerThread
 * takes messages one by one and dispatches on the type to a handler. Each handler rebuilds or
 * edits the list and publishes it through docListSubject, homeworkSubject, searchHomeworkSubject
 * or pageIndexSubject. setDocList records the last full snapshot in docAll, and expandH5Pages
 * reads it later to decide which page to show.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel.DocModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 用于管理livecore中对文档的操作
 */
class LPDocHandler {
    /**
     * Unbounded deque shared by every worker this handler starts, so offer never blocks the
     * caller. Messages still queued when a worker is interrupted stay here for the next worker
     * that restartThread creates.
     */
    public final LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<>();

    /**
     * Each subject holds the published state: the flat doc list has one entry per page.
     * pageIndexSubject holds a position in that list, not a page number inside one document.
     */
    public final LPKVOSubject<List<DocModel>> docListSubject;
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkSubject;
    public final LPKVOSubject<LPResHomeworkAllModel> searchHomeworkSubject;
    public final LPKVOSubject<Integer> pageIndexSubject;

    /**
     * Last full document snapshot passed to setDocList, including null. expandH5Pages uses its
     * docId and page to move the shown index onto an expanded H5 page.
     */
    public LPResRoomDocAllModel docAll;

    /**
     * Current worker. restartThread replaces it, and stopThread only interrupts it.
     */
    public InnerThread thread;

    /**
     * The worker starts here, so messages posted right after construction are handled without a
     * separate start call.
     */
    public LPDocHandler(LPKVOSubject<List<DocModel>> docListSubject,
                 LPKVOSubject<LPResHomeworkAllModel> homeworkSubject,
                 LPKVOSubject<LPResHomeworkAllModel> searchHomeworkSubject,
                 LPKVOSubject<Integer> pageIndexSubject) {
        this.docListSubject = docListSubject;
        this.homeworkSubject = homeworkSubject;
        this.searchHomeworkSubject = searchHomeworkSubject;
        this.pageIndexSubject = pageIndexSubject;
        restartThread();
    }

    /**
     * Like every post method below, this only enqueues. The subjects change later, on the worker
     * thread, after all earlier messages have been handled.
     */
    public void postAddDocs(LPResRoomDocAddModel docAddModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_ADD_DOC;
        message.docAddModel = docAddModel;
        messageQueue.offer(message);
    }

    public void postAddHomework(LPHomeworkModel homeworkModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_HOMEWORK_ADD;
        message.homeworkModel = homeworkModel;
        messageQueue.offer(message);
    }

    public void postRemoveDoc(LPResRoomDocDelModel docDelModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_DEL_DOC;
        message.docDelModel = docDelModel;
        messageQueue.offer(message);
    }

    public void postRemoveHomework(LPResHomeworkDelModel homeworkDelModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_HOMEWORK_DEL;
        message.homeworkDelModel = homeworkDelModel;
        messageQueue.offer(message);
    }

    public void postDocAll(LPResRoomDocAllModel docAllModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_ALL_DOC;
        message.docAllModel = docAllModel;
        messageQueue.offer(message);
    }

    public void postHomeworkAll(LPResHomeworkAllModel homeworkAllModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_HOMEWORK_ALL;
        message.homeworkAllModel = homeworkAllModel;
        messageQueue.offer(message);
    }

    public void postPageChange(LPResRoomPageChangeModel pageChangeModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_PAGE_CHANGE;
        message.pageChangeModel = pageChangeModel;
        messageQueue.offer(message);
    }

    public void postDocPage(LPRoomDocPageModel docPageModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_DOC_PAGE_ADD;
        message.docPageModel = docPageModel;
        messageQueue.offer(message);
    }

    public void postRemoveDocPage(LPRoomDocPageModel docPageModel) {
        Message message = new Message();
        message.type = InnerThread.TYPE_DOC_PAGE_REMOVE;
        message.docPageModel = docPageModel;
        messageQueue.offer(message);
    }

    /**
     * 将H5文档按总页数展开为多页
     */
    public void postDocPageSelect(String docId, int page) {
        // The page argument is used as a total page count: the worker passes it to expandH5Pages
        // as totalPage, not as a page to select.
        Message message = new Message();
        message.type = InnerThread.TYPE_DOC_PAGE_SELECT;
        message.docId = docId;
        message.page = page;
        messageQueue.offer(message);
    }

    /**
     * Interrupting either ends a blocking take with InterruptedException or is seen by the loop
     * check, and the worker exits after its current message. The queue is not cleared.
     */
    public void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public final void restartThread() {
        // Only a thread that has already started is interrupted. The replacement shares the same
        // queue, so pending messages are not lost.
        if (thread != null && thread.getState() != Thread.State.NEW) {
            thread.interrupt();
        }
        thread = new InnerThread();
        thread.start();
    }

    /**
     * Only the field that matches type is filled, and the rest stay null. The private constructor
     * limits creation to this class's post methods.
     */
    public static final class Message {
        public int type;
        public LPResRoomDocDelModel docDelModel;
        public LPResRoomDocAddModel docAddModel;
        public LPResRoomDocAllModel docAllModel;
        public LPHomeworkModel homeworkModel;
        public LPResHomeworkDelModel homeworkDelModel;
        public LPResHomeworkAllModel homeworkAllModel;
        public LPResRoomPageChangeModel pageChangeModel;
        public LPResRoomDocUpdateModel docUpdateModel;
        public LPRoomDocPageModel docPageModel;

        public String docId;
        public int page;

        private Message() {
        }
    }

    /**
     * A non-static inner class, so its handlers read and write the outer subjects and docAll
     * directly. The type constants below select the handler in run.
     */
    public class InnerThread extends Thread {
        public static final int TYPE_NONE = 0;               //无
        public static final int TYPE_ADD_DOC = 1;            //增加doc
        public static final int TYPE_DEL_DOC = 2;            //删除doc
        public static final int TYPE_ALL_DOC = 3;            //全量doc刷新
        public static final int TYPE_PAGE_CHANGE = 4;        //doc页码变化
        public static final int TYPE_DOC_PAGE_ADD = 5;       //doc页增加
        public static final int TYPE_DOC_PAGE_REMOVE = 6;    //doc页删除
        public static final int TYPE_DOC_PAGE_SELECT = 7;    //doc页展开
        public static final int TYPE_HOMEWORK_ADD = 8;       //资料文档列表中，增加了作业
        public static final int TYPE_HOMEWORK_DEL = 9;       //资料文档列表中，删除了作业
        public static final int TYPE_HOMEWORK_ALL = 10;      //资料文档列表中，获取到全量作业数据

        /**
         * Private, so only restartThread creates workers.
         */
        private InnerThread() {
        }

        @Override
        public void run() {
            // take blocks until a message arrives. Unknown types fall to default and are dropped.
            // Only InterruptedException is caught, so a runtime exception thrown by a handler
            // propagates out of run and ends this worker.
            while (!isInterrupted()) {
                try {
                    Message message = messageQueue.take();
                    if (message == null) {
                        continue;
                    }
                    switch (message.type) {
                        case TYPE_ADD_DOC:
                            addDocs(message.docAddModel);
                            break;
                        case TYPE_DEL_DOC:
                            removeDoc(message.docDelModel);
                            break;
                        case TYPE_ALL_DOC:
                            setDocList(message.docAllModel);
                            break;
                        case TYPE_PAGE_CHANGE:
                            changePage(message.pageChangeModel);
                            break;
                        case TYPE_DOC_PAGE_ADD:
                            addDocPage(message.docPageModel);
                            break;
                        case TYPE_DOC_PAGE_REMOVE:
                            removeDocPage(message.docPageModel);
                            break;
                        case TYPE_DOC_PAGE_SELECT:
                            expandH5Pages(message.docId, message.page);
                            break;
                        case TYPE_HOMEWORK_ADD:
                            addHomework(message.homeworkModel);
                            break;
                        case TYPE_HOMEWORK_DEL:
                            removeHomework(message.homeworkDelModel);
                            break;
                        case TYPE_HOMEWORK_ALL:
                            mergeHomeworkList(message.homeworkAllModel);
                            break;
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }


        /**
         * Appends the pages of one new document to the end of a copy of the list, then publishes
         * the copy. There are three shapes. With no pageInfoModel, one entry is made per pageList
         * element, using that page's own url and size. For isDoc or isH5Doc, totalPages entries
         * are made, with urls built from urlPrefix. Otherwise a single entry is made from
         * pageInfoModel.url. The pageIndexSubject is not changed.
         */
        public final void addDocs(LPResRoomDocAddModel docAddModel) {
            List<DocModel> temp = new ArrayList<>(docListSubject.getParameter());
            if (docAddModel.doc.pageInfoModel == null) {
                // A missing or empty pageList adds nothing and publishes nothing.
                if (docAddModel.doc.pageList == null || docAddModel.doc.pageList.length <= 0) {
                    return;
                }
                for (int i = 0; i < docAddModel.doc.pageList.length; i++) {
                    DocModel docModel = new DocModel();
                    docModel.docId = docAddModel.doc.id;
                    docModel.number = docAddModel.doc.number;
                    docModel.name = docAddModel.doc.name;
                    // page is the entry's absolute list position before the add. For example, with
                    // 5 entries already present, a three-page doc gets pages 5, 6 and 7, with
                    // index 0, 1 and 2.
                    docModel.page = temp.size();
                    docModel.index = i;
                    docModel.height = docAddModel.doc.pageList[i].height;
                    docModel.width = docAddModel.doc.pageList[i].width;
                    docModel.pptUrl = docAddModel.doc.pptUrl;
                    docModel.docExtraModel = docAddModel.doc.extraModel;
                    docModel.ext = docAddModel.doc.ext;
                    docModel.url = docAddModel.doc.pageList[i].url;
                    docModel.totalPage = docAddModel.doc.pageList.length;
                    temp.add(docModel);
                }
            } else if (docAddModel.doc.pageInfoModel.isDoc || docAddModel.doc.pageInfoModel.isH5Doc) { // series image doc
                // An H5 doc with no page count still gets one placeholder entry. expandH5Pages
                // later finds it through isH5Doc with totalPage <= 1 and replaces it with the real
                // pages.
                if (docAddModel.doc.pageInfoModel.isH5Doc && docAddModel.doc.pageInfoModel.totalPages <= 0) {
                    docAddModel.doc.pageInfoModel.totalPages = 1;
                }
                for (int j = 0; j < docAddModel.doc.pageInfoModel.totalPages; j++) {
                    DocModel model = new DocModel();
                    model.docId = docAddModel.doc.id;
                    model.isHomework = docAddModel.doc.isHomework;
                    if (docAddModel.doc.isHomework) {
                        model.homeworkId = docAddModel.doc.homeworkId;
                    }
                    model.isCloud = docAddModel.doc.isCloud;
                    model.isEnableRecord = docAddModel.doc.isEnableRecord == 1;
                    model.page = temp.size();
                    model.index = j;
                    model.name = docAddModel.doc.name;
                    model.width = docAddModel.doc.pageInfoModel.width;
                    model.height = docAddModel.doc.pageInfoModel.height;
                    model.pptUrl = docAddModel.doc.pptUrl;
                    model.docExtraModel = docAddModel.doc.extraModel;
                    model.ext = docAddModel.doc.ext;

                    if (docAddModel.doc.remarkInfo != null && docAddModel.doc.remarkInfo.size() > 0) {
                        // remarkInfo is keyed by the zero-based page index as a string, so "0"
                        // belongs to the first page.
                        model.remarkInfo = docAddModel.doc.remarkInfo.get(String.valueOf(j));
                    }

                    // The file number is one-based. For example, urlPrefix "p" with j = 0 gives
                    // "p_1.png".
                    model.url = docAddModel.doc.pageInfoModel.urlPrefix + "_" + (j + 1) + ".png";
                    model.totalPage = docAddModel.doc.pageInfoModel.totalPages;
                    model.isH5Doc = docAddModel.doc.pageInfoModel.isH5Doc;
                    model.size = docAddModel.doc.size;
                    model.bindSource = docAddModel.doc.bindSource;
                    temp.add(model);
                }
            } else {
                DocModel model = new DocModel();
                model.docId = docAddModel.doc.id;
                model.isHomework = docAddModel.doc.isHomework;
                if (docAddModel.doc.isHomework) {
                    model.homeworkId = docAddModel.doc.homeworkId;
                }
                model.isCloud = docAddModel.doc.isCloud;

                // Entries of doc "0" are told apart by pageId, so the first id in pageIds is
                // taken. pageIds must then have at least one element. Other docs keep the default
                // pageId.
                if ("0".equals(docAddModel.doc.id)) {
                    model.pageId = docAddModel.doc.pageInfoModel.pageIds[0];
                }

                model.page = temp.size();
                model.index = 0;
                model.name = docAddModel.doc.name;
                model.number = docAddModel.doc.number;
                model.pptUrl = docAddModel.doc.pptUrl;
                model.ext = docAddModel.doc.ext;
                model.url = docAddModel.doc.pageInfoModel.url;
                model.width = docAddModel.doc.pageInfoModel.width;
                model.height = docAddModel.doc.pageInfoModel.height;
                model.docExtraModel = docAddModel.doc.extraModel;
                model.totalPage = 1;
                model.size = docAddModel.doc.size;
                model.bindSource = docAddModel.doc.bindSource;
                temp.add(model);
            }
            docListSubject.setParameter(temp);
        }

        /**
         * 按排序规则把新作业插入到作业列表中，已存在的作业不重复添加
         */
        public final void addHomework(LPHomeworkModel homeworkModel) {
            // Edits the homework model held by the subject in place, then sets it again to notify
            // observers. A homework whose id is already present leaves the list and totalCount
            // untouched.
            LPResHomeworkAllModel currentHomeworkList = homeworkSubject.getParameter();

            for (LPHomeworkModel model : currentHomeworkList.getHomeworkModelList()) {
                if (TextUtils.equals(model.getHomeworkId(), homeworkModel.getHomeworkId())) {
                    return;  // 已经存入
                }
            }

            // The new item goes before the first existing item that isEarlier says it should
            // precede, and is appended if there is none. For example, with [T1 teacher t=100, S1
            // student t=50], a new teacher item at t=200 passes T1 (100 > 200 is false) and
            // precedes S1 (teacher before non-teacher), so it lands at 1.
            int position = -1;
            for (int i = 0; i < currentHomeworkList.getHomeworkModelList().size(); i++) {
                LPHomeworkModel model = currentHomeworkList.getHomeworkModelList().get(i);
                boolean ret = isEarlier(model, homeworkModel);
                if (ret) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                position = currentHomeworkList.getHomeworkModelList().size();
            }

            currentHomeworkList.getHomeworkModelList().add(position, homeworkModel);
            currentHomeworkList.setTotalCount(currentHomeworkList.getTotalCount() + 1);
            homeworkSubject.setParameter(currentHomeworkList);
        }

        /**
         * m2是否应排在m1之前
         */
        public final boolean isEarlier(LPHomeworkModel m1, LPHomeworkModel m2) {
            // Defines the list order used by addHomework and mergeHomeworkList. Items with
            // bindSource 1 come first, ordered by older lastModifiedTime first. Among the rest,
            // items whose uploader is a teacher or assistant come first, and then older comes
            // first. Equal times return false, so m2 goes after m1. getUserModel must not be null.
            boolean m2FromTeacher = m2.getBindSource() == 1;
            boolean isM2Leader = CommonUtils.isTeacherOrAssistant(m2.getUserModel().getUserType());
            boolean m1FromTeacher = m1.getBindSource() == 1;
            boolean isM1Leader = CommonUtils.isTeacherOrAssistant(m1.getUserModel().getUserType());

            if (m1FromTeacher ^ m2FromTeacher) {  //有一个是老师另一个不是
                return m2FromTeacher;
            }
            if (m1FromTeacher) {
                return m1.getLastModifiedTime() > m2.getLastModifiedTime();
            }
            if (isM1Leader ^ isM2Leader) {
                return isM2Leader;
            }
            return m1.getLastModifiedTime() > m2.getLastModifiedTime();
        }

        /**
         * Works on a shallow copy, so the DocModel objects are shared with the old list, and the
         * renumbering below also changes them. If the shown index is out of range, for example on
         * an empty list, nothing is removed.
         */
        public final void removeDoc(LPResRoomDocDelModel docDelModel) {
            List<DocModel> temp = new ArrayList<>(docListSubject.getParameter());
            if (pageIndexSubject.getParameter() < 0 || pageIndexSubject.getParameter() >= temp.size()) {
                return;
            }
            DocModel currentPageDocInfo = temp.get(pageIndexSubject.getParameter());
            // Checked before removal, because the shown entry may be one of those removed.
            boolean needResetIndex = currentPageDocInfo.docId.equals(docDelModel.docId);
            // Removes every entry of that docId, not just one page.
            for (Iterator<DocModel> iterator = temp.iterator(); iterator.hasNext(); ) {
                DocModel docModel = iterator.next();
                if (docModel.docId.equals(docDelModel.docId)) {
                    iterator.remove();
                }
            }
            // When the shown doc is gone, the index is reset to 0 before the new list is
            // published.
            if (needResetIndex) {
                pageIndexSubject.setParameter(0);
            }
            // 刷新所有doc的page下标
            for (int i = 0; i < temp.size(); i++) {
                DocModel docModel = temp.get(i);
                docModel.page = i;
            }
            docListSubject.setParameter(temp);
            if (!needResetIndex) {
                // currentPageDocInfo is the same object that was renumbered above, so its page is
                // already the new position. For example, with [A0, B0, B1, C0] showing C0 at 3,
                // deleting B gives [A0, C0], and the index becomes 1.
                pageIndexSubject.setParameter(currentPageDocInfo.page);
            }
        }

        public final void removeHomework(LPResHomeworkDelModel docDelModel) {
            LPResHomeworkAllModel currentCommonModel = homeworkSubject.getParameter();
            boolean ret = false;
            // Removing inside the for-each is followed at once by break, so the iterator is not
            // advanced after the list changes. Only the first matching id is removed.
            for (LPHomeworkModel lpHomeworkModel : currentCommonModel.getHomeworkModelList()) {
                if (TextUtils.equals(lpHomeworkModel.getHomeworkId(), docDelModel.getHomeworkId())) {
                    ret = currentCommonModel.getHomeworkModelList().remove(lpHomeworkModel);
                    break;
                }
            }
            // totalCount drops by one only when an item was actually removed, and only then is the
            // subject notified.
            if (ret) {
                currentCommonModel.setTotalCount(currentCommonModel.getTotalCount() - 1);
                homeworkSubject.setParameter(currentCommonModel);
            }

            //注意searchHomework的更新
            boolean ret2 = false;
            // The search results are updated on their own, so a deleted homework also disappears
            // from the active search list.
            LPResHomeworkAllModel currentSearchModel = searchHomeworkSubject.getParameter();
            for (LPHomeworkModel lpHomeworkModel : currentSearchModel.getHomeworkModelList()) {
                if (TextUtils.equals(lpHomeworkModel.getHomeworkId(), docDelModel.getHomeworkId())) {
                    ret2 = currentSearchModel.getHomeworkModelList().remove(lpHomeworkModel);
                    break;
                }
            }
            if (ret2) {
                currentSearchModel.setTotalCount(currentSearchModel.getTotalCount() - 1);
                searchHomeworkSubject.setParameter(currentSearchModel);
            }
        }

        /**
         * 全量刷新文档列表，并定位到当前文档所在的页
         * 注:docId为0的文档按pageId区分页
         */
        public final void setDocList(LPResRoomDocAllModel docAllModel) {
            // docAll is recorded before the null check, so a null snapshot also clears it. On null
            // input the method returns before publishing: temp is only a local copy, and the
            // subject keeps its old list.
            docAll = docAllModel;
            List<DocModel> temp = new ArrayList<>(docListSubject.getParameter());
            temp.clear();
            if (docAllModel == null || docAllModel.docList == null)
                return;

            int pageIndex = -1;
            int docTempPage = 0;
            for (int i = 0; i < docAllModel.docList.size(); i++) {
                LPDocumentModel docInfo = docAllModel.docList.get(i);
                // Non-series docs get one entry each, except doc "0", which gets one entry per
                // pageId, or one entry with pageId 0 if there are none. Series docs (isDoc or
                // isH5Doc) get totalPages entries.
                if (!docInfo.pageInfoModel.isDoc && !docInfo.pageInfoModel.isH5Doc) { // 判断是否系列文档
                    if ("0".equals(docInfo.id)) {
                        if (docInfo.pageInfoModel.pageIds != null && docInfo.pageInfoModel.pageIds.length > 0) {
                            for (int index = 0; index < docInfo.pageInfoModel.pageIds.length; index++) {
                                DocModel docModel = new DocModel();
                                docModel.index = index;
                                docModel.pageId = docInfo.pageInfoModel.pageIds[index];
                                // Whiteboard pages are matched to the snapshot's current page by
                                // pageId alone.
                                if (docAllModel.pageId == docModel.pageId) {
                                    pageIndex = temp.size();
                                }
                                fillDocModel(docModel, docInfo, temp);
                                docTempPage++;
                            }
                        } else {
                            DocModel model = new DocModel();
                            model.index = 0;
                            model.pageId = 0;
                            if (docAllModel.pageId == model.pageId) {
                                pageIndex = temp.size();
                            }
                            fillDocModel(model, docInfo, temp);
                            docTempPage++;
                        }
                    } else {
                        DocModel docModel = new DocModel();
                        // pageId -1 marks entries that are not whiteboard pages. changePage and
                        // removeDocPage compare pageId together with docId.
                        docModel.pageId = -1;
                        docModel.index = 0;
                        docModel.docId = docInfo.id;
                        // A single-entry doc only has index 0, so a snapshot page other than 0
                        // leaves pageIndex unmatched for it.
                        if (docInfo.id.equals(docAllModel.docId) && docAllModel.page == docModel.index) {
                            pageIndex = temp.size();
                        }
                        fillDocModel(docModel, docInfo, temp);
                        docTempPage++;
                    }
                } else {    // series image doc
                    // This is the same at-least-one-placeholder rule as addDocs, for expandH5Pages
                    // to expand later.
                    if (docInfo.pageInfoModel.isH5Doc && docInfo.pageInfoModel.totalPages <= 0) {
                        docInfo.pageInfoModel.totalPages = 1;
                    }
                    for (int j = 0; j < docInfo.pageInfoModel.totalPages; j++) {
                        DocModel model = new DocModel();
                        model.docId = docInfo.id;
                        model.page = temp.size();
                        model.index = j;
                        model.name = docInfo.name;
                        model.isHomework = docInfo.isHomework;
                        model.isEnableRecord = docInfo.isEnableRecord == 1;
                        model.homeworkId = docInfo.homeworkId;
                        model.bindSource = docInfo.bindSource;
                        model.size = docInfo.size;
                        model.finderPath = docInfo.finderPath;
                        model.lastModified = docInfo.lastModified;
                        model.number = docInfo.number;

                        model.width = docInfo.pageInfoModel.width;
                        model.height = docInfo.pageInfoModel.height;
                        model.pptUrl = docInfo.pptUrl;
                        model.ext = docInfo.ext;
                        model.docExtraModel = docInfo.extraModel;
                        model.pageId = -1;
                        model.totalPage = docInfo.pageInfoModel.totalPages;
                        model.isH5Doc = docInfo.pageInfoModel.isH5Doc;

                        if (docInfo.remarkInfo != null && docInfo.remarkInfo.size() > 0) {
                            model.remarkInfo = docInfo.remarkInfo.get(String.valueOf(j));
                        }

                        model.url = docInfo.pageInfoModel.urlPrefix + "_" + (j + 1) + ".png";
                        if (model.docId.equals(docAllModel.docId) && model.index == docAllModel.page) {
                            // docTempPage is incremented on every add, so it equals temp.size()
                            // here. It is the position the entry is about to take. If several
                            // entries match, the last one wins.
                            pageIndex = docTempPage;
                        }
                        temp.add(model);
                        docTempPage++;
                    }
                }
            }

            docListSubject.setParameter(temp);
            // With no match, the previous index is kept even though the list was replaced, so it
            // may point past the end of the new list.
            if (pageIndex >= 0) {
                pageIndexSubject.setParameter(pageIndex);
            }
        }


        /**
         * 将homeworkAll全量返回的作业列表merge进来
         * 1.有搜索关键字时更新搜索作业列表，否则更新作业列表
         * 2.已存在的作业不重复添加
         * 3.全量拉回的数据，没有删除操作
         */
        public final void mergeHomeworkList(LPResHomeworkAllModel homeworkAllModel) {
            // A two-pointer merge that assumes both lists are already ordered by isEarlier. The
            // list chosen depends on whether the response carries a search keyword. Equal ids at
            // the two cursors advance both. An incoming item that should precede the current one
            // is inserted before it. Otherwise the current item is skipped.
            if (homeworkAllModel == null || homeworkAllModel.getHomeworkModelList() == null)
                return;
            List<LPHomeworkModel> oriHomeworkList;
            if (TextUtils.isEmpty(homeworkAllModel.getSearchKeyword())) {
                oriHomeworkList = homeworkSubject.getParameter().getHomeworkModelList();
            } else {
                oriHomeworkList = searchHomeworkSubject.getParameter().getHomeworkModelList();
            }
            int curIndex = 0;
            int allIndex = 0;

            while (curIndex < oriHomeworkList.size() && allIndex < homeworkAllModel.getHomeworkModelList().size()) {
                LPHomeworkModel curModel = oriHomeworkList.get(curIndex);
                LPHomeworkModel allModel = homeworkAllModel.getHomeworkModelList().get(allIndex);
                if (curModel.getHomeworkId().equals(allModel.getHomeworkId())) {
                    allIndex++;
                    curIndex++;
                    continue;
                }
                if (isEarlier(curModel, allModel)) {
                    // After the insert, the current item has shifted one place right, and the
                    // curIndex++ below lands back on it, so it is compared again with the next
                    // incoming item. For example, with ori [A t=10, C t=30] and incoming [B t=20],
                    // all from teachers: A stays, B goes before C, and the result is [A, B, C].
                    oriHomeworkList.add(curIndex, homeworkAllModel.getHomeworkModelList().get(allIndex));
                    allIndex++;
                }
                curIndex++;
            }
            // 将新的列表中剩余的作业依次添加在后面
            while (allIndex < homeworkAllModel.getHomeworkModelList().size()) {
                oriHomeworkList.add(oriHomeworkList.size(), homeworkAllModel.getHomeworkModelList().get(allIndex));
                allIndex++;
            }
            // The list taken from the subject, merged in place, is moved into the incoming model.
            // That model is then published, so totalCount and the other fields come from the
            // response.
            homeworkAllModel.setHomeworkModelList(oriHomeworkList);
            if (TextUtils.isEmpty(homeworkAllModel.getSearchKeyword())) {
                homeworkSubject.setParameter(homeworkAllModel);
            } else {
                searchHomeworkSubject.setParameter(homeworkAllModel);
            }
        }

        /**
         * Fills the fields shared by all single-page entries and appends the model. Callers set
         * index and pageId first. page is taken from temp.size() before the append, which is the
         * entry's position.
         */
        public final void fillDocModel(DocModel model, LPDocumentModel docInfo, List<DocModel> temp) {
            model.docId = docInfo.id;
            model.page = temp.size();
            model.name = docInfo.name;
            model.isHomework = docInfo.isHomework;
            model.homeworkId = docInfo.homeworkId;
            model.bindSource = docInfo.bindSource;
            model.size = docInfo.size;
            model.finderPath = docInfo.finderPath;
            model.lastModified = docInfo.lastModified;
            model.number = docInfo.number;
            model.url = docInfo.pageInfoModel.url;
            model.width = docInfo.pageInfoModel.width;
            model.height = docInfo.pageInfoModel.height;
            model.pptUrl = docInfo.pptUrl;
            model.ext = docInfo.ext;
            model.docExtraModel = docInfo.extraModel;
            model.totalPage = 1;
            temp.add(model);
        }

        /**
         * Reads the published list without copying and changes only the index. Doc "0" is matched
         * by pageId alone, and other docs by docId and index. The first match wins. With no match,
         * the index stays as it was.
         */
        public final void changePage(LPResRoomPageChangeModel pageChangeModel) {
            List<DocModel> temp = docListSubject.getParameter();
            for (int i = 0; i < temp.size(); i++) {
                DocModel model = temp.get(i);
                if ("0".equals(pageChangeModel.docId)) {
                    if (pageChangeModel.pageId == model.pageId) {
                        pageIndexSubject.setParameter(i);
                        break;
                    }
                } else {
                    if (pageChangeModel.docId.equals(model.docId) && pageChangeModel.page == model.index) {
                        pageIndexSubject.setParameter(i);
                        break;
                    }
                }
            }
        }

        /**
         * 1. 只处理docId为0的页，在开头连续的docId为0的页之后插入新的页
         * 2. 刷新doc页码
         */
        public final void addDocPage(LPRoomDocPageModel docPageModel) {
            // Unlike most handlers, this one edits the published list object directly, then sets
            // it again.
            List<DocModel> temp = docListSubject.getParameter();
            if (temp.isEmpty()) {
                return;
            }
            if (!"0".equals(docPageModel.docId))
                return;
            if (docPageModel.pageId < 0)
                return;
            // whiteboardIndex ends at the last entry of the leading run of doc "0". For example,
            // [0, 0, 0, X] gives 2, and the new page goes in at 3 with index 3. If the first entry
            // is not "0", it still goes in at 1.
            int whiteboardIndex = 0;
            for (int i = 0; i < temp.size(); i++) {
                if ("0".equals(temp.get(i).docId)) {
                    whiteboardIndex = i;
                } else {
                    break;
                }
            }
            DocModel model = new DocModel();
            whiteboardIndex++;
            model.index = whiteboardIndex;
            model.docId = docPageModel.docId;
            model.pageId = docPageModel.pageId;

            // The new page takes its name, url, size and the rest from the first entry, which is a
            // whiteboard page when the list starts with doc "0".
            DocModel docInfo = temp.get(0);    //取第一个doc的信息
            model.name = docInfo.name;
            model.number = docInfo.number;
            model.url = docInfo.url;
            model.width = docInfo.width;
            model.height = docInfo.height;
            model.pptUrl = docInfo.pptUrl;
            model.ext = docInfo.ext;
            model.docExtraModel = docInfo.docExtraModel;

            temp.add(whiteboardIndex, model);
            // Every entry after the insertion point shifts by one, so all page values are
            // rewritten to their positions.
            for (int i = 0; i < temp.size(); i++) {
                DocModel docModel = temp.get(i);
                docModel.page = i;
            }
            docListSubject.setParameter(temp);
        }

        /**
         * 1.找到要删除的doc页，移出它
         * 2.获取当前正在显示的doc和页码，并重新更新页码
         * 3.1 如果正在显示的doc未被删除，则根据新的页码找到此doc显示
         * 3.2 如果正在显示的doc已被删除，则显示第一页
         */
        public final void removeDocPage(LPRoomDocPageModel docPageModel) {
            List<DocModel> temp = new ArrayList<>(docListSubject.getParameter());
            if (temp.size() == 0) {
                return;
            }

            boolean docBeRemoved = false;
            // An out-of-range shown index falls back to entry 0 as the reference. On an empty list
            // the method has already returned.
            int showIndex = pageIndexSubject.getParameter();
            DocModel realShowDocModel = temp.get(showIndex >= 0 && showIndex < temp.size() ? showIndex : 0);
            for (Iterator<DocModel> iterator = temp.iterator(); iterator.hasNext(); ) {
                DocModel model = iterator.next();
                // Only the first entry that matches both docId and pageId is removed.
                if (model.docId.equals(docPageModel.docId) && docPageModel.pageId == model.pageId) {
                    iterator.remove();
                    if (realShowDocModel.docId.equals(model.docId) && realShowDocModel.pageId == model.pageId) {
                        docBeRemoved = true;
                    }
                    break;
                }
            }

            // Whiteboard indexes are renumbered from 0 in list order, and every page is set to its
            // position. For example, if the pages at index 0, 1 and 2 are showing 2 and index 1 is
            // removed, the shown object becomes index 1.
            int whiteboardIndex = 0;
            for (int i = 0; i < temp.size(); i++) {
                DocModel model = temp.get(i);
                if ("0".equals(model.docId)) {
                    model.index = whiteboardIndex;
                    whiteboardIndex++;
                }
                model.page = i;
            }
            docListSubject.setParameter(temp);

            if (!docBeRemoved) {
                for (int i = 0; i < temp.size(); i++) {
                    DocModel model = temp.get(i);
                    // realShowDocModel is the same object that was renumbered, so its new index
                    // and pageId still match its own entry.
                    if (realShowDocModel.docId.equals(model.docId) && realShowDocModel.pageId == model.pageId
                            && realShowDocModel.index == model.index) {
                        pageIndexSubject.setParameter(i);
                        break;
                    }
                }
            } else {
                pageIndexSubject.setParameter(0);
            }
        }
    }

    /**
     * Runs on the worker thread for TYPE_DOC_PAGE_SELECT. It replaces the single placeholder of
     * the H5 doc with totalPage copies, using index 0 to totalPage - 1, and renumbers every page.
     * Docs with totalPage above 1 are left as they are, so a repeated post does not expand them
     * twice. A totalPage of 0 or less leaves no entry for that doc.
     */
    public final void expandH5Pages(String docId, int totalPage) {
        List<DocModel> docList = new ArrayList<>(docListSubject.getParameter());
        List<DocModel> tempList = new ArrayList<>();
        // The index starts as the current one and follows the shown entry. It moves to docAll's
        // page only while it is still 0.
        int newIndex = pageIndexSubject.getParameter();
        DocModel showModel = newIndex >= 0 && newIndex < docList.size() ? docList.get(newIndex) : null;
        for (DocModel model : docList) {
            if (model.isH5Doc && model.docId.equals(docId) && model.totalPage <= 1) {
                // Set on the placeholder before cloning, so each copy carries the new total.
                model.totalPage = totalPage;
                for (int i = 0; i < totalPage; i++) {
                    try {
                        DocModel newModel = (DocModel) model.clone();
                        // page is the position each copy takes in the rebuilt list.
                        newModel.page = tempList.size();
                        newModel.index = i;
                        tempList.add(newModel);
                        if (docAll != null && docAll.docId.equals(newModel.docId) && docAll.page == newModel.index && newIndex == 0) {
                            newIndex = newModel.page;
                        }
                    } catch (CloneNotSupportedException e) {
                        // If cloning fails, the remaining pages of this doc are not added, and the
                        // copies made so far stay.
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                // If the shown entry was the placeholder itself, it is not in the new list.
                // newIndex then keeps the old position, which is now the first copy. For example,
                // with [W, H] showing 1, expanding H to 3 pages keeps index 1.
                model.page = tempList.size();
                tempList.add(model);
                if (model == showModel) {
                    newIndex = model.page;
                }
                if (docAll != null && docAll.docId.equals(model.docId) && docAll.page == model.index && newIndex == 0) {
                    newIndex = model.page;
                }
            }
        }
        docListSubject.setParameter(tempList);
        // The index is only set when it differs, so observers are not notified for an unchanged
        // position.
        if (newIndex != pageIndexSubject.getParameter()) {
            pageIndexSubject.setParameter(newIndex);
        }
    }
}
