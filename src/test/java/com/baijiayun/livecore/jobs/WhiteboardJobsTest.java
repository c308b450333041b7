/*
 * Robolectric tests that enter one room as teacher and as student, then check what the teacher's
 * whiteboard and small-blackboard requests do at the server and at the student's side. Each test
 * builds its shapes with draw, turns them into page-fraction models with send, and hands them to a
 * ShapeVM. Each test then runs the main looper through StandInRun.await until a Received listener
 * or the server's recorded state shows the result. studentPage connects a real WhiteboardView to
 * the student's room through a ShapeDispatcher, so incoming shapes are both recorded and drawn.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Whiteboard drawing and the small blackboard, teacher to student. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardJobsTest {

    /**
     * Both users enter this one room id, so run.server.room(ROOM) holds the messages and shapes of
     * both.
     */
    private static final long ROOM = 7201L;
    /**
     * The page size used for the student's view, for converting shapes and for the canvas.
     * Fractions that send computes therefore map back onto a page of the same size.
     */
    private static final int W = 800, H = 600;
    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;

    @Before
    public void enter() throws Exception {
        // Each test gets a fresh server and fresh rooms, so counts such as the server's shape list
        // start at zero.
        run = new StandInRun();
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
    }

    @After
    public void close() throws Exception {
        run.close();
        // Resets Glide's singleton after the rooms are quit, so image loading in the next test
        // starts from a new instance.
        Glide.tearDown();
    }

    /** What a room's shape receivers are told. */
    static class Received implements ShapeVM.LPShapeReceiverListener {
        /**
         * Filled by updateShapeInfo in arrival order; tests read it by index, so they depend on
         * the server relaying adds in the order they were sent.
         */
        final List<LPShapeModel> added = new ArrayList<>();
        final List<LPResRoomShapeMultipleModel> updated = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();
        /**
         * Filled by drawAllShape, the answer to a whole-page shape request.
         */
        final List<LPResRoomShapeMultipleModel> all = new ArrayList<>();
        /**
         * Counts calls to both deleteAllShape overloads together.
         */
        int erasedAll;

        public void deleteAllShape(LPMockClearCacheModel model) { erasedAll++; }
        public void deleteAllShape(LPResRoomShapeDelModel model) { erasedAll++; }
        public void deleteShape(LPResRoomShapeDelModel model) { deleted.add(model.shapeId); }
        public void updateShape(LPResRoomShapeMultipleModel model) { updated.add(model); }
        public void updateShapeInfo(LPResRoomShapeSingleModel model) { added.add(model.shape); }
        public void drawAllShape(LPResRoomShapeMultipleModel model) { all.add(model); }
        public void appendShape(LPResRoomShapeSingleModel model) { }
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(4);
        return paint;
    }

    /** A shape of the type drawn from (x1,y1) to (x2,y2), as the whiteboard builds it. */
    private static Shape draw(LPConstants.ShapeType type, float x1, float y1, float x2, float y2) {
        // Red with stroke width 4, from paint; the arrow test's width check depends on that width.
        Shape shape = ShapeUtils.createShape(type, paint(Color.RED), 0);
        shape.setSourcePoint(new PointF(x1, y1));
        // The midpoint makes every shape three points long; for (100,100) to (300,200) it adds
        // (200,150).
        shape.appendPoint(new PointF((x1 + x2) / 2, (y1 + y2) / 2));
        shape.appendPoint(new PointF(x2, y2));
        // An oval's size comes from the two corners, 200 by 100 for the corners the tests use.
        if (shape instanceof OvalShape) {
            ((OvalShape) shape).setWidth(x2 - x1);
            ((OvalShape) shape).setHeight(y2 - y1);
        }
        // Text shapes carry the text "note", which the first test expects back at index 5.
        if (shape instanceof TextShape) ((TextShape) shape).setText("note");
        return shape;
    }

    /** Sends a shape as PPTView.sendShape does: converted to page fractions, on whiteboard page 0. */
    private static void send(ShapeVM vm, Shape shape) {
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        // Offsets 0,0 because the points are already page pixels. The last argument 1 picks the
        // JSON point form (encodeType 0), as LPShapeConverterTest shows.
        model.shape = LPShapeConverter.getModelFromShape(shape, W, H, 0, 0, 1);
        // Doc "0", page 0 match the student page's setIdentity and the server's shapes("0", 0)
        // list.
        model.docId = "0";
        model.page = 0;
        vm.requestShapeAdd(model, 0);
    }

    private WhiteboardView studentPage(Received received) {
        // setup() brings the activity up, so the page is attached and laid out at W by H.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteboardView page = new WhiteboardView(activity);
        activity.setContentView(page, new ViewGroup.LayoutParams(W, H));
        // Ties the page to doc "0" page 0, the place every send writes to.
        page.setIdentity("0", 0, 0);
        page.setCurrentWidth(W);
        page.setCurrentHeight(H);
        ShapeDispatcher dispatcher = new ShapeDispatcher();
        dispatcher.addWhiteboard(page);
        // One ShapeVM feeds the dispatcher so shapes are drawn on the page. The next one reports
        // the same traffic to received.
        student.newShapeVM(dispatcher);
        student.newShapeVM(received);
        return page;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are both 0 and the meta state is 0; only the action and position
        // matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void shapesGoOutAsShapeAddAndAreDrawnOnTheStudentsPage() {
        Received received = new Received();
        WhiteboardView page = studentPage(received);
        // The teacher only sends here, so no listener is needed.
        ShapeVM vm = teacher.newShapeVM(null);
        List<LPConstants.ShapeType> types = Arrays.asList(LPConstants.ShapeType.Doodle, LPConstants.ShapeType.StraightLine,
                LPConstants.ShapeType.Rect, LPConstants.ShapeType.Oval, LPConstants.ShapeType.Arrow, LPConstants.ShapeType.Text);
        // All six types use the same corners; list order fixes Oval at index 3 and Text at index 5
        // below.
        for (LPConstants.ShapeType type : types) send(vm, draw(type, 100, 100, 300, 200));

        StandInRun.await(() -> received.added.size() == types.size());
        // The server logged one shape_add_trigger for each send.
        assertEquals(types.size(), run.server.room(ROOM).receivedMessages("shape_add_trigger").size());
        assertEquals(types.size(), run.server.room(ROOM).shapes("0", 0).size());
        // draw never sets an id, so a non-null id here came back from the server.
        for (LPShapeModel shape : received.added) assertNotNull("the server numbers each shape", shape.id);
        assertEquals(LPConstants.ShapeType.Oval, received.added.get(3).name);
        assertEquals("note", received.added.get(5).text);
        assertFalse(page.isShapeListEmpty());

        // the laser pointer goes out as shape_laser and reaches only the other user
        Shape laser = new LaserShape(paint(Color.RED));
        // A single point at the middle of the 800 by 600 page.
        laser.setSourcePoint(new PointF(400, 300));
        LPResRoomShapeSingleModel laserModel = new LPResRoomShapeSingleModel();
        laserModel.shape = LPShapeConverter.getModelFromShape(laser, W, H, 0, 0, 1);
        laserModel.docId = "0";
        // The laser goes out as an update, so it arrives through updateShape, not updateShapeInfo.
        vm.requestShapeLaserUpdate(laserModel);
        StandInRun.await(() -> !received.updated.isEmpty());
        LPShapeModel pointer = received.updated.get(0).shapeList.get(0);
        // The student sees the pointer under the fixed id "laser" and the type Point, whatever
        // shape was sent.
        assertEquals("laser", pointer.id);
        assertEquals(LPConstants.ShapeType.Point, pointer.name);

        // a touch on the teacher's whiteboard page, once its page image has loaded, is drawn there
        // and reaches the student
        PPTView board = StandInRun.pptViewOf(teacher);
        StandInRun.await(() -> StandInRun.find(board, WhiteboardView.class) != null
                && StandInRun.find(board, WhiteboardView.class).getDrawable() instanceof LayerDrawable);
        // Shape mode is set before the touches, since the checks below expect the touches to draw.
        board.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
        WhiteboardView teacherPage = StandInRun.find(board, WhiteboardView.class);
        // Down, move and up make one stroke through three points.
        touch(teacherPage, MotionEvent.ACTION_DOWN, 200, 200);
        touch(teacherPage, MotionEvent.ACTION_MOVE, 300, 250);
        touch(teacherPage, MotionEvent.ACTION_UP, 400, 300);
        // The stroke is already in the teacher's own list right after the up event, before any
        // network round trip.
        assertFalse(teacherPage.isShapeListEmpty());
        // One more add than the six sent before; the stroke arrives as a Doodle at index 6.
        StandInRun.await(() -> received.added.size() == types.size() + 1);
        assertEquals(LPConstants.ShapeType.Doodle, received.added.get(types.size()).name);
    }

    @Test
    public void arrowsGetAWholeOutlineAtEveryAngle() {
        // The arrow works out its outline points when drawn, so it needs a real canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        // straight across: the outline is drawn, its shaft on the side of the first barb
        Shape across = draw(LPConstants.ShapeType.Arrow, 100, 100, 300, 100);
        across.onDraw(canvas, null);
        assertFalse(across.getPoints().isEmpty());
        // Points 0 and 2 lie on the same side of the line y = 100 when their offsets from it have
        // a positive product.
        assertTrue((across.getPoints().get(0).y - 100) * (across.getPoints().get(2).y - 100) > 0);
        // at 45 degrees the shaft keeps its width
        Shape diagonal = draw(LPConstants.ShapeType.Arrow, 100, 100, 300, 300);
        diagonal.onDraw(canvas, null);
        PointF edge = diagonal.getPoints().get(0), opposite = diagonal.getPoints().get(6);
        // At 45 degrees, points 0 and 6 must stay more than 3 pixels apart, so the shaft does not
        // collapse to a line.
        assertTrue(Math.hypot(edge.x - opposite.x, edge.y - opposite.y) > 3);
    }

    @Test
    public void updateDeleteAndEraseAllReachTheStudent() {
        Received received = new Received();
        WhiteboardView page = studentPage(received);
        Received own = new Received();
        // The sender's own listener, to see which events come back to the teacher.
        ShapeVM vm = teacher.newShapeVM(own);
        send(vm, draw(LPConstants.ShapeType.Rect, 10, 10, 50, 50));
        send(vm, draw(LPConstants.ShapeType.Doodle, 60, 60, 90, 90));
        // Waiting on both sides means the server has numbered both shapes before the update and
        // delete use the ids.
        StandInRun.await(() -> received.added.size() == 2 && own.added.size() == 2);
        // The rectangle was sent first, so it is the first add received.
        String rectId = received.added.get(0).id;

        LPShapeModel moved = received.added.get(0);
        // The model's coordinate is a four-decimal page-fraction string, so the move is written in
        // that form.
        moved.x = "0.5000";
        LPResRoomShapeMultipleModel update = new LPResRoomShapeMultipleModel();
        update.docId = "0";
        update.shapeList = new ArrayList<>(Arrays.asList(moved));
        vm.requestShapeUpdate(update);
        StandInRun.await(() -> !received.updated.isEmpty());
        assertEquals("0.5000", received.updated.get(0).shapeList.get(0).x);

        LPResRoomShapeDelModel delete = new LPResRoomShapeDelModel();
        delete.docId = "0";
        delete.shapeId = rectId;
        vm.eraseShape(delete, false);
        StandInRun.await(() -> !received.deleted.isEmpty());
        assertEquals(rectId, received.deleted.get(0));
        // Only the doodle is left on the server.
        assertEquals(1, run.server.room(ROOM).shapes("0", 0).size());
        // the sender's own non-text update is not handed back to it
        assertTrue(own.updated.isEmpty());

        LPResRoomShapeDelModel all = new LPResRoomShapeDelModel();
        all.docId = "0";
        all.shapeId = rectId;
        vm.eraseAllShape(all, false);
        // Waits for both the erase callback and the dispatcher-driven page to empty, since they
        // are handled separately.
        StandInRun.await(() -> received.erasedAll == 1 && page.isShapeListEmpty());
        assertTrue(run.server.room(ROOM).shapes("0", 0).isEmpty());
    }

    @Test
    public void shapeAllReqOnPageChangeRestoresThePage() {
        ShapeVM vm = teacher.newShapeVM(null);
        // Both shapes reach the server before the student's page exists, so the page never hears
        // their adds.
        send(vm, draw(LPConstants.ShapeType.Rect, 10, 10, 50, 50));
        send(vm, draw(LPConstants.ShapeType.Oval, 60, 60, 90, 90));
        StandInRun.await(() -> run.server.room(ROOM).shapes("0", 0).size() == 2);

        Received received = new Received();
        WhiteboardView page = studentPage(received);
        // The page starts empty, so the shapes seen later come only from the request.
        assertTrue(page.isShapeListEmpty());
        // A third student ShapeVM with no listener asks for the page; the answer still reaches
        // received through drawAllShape.
        student.newShapeVM(null).requestPageAllShape("0", 0);
        StandInRun.await(() -> !received.all.isEmpty());
        // Both stored shapes come back in one list.
        assertEquals(2, received.all.get(0).shapeList.size());
        StandInRun.await(() -> !page.isShapeListEmpty());
    }

    @Test
    public void smallBlackboardPublishTakePartSubmitAndPull() {
        List<LPSnippetPublishModel> published = new ArrayList<>();
        List<LPSnippetSubmitModel> joined = new ArrayList<>();
        List<LPSnippetSubmitModel> submitted = new ArrayList<>();
        List<LPSnippetPullResModel> pulled = new ArrayList<>();
        // Subscriptions come first so no event is missed: the student hears publishes; the teacher
        // hears participation, submissions and pull answers.
        student.getToolBoxVM().getObservableOfSnippetPublish().subscribe(published::add);
        teacher.getToolBoxVM().getObservableOfSnippetParticipate().subscribe(joined::add);
        teacher.getToolBoxVM().getObservableOfSnippetSubmit().subscribe(submitted::add);
        teacher.getToolBoxVM().getObservableOfSnippetPullRes().subscribe(pulled::add);

        LPSnippetPublishModel publish = new LPSnippetPublishModel();
        publish.id = "sbb1";
        publish.from = (LPUserModel) teacher.getCurrentUser();
        // operate 1 opens the snippet; it is set to 0 further down to close it.
        publish.operate = 1;
        publish.duration = 60;
        teacher.getToolBoxVM().requestSnippetPublish(publish);
        StandInRun.await(() -> !published.isEmpty());
        assertEquals("sbb1", published.get(0).id);

        LPSnippetSubmitModel part = new LPSnippetSubmitModel();
        part.id = "sbb1";
        part.from = (LPUserModel) student.getCurrentUser();
        // Participation and submission are separate models sent one after the other with the same
        // id and user.
        student.getToolBoxVM().requestSnippetParticipate(part);
        LPSnippetSubmitModel done = new LPSnippetSubmitModel();
        done.id = "sbb1";
        done.from = (LPUserModel) student.getCurrentUser();
        student.getToolBoxVM().requestSnippetSubmit(done);
        StandInRun.await(() -> !joined.isEmpty() && !submitted.isEmpty());
        // The number "s1" is the one the student entered with.
        assertEquals("s1", joined.get(0).from.getNumber());

        teacher.getToolBoxVM().requestSnippetPullReq(new LPSnippetPullReqModel("sbb1"));
        StandInRun.await(() -> !pulled.isEmpty());
        // While open, the snippet is active and lists the one submitter.
        assertTrue(pulled.get(0).isActive);
        assertEquals(1, pulled.get(0).userSubmittedList.size());
        assertEquals("s1", pulled.get(0).userSubmittedList.get(0).getNumber());
        // a pull answers for the id it asks; a closed snippet pulls as closed, with who submitted
        teacher.getToolBoxVM().requestSnippetPullReq(new LPSnippetPullReqModel("sbb2"));
        StandInRun.await(() -> pulled.size() == 2);
        assertEquals("sbb2", pulled.get(1).id);
        assertFalse(pulled.get(1).isActive);
        // The same model is sent again with operate 0, which reaches the student as a second
        // publish.
        publish.operate = 0;
        teacher.getToolBoxVM().requestSnippetPublish(publish);
        StandInRun.await(() -> published.size() == 2);
        teacher.getToolBoxVM().requestSnippetPullReq(new LPSnippetPullReqModel("sbb1"));
        StandInRun.await(() -> pulled.size() == 3);
        assertFalse(pulled.get(2).isActive);
        // Closing keeps the submitter list.
        assertEquals(1, pulled.get(2).userSubmittedList.size());
    }
}
