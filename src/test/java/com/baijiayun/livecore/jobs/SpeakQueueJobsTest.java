/*
 * Robolectric tests of the speak queue as seen from both sides: students apply, cancel and answer
 * invites, and the teacher agrees, refuses, invites and puts users on stage. The teacher also
 * controls a student's mic and camera and hands over the presenter role and drawing rights. Each
 * test enters clients into its own room through StandInRun, gathers emissions from SpeakQueueVM,
 * OnlineUserVM or LiveRoom observables into lists, and waits on them with StandInRun.await. Users
 * are identified two ways: by the number passed to run.enter (getNumber) and by the user id read
 * from getCurrentUser().getUserId(). The control, apply and presenter calls take the user id,
 * while the PPT and drawing grants take the number.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.impl.LPRTCRecorderImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Speak apply, invites, the active list, remote mic and camera, and the presenter and drawing
 * rights.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakQueueJobsTest {
    /**
     * Made new in setUp and closed in tearDown, so each test starts with no rooms or clients.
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

    /** The teacher sees an application, agrees to one and refuses the next; the student hears both. */
    @Test
    public void applyIsAgreedThenRefused() {
        LiveRoom teacher = run.enter(7101, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(7101, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        String studentId = student.getCurrentUser().getUserId();
        // The teacher's queue VM carries both the incoming applies and the results of its own
        // answers; the student's VM carries the answer it receives.
        SpeakQueueVM queue = teacher.getSpeakQueueVM();
        List<IMediaModel> applies = new ArrayList<>();
        queue.getObservableOfSpeakApply().subscribe(applies::add);
        List<IMediaControlModel> results = new ArrayList<>();
        queue.getObservableOfSpeakApplyResResult().subscribe(results::add);
        List<IMediaControlModel> answers = new ArrayList<>();
        student.getSpeakQueueVM().getObservableOfSpeakResponse().subscribe(answers::add);

        student.getSpeakQueueVM().requestSpeakApply();
        StandInRun.await(() -> applies.size() == 1);
        // The apply carries the user by number ("s1"), while the apply list entry is matched by
        // the user id that agreeSpeakApply needs.
        assertEquals("s1", applies.get(0).getUser().getNumber());
        assertEquals(studentId, queue.getApplyList().get(0).getUserId());
        queue.agreeSpeakApply(studentId);
        StandInRun.await(() -> answers.size() == 1 && results.size() == 1);
        assertTrue(answers.get(0).isApplyAgreed());
        assertEquals(studentId, answers.get(0).getUser().getUserId());
        // Agreeing removes the entry from the teacher's apply list once the answer has gone out.
        assertTrue(queue.getApplyList().isEmpty());

        // The same student applies again after being agreed; the second apply must show up in the
        // list before it can be refused.
        student.getSpeakQueueVM().requestSpeakApply();
        StandInRun.await(() -> queue.getApplyList().size() == 1);
        queue.disagreeSpeakApply(studentId);
        StandInRun.await(() -> answers.size() == 2);
        assertFalse(answers.get(1).isApplyAgreed());
    }

    /** A student who cancels leaves the teacher's apply list. */
    @Test
    public void cancelledApplyLeavesTheList() {
        LiveRoom teacher = run.enter(7102, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(7102, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        List<IMediaControlModel> responses = new ArrayList<>();
        // The teacher listens on its own response observable: a student's cancel arrives there as
        // an answer with isApplyAgreed false.
        teacher.getSpeakQueueVM().getObservableOfSpeakResponse().subscribe(responses::add);

        student.getSpeakQueueVM().requestSpeakApply();
        StandInRun.await(() -> teacher.getSpeakQueueVM().getApplyList().size() == 1);
        student.getSpeakQueueVM().cancelSpeakApply();
        StandInRun.await(() -> responses.size() == 1);
        assertFalse(responses.get(0).isApplyAgreed());
        assertTrue(teacher.getSpeakQueueVM().getApplyList().isEmpty());
    }

    /** An invite reaches only the invited student, whose answer, accepted or refused, reaches the teacher. */
    @Test
    public void inviteReachesTheInvitedStudentOnly() {
        LiveRoom teacher = run.enter(7103, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7103, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom s2 = run.enter(7103, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        List<LPSpeakInviteModel> invites1 = new ArrayList<>();
        List<LPSpeakInviteModel> invites2 = new ArrayList<>();
        s1.getObservableOfSpeakInvite().subscribe(invites1::add);
        s2.getObservableOfSpeakInvite().subscribe(invites2::add);
        List<LPSpeakInviteConfirmModel> confirms = new ArrayList<>();
        teacher.getObservableOfSpeakInviteRes().subscribe(confirms::add);

        // true means the invite request was sent; the invited student sees invite 1 and its own
        // user id in the to field.
        assertTrue(teacher.getSpeakQueueVM().sendSpeakInviteReq(s1.getCurrentUser().getUserId(), true));
        StandInRun.await(() -> invites1.size() == 1);
        assertEquals(1, invites1.get(0).invite);
        assertEquals(s1.getCurrentUser().getUserId(), invites1.get(0).to);
        // 1 accepts the invite and 0 refuses it; the same value comes back to the teacher as
        // confirm.
        s1.sendSpeakInvite(1);
        StandInRun.await(() -> confirms.size() == 1);
        assertEquals(s1.getCurrentUser().getUserId(), confirms.get(0).userId);
        assertEquals(1, confirms.get(0).confirm);
        // s2 received nothing from s1's invite, so invites go to their target only.
        assertTrue(invites2.isEmpty());
        // a refused invite reaches the teacher as such
        assertTrue(teacher.getSpeakQueueVM().sendSpeakInviteReq(s2.getCurrentUser().getUserId(), true));
        StandInRun.await(() -> invites2.size() == 1);
        s2.sendSpeakInvite(0);
        StandInRun.await(() -> confirms.size() == 2);
        assertEquals(s2.getCurrentUser().getUserId(), confirms.get(1).userId);
        assertEquals(0, confirms.get(1).confirm);
    }

    /** A student's published mic and a user put on stage show in the teacher's active lists. */
    @Test
    public void activeListShowsPublishersAndUsersPutOnStage() {
        LiveRoom teacher = run.enter(7104, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7104, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom s2 = run.enter(7104, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        // The class is started before s1 publishes, and the wait on s1 makes sure the start has
        // reached it.
        teacher.requestClassStart();
        StandInRun.await(() -> s1.isClassStarted());
        List<IMediaModel> published = new ArrayList<>();
        teacher.getSpeakQueueVM().getObservableOfMediaPublish().subscribe(published::add);
        // Publishing and then attaching audio yields a publish event for s1 with audio on.
        s1.getRecorder().publish();
        s1.getRecorder().attachAudio();
        StandInRun.await(() -> !published.isEmpty());
        assertEquals("s1", published.get(0).getUser().getNumber());
        assertTrue(published.get(0).isAudioOn());

        List<List<IMediaModel>> active = new ArrayList<>();
        teacher.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(active::add);
        // The active list is only sent on request; it then holds s1 alone, the one publisher.
        teacher.getSpeakQueueVM().requestActiveUsers();
        StandInRun.await(() -> !active.isEmpty());
        assertEquals("s1", active.get(0).get(0).getUser().getNumber());
        assertEquals(1, teacher.getSpeakQueueVM().getActiveUserList().size());

        List<LPResRoomUserInModel> added = new ArrayList<>();
        s2.getOnlineUserVM().getPublishSubjectOfActiveUserAdd().subscribe(added::add);
        // The teacher finds s2 by number in its online user list and puts it on stage; s2 hears of
        // this through its own active-user-add subject.
        IUserModel stu2 = teacher.getOnlineUserVM().getUserByNumber("s2");
        teacher.getOnlineUserVM().requestAddActiveUser(stu2);
        StandInRun.await(() -> !added.isEmpty() && teacher.getOnlineUserVM().isActiveUser(stu2));
        assertEquals("s2", added.get(0).getUser().getNumber());
        active.clear();
        // Asked from s2's side, the active list now has two entries: s1, who publishes, and s2,
        // put on stage.
        s2.getSpeakQueueVM().requestActiveUsers();
        StandInRun.await(() -> s2.getSpeakQueueVM().getActiveUserList().size() == 2);

        teacher.getOnlineUserVM().requestRemoveActiveUser(stu2);
        StandInRun.await(() -> !teacher.getOnlineUserVM().isActiveUser(stu2));
    }

    /**
     * The teacher turns a student's mic and camera on: that student alone is told, and answers.
     * A student's control of another student is refused by the server (an RTC room).
     */
    @Test
    public void teacherTurnsAStudentsMediaOn() {
        LiveRoom teacher = run.enter(7105, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7105, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom s2 = run.enter(7105, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        List<IMediaControlModel> controls1 = new ArrayList<>();
        List<IMediaControlModel> controls2 = new ArrayList<>();
        s1.getSpeakQueueVM().getObservableOfMediaControl().subscribe(controls1::add);
        s2.getSpeakQueueVM().getObservableOfMediaControl().subscribe(controls2::add);

        // true means the control request was sent; it turns on both audio and video for s1.
        assertTrue(teacher.getSpeakQueueVM().controlRemoteUser(s1.getCurrentUser().getUserId(), true, true));
        StandInRun.await(() -> controls1.size() == 1);
        assertTrue(controls1.get(0).isAudioOn());
        assertTrue(controls1.get(0).isVideoOn());
        // s1's client answers with media_remote_control_res carrying its own user id, without the
        // test calling anything on s1.
        StandInRun.await(() -> run.server.room(7105).receivedMessages("media_remote_control_res").size() == 1);
        assertEquals(s1.getCurrentUser().getUserId(),
                run.server.room(7105).receivedMessages("media_remote_control_res").get(0).get("user_id").getAsString());
        assertTrue(controls2.isEmpty());

        // Pins the RTC recorder, the room type in which the server refuses one student's control
        // of another.
        assertTrue(s2.getRecorder() instanceof LPRTCRecorderImpl);
        List<IMediaControlModel> denied = new ArrayList<>();
        s2.getSpeakQueueVM().getObservableOfMediaControlDeny().subscribe(denied::add);
        // The client still sends the request and returns true. The refusal comes back on s2's deny
        // observable naming s1 as the target, and s1 receives no second control.
        assertTrue(s2.getSpeakQueueVM().controlRemoteUser(s1.getCurrentUser().getUserId(), false, false));
        StandInRun.await(() -> denied.size() == 1);
        assertEquals(s1.getCurrentUser().getUserId(), denied.get(0).getUser().getUserId());
        assertEquals(1, controls1.size());
    }

    /** Remote control is refused for no user and for the teacher, and nothing is sent. */
    @Test
    public void remoteControlOfNoOneOrTheTeacherIsRefused() {
        LiveRoom s1 = run.enter(7106, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom teacher = run.enter(7106, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        // Waiting until s1 knows the teacher makes the refusal below rest on the target being the
        // teacher, not on an unknown user id.
        StandInRun.await(() -> s1.getOnlineUserVM().getUserById(teacher.getCurrentUser().getUserId()) != null);
        // An empty user id is refused with false before anything is sent.
        assertFalse(teacher.getSpeakQueueVM().controlRemoteUser("", true, true));
        assertFalse(s1.getSpeakQueueVM().controlRemoteUser(teacher.getCurrentUser().getUserId(), false, false));
        StandInRun.await(() -> true);
        assertTrue(run.server.room(7106).receivedMessages("media_remote_control_trigger").isEmpty());
    }

    /** The presenter switches to a student, and drawing rights reach the student they are given to. */
    @Test
    public void presenterAndDrawingRightsReachTheStudent() {
        // can_change_presenter is set in the partner config before anyone enters, so every client
        // reads it on entry.
        run.server.room(7107).partnerConfig().addProperty("can_change_presenter", 1);
        LiveRoom teacher = run.enter(7107, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom s1 = run.enter(7107, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom s2 = run.enter(7107, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        String s1Id = s1.getCurrentUser().getUserId();
        List<String> presenters = new ArrayList<>();
        s2.getSpeakQueueVM().getObservableOfPresenterChange().subscribe(presenters::add);

        teacher.getSpeakQueueVM().requestSwitchPresenter(s1Id);
        // Waits for both the change seen by a bystander (s2) and the new presenter read back on s1
        // itself.
        StandInRun.await(() -> presenters.contains(s1Id) && s1Id.equals(s1.getSpeakQueueVM().getPresenter()));
        assertTrue(s1.getSpeakQueueVM().isPresenterUser(s1.getCurrentUser()));

        List<Boolean> auth1 = new ArrayList<>();
        s1.getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth().subscribe(auth1::add);
        // Drawing rights are granted by user number; null means accepted. s1 gets true on its
        // subject, while s2 only sees s1 in the set and holds no right itself.
        assertNull(teacher.getSpeakQueueVM().requestStudentDrawingAuthChange(true, "s1"));
        StandInRun.await(() -> auth1.contains(true));
        assertTrue(s1.getSpeakQueueVM().getDrawingAuth());
        StandInRun.await(() -> s2.getSpeakQueueVM().getStudentsDrawingAuthSet().contains("s1"));
        assertFalse(s2.getSpeakQueueVM().getDrawingAuth());

        // granting again changes nothing (-29); a student may not grant (-28)
        assertEquals(-29, teacher.getSpeakQueueVM().requestStudentDrawingAuthChange(true, "s1").getCode());
        LPError refused = s2.getSpeakQueueVM().requestStudentDrawingAuthChange(true, "s2");
        assertEquals(-28, refused.getCode());
    }
}
