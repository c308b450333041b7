/*
 * Checks the course-report and evaluation flags, report task and progress requests, log uploads
 * and hubble events, each test in its own room id. Server-side room settings are set through
 * partnerConfig and classData before run.enter, so the entered room already carries them. events()
 * filters the server's video/info reports by event_id, and logged() searches the uploaded log
 * batches for one message. setUp builds a new run and tearDown closes it.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.support.StandInRun;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void courseReportTaskProgressAndEvaluationFlags() {
        // Both partner switches and the room's evaluation flag are set before entering, so
        // isGenerateCourseReport and isShowEvaluation read them from the entry.
        run.server.room(4201).partnerConfig().addProperty("enable_generate_course_exp", 1);
        run.server.room(4201).partnerConfig().addProperty("class_end_evaluation_switch", 1);
        run.server.room(4201).classData().addProperty("has_class_end_evaluation", 1);
        LiveRoom teacher = run.enter(4201, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        assertTrue(teacher.isGenerateCourseReport());
        assertTrue(teacher.isShowEvaluation());

        // Both requests are made before waiting; collect returns lists that fill in the
        // background.
        List<LPExpReportTaskModel> tasks = StandInRun.collect(teacher.requestExpReportTask());
        List<LPExpReportProgressModel> before = StandInRun.collect(teacher.requestExpReportProgress());
        StandInRun.await(() -> !tasks.isEmpty() && !before.isEmpty());
        assertEquals(4201, tasks.get(0).roomId);
        assertEquals(1, tasks.get(0).status);
        // Before the class runs, the task reports status 1 and the progress status 0.
        assertEquals(0, before.get(0).status);

        // once the class is over the report is ready, at the room's report page on the web host
        teacher.requestClassStart();
        // Each step is awaited, so the end follows a class that has really started.
        StandInRun.await(teacher::isClassStarted);
        teacher.requestClassEnd();
        StandInRun.await(() -> !teacher.isClassStarted());
        List<LPExpReportProgressModel> after = StandInRun.collect(teacher.requestExpReportProgress());
        StandInRun.await(() -> !after.isEmpty());
        assertEquals(1, after.get(0).status);
        // The ready report's URL is built from the server's domain suffix, with room 4201 and a
        // token.
        assertTrue(after.get(0).url, after.get(0).url.startsWith("https://api." + run.server.domainSuffix()
                + "/web/room/emotionReport?room_id=4201&token="));
    }

    @Test
    public void evaluationNeedsBothRoomAndPartnerSwitch() {
        // Only the room's evaluation flag is set, with neither partner switch, so both flags read
        // false.
        run.server.room(4202).classData().addProperty("has_class_end_evaluation", 1);
        LiveRoom student = run.enter(4202, "s1", "Student", StandInRun.ROLE_STUDENT);
        assertFalse(student.isShowEvaluation());
        assertFalse(student.isGenerateCourseReport());
    }

    @Test
    public void logsEnterEventAndSdkReportReachTheServer() {
        LiveRoom teacher = run.enter(4401, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        // the SDK report and the hubble enter event go out on entry
        StandInRun.await(() -> !run.server.reports("report/sdkreport").isEmpty() && !events("1").isEmpty());
        Map<String, String> sdkReport = run.server.reports("report/sdkreport").get(0);
        assertEquals("4401", sdkReport.get("room_id"));
        assertEquals("t1", sdkReport.get("user_number"));
        assertEquals("4401", events("1").get(0).get("class_id"));

        // logs are kept (at most about 200 at a time, so earlier rooms of this process may have
        // filled the list) and sent in batches; quitting sends what is left half a second later
        teacher.quitRoom();
        // idleFor advances the main looper's clock by 500 ms, so the delayed send runs without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandInRun.await(() -> !run.server.logBatches().isEmpty());
        // Entering again gives the debug log a room and user, which the uploaded entry then
        // carries as roomId 4401 and user_number t1.
        LiveRoom again = run.enter(4401, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        AliYunLogHelper.getInstance().addDebugLog("note from the caller");
        again.quitRoom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandInRun.await(() -> logged("note from the caller") != null);
        assertEquals("4401", logged("note from the caller").get("roomId").getAsString());
        assertEquals("t1", logged("note from the caller").get("user_number").getAsString());
    }

    @Test
    public void hubbleHeartbeatOnceClassStarted() {
        LiveRoom student = run.enter(4402, "s1", "Student", StandInRun.ROLE_STUDENT);
        LiveRoom teacher = run.enter(4402, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        // every 30 seconds once the class has started, the first after 10
        teacher.requestClassStart();
        // Event "3" is the heartbeat; at least two are awaited, and the assertion needs one from
        // each user.
        StandInRun.await(() -> events("3").size() >= 2);
        List<String> numbers = new ArrayList<>();
        for (Map<String, String> beat : events("3")) numbers.add(beat.get("user_number"));
        assertTrue(numbers.toString(), numbers.contains("s1") && numbers.contains("t1"));
    }

    /**
     * Builds a new list on each call, so callers polling in await see the reports as they are at
     * that moment.
     */
    private List<Map<String, String>> events(String eventId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> report : run.server.reports("video/info")) {
            if (eventId.equals(report.get("event_id"))) list.add(report);
        }
        return list;
    }

    /** The uploaded log entry with this message, or null. */
    private JsonObject logged(String msg) {
        // Returns the first entry in any batch whose msg matches; each entry in __logs__ is read
        // as an object with a msg string.
        for (JsonObject batch : run.server.logBatches()) {
            for (JsonElement log : batch.getAsJsonArray("__logs__")) {
                if (msg.equals(log.getAsJsonObject().get("msg").getAsString())) return log.getAsJsonObject();
            }
        }
        return null;
    }
}
