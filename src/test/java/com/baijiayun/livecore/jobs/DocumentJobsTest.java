/*
 * Checks that document and page work done by a teacher through the doc list and PPT view models
 * reaches a student in the same room. Before each test, enter puts a teacher and then a student
 * into one room. Each test drives the teacher, polls with StandInRun.await until the student's
 * observables or doc list show the change, and then inspects run.server for what the server holds.
 * The uploadAndAdd helper is the shared entry path: it uploads, adds through addDocument and hands
 * back the document as the student received it, so later steps use ids the student really knows.
 * run is closed after every test.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel.DocModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Documents and pages: a teacher's changes reach the student's list and page. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    /**
     * Room number used by both enter calls, so the teacher and the student share broadcasts.
     */
    private static final long ROOM = 7101L;
    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;

    @Before
    public void enter() throws Exception {
        run = new StandInRun();
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    /** Uploads a file as the teacher and adds it through doc/getImage; returns the student's copy. */
    private LPDocumentModel uploadAndAdd(File file) {
        List<LPDocumentModel> added = new ArrayList<>();
        // Subscribing before the upload matters: the add broadcast could otherwise reach the
        // student before the subscription, and the await below would never end.
        student.getDocListVM().getObservableOfDocAdd().subscribe(added::add);
        LPUploadDocModel[] uploaded = new LPUploadDocModel[1];
        // The one-element array lets the lambda publish the upload result, which await then polls
        // for.
        teacher.getDocListVM().uploadImage(file.getAbsolutePath()).subscribe(m -> uploaded[0] = m);
        StandInRun.await(() -> uploaded[0] != null);
        // addDocument returns null when no local error stops the add; a non-null LPError fails the
        // test before any waiting.
        assertNull(teacher.getDocListVM().addDocument(uploaded[0]));
        StandInRun.await(() -> !added.isEmpty());
        // Each call makes its own subscription, so in a test that uploads twice the second call's
        // list starts with the second document.
        return added.get(0);
    }

    /**
     * Returns the first doc list entry whose docId matches, or null when there is none; the awaits
     * use null to detect a removal.
     */
    private static DocModel pageOf(LiveRoom room, String docId) {
        for (DocModel page : room.getDocListVM().getDocList()) {
            if (docId.equals(page.docId)) return page;
        }
        return null;
    }

    @Test
    public void uploadedFileIsAddedToBothListsAndItsPageIsServed() throws Exception {
        File png = StandInRun.pngFile(run.app, "slide.png", 64, 48);
        LPDocumentModel doc = uploadAndAdd(png);

        assertEquals("slide.png", doc.name);
        assertEquals(1, run.server.room(ROOM).documents().size());
        // Page entries may arrive after the add event, so both lists are awaited before the page
        // is read.
        StandInRun.await(() -> pageOf(student, doc.id) != null && pageOf(teacher, doc.id) != null);
        DocModel page = pageOf(student, doc.id);
        // The width matches the 64 pixels passed to pngFile, so page sizes come from the image
        // itself.
        assertEquals(64f, page.width, 0f);
        // Fetches page.url and compares it byte for byte with the uploaded PNG, so the served page
        // is the upload unchanged.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(page.url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), response.body().bytes());
        }
    }

    @Test
    public void pageChangeAndDeleteReachTheStudent() throws Exception {
        // other is uploaded first so that removing it later shifts the entries in front of doc.
        LPDocumentModel other = uploadAndAdd(StandInRun.pngFile(run.app, "c.png", 20, 10));
        LPDocumentModel doc = uploadAndAdd(StandInRun.pngFile(run.app, "a.png", 20, 10));
        List<LPResRoomPageChangeModel> pages = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        student.getDocListVM().getObservableOfPCDocPageChange().subscribe(pages::add);
        student.getDocListVM().getObservableOfDocDelete().subscribe(deleted::add);
        PPTVM pptvm = ((LiveRoomImpl) teacher).createPPTViewModel(null);

        pptvm.changePage(doc.id, 0);
        StandInRun.await(() -> !pages.isEmpty());
        assertEquals(doc.id, pages.get(0).docId);
        // getDocPageIndex equals the page field of doc's first entry once the student has followed
        // the page change.
        StandInRun.await(() -> student.getDocListVM().getDocPageIndex() == pageOf(student, doc.id).page);

        // deleting a document that is not shown keeps the student on the shown page
        assertNull(teacher.getDocListVM().deleteDocument(other.id));
        StandInRun.await(() -> !deleted.isEmpty() && pageOf(student, other.id) == null);
        // Because other's entries came first, this shows the index follows doc to its new position
        // after those entries are removed.
        assertEquals(pageOf(student, doc.id).page, student.getDocListVM().getDocPageIndex());

        assertNull(teacher.getDocListVM().deleteDocument(doc.id));
        // Deleting the shown document gives both a second delete event and a further page change.
        StandInRun.await(() -> deleted.size() > 1 && pages.size() > 1);
        assertEquals(doc.id, deleted.get(1));
        // The final page change points at docId "0", the id that whiteboardPages counts as a
        // whiteboard page.
        assertEquals("0", pages.get(pages.size() - 1).docId);
        assertTrue(run.server.room(ROOM).documents().isEmpty());
        StandInRun.await(() -> pageOf(student, doc.id) == null);
    }

    @Test
    public void whiteboardPagesAddedAndDeletedReachTheStudent() {
        PPTVM pptvm = ((LiveRoomImpl) teacher).createPPTViewModel(null);
        List<Integer> addedIds = new ArrayList<>();
        List<Integer> deletedIds = new ArrayList<>();
        student.getDocListVM().getKVOSubjectPPTWhiteboardAdd().newObservableOfParameterChanged().subscribe(addedIds::add);
        student.getDocListVM().getKVOSubjectPPTWhiteboardDelete().newObservableOfParameterChanged().subscribe(deletedIds::add);

        assertTrue(pptvm.addPPTWhiteboardPage());
        // One starting whiteboard page plus the added one gives the awaited count of 2.
        StandInRun.await(() -> !addedIds.isEmpty() && whiteboardPages(student) == 2);
        // The id from the add subject is the one deletePPTWhiteboardPage takes; the delete subject
        // later reports the same id.
        assertTrue(pptvm.deletePPTWhiteboardPage(addedIds.get(0)));
        StandInRun.await(() -> !deletedIds.isEmpty() && whiteboardPages(student) == 1);
        assertEquals(addedIds.get(0), deletedIds.get(0));
    }

    /**
     * Counts doc list entries whose docId is "0", which these tests treat as whiteboard pages.
     */
    private static int whiteboardPages(LiveRoom room) {
        int count = 0;
        for (DocModel page : room.getDocListVM().getDocList()) if ("0".equals(page.docId)) count++;
        return count;
    }

    @Test
    public void studentCannotDeleteAndTheLastWhiteboardPageStays() {
        LPDocumentModel doc = uploadAndAdd(pngQuietly("b.png"));
        // The return value is ignored; the outcome is judged from what the server received.
        student.getDocListVM().deleteDocument(doc.id);
        PPTVM pptvm = ((LiveRoomImpl) teacher).createPPTViewModel(null);
        // With a single whiteboard page left, deleting page 0 must be refused and return false.
        StandInRun.await(() -> whiteboardPages(teacher) == 1);
        assertFalse(pptvm.deletePPTWhiteboardPage(0));
        // a later teacher message proves the student's delete went nowhere
        pptvm.changePage(doc.id, 0);
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("page_change_trigger").isEmpty());
        // The server records messages by name, so an empty list for each trigger covers both the
        // student's delete and the refused page delete.
        assertTrue(run.server.room(ROOM).receivedMessages("doc_del_trigger").isEmpty());
        assertTrue(run.server.room(ROOM).receivedMessages("page_del_trigger").isEmpty());
        assertEquals(1, run.server.room(ROOM).documents().size());
    }

    @Test
    public void transferProgressOfAnUploadedDocument() {
        LPDocumentModel doc = uploadAndAdd(pngQuietly("c.png"));
        LPDocTranslateProgressModel[] progress = new LPDocTranslateProgressModel[1];
        // Progress is asked for by doc.number, and the reply's fid echoes that number.
        teacher.getDocListVM().requestTransferProgress(doc.number).subscribe(p -> progress[0] = p);
        StandInRun.await(() -> progress[0] != null);
        assertEquals(100, progress[0].progress);
        assertEquals(doc.number, progress[0].fid);
    }

    /**
     * Wraps pngFile's checked exception in an AssertionError so tests that declare no throws can
     * call it.
     */
    private File pngQuietly(String name) {
        try {
            return StandInRun.pngFile(run.app, name, 16, 16);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
