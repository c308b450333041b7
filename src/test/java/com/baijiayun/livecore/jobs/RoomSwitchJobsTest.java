/*
 * Robolectric tests that drive several LiveRoom clients through StandInRun: a teacher, students
 * and an assistant. The teacher changes room-wide switches, layout, group division and rights, and
 * each test checks what other clients observe, read back from getters, or are refused. Each test
 * also checks what the run's server received or cached. Clients come from run.enter(roomId,
 * number, name, role). Subscriptions gather emitted values into plain lists, and StandInRun.await
 * blocks until a condition over those lists or getters holds. Each test uses its own room id, and
 * setUp/tearDown give each test a fresh run.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.support.StandInRun;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Room switches, layout sync and the room-wide permissions (PPT paging, H5 PPT, paint colours,
 * admin rights).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSwitchJobsTest {
    /**
     * Made new in setUp and closed in tearDown, so server rooms, configs and clients never carry
     * from one test to the next.
     */
    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    /** Raising hands forbidden: the student hears it, a later student reads it, and an apply is refused. */
    @Test
    public void forbidRaiseHandReachesStudentsAndRefusesApply() {
        LiveRoom teacher = run.enter(7201, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7201, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        List<Boolean> heard = new ArrayList<>();
        // Subscribing before the teacher acts is what lets the list record the change; emissions
        // made before subscribe would not be in it.
        s1.getObservableOfForbidRaiseHand().subscribe(heard::add);

        teacher.requestForbidRaiseHand(true);
        StandInRun.await(() -> heard.contains(true));
        assertTrue(s1.getForbidRaiseHandStatus());
        // s2 enters only after the ban is in force and no new broadcast follows, so its status has
        // to come from what it reads on entry.
        LiveRoom s2 = run.enter(7201, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        StandInRun.await(s2::getForbidRaiseHandStatus);

        // Both checks follow at once with no await, so the refusals are expected synchronously and
        // in call order: first the refused apply, then the student's attempt to lift the ban.
        List<LPError> errors = StandInRun.errorsOf(s1);
        s1.getSpeakQueueVM().requestSpeakApply();
        s1.requestForbidRaiseHand(false);
        assertEquals(-22, errors.get(0).getCode());
        assertEquals(-13, errors.get(1).getCode());
        StandInRun.await(() -> true);
        // The refused apply never reached the server. Exactly one forbid_raise_hand_change
        // broadcast arrived, the teacher's, so the student's attempt to lift the ban was not sent
        // either.
        assertTrue(run.server.room(7201).receivedMessages("speak_apply_req").isEmpty());
        assertEquals(1, run.server.room(7201).receivedMessages("broadcast_send").stream()
                .filter(m -> "forbid_raise_hand_change".equals(m.get("key").getAsString())).count());
    }

    /** Forbid all audio and mute all mics reach the students. */
    @Test
    public void forbidAllAudioAndMuteAllMicsReachStudents() {
        LiveRoom teacher = run.enter(7202, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7202, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        List<Boolean> forbid = new ArrayList<>();
        s1.getObservableOfForbidAllAudioStatus().subscribe(forbid::add);
        List<Boolean> mute = new ArrayList<>();
        s1.getObservableOfQuickMuteAllStudentMic().subscribe(mute::add);

        teacher.requestForbidAllAudio(true);
        StandInRun.await(() -> forbid.contains(true));
        assertTrue(s1.getForbidAllAudioStatus());
        teacher.quickMuteAllStudentMic(true);
        StandInRun.await(() -> mute.contains(true));
        teacher.quickMuteAllStudentMic(false);
        // The mute is turned on and then off, so the second emission must be the false one.
        StandInRun.await(() -> mute.size() == 2 && !mute.get(1));
        // mute_all_mic is sent uncached
        assertNull(run.server.room(7202).broadcastCache("mute_all_mic"));
        // The forbid-all-audio change, unlike the mute, is expected to be kept in the room's
        // broadcast cache under forbid_mic_change.
        assertNotNull(run.server.room(7202).broadcastCache("forbid_mic_change"));
    }

    /** Hiding other students' video (a configured broadcast) and dividing groups reach the students. */
    @Test
    public void hideOtherStudentsVideoAndDivideGroupsReachStudents() {
        // Registers disable_other_student_video as an allowed custom broadcast key in the room's
        // partner config before anyone enters, so clients entering afterwards see the key
        // configured.
        JsonObject custom = new JsonObject();
        custom.addProperty("keys", "disable_other_student_video");
        custom.addProperty("max_length", 1024);
        run.server.room(7203).partnerConfig().add("live_custom_broadcast_signal", custom);
        LiveRoom teacher = run.enter(7203, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7203, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        assertFalse(s1.disableOtherStudentVideo());

        Map<String, Integer> disable = Collections.singletonMap("disable", 1);
        // A null return means the broadcast was accepted; an error would be returned instead.
        assertNull(teacher.sendBroadcast("disable_other_student_video", disable, true));
        StandInRun.await(s1::disableOtherStudentVideo);
        // The value reached s1 live from the teacher's broadcast, not from a cache read on entry,
        // so isFromCache is false.
        assertFalse(s1.getDisableOtherStudentVideoData().isFromCache());

        List<LPDivideGroupModel> divided = new ArrayList<>();
        s1.getObservableOfDivideGroup().subscribe(divided::add);
        // One group keyed "1", named Red, whose only member is s1; the checks below confirm that
        // name and member survive the round trip.
        LPDivideGroupModel model = new LPDivideGroupModel();
        LPDivideGroupModel.GroupInfo red = new LPDivideGroupModel.GroupInfo();
        red.name = "Red";
        red.members = Collections.singletonList("s1");
        model.groups = Collections.singletonMap("1", red);
        teacher.requestDivideGroup(model);
        StandInRun.await(() -> !divided.isEmpty());
        assertEquals("Red", divided.get(0).groups.get("1").name);
        assertEquals("s1", divided.get(0).groups.get("1").members.get(0));
    }

    /** Room layout, player view positions, the PPT/video swap and document views reach the students. */
    @Test
    public void layoutSyncReachesStudents() {
        LiveRoom teacher = run.enter(7204, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7204, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        List<LPConstants.RoomLayoutMode> layouts = new ArrayList<>();
        s1.getObservableOfRoomLayoutSwitch().subscribe(layouts::add);
        List<Boolean> swaps = new ArrayList<>();
        s1.getObservableOfPPTVideoSwitch().subscribe(swaps::add);
        List<LPDocViewUpdateModel> views = new ArrayList<>();
        s1.getObservableOfDocViewUpdate().subscribe(views::add);

        // Layout, PPT/video swap and document view updates arrive on the observables subscribed
        // above, while player view updates are read back through getPlayerViewUpdate.
        teacher.requestRoomLayoutSwitch(LPConstants.RoomLayoutMode.GALLERY);
        StandInRun.await(() -> layouts.contains(LPConstants.RoomLayoutMode.GALLERY));

        // The test never sets from, and the positions are strings ("0.25", "0.5") that must arrive
        // unchanged.
        LPPlayerViewUpdateModel player = new LPPlayerViewUpdateModel();
        player.id = "t1";
        player.action = LPConstants.LPPlayerAction.ADD;
        LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
        position.id = "t1";
        position.x = "0.25";
        position.y = "0.5";
        player.all = Collections.singleton(position);
        teacher.requestPlayerViewUpdate(player);
        StandInRun.await(() -> s1.getPlayerViewUpdate() != null && "t1".equals(s1.getPlayerViewUpdate().id));
        // from arrives filled with the teacher's user id even though the sender left it unset.
        assertEquals(teacher.getCurrentUser().getUserId(), s1.getPlayerViewUpdate().from);
        assertEquals("0.25", s1.getPlayerViewUpdate().all.iterator().next().x);

        teacher.requestPPTVideoSwitch(true);
        StandInRun.await(() -> swaps.contains(true));
        // A swap of true also shows through the isVideoInMain getter, not only through the
        // observable.
        assertTrue(s1.isVideoInMain());

        // userId is left unset and all is an empty list; the checks read the last emitted update,
        // since more than one view update may arrive.
        LPDocViewUpdateModel view = new LPDocViewUpdateModel();
        view.docId = "42";
        view.action = "fullscreen";
        view.all = new ArrayList<>();
        teacher.getDocListVM().requestDocViewUpdate(view);
        StandInRun.await(() -> !views.isEmpty());
        assertEquals("42", views.get(views.size() - 1).docId);
        assertEquals("fullscreen", views.get(views.size() - 1).action);
        assertEquals(teacher.getCurrentUser().getUserId(), views.get(views.size() - 1).userId);

        // a student may not change the layout
        List<LPError> errors = StandInRun.errorsOf(s1);
        s1.requestRoomLayoutSwitch(LPConstants.RoomLayoutMode.SPEECH);
        assertEquals(-13, errors.get(0).getCode());
    }

    /** PPT paging rights, H5 PPT rights and paint colours reach the students; a student may not grant. */
    @Test
    public void pptH5AndPaintColourRightsReachStudents() {
        LiveRoom teacher = run.enter(7205, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7205, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom s2 = run.enter(7205, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        // Each student's document VM is made before the grant, so it already exists when the PPT
        // rights change arrives.
        s1.getDocListVM();
        s2.getDocListVM();

        // null means the grant was accepted; s1 then holds the right, while s2 only sees s1 listed
        // and holds none itself.
        assertNull(teacher.getDocListVM().requestStudentPPTAuthChange(true, "s1"));
        StandInRun.await(() -> s1.getDocListVM().hasPPTAuth());
        StandInRun.await(() -> s2.getDocListVM().getStudentPPTAuthList().contains("s1"));
        assertFalse(s2.getDocListVM().hasPPTAuth());
        // s2 cannot grant, so the call returns an error at once instead of null.
        assertEquals(-28, s2.getDocListVM().requestStudentPPTAuthChange(true, "s2").getCode());
        // a later student, whose document VM is made on launch as a UI does, reads the kept rights
        LiveRoom s3 = run.launch(listener -> LiveSDK.enterRoom(run.app,
                run.server.launchUrl(7205, "s3", "Stu Three", StandInRun.ROLE_STUDENT), new LPLaunchListener() {
                    // Launch steps are ignored; errors and success are passed on to the listener
                    // run.launch supplies, and the room from its result becomes s3.
                    @Override
                    public void onLaunchSteps(int step, int totalSteps) {
                    }

                    @Override
                    public void onLaunchError(LPError error) {
                        listener.onLaunchError(error);
                    }

                    @Override
                    public void onLaunchSuccess(LiveRoom room) {
                        // The VM is made before the room is handed back, so it exists from the end
                        // of launch and can take in the PPT rights the room kept.
                        room.getDocListVM();
                        listener.onLaunchSuccess(room);
                    }
                })).room;
        StandInRun.await(() -> s3.getDocListVM().getStudentPPTAuthList().contains("s1"));

        teacher.requestH5PPTAuth(true);
        StandInRun.await(s1::hasH5PPTAuth);

        // Maps a user number to a colour string; s1 then reads its own entry from
        // getAuthPaintColor.
        Map<String, String> colors = new HashMap<>();
        colors.put("s1", "#FF0000");
        teacher.requestAuthPaintColor(colors);
        StandInRun.await(() -> "#FF0000".equals(s1.getAuthPaintColor().get("s1")));
    }

    /** Admin rights sent for an assistant reach that assistant, whose refused action gives its error. */
    @Test
    public void adminRightsReachTheAssistant() {
        // admin_auth has to be registered as a custom broadcast key, in the same way as
        // disable_other_student_video above, before the teacher can send it.
        JsonObject custom = new JsonObject();
        custom.addProperty("keys", "admin_auth");
        custom.addProperty("max_length", 1024);
        run.server.room(7206).partnerConfig().add("live_custom_broadcast_signal", custom);
        LiveRoom teacher = run.enter(7206, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        // The assistant enters with role value 2.
        LiveRoom assistant = run.enter(7206, "a1", "Assistant", 2);
        // With no rights sent yet, the assistant's announcement change is accepted (null).
        assertNull(assistant.changeRoomAnnouncement("before", ""));

        // Rights are keyed by the assistant's number a1, and only notice is set, to false.
        Map<String, Map<String, Boolean>> auth = Collections.singletonMap("a1", Collections.singletonMap("notice", false));
        assertNull(teacher.sendBroadcast("admin_auth", auth, true));
        StandInRun.await(() -> assistant.getAdminAuth() != null && !assistant.getAdminAuth().notice);
        // forbidAndKick was not sent, yet it reads true after the broadcast.
        assertTrue(assistant.getAdminAuth().forbidAndKick);
        // The revoked right now refuses the call. The server got exactly one
        // notice_change_trigger, the one from the earlier accepted change, so the refused change
        // was never sent.
        assertEquals(-13, assistant.changeRoomAnnouncement("after", "").getCode());
        StandInRun.await(() -> true);
        assertEquals(1, run.server.room(7206).receivedMessages("notice_change_trigger").size());
    }
}
