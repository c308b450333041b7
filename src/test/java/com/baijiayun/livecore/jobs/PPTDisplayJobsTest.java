/*
 * Drives a student's PPT view and small blackboard while a teacher changes pages in room 7301.
 * Setup adds a custom broadcast key to the room config so the teacher can lock the student's page,
 * then enters both users. uploadAndAdd uploads a file as the teacher and returns the document once
 * the student receives it. Page views are found by walking the view tree for the WhiteboardView
 * tagged with a docList index, and H5 pages are checked through the LPAnimPPTView's loaded URL:
 * javascript:bridge.receive(...) calls carry messages to the page, and send plays the page's
 * replies. The small-blackboard test supplies its own callback, which builds one page per layer
 * and requests that layer's shapes.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.smallblackboard.IWhiteboardViewCallback;
import com.baijiayun.livecore.ppt.smallblackboard.SmallBlackboardView;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PPT display and the small blackboard view, teacher to student. */
@RunWith(RobolectricTestRunner.class)
public class PPTDisplayJobsTest {

    private static final long ROOM = 7301L;
    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;

    @Before
    public void enter() throws Exception {
        run = new StandInRun();
        // the room lets the teacher send the student page lock as a configured broadcast
        JsonObject custom = new JsonObject();
        // Names the broadcast key the teacher sends later, with a maximum length of 1024.
        custom.addProperty("keys", "is_student_can_change_ppt");
        custom.addProperty("max_length", 1024);
        // Added to the partner config before either user enters.
        run.server.room(ROOM).partnerConfig().add("live_custom_broadcast_signal", custom);
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
    }

    @After
    public void close() throws Exception {
        run.close();
        // Glide keeps its memory cache in the JVM, and a later test's server serves other images
        // under the same URLs
        Glide.tearDown();
    }

    /** The teacher uploads a file and adds it as a document; returns it once the student has it. */
    private LPDocumentModel uploadAndAdd(File file) {
        List<LPDocumentModel> added = new ArrayList<>();
        // Subscribed before the upload, so the student's copy of the new document is caught.
        student.getDocListVM().getObservableOfDocAdd().subscribe(added::add);
        LPUploadDocModel[] uploaded = new LPUploadDocModel[1];
        // The upload yields the uploaded-document model that addDocument then takes.
        teacher.getDocListVM().uploadImage(file.getAbsolutePath()).subscribe(m -> uploaded[0] = m);
        StandInRun.await(() -> uploaded[0] != null);
        // addDocument must return null before the student's copy is awaited.
        assertNull(teacher.getDocListVM().addDocument(uploaded[0]));
        StandInRun.await(() -> !added.isEmpty());
        return added.get(0);
    }

    /** An H5 courseware file (an empty zip archive). */
    private File h5File() throws Exception {
        File zip = new File(run.app.getCacheDir(), "lesson.zip");
        Files.write(zip.toPath(), new byte[]{80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        return zip;
    }

    private static Activity activity() {
        // Builds a plain Activity and runs it through setup, giving the board's view a window to
        // be laid out in.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The static page view of a docList position (PPTAdapter tags each page with it). */
    private static WhiteboardView pageView(View view, int index) {
        // A match needs both the type and a tag equal to the index; Integer.valueOf boxes the
        // index so equals compares it with the Integer tag.
        if (view instanceof WhiteboardView && Integer.valueOf(index).equals(view.getTag())) return (WhiteboardView) view;
        // Searches depth first and returns the first match, or null when none is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WhiteboardView found = pageView(((ViewGroup) view).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean imageShown(PPTView view, int index) {
        WhiteboardView page = pageView(view, index);
        // An image counts as shown only once the page's drawable is a BitmapDrawable.
        return page != null && page.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void staticPageShowsTheServedImageAndFollowsTheTeacher() throws Exception {
        PPTView view = StandInRun.pptViewOf(student);
        LPDocumentModel doc = uploadAndAdd(StandInRun.pngFile(run.app, "slide.png", 64, 48));
        // Two entries: the whiteboard at index 0 and the uploaded document's page at index 1.
        StandInRun.await(() -> view.docList.size() == 2);
        // A static image does not turn on the animated view.
        assertFalse(view.isAnimPPTEnable());

        // The teacher's page change moves the student to index 1.
        PPTVM pptvm = ((LiveRoomImpl) teacher).createPPTViewModel(null);
        pptvm.changePage(doc.id, 0);
        StandInRun.await(() -> view.getCurrentPageIndex() == 1 && imageShown(view, 1));
        // the page shows the uploaded image as the server serves it, and is sized by it
        Bitmap bitmap = ((BitmapDrawable) pageView(view, 1).getDrawable()).getBitmap();
        // The bitmap is 64 by 48, the size pngFile was given, and the page's width follows it.
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        assertEquals(64, pageView(view, 1).getCurrentWidth());
        // "1/1" means the first page of a one-page document.
        assertEquals("1/1", view.mPageTv.pageText);

        // Doc id "0" with page 0 turns back to the whiteboard at index 0, labelled with the
        // white_board string followed by 1.
        pptvm.changePage("0", 0);
        StandInRun.await(() -> view.getCurrentPageIndex() == 0);
        assertEquals(run.app.getString(R.string.white_board) + 1, view.mPageTv.pageText);
    }

    @Test
    public void studentBrowsingStaysLocalAndTheForbidSwitchSnapsBackToTheTeachersPage() throws Exception {
        PPTView view = StandInRun.pptViewOf(student);
        LPDocumentModel doc = uploadAndAdd(StandInRun.pngFile(run.app, "slide.png", 32, 32));
        StandInRun.await(() -> view.docList.size() == 2);
        ((LiveRoomImpl) teacher).createPPTViewModel(null).changePage(doc.id, 0);
        StandInRun.await(() -> view.getCurrentPageIndex() == 1);
        // The uploaded document is a single page, so the maximum page index is 1.
        assertEquals(1, view.getMaxPage());

        // a student without the PPT auth turns back on its own: the room is not told
        view.gotoPrevPage();
        StandInRun.await(() -> view.getCurrentPageIndex() == 0);

        // forbid 1 is sent under the key configured in setup; a null result means sendBroadcast
        // accepted it.
        JsonObject forbid = new JsonObject();
        forbid.addProperty("forbid", 1);
        assertNull(teacher.sendBroadcast("is_student_can_change_ppt", forbid, true));
        // The lock snaps the student back to the teacher's page at index 1.
        StandInRun.await(() -> view.getCurrentPageIndex() == 1);
        assertEquals("1/1", view.mPageTv.pageText);
        // The student's turn back produced no page_change_trigger on the server.
        assertEquals("only the teacher's turn reached the room", 1,
                run.server.room(ROOM).receivedMessages("page_change_trigger").size());
    }

    @Test
    public void h5PageFollowsTheTeacherThroughTheWebView() throws Exception {
        PPTView view = StandInRun.pptViewOf(student);
        LPDocumentModel doc = uploadAndAdd(h5File());
        StandInRun.await(() -> view.docList.size() == 2);
        // The H5 document turns the animated view on.
        assertTrue(view.didRoomContainsH5PPT());
        assertTrue(view.isAnimPPTEnable());

        // the animated view loads the server's whiteboard page for this room and user
        LPAnimPPTView web = StandInRun.find(view, LPAnimPPTView.class);
        assertNotNull(web);
        // The loaded URL is the server's web URL plus whiteboard/webview.html with this room as
        // class_id, and the student's number appears in it.
        assertTrue(web.getUrl(), web.getUrl().startsWith(run.server.getWebUrl() + "whiteboard/webview.html?class_id=" + ROOM));
        assertTrue(web.getUrl().contains("user_number=s1"));

        // acting as the loaded page: it connects, asks for the documents and gets the H5 one
        web.send("{\"name\":\"log\",\"data\":{}}");
        web.send("{\"name\":\"rs_send\",\"data\":{\"message_type\":\"doc_all_req\"}}");
        // The view's URL becomes the last javascript call loaded, so waiting for that prefix waits
        // for the reply.
        StandInRun.await(() -> web.getUrl().startsWith("javascript:bridge.receive("));
        JsonObject docAll = jsReceived(web);
        assertEquals("doc_all_res", docAll.getAsJsonObject("data").get("message_type").getAsString());
        assertTrue(docAll.toString().contains("\"is_h5_doc\":true"));

        // the teacher's page change is handed to the page
        ((LiveRoomImpl) teacher).createPPTViewModel(null).changePage(doc.id, 0);
        // The teacher's change reaches the page as a page_change message carrying the document id.
        StandInRun.await(() -> web.getUrl().contains("page_change"));
        JsonObject pageChange = jsReceived(web).getAsJsonObject("data");
        assertEquals("page_change", pageChange.get("message_type").getAsString());
        assertEquals(doc.id, pageChange.get("doc_id").getAsString());

        // the page reports the turned page: the view and its drawing layer follow it
        web.send("{\"name\":\"page_change_end\",\"data\":{\"doc_id\":\"" + doc.id + "\",\"page\":0,\"step\":0,\"use_relative_page\":1,\"width\":400,\"height\":300}}");
        StandInRun.await(() -> "1/1".equals(view.mPageTv.pageText));
        assertEquals(1, view.getCurrentPageIndex());
        WhiteboardView layer = StandInRun.find(view, WhiteboardView.class);
        assertEquals(doc.id, layer.getDocId());
        // The drawing layer then asks the server for that document's shapes.
        StandInRun.await(() -> run.server.room(ROOM).receivedMessages("shape_all_req").stream()
                .anyMatch(m -> doc.id.equals(m.get("doc_id").getAsString())));
    }

    /** The argument of the last bridge.receive(...) call loaded into the page. */
    private static JsonObject jsReceived(LPAnimPPTView web) {
        String url = web.getUrl();
        // Cuts off the call prefix and the closing parenthesis: for
        // javascript:bridge.receive({...}) what remains is {...}.
        String json = url.substring("javascript:bridge.receive(".length(), url.length() - 1);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void h5PageRoomRequestsAreForwardedOnlyWithPageAuth() throws Exception {
        PPTView studentView = StandInRun.pptViewOf(student);
        LPDocumentModel doc = uploadAndAdd(h5File());
        PPTView teacherView = StandInRun.pptViewOf(teacher);
        StandInRun.await(() -> studentView.isAnimPPTEnable() && teacherView.isAnimPPTEnable());
        List<String> studentPages = new ArrayList<>();
        student.getDocListVM().getObservableOfPCDocPageChange().subscribe(p -> studentPages.add(p.docId));
        // The same page_change_trigger request that a loaded page would send through rs_send.
        String turn = "{\"name\":\"rs_send\",\"data\":{\"message_type\":\"page_change_trigger\",\"doc_id\":\"" + doc.id + "\",\"page\":0}}";

        StandInRun.find(studentView, LPAnimPPTView.class).send(turn);
        StandInRun.find(teacherView, LPAnimPPTView.class).send(turn);
        // The student's page-change observable must report the document.
        StandInRun.await(() -> studentPages.contains(doc.id));
        List<JsonObject> triggers = run.server.room(ROOM).receivedMessages("page_change_trigger");
        // Exactly one of the two identical sends reached the server as a trigger.
        assertEquals(1, triggers.size());
    }

    /** A small-blackboard page a caller builds: identified by its layer, sized, asking for its shapes. */
    private static class Layers implements IWhiteboardViewCallback {
        /**
         * Each page built, keyed by its layer name.
         */
        final Map<String, WhiteboardView> pages = new HashMap<>();
        /**
         * Page changes recorded as "page:layer", for example "1:s2".
         */
        final List<String> selected = new ArrayList<>();
        final ShapeDispatcher dispatcher = new ShapeDispatcher();
        /**
         * Must be set before the board is built, since building a page calls requestPageAllShape
         * on it.
         */
        ShapeVM shapeVM;

        public void instantiateWhiteboardView(WhiteboardView view, String layer, int width, int height) {
            // The layer becomes the page's identity, with 0 for the other two identity arguments.
            view.setIdentity(layer, 0, 0);
            view.setCurrentWidth(width);
            view.setCurrentHeight(height);
            dispatcher.addWhiteboard(view);
            pages.put(layer, view);
            // Requests all shapes of doc sbb1, page 0, on this layer.
            shapeVM.requestPageAllShape("sbb1", 0, layer, true);
        }

        public void destroyWhiteboardView(WhiteboardView view) {
            dispatcher.removeWhiteboard(view);
        }

        public void onViewTap(View v, float x, float y) {
        }

        public void onPageChange(int page, String layer) {
            selected.add(page + ":" + layer);
        }
    }

    /** A student draws a rectangle on its own layer (its number) of snippet sbb1: the s_ shape messages. */
    private static void drawOnLayer(LiveRoom room) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // A red rectangle from (10, 10) to (50, 50).
        Shape shape = ShapeUtils.createShape(LPConstants.ShapeType.Rect, paint, 0);
        shape.setSourcePoint(new PointF(10, 10));
        shape.appendPoint(new PointF(50, 50));
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        // Converted against a 400 by 300 page, the size the board is given below.
        model.shape = LPShapeConverter.getModelFromShape(shape, 400, 300, 0, 0, 1);
        model.docId = "sbb1";
        model.page = 0;
        // The layer is the drawing user's number, so s1's rectangle belongs on page s1.
        model.layer = room.getCurrentUser().getNumber();
        room.newShapeVM(null).requestShapeAdd(model, 0, true);
    }

    @Test
    public void smallBlackboardShowsEachLayerWithItsShapes() {
        LiveRoom second = run.enter(ROOM, "s2", "Second", StandInRun.ROLE_STUDENT);
        drawOnLayer(student);
        // The student's rectangle goes out as one s_shape_add_trigger before the board exists.
        StandInRun.await(() -> run.server.room(ROOM).receivedMessages("s_shape_add_trigger").size() == 1);

        Layers layers = new Layers();
        // Blackboard mode is set on the dispatcher before the teacher's shape VM is created with
        // it.
        layers.dispatcher.setIsInSbbMode(true);
        layers.shapeVM = teacher.newShapeVM(layers.dispatcher);
        Activity activity = activity();
        SmallBlackboardView board = new SmallBlackboardView(activity, layers);
        board.initViewpager(Color.WHITE);
        activity.setContentView(board.getView(), new ViewGroup.LayoutParams(400, 300));
        // One page per layer: s1 and s2.
        board.initData(Arrays.asList("s1", "s2"));
        assertEquals(2, board.getItemCount());

        // each layer gets its page, laid out, with the shapes already drawn on that layer
        StandInRun.await(() -> layers.pages.size() == 2);
        // Pages take their width from the 400-pixel layout.
        assertEquals(400, layers.pages.get("s1").getCurrentWidth());
        // Page s1 receives the earlier rectangle, and the server receives one s_shape_all_req per
        // layer, two in all.
        StandInRun.await(() -> !layers.pages.get("s1").isShapeListEmpty()
                && run.server.room(ROOM).receivedMessages("s_shape_all_req").size() == 2);
        // Nothing has been drawn on s2's layer yet.
        assertTrue(layers.pages.get("s2").isShapeListEmpty());

        // a shape drawn now reaches its own layer's page
        drawOnLayer(second);
        StandInRun.await(() -> !layers.pages.get("s2").isShapeListEmpty());
        board.goToPage(1);
        // Moving to page 1 reports layer s2 to onPageChange.
        StandInRun.await(() -> layers.selected.contains("1:s2"));
        assertEquals(1, board.currentPageIndex);
    }
}
