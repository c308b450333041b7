/*
 * Robolectric tests of StudyRoomVM in a room that setUp makes a self-study room through class data
 * and partner config. Teacher and student clients cover mode switching, hang-up, the active status
 * list, time ranks and tutor applies that are agreed, refused, cancelled or left to time out.
 * Other tests cover a student refused a mode switch, a plain room where study calls send nothing,
 * and the tip, re-enter info and question flow through the web API. Emissions are gathered with
 * StandInRun.collect and waited on with StandInRun.await, and server-side effects are checked
 * through the messages the room received.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.*;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnCountDownListener;
import com.baijiayun.livecore.models.LPStudyReEnterInfo;
import com.baijiayun.livecore.models.LPStudyRoomHangUp;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every test but the plain-room check uses ROOM, which setUp configures before any client enters,
 * so the settings are read on entry.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyRoomJobsTest {
    private static final long ROOM = 4001;
    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
        // a self-study room whose teacher can tutor one student at a time
        run.server.room(ROOM).classData().addProperty("sub_type", 1);
        // The tip text set here is what tipsAndTutorQuestionsThroughWebApi expects as the first
        // study-room note.
        run.server.room(ROOM).classData().addProperty("self_study_tip", "Work quietly");
        run.server.room(ROOM).partnerConfig().addProperty("self_study_teach_quickly", 1);
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void modeHangUpRanksAndTutoring() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        StudyRoomVM teacherVM = teacher.getStudyRoomVM();
        StudyRoomVM studentVM = student.getStudyRoomVM();
        assertTrue(studentVM.isStudyRoom());
        assertTrue(studentVM.enableSingleTutor());

        teacherVM.switchStudyRoomMode(LPConstants.StudyRoomMode.Discuss);
        StandInRun.await(() -> studentVM.getStudyRoomMode() == LPConstants.StudyRoomMode.Discuss);

        List<LPStudyRoomHangUp> hangUps = StandInRun.collect(teacherVM.getObservableOfHangUp());
        // true hangs up the student numbered s1; the teacher sees number s1 and isHangUp 1.
        studentVM.requestHangUp(true, "s1");
        StandInRun.await(() -> !hangUps.isEmpty());
        assertEquals("s1", hangUps.get(0).number);
        assertEquals(1, hangUps.get(0).isHangUp);

        List<List<LPStudyUserStatus>> active = StandInRun.collect(teacherVM.getObservableOfActiveUserStatus());
        teacherVM.requestActiveUserStatus();
        // the reply that counts the student (an earlier one may be replayed first)
        StandInRun.await(() -> !active.isEmpty() && active.get(active.size() - 1).size() == 2);
        // Picks the student's entry by number; get() throws if the reply does not contain s1.
        LPStudyUserStatus s1 = active.get(active.size() - 1).stream().filter(u -> "s1".equals(u.userNumber)).findFirst().get();
        assertEquals(1, s1.isHangUp);

        studentVM.requestTimeRank();
        // The rank list has two entries, teacher and student, and the first entry carries rank 1.
        StandInRun.await(() -> studentVM.getTimeRankList() != null);
        assertEquals(2, studentVM.getTimeRankList().size());
        assertEquals(1, studentVM.getTimeRankList().get(0).rank);

        // the student applies, the teacher agrees, tutoring starts and ends for both
        String teacherId = teacher.getCurrentUser().getUserId();
        String studentId = student.getCurrentUser().getUserId();
        List<LPStudyRoomTutorModel> applies = StandInRun.collect(teacherVM.getObservableOfStuTutorApply());
        List<LPStudyRoomTutorModel> answers = StandInRun.collect(studentVM.getObservableOfTutorApplyResponse());
        List<LPStudyRoomTutorModel> starts = StandInRun.collect(studentVM.getObservableOfStudyRoomTutorStart());
        List<LPStudyRoomTutorModel> ends = StandInRun.collect(studentVM.getObservableOfStudyRoomTutorEnd());
        // With 30, not the 0 passed in tutorApplyTimesOutWithoutAnswer, the apply stays open while
        // the teacher answers. No countdown listener is needed here.
        studentVM.requestTutorApply(teacherId, 30, null);
        StandInRun.await(() -> !applies.isEmpty());
        assertEquals(studentId, applies.get(0).from);
        teacherVM.agreeTutorApply(studentId);
        StandInRun.await(() -> !answers.isEmpty() && !starts.isEmpty());
        // tutorState 1 marks the agreed answer, and the start names the student in to.
        assertEquals(1, answers.get(0).tutorState);
        assertEquals(studentId, starts.get(0).to);

        // The tutor group is only filled on request; it holds the one running tutoring.
        teacherVM.requestTutorGroup();
        StandInRun.await(() -> teacherVM.getStudyRoomCurrentTutorGroup().size() == 1);
        // Ends the tutoring by the tutorId the start carried; after the end, the student's group
        // is empty.
        teacherVM.requestTutorEnd(starts.get(0).tutorId);
        StandInRun.await(() -> !ends.isEmpty());
        assertEquals(starts.get(0).tutorId, ends.get(0).tutorId);
        assertTrue(studentVM.getStudyRoomCurrentTutorGroup().isEmpty());
        // with only one applicant, agreeing refuses no one
        assertEquals(1, run.server.room(ROOM).receivedMessages("study_room_tutor_apply_res").size());
    }

    @Test
    public void tutorApplyRefusedAndCancelled() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        StudyRoomVM teacherVM = teacher.getStudyRoomVM();
        StudyRoomVM studentVM = student.getStudyRoomVM();
        String teacherId = teacher.getCurrentUser().getUserId();
        String studentId = student.getCurrentUser().getUserId();
        List<LPStudyRoomTutorModel> applies = StandInRun.collect(teacherVM.getObservableOfStuTutorApply());
        List<LPStudyRoomTutorModel> studentAnswers = StandInRun.collect(studentVM.getObservableOfTutorApplyResponse());
        // The teacher also listens for responses, which is where the student's cancel below
        // arrives.
        List<LPStudyRoomTutorModel> teacherAnswers = StandInRun.collect(teacherVM.getObservableOfTutorApplyResponse());

        studentVM.requestTutorApply(teacherId, 30, null);
        StandInRun.await(() -> applies.size() == 1);
        teacherVM.disagreeTutorApply(studentId);
        StandInRun.await(() -> !studentAnswers.isEmpty());
        // tutorState 0 marks the refusal.
        assertEquals(0, studentAnswers.get(0).tutorState);

        // the student's own cancel reaches the teacher as a refusal from the student
        studentVM.requestTutorApply(teacherId, 30, null);
        StandInRun.await(() -> applies.size() == 2);
        studentVM.cancelTutorApply(teacherId);
        StandInRun.await(() -> !teacherAnswers.isEmpty());
        assertEquals(studentId, teacherAnswers.get(teacherAnswers.size() - 1).from);
        assertEquals(0, teacherAnswers.get(teacherAnswers.size() - 1).tutorState);
        // Neither the refusal nor the cancel led to a start trigger reaching the server.
        assertEquals(0, run.server.room(ROOM).receivedMessages("study_room_tutor_start_trigger").size());
    }

    @Test
    public void tutorApplyTimesOutWithoutAnswer() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        boolean[] timedOut = new boolean[1];
        // A value of 0 makes the apply expire, which calls onTimeOut.
        student.getStudyRoomVM().requestTutorApply(teacher.getCurrentUser().getUserId(), 0, new OnCountDownListener() {
            @Override
            public void onTimeCountDown(int second, int total) {
            }

            @Override
            public void onTimeOut() {
                timedOut[0] = true;
            }
        });
        StandInRun.await(() -> timedOut[0]);
        // the timed-out apply is cancelled on the server side too
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("study_room_tutor_apply_res").isEmpty());
    }

    @Test
    public void studentCannotSwitchModeAndPlainRoomIgnoresStudyCalls() {
        LiveRoom student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        List<LPError> errors = new ArrayList<>();
        // Errors are gathered through the room listener; exactly one arrives synchronously, before
        // any await.
        student.setOnLiveRoomListener(errors::add);
        student.getStudyRoomVM().switchStudyRoomMode(LPConstants.StudyRoomMode.Discuss);
        assertEquals(1, errors.size());
        assertEquals(-13, errors.get(0).getCode());
        assertTrue(run.server.room(ROOM).receivedMessages("study_room_change_trigger").isEmpty());

        // Room 4002 gets no setup, so it is a plain room: isStudyRoom is false and the mode stays
        // None.
        LiveRoom plain = run.enter(4002, "s2", "Other", StandInRun.ROLE_STUDENT);
        assertFalse(plain.getStudyRoomVM().isStudyRoom());
        plain.getStudyRoomVM().requestTimeRank();
        plain.getStudyRoomVM().requestHangUp(true, "s2");
        assertEquals(LPConstants.StudyRoomMode.None, plain.getStudyRoomVM().getStudyRoomMode());
        // a request behind them shows the socket was read
        plain.requestBroadcastCache("settle");
        StandInRun.await(() -> !run.server.room(4002).receivedMessages("customcast_cache_req").isEmpty());
        assertTrue(run.server.room(4002).receivedMessages("study_room_time_rank_req").isEmpty());
        assertTrue(run.server.room(4002).receivedMessages("study_room_hang_up_trigger").isEmpty());
    }

    @Test
    public void tipsAndTutorQuestionsThroughWebApi() throws Exception {
        LiveRoom student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        StudyRoomVM vm = student.getStudyRoomVM();
        List<LPStudyRoomNote> notes = StandInRun.collect(vm.getObservableOfStudyRoomNote());
        // The note carries the self_study_tip text set in setUp.
        StandInRun.await(() -> !notes.isEmpty());
        assertEquals("Work quietly", notes.get(0).content);

        List<LPStudyReEnterInfo> reEnter = StandInRun.collect(vm.getObservableOfReEnterInfo());
        StandInRun.await(() -> !reEnter.isEmpty());
        // The re-enter info points back to ROOM with the code the server gives for joinCode(1),
        // and carries the Teacher role.
        assertEquals(ROOM, reEnter.get(0).roomId);
        assertEquals(run.server.room(ROOM).joinCode(1), reEnter.get(0).code);
        assertEquals(LPConstants.LPUserType.Teacher, reEnter.get(0).role);

        // A three-byte temp file serves as the one attachment, passed by its path.
        File sketch = File.createTempFile("sketch", ".png");
        Files.write(sketch.toPath(), new byte[]{1, 2, 3});
        List<String> pics = Arrays.asList("https://img.test/frac-1.png", "https://img.test/frac-2.png");
        // Nothing else submits the question; the request runs when collect subscribes, and a
        // stored flag is emitted once it is done.
        List<Boolean> stored = StandInRun.collect(vm.getObservableOfSubmitQuestion(pics, "What is 7 x 8?",
                Collections.singletonList(sketch.getPath())));
        StandInRun.await(() -> !stored.isEmpty());
        List<List<LPStudyRoomQuestionModel>> lists = StandInRun.collect(vm.getObservableOfQuestionAndAnswerList());
        // The not-answered question carries the same id as the one in the full list.
        List<LPStudyRoomQuestionModel> open = StandInRun.collect(vm.getbservableOfQuestionNotAnswer());
        StandInRun.await(() -> !lists.isEmpty() && !open.isEmpty());
        assertEquals(1, lists.get(0).size());
        LPStudyRoomQuestionModel question = lists.get(0).get(0);
        assertEquals(question.id, open.get(0).id);
        assertEquals("What is 7 x 8?", question.questionContent);
        assertEquals(pics, question.pic);
        assertEquals(1, question.attachment.size());
        // No answer has been given yet, so answer is null.
        assertNull(question.answer);
        assertEquals("What is 7 x 8?", open.get(0).questionContent);

        // As with submitting, subscribing is what makes the recall request; no other call is made.
        List<Boolean> recalled = StandInRun.collect(vm.getObservableOfRecallQuestion());
        StandInRun.await(() -> !recalled.isEmpty());
        List<LPStudyRoomQuestionModel> none = StandInRun.collect(vm.getbservableOfQuestionNotAnswer());
        StandInRun.await(() -> !none.isEmpty());
        // After the recall, the not-answered query yields a model whose id is "-1" instead of the
        // recalled question's id.
        assertEquals("-1", none.get(0).id);
    }
}
