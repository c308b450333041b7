/*
 * Enters rooms through each LiveSDK.enterRoom overload and checks the process-wide room status
 * listener, argument checks, refusals against retried failures, and the session once entered.
 * run.launch runs one entry with a StandInRun.Launch and returns it holding the room or the error,
 * while run.enter is used for plain entries. Status and Recorder wrap that launch to record the
 * errors it hears. Because the status listener is set on LiveSDK for the whole process, tearDown
 * clears it before closing the run.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.support.StandInRun;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.SignalRoom;

/** Set-up, entering a room through each enterRoom family, and the room session. */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryJobsTest {

    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared first so a Status from this test does not hear the next test's launches.
        LiveSDK.setLPRoomStatusListener(null);
        run.close();
    }

    /** Records what the process-wide room status listener hears. */
    static class Status extends StandInRun.Launch implements LPRoomStatusListener {
        final List<LPError> errors = new ArrayList<>();
        boolean quit;

        @Override
        public void onLaunchError(LPError lpError) {
            super.onLaunchError(lpError);
            errors.add(lpError);
        }

        @Override
        public void onQuitRoom() {
            quit = true;
        }
    }

    // ---------------------------------------------------------------- set-up

    @Test
    public void roomStatusListenerHearsLaunchStepsSuccessAndQuit() {
        Status status = new Status();
        LiveSDK.setLPRoomStatusListener(status);
        LiveRoom room = run.enter(1001, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);

        // The listener saw this LiveRoom launch and four steps, the last given as "4/4".
        assertEquals(room, status.room);
        assertEquals(4, status.steps.size());
        assertEquals("4/4", status.steps.get(3));
        room.quitRoom();
        // quit is already true when quitRoom returns.
        assertTrue(status.quit);
        assertTrue(room.isQuit());
        // defaults when the caller sets none
        assertEquals(LPConstants.LPDeployType.Product, LiveSDK.getDeployType());
        assertEquals(LPConstants.VoiceType.VOICE_CALL, LiveSDK.getAudioOutput());
    }

    // ---------------------------------------------------------------- entering

    @Test
    public void eachEnterRoomFamilyReachesTheRoomTheServerGave() {
        long id = 2001;
        // The title is set on the server's room before any entry, so every family must report it.
        SignalRoom signal = run.server.room(id);
        signal.setTitle("Algebra");
        List<LiveRoom> rooms = new ArrayList<>();
        rooms.add(run.enter(id, "s1", "Ann", StandInRun.ROLE_STUDENT));
        // A sign from the server for number s2 and name Bob; the room id and user type are passed
        // directly.
        rooms.add(entered(run.launch(l -> LiveSDK.enterRoom(run.app, id, "s2", "Bob",
                LPConstants.LPUserType.Student, null, run.server.sign(id, "s2", "Bob", 0), l))));
        // Join code of role 0, with only a name given.
        rooms.add(entered(run.launch(l -> LiveSDK.enterRoom(run.app, signal.joinCode(0), "Cat", l))));
        rooms.add(entered(run.launch(l -> LiveSDK.enterRoom(run.app, new LPSignEnterRoomModel(id, "Dan", "s4", "", 0,
                LPConstants.LPUserType.Student, run.server.sign(id, "s4", "Dan", 0)), l))));
        // Join code of role 1, entered through the join-code model.
        rooms.add(entered(run.launch(l -> LiveSDK.enterRoom(run.app,
                new LPJoinCodeEnterRoomModel(signal.joinCode(1), "Eve", "", LPConstants.LPUserType.Teacher), l))));

        for (LiveRoom room : rooms) {
            assertEquals(id, room.getRoomId());
            assertEquals("Algebra", room.getRoomTitle());
        }
        // the join code of role 1 entered as a teacher
        assertEquals(LPConstants.LPUserType.Teacher, rooms.get(4).getCurrentUser().getType());
        // Five entries, five online users.
        StandInRun.await(() -> signal.onlineUsers().size() == 5);
    }

    private static LiveRoom entered(StandInRun.Launch launch) {
        // The failure message shows the error's code and text when a launch did not succeed.
        assertNull(launch.error == null ? null : launch.error.getCode() + " " + launch.error.getMessage(), launch.error);
        return launch.room;
    }

    @Test
    public void argumentChecksReportMinus6BeforeAnyRequest() {
        long id = 2101;
        // A valid sign, so each launch below is refused for its one bad argument: room id -1,
        // empty name, empty sign, null user type, empty name with a join code.
        String sign = run.server.sign(id, "s1", "Ann", 0);
        List<StandInRun.Launch> refused = new ArrayList<>();
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app, -1, "s1", "Ann", LPConstants.LPUserType.Student, "", sign, l)));
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app, id, "s1", "", LPConstants.LPUserType.Student, "", sign, l)));
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app, id, "s1", "Ann", LPConstants.LPUserType.Student, "", "", l)));
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app, new LPSignEnterRoomModel(id, "Ann", "s1", "", 0, null, sign), l)));
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app, run.server.room(id).joinCode(0), "", l)));
        // a launch URL without a sign goes through the sign model's check
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app,
                run.server.launchUrl(id, "s1", "Ann", 0).replaceAll("sign=[0-9a-f]+&", ""), l)));
        // nor one without a room id
        refused.add(run.launch(l -> LiveSDK.enterRoom(run.app,
                run.server.launchUrl(id, "s1", "Ann", 0).replaceAll("room_id=[0-9]+&?", ""), l)));

        for (StandInRun.Launch launch : refused) {
            assertNotNull(launch.error);
            assertEquals(-6, launch.error.getCode());
            assertNull(launch.room);
        }
        // The third launch, with the empty sign, gives this message.
        assertEquals("sign == null", refused.get(2).error.getMessage());
        // No launch reached the server: either no room exists or its room has no online users.
        assertTrue(run.server.rooms().isEmpty() || run.server.room(id).onlineUsers().isEmpty());
    }

    @Test
    public void roomRefusalsEndTheLaunchAtOnceWhileOtherFailuresAreRetried() {
        Status status = new Status();
        LiveSDK.setLPRoomStatusListener(status);
        // The room lists the Android end type as forbidden, which ends the launch with -24.
        JsonArray forbidden = new JsonArray();
        forbidden.add(LPConstants.LPEndType.Android.getType());
        run.server.room(2201).classData().add("forbidden_end_types", forbidden);
        List<LPError> errors = new ArrayList<>();
        run.launch(l -> LiveSDK.enterRoom(run.app, run.server.launchUrl(2201, "s1", "Ann", 0), new Recorder(l, errors)));
        // Recorder sees -24, and the process-wide Status hears the same code as its latest error.
        assertEquals(-24, errors.get(0).getCode());
        assertEquals(-24, status.errors.get(status.errors.size() - 1).getCode());

        // a sign the server does not accept: each attempt fails, the launch retries three times
        List<LPError> signErrors = new ArrayList<>();
        long id = 2202;
        // A sign the server does not accept.
        run.launch(l -> LiveSDK.enterRoom(run.app, id, "s2", "Bob", LPConstants.LPUserType.Student, "",
                "0123456789abcdef", new Recorder(l, signErrors)));
        StandInRun.await(() -> signErrors.size() >= 4);
        // After the four errors, a further 4.5 s of real time passes so a fifth attempt would
        // show.
        long quiet = System.currentTimeMillis() + 4500;
        StandInRun.await(() -> System.currentTimeMillis() > quiet);
        // the first try and three retries each report the server's refusal; then the launch stops
        assertEquals(4, signErrors.size());
        assertEquals("sign does not match", signErrors.get(3).getMessage());
        // the -24 launch made no retry meanwhile
        assertEquals(2, errors.size());
    }

    /** Passes on to a launch and records every error it hears. */
    static class Recorder implements com.baijiayun.livecore.listener.LPLaunchListener {
        /**
         * Forwards every call, so the wrapped launch still records steps, success and error.
         */
        final com.baijiayun.livecore.listener.LPLaunchListener next;
        final List<LPError> errors;

        Recorder(com.baijiayun.livecore.listener.LPLaunchListener next, List<LPError> errors) {
            this.next = next;
            this.errors = errors;
        }

        @Override
        public void onLaunchSteps(int step, int totalSteps) {
            next.onLaunchSteps(step, totalSteps);
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            next.onLaunchSuccess(liveRoom);
        }

        @Override
        public void onLaunchError(LPError lpError) {
            // Recorded before forwarding.
            errors.add(lpError);
            next.onLaunchError(lpError);
        }
    }

    // ---------------------------------------------------------------- the session

    @Test
    public void sessionFactsReconnectAndQuit() {
        long id = 3001;
        run.server.room(id).setTitle("Physics");
        LiveRoom teacher = run.enter(id, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(id, "s1", "Ann", StandInRun.ROLE_STUDENT);

        assertEquals(id, student.getRoomId());
        assertEquals("Physics", student.getRoomTitle());
        assertEquals("Ann", student.getCurrentUser().getName());
        assertEquals("s1", student.getCurrentUser().getNumber());
        assertEquals(LPConstants.LPUserType.Student, student.getCurrentUser().getType());
        assertNotNull(student.getCurrentUser().getUserId());
        assertNotNull(student.getPartnerConfig());
        assertNotNull(student.getRoomType());

        // Reconnecting onto a new Launch hands back the same LiveRoom, and the reconnected stream
        // emits once.
        List<Integer> reconnected = new ArrayList<>();
        student.getObservableOfReconnected().subscribe(reconnected::add);
        StandInRun.Launch again = new StandInRun.Launch();
        student.reconnect(again);
        StandInRun.await(again::done);
        assertNull(again.error);
        assertEquals(student, again.room);
        StandInRun.await(() -> reconnected.size() == 1);

        List<String> left = new ArrayList<>();
        // The teacher's user-out stream receives the student's user id, and the server then has
        // only the teacher online.
        teacher.getObservableOfUserOut().subscribe(left::add);
        String studentId = student.getCurrentUser().getUserId();
        student.quitRoom();
        assertTrue(student.isQuit());
        StandInRun.await(() -> left.contains(studentId));
        assertEquals(1, run.server.room(id).onlineUsers().size());
    }

    @Test
    public void secondLoginOfTheSameUserEndsTheFirstWithLoginConflict() {
        long id = 3201;
        LiveRoom first = run.enter(id, "s1", "Ann", StandInRun.ROLE_STUDENT);
        List<ILoginConflictModel> conflicts = new ArrayList<>();
        List<LPError> errors = new ArrayList<>();
        first.getObservableOfLoginConflict().subscribe(conflicts::add);
        // Collects the first room's errors through its room listener.
        first.setOnLiveRoomListener(errors::add);

        // A second entry with the same number s1 ends the first with a login conflict and error
        // -12, leaving one user online.
        run.enter(id, "s1", "Ann", StandInRun.ROLE_STUDENT);
        StandInRun.await(() -> !conflicts.isEmpty());
        assertTrue(errors.stream().anyMatch(e -> e.getCode() == -12));
        assertEquals(1, run.server.room(id).onlineUsers().size());
    }
}
