package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Remote debug commands, presenter loss rate, stream statistics. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsJobsTest {
    private static final long ROOM = 30002L;
    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    /** Sends the user a debug command from the console. */
    private void command(LiveRoom user, String commandType) {
        // Addressed from "console" to the user's id, and delivered with pushTo to that user only.
        JsonObject command = new JsonObject();
        command.addProperty("message_type", "command_receive");
        command.addProperty("from", "console");
        command.addProperty("to", user.getCurrentUser().getUserId());
        JsonObject data = new JsonObject();
        data.addProperty("command_type", commandType);
        command.add("data", data);
        run.server.room(ROOM).pushTo(user.getCurrentUser().getUserId(), command);
    }

    /** The answer the user sent through command_send to a debug command, once it arrives. */
    private JsonObject ask(LiveRoom user, String commandType, String answerType) {
        command(user, commandType);
        JsonObject[] answer = new JsonObject[1];
        // Each poll rescans everything the server received; a later match overwrites an earlier
        // one.
        StandInRun.await(() -> {
            for (JsonObject sent : run.server.room(ROOM).receivedMessages("command_send")) {
                if (answerType.equals(sent.getAsJsonObject("data").get("command_type").getAsString())) answer[0] = sent;
            }
            return answer[0] != null;
        });
        assertEquals("console", answer[0].get("to").getAsString());
        assertEquals(user.getCurrentUser().getUserId(), answer[0].get("from").getAsString());
        return answer[0].getAsJsonObject("data");
    }

    @Test
    public void debugCommandsAreAnsweredThroughCommandSend() {
        LiveRoom student = run.enter(ROOM, "2000", "Student", StandInRun.ROLE_STUDENT);
        // a link switch without its type is dropped, and later commands are still answered
        command(student, "user_link_switch_trigger");
        JsonObject runtime = ask(student, "runtime_info_req", "runtime_info_res").getAsJsonObject("runtime_info");
        assertEquals(run.server.getRoomServerUrl(), runtime.getAsJsonObject("room_server").get("url").getAsString());
        assertEquals(run.server.getChatServerUrl(), runtime.getAsJsonObject("chat_server").get("url").getAsString());
        // The link and local log answers are only checked for their payload key.
        assertTrue(ask(student, "link_info_req", "link_info_res").has("link_info"));
        assertTrue(ask(student, "local_log_req", "local_log_res").has("local_log_info"));
    }

    @Test
    public void presenterLossRateReachesTheRoom() {
        LiveRoom teacher = run.enter(ROOM, "1000", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "2000", "Student", StandInRun.ROLE_STUDENT);
        List<LPPresenterLossRateModel> seen = new ArrayList<>();
        student.getObservableOfLPPresenterLossRate().subscribe(seen::add);
        LPPresenterLossRateModel sent = new LPPresenterLossRateModel();
        sent.upLossRate = 12.5;
        // The teacher's value goes out as a broadcast_send and comes back to the student with the
        // same 12.5.
        teacher.sendPresenterUplinkLossRate(sent);
        StandInRun.await(() -> !seen.isEmpty());
        assertEquals(12.5, seen.get(0).upLossRate, 0);
        // The server also saw a broadcast_send under key presenter_uplink_loss_rate.
        assertEquals("presenter_uplink_loss_rate",
                run.server.room(ROOM).receivedMessages("broadcast_send").stream()
                        .filter(m -> m.get("key").getAsString().equals("presenter_uplink_loss_rate"))
                        .findFirst().get().get("key").getAsString());
    }

    @Test
    public void streamStatsReachTheListener() {
        // Set on the class data before the teacher enters, so the room is entered with it.
        run.server.room(ROOM).classData().addProperty("type", 3);
        LiveRoom teacher = run.enter(ROOM, "1000", "Teacher", StandInRun.ROLE_TEACHER);
        teacher.requestClassStart();
        StandInRun.await(teacher::isClassStarted);
        LPRecorder recorder = teacher.getRecorder();
        // A camera view is set as preview before video is attached and published.
        recorder.setPreview(new LPCameraView(run.app));
        recorder.attachVideo();
        recorder.publish();
        // Statistics are asked for only once the video is attached.
        StandInRun.await(recorder::isVideoAttached);
        List<String> stats = new ArrayList<>();
        teacher.setOnWebrtcStreamStats(1, stats::add);
        StandInRun.await(() -> {
            // the engine reports its statistics each second of the main looper's clock
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !stats.isEmpty();
        });
        // The first report is for the local stream and names a height of 240.
        assertTrue(stats.get(0), stats.get(0).startsWith("local : "));
        assertTrue(stats.get(0), stats.get(0).contains("height 240"));
    }
}
