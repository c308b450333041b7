/*
 * Drives quizzes and surveys through a teacher and a student LiveRoom entered into one room,
 * checking both what their streams emit and what the run's server records. Each test subscribes
 * collecting lists before the action that should fill them, then polls with StandInRun.await,
 * because the replies arrive in the background. enter() builds a new run and both rooms before
 * every test, and quit() closes that run afterwards. Refused requests are read either as a
 * returned LPError or, for observable calls, through errorOf.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPSurveyStatisticModel;
import com.baijiayun.livecore.models.imodels.IPreviousSurveyModel;
import com.baijiayun.livecore.models.imodels.ISurveyReceiveModel;
import com.baijiayun.livecore.models.imodels.ISurveyStatisticModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Quizzes and surveys, run as a caller runs them. */
@RunWith(RobolectricTestRunner.class)
public class QuizSurveyJobsTest {

    /**
     * Room id that both users enter, so the teacher's broadcasts and the student's submissions
     * meet in one server room.
     */
    private static final long ROOM = 20250025L;

    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;

    @Before
    public void enter() throws Exception {
        // A new run per test; the teacher enters before the student, and both enter ROOM.
        run = new StandInRun();
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
    }

    @After
    public void quit() throws Exception {
        // Closes the run this test used; enter() builds a new one before the next test.
        run.close();
    }

    @Test
    public void quizRunsFromStartToSolutionAndTheStudentSubmits() {
        // The four lists are subscribed before the teacher acts, so no broadcast is emitted before
        // a subscriber exists.
        List<LPJsonModel> started = new ArrayList<>();
        List<LPJsonModel> solutions = new ArrayList<>();
        List<LPJsonModel> ended = new ArrayList<>();
        List<LPJsonModel> state = new ArrayList<>();
        student.getQuizVM().getObservableOfQuizStart().subscribe(started::add);
        student.getQuizVM().getObservableOfQuizSolution().subscribe(solutions::add);
        student.getQuizVM().getObservableOfQuizEnd().subscribe(ended::add);
        student.getQuizVM().getObservableOfQuizRes().subscribe(state::add);

        // A null return is the success case; the true flag comes back in the broadcast as
        // force_join 1.
        assertNull(teacher.getQuizVM().requestQuizStart("q7", true));
        StandInRun.await(() -> !started.isEmpty());
        assertEquals("q7", started.get(0).data.get("quiz_id").getAsString());
        assertEquals(1, started.get(0).data.get("force_join").getAsInt());

        student.getQuizVM().submitQuiz("q7", Collections.singletonMap("1", "A"));
        // The submission is checked on the server side: the wait ends once the room holds a
        // quiz_submit message, which must carry the student's number s1 and map question "1" to
        // "A".
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("quiz_submit").isEmpty());
        JsonObject submitted = run.server.room(ROOM).receivedMessages("quiz_submit").get(0);
        assertEquals("s1", submitted.get("user_number").getAsString());
        assertEquals("A", submitted.getAsJsonObject("solution").get("1").getAsString());

        // The solution "B" differs from the student's "A", so the assertion shows the broadcast
        // carries the teacher's map rather than the submission.
        assertNull(teacher.getQuizVM().requestQuizSolution("q7", Collections.singletonMap("1", "B")));
        StandInRun.await(() -> !solutions.isEmpty());
        assertEquals("B", solutions.get(0).data.getAsJsonObject("solution").get("1").getAsString());
        // Ending the quiz here is what makes the later state reply carry end_flag 1.
        assertNull(teacher.getQuizVM().requestQuizEnd("q7"));
        StandInRun.await(() -> !ended.isEmpty());

        // the student who comes back asks for the quiz state: submitted, with the own answer
        student.getQuizVM().sendQuizReq();
        // The wait requires the latest reply to hold is_submitted, so a reply without that key
        // keeps it waiting.
        StandInRun.await(() -> !state.isEmpty() && state.get(state.size() - 1).data.has("is_submitted"));
        JsonObject res = state.get(state.size() - 1).data;
        assertTrue(res.get("is_submitted").getAsBoolean());
        assertEquals(1, res.get("end_flag").getAsInt());
        // every status the teacher set is kept in the quiz cache broadcast, the latest per quiz
        JsonObject cache = run.server.room(ROOM).broadcastCache("quiz_cache_list").getAsJsonObject("value");
        assertEquals(LPConstants.LPQuizCacheStauts.QUIZ_END.getType(),
                cache.getAsJsonObject("quiz_status_list").get("q7").getAsInt());
    }

    @Test
    public void quizBankSavesListsShowsExportsImportsAndDeletes() throws Exception {
        // An empty question list is enough to save; the title is what every later lookup compares.
        LPQuizModel quiz = new LPQuizModel();
        quiz.title = "Fractions";
        quiz.questionList = new ArrayList<>();
        assertNull(teacher.getQuizVM().saveQuiz(quiz));

        // the save answers in the background: the list shows the quiz once it is kept
        List<LPQuizModel> list = new ArrayList<>();
        // The lambda fetches the list again on each poll, since an early fetch can come before the
        // save is kept; the wait ends only when a fetch returns the quiz.
        StandInRun.await(() -> {
            list.addAll(StandInRun.first(teacher.getQuizVM().getObservableOfListQuiz()));
            return !list.isEmpty();
        });
        // The id the server gave the saved quiz drives the detail, info, export and delete calls
        // below.
        long id = list.get(0).quizId;
        assertEquals("Fractions", list.get(0).title);

        LPConstants.LPExamQuizType type = LPConstants.LPExamQuizType.EXAM_ALL;
        assertEquals("Fractions", StandInRun.first(teacher.getQuizVM().getObservableOfQuizDetail(id, type)).title);
        // Quiz info is asked by the student, since the same request from the teacher is refused.
        assertEquals("Fractions", StandInRun.first(student.getQuizVM().getObservableOfQuizInfo(id)).title);
        String url = StandInRun.first(teacher.getQuizVM().getObservableOfExportUrl(id, type));
        assertTrue(url, url.startsWith(run.server.getWebUrl()));

        // The import is given a path to a file of three arbitrary bytes and still reports true in
        // this run.
        File sheet = File.createTempFile("quiz", ".xlsx");
        Files.write(sheet.toPath(), new byte[]{1, 2, 3});
        assertTrue(StandInRun.first(teacher.getQuizVM().importExcel(sheet.getAbsolutePath())));

        // After the delete the list comes back empty, so the bank held only this quiz.
        assertTrue(StandInRun.first(teacher.getQuizVM().deleteQuiz(id)));
        assertTrue(StandInRun.first(teacher.getQuizVM().getObservableOfListQuiz()).isEmpty());
    }

    @Test
    public void studentIsRefusedTheTeachersQuizRequests() {
        // Each teacher request made by a student gives -13, as a returned LPError or as an
        // observable error with the same message.
        LPError start = student.getQuizVM().requestQuizStart("q1", false);
        assertEquals(-13, start.getCode());
        assertEquals(-13, student.getQuizVM().requestQuizEnd("q1").getCode());
        assertEquals(-13, student.getQuizVM().requestQuizSolution("q1", null).getCode());
        LPError save = student.getQuizVM().saveQuiz(new LPQuizModel());
        assertEquals(-13, save.getCode());
        assertEquals("权限错误", save.getMessage());
        assertEquals("权限错误", errorOf(student.getQuizVM().getObservableOfListQuiz()));
        assertEquals("权限错误", errorOf(student.getQuizVM().deleteQuiz(1)));
        // the quiz info is the other way round: a student's request, refused to the teacher
        assertEquals("权限错误", errorOf(teacher.getQuizVM().getObservableOfQuizInfo(1)));
        // None of the refused requests reached the server.
        assertTrue(run.server.room(ROOM).receivedMessages("quiz_start_trigger").isEmpty());
    }

    @Test
    public void surveyIsReceivedAnsweredCountedAndClosed() {
        List<ISurveyReceiveModel> received = new ArrayList<>();
        List<ISurveyStatisticModel> counts = new ArrayList<>();
        List<IPreviousSurveyModel> previous = new ArrayList<>();
        // One-element array so the lambdas can set it; both onError and onComplete set it.
        boolean[] closed = new boolean[1];
        student.getSurveyVM().getObservableOfSurveyReceive().subscribe(received::add);
        teacher.getSurveyVM().getObservableOfAnswerStatistic().subscribe(counts::add);
        student.getSurveyVM().getObservableOfSurveyClose().subscribe(v -> { }, e -> closed[0] = true, () -> closed[0] = true);

        // The server pushes survey 5 with one question and one option, which the student's receive
        // stream parses into ISurveyReceiveModel.
        run.server.room(ROOM).push(LPJsonUtils.toJsonObject("{\"message_type\":\"survey_receive\",\"id\":5,"
                + "\"survey_list\":[{\"order\":1,\"question\":\"Pace?\",\"option_list\":[{\"key\":\"A\",\"value\":\"fine\"}]}]}"));
        StandInRun.await(() -> !received.isEmpty());
        assertEquals(5, received.get(0).getId());
        assertEquals("Pace?", received.get(0).getSurveyList().get(0).getQuestion());
        assertEquals("fine", received.get(0).getSurveyList().get(0).getOptionList().get(0).getValue());

        // One answer choosing "A" gives the teacher's statistic answerCount 1 and a count of 1 for
        // "A".
        student.getSurveyVM().sendAnswer(5, "A", "1", Collections.singletonList("A"), 0);
        StandInRun.await(() -> !counts.isEmpty());
        assertTrue(counts.get(0) instanceof LPSurveyStatisticModel);
        assertEquals(5, counts.get(0).getSurveyId());
        assertEquals(1, counts.get(0).getAnswerCount());
        assertEquals(Integer.valueOf(1), counts.get(0).getChoiceCount().get("A"));

        // the call sends its request before its stream is subscribed, and a reply reaches only the
        // subscribers present when it comes back: hold the stream, then ask once more
        student.getSurveyVM().requestPreviousSurvey("s1").subscribe(previous::add);
        student.getSurveyVM().requestPreviousSurvey("s1");
        StandInRun.await(() -> !previous.isEmpty());
        assertEquals("Pace?", previous.get(0).getPreviousSurvey().get(0).getQuestion());
        // The previous survey keeps the answer count from the answer sent above.
        assertEquals(1, ((com.baijiayun.livecore.models.LPSurveyModel) previous.get(0).getPreviousSurvey().get(0)).answerCount);

        // the close stream maps each message to a null Void, which RxJava 2 hands on as an error:
        // either way the subscriber is told
        run.server.room(ROOM).push(LPJsonUtils.toJsonObject("{\"message_type\":\"survey_close_receive\"}"));
        StandInRun.await(() -> closed[0]);
    }

    /**
     * Subscribes with a no-op onNext and keeps the error's message; the message is read as soon as
     * subscribe returns, so it is null unless the error is delivered during subscribe.
     */
    private static String errorOf(io.reactivex.Observable<?> observable) {
        String[] message = new String[1];
        observable.subscribe(v -> { }, e -> message[0] = e.getMessage());
        return message[0];
    }
}
