package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.support.StandInRun;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.SignalRoom;

/** Class start and end, the room announcement and the main-screen notice. */
@RunWith(RobolectricTestRunner.class)
public class ClassSessionJobsTest {

    private static final long ROOM = 4001;

    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
        teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Ann", StandInRun.ROLE_STUDENT);
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    // ---------------------------------------------------------------- class start and end

    @Test
    public void teacherStartsAndEndsClassForEveryone() {
        List<String> heard = new ArrayList<>();
        teacher.getObservableOfClassStart().subscribe(x -> heard.add("teacher start"));
        student.getObservableOfClassStart().subscribe(x -> heard.add("student start"));
        student.getObservableOfClassEnd().subscribe(x -> heard.add("student end"));
        List<Long> startTimes = new ArrayList<>();
        student.getObservableOfRealStartTime().subscribe(startTimes::add);

        // Taken before the request, so the real start time the student hears must not be earlier
        // than it.
        long before = System.currentTimeMillis();
        teacher.requestClassStart();
        // Waits for both clients' start events and at least one real start time.
        StandInRun.await(() -> heard.contains("teacher start") && heard.contains("student start") && !startTimes.isEmpty());
        assertTrue(run.server.room(ROOM).isClassStarted());
        assertTrue(student.isClassStarted());
        assertTrue(startTimes.get(startTimes.size() - 1) >= before);

        // a user entering later learns both from the server
        LiveRoom late = run.enter(ROOM, "s2", "Bob", StandInRun.ROLE_STUDENT);
        // The late user never heard the start event, yet reports the class as started.
        assertTrue(late.isClassStarted());

        teacher.requestClassEnd();
        StandInRun.await(() -> heard.contains("student end"));
        assertFalse(run.server.room(ROOM).isClassStarted());
        assertFalse(student.isClassStarted());
    }

    @Test
    public void studentClassEndAndRepeatedStartAreRefusedWithTheirCodes() {
        List<LPError> studentErrors = new ArrayList<>();
        List<LPError> teacherErrors = new ArrayList<>();
        student.setOnLiveRoomListener(studentErrors::add);
        teacher.setOnLiveRoomListener(teacherErrors::add);

        student.requestClassEnd();
        // A student may not end class: code -13, read without waiting, so it is reported during
        // the call.
        assertEquals(-13, studentErrors.get(0).getCode());

        teacher.requestClassStart();
        StandInRun.await(teacher::isClassStarted);
        // A second start while the class is running is refused with -15.
        teacher.requestClassStart();
        assertEquals(-15, teacherErrors.get(0).getCode());
        SignalRoom room = run.server.room(ROOM);
        // Only the first start reached the server, and the refused end sent no trigger at all.
        assertEquals(1, room.receivedMessages("class_start_trigger").size());
        assertTrue(room.receivedMessages("class_end_trigger").isEmpty());
    }

    // ---------------------------------------------------------------- the announcement and the main-screen notice

    @Test
    public void teacherChangesAnnouncementStudentHearsAndReadsIt() {
        List<IAnnouncementModel> heard = new ArrayList<>();
        student.getObservableOfAnnouncementChange().subscribe(heard::add);

        // The test expects null back when the change is accepted.
        assertEquals(null, teacher.changeRoomAnnouncement("Exam on Friday", "https://example.org/exam"));
        StandInRun.await(() -> !heard.isEmpty());
        assertEquals("Exam on Friday", heard.get(0).getContent());
        assertEquals("https://example.org/exam", heard.get(0).getLink());

        // a user entering later reads it on request
        LiveRoom late = run.enter(ROOM, "s2", "Bob", StandInRun.ROLE_STUDENT);
        List<IAnnouncementModel> read = new ArrayList<>();
        late.getObservableOfAnnouncementChange().subscribe(read::add);
        // Subscribed before requesting, so the reply to this request is caught.
        late.requestAnnouncement();
        StandInRun.await(() -> !read.isEmpty());
        assertEquals("Exam on Friday", read.get(0).getContent());
    }

    @Test
    public void mainScreenNoticeReachesTheStudent() {
        List<List<LPMainScreenNoticeModel>> heard = new ArrayList<>();
        student.getObservableOfMainScreenNotice().subscribe(heard::add);

        JsonObject notice = new JsonObject();
        notice.addProperty("content", "Quiet please");
        notice.addProperty("font_color", "#FF0000");
        JsonArray list = new JsonArray();
        list.add(notice);
        JsonObject value = new JsonObject();
        value.add("notice_list", list);
        JsonObject message = new JsonObject();
        message.addProperty("message_type", "broadcast_receive");
        message.addProperty("key", "main_screen_notice");
        message.add("value", value);
        // Pushed to the room as a broadcast_receive under main_screen_notice; each entry of
        // notice_list becomes one model, with font_color read into fontColor.
        run.server.room(ROOM).push(message);

        StandInRun.await(() -> !heard.isEmpty());
        assertEquals("Quiet please", heard.get(0).get(0).content);
        assertEquals("#FF0000", heard.get(0).get(0).fontColor);
    }
}
