/*
 * Tests the tool box features of a live room: answer sheets, answer racer, timers, red packets,
 * lotteries, awards, roll call, random pick, attention detection, questions, web pages and custom
 * broadcasts. Each test puts a teacher LiveRoom and a student LiveRoom into one server room of a
 * StandInRun. It subscribes lists to the rooms' observables, fires a request from one side, and
 * blocks in StandInRun.await until a list fills. It then checks the payloads, the messages the
 * server received, or the error codes. Changes to room data or partner config are made on the
 * server before entering the rooms meant to see them, and quit closes the run after every test.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tool box (answer sheet, racer, timers, red packet, lottery, awards, roll call, ...). */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxJobsTest {

    /**
     * The one room id every test enters and looks up through run.server.room, so the teacher, the
     * student and any later rooms of a test all meet in the same server room.
     */
    private static final long ROOM = 20250027L;

    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;
    /**
     * Collects every error the student room reports to its listener; tests count its size to know
     * how many student requests were refused. JUnit 4 builds a new instance per test, so the list
     * starts empty each time.
     */
    private final List<LPError> studentErrors = new ArrayList<>();

    /**
     * Shared setup for tests that need no config change: a fresh run, then teacher "t1" and
     * student "s1". Tests that must change room data or partner config first build the run and
     * enter the rooms themselves instead.
     */
    private void enter() throws Exception {
        run = new StandInRun();
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        // Only the student's errors are captured; a teacher refusal would go unseen by these
        // tests.
        student.setOnLiveRoomListener(studentErrors::add);
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void quit() throws Exception {
        // The null check covers a test that failed before creating the run, so teardown does not
        // throw and hide the real failure.
        if (run != null) run.close();
    }

    /**
     * Builds an answer sheet of 60 seconds with one option per argument, in order, setting both
     * isRight and isCorrect to that argument. For example, sheet(true, false) gives option A right
     * and option B wrong; no arguments give an empty option list.
     */
    private static LPAnswerModel sheet(boolean... right) {
        LPAnswerModel answer = new LPAnswerModel();
        answer.duration = 60;
        answer.options = new ArrayList<>();
        for (boolean isRight : right) {
            LPAnswerSheetOptionModel option = new LPAnswerSheetOptionModel();
            // The label comes from the option count before the add: the first option sees size 0
            // and gets 'A', the second sees 1 and gets 'B'. Past 26 options the labels run beyond
            // 'Z' into the following characters.
            option.text = String.valueOf((char) ('A' + answer.options.size()));
            option.isRight = isRight;
            option.isCorrect = isRight;
            answer.options.add(option);
        }
        return answer;
    }

    /**
     * Uses the small-group room type, set on the class data before either room enters, so that the
     * start, submit, end and pull all take the room-server path. The student's choice and time
     * used must reach the teacher's counts and the pulled record unchanged.
     */
    @Test
    public void answerSheetStartsIsAnsweredCountedEndedAndPulled() throws Exception {
        run = new StandInRun();
        // a small-group room runs the answer sheet through the room server
        run.server.room(ROOM).classData().addProperty("type", LPConstants.LPRoomType.NewSmallGroup.getType());
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        List<LPAnswerModel> started = new ArrayList<>();
        List<LPAnswerModel> updates = new ArrayList<>();
        List<LPAnswerEndModel> ended = new ArrayList<>();
        List<Map<Object, LPAnswerRecordModel>> pulled = new ArrayList<>();
        student.getToolBoxVM().getObservableOfAnswerStart().subscribe(started::add);
        student.getToolBoxVM().getObservableOfAnswerEnd().subscribe(ended::add);
        teacher.getToolBoxVM().getObservableOfAnswerUpdate().subscribe(updates::add);
        teacher.getToolBoxVM().getObservableOfAnswerPullRes().subscribe(pulled::add);

        teacher.getToolBoxVM().requestAnswerStart(sheet(true, false));
        StandInRun.await(() -> !started.isEmpty());
        LPAnswerModel answer = started.get(0);
        // Picking option A, the one sheet(true, false) marks right, is what makes both the submit
        // count and the correct count 1 below.
        answer.options.get(0).isActive = true;
        // The 7 passed here is the time used; it comes back as record.timeUsed in the pulled
        // result.
        assertTrue(student.getToolBoxVM().submitAnswers(answer, 7));
        StandInRun.await(() -> !updates.isEmpty());
        assertEquals(1, updates.get(0).userSubmitCount);
        assertEquals(1, updates.get(0).userCorrectCount);
        assertEquals(1, updates.get(0).options.get(0).selectedCount);

        teacher.getToolBoxVM().requestAnswerEnd(false, 0);
        StandInRun.await(() -> !ended.isEmpty());
        assertFalse(ended.get(0).isRevoke);
        // The pull uses the id from the model the student received, not the sheet the teacher
        // built, because the id is only filled in on the way.
        teacher.getToolBoxVM().requestAnswerPullReq(answer.id);
        StandInRun.await(() -> !pulled.isEmpty());
        // The pulled map is keyed by the user's number.
        LPAnswerRecordModel record = pulled.get(0).get("s1");
        assertEquals("s1", record.user.getNumber());
        assertTrue(record.options.get(0).isActive);
        assertFalse(record.options.get(1).isActive);
        assertEquals(7, record.timeUsed);
    }

    /**
     * In a plain room the sheet goes by broadcast. The student's start is refused through the
     * error listener rather than by a return value, and the teacher's start reaches the student
     * stamped with the teacher's user id.
     */
    @Test
    public void answerSheetInAPlainRoomGoesByBroadcastAndIsTeacherOnly() throws Exception {
        enter();
        List<LPAnswerModel> started = new ArrayList<>();
        List<LPAnswerEndModel> ended = new ArrayList<>();
        student.getToolBoxVM().getObservableOfAnswerStart().subscribe(started::add);
        student.getToolBoxVM().getObservableOfAnswerEnd().subscribe(ended::add);
        student.getToolBoxVM().requestAnswerStart(sheet(true));
        // The refusal arrives asynchronously, so the test waits on the listener list before
        // reading the code.
        StandInRun.await(() -> !studentErrors.isEmpty());
        assertEquals(-13, studentErrors.get(0).getCode());

        teacher.getToolBoxVM().requestAnswerStart(sheet(false, true));
        StandInRun.await(() -> !started.isEmpty());
        assertTrue(started.get(0).options.get(1).isRight);
        assertEquals(teacher.getCurrentUser().getUserId(), started.get(0).userId);
        teacher.getToolBoxVM().requestAnswerEnd(false, 0);
        StandInRun.await(() -> !ended.isEmpty());
    }

    /**
     * The winner must be the student whose participation the server holds before the teacher ends
     * the racer.
     */
    @Test
    public void answerRacerEndsWithTheFirstWhoTookPart() throws Exception {
        enter();
        List<LPAnswerRacerStartModel> started = new ArrayList<>();
        List<LPAnswerRacerEndModel> ended = new ArrayList<>();
        student.getToolBoxVM().getObservableOfAnswerRacerStart().subscribe(started::add);
        student.getToolBoxVM().getObservableOfAnswerRacerEnd().subscribe(ended::add);
        // a student's start is not sent at all
        student.getToolBoxVM().requestAnswerRacerStart(3);
        teacher.getToolBoxVM().requestAnswerRacerStart(3);
        StandInRun.await(() -> !started.isEmpty());
        assertEquals(3, started.get(0).prepareTime);
        // Exactly one start trigger on the server proves the student's earlier start never left
        // the client, since both calls used the same prepare time.
        assertEquals(1, run.server.room(ROOM).receivedMessages("answer_racer_start_trigger").size());

        student.getToolBoxVM().requestAnswerRacerParticipate(student.getCurrentUser());
        // Waiting for the server to hold the participation orders it before the end; without the
        // wait the end could be requested first and the winner check would race.
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("answer_racer_participate_trigger").isEmpty());
        teacher.getToolBoxVM().requestAnswerRacerEnd(false);
        StandInRun.await(() -> !ended.isEmpty());
        assertEquals("s1", ended.get(0).winner.getNumber());
    }

    /**
     * Covers two timer kinds. The plain timer is started, read back from the cache with the time
     * left, and revoked. The countdown timer is started, paused and ended. Student attempts at
     * either are refused.
     */
    @Test
    public void timersStartRevokeAreCachedAndCountDown() throws Exception {
        enter();
        List<LPTimerModel> timers = new ArrayList<>();
        List<LPDataUserModel> revoked = new ArrayList<>();
        List<LPBJTimerModel> countdown = new ArrayList<>();
        List<Boolean> countdownEnded = new ArrayList<>();
        student.getToolBoxVM().getObservableOfTimerStart().subscribe(timers::add);
        student.getToolBoxVM().getObservableOfTimerRevoke().subscribe(revoked::add);
        // Start and pause both feed the countdown list, so size 1 marks the start and size 2 the
        // pause.
        student.getToolBoxVM().getObservableOfBJTimerStart().subscribe(countdown::add);
        student.getToolBoxVM().getObservableOfBJTimerPause().subscribe(countdown::add);
        student.getToolBoxVM().getObservableOfBJTimerEnd().subscribe(countdownEnded::add);

        LPTimerModel timer = new LPTimerModel();
        // The duration lives on the value bean, so it must be created before it is set.
        timer.value = new LPTimerModel.ValueBean();
        timer.value.duration = 300;
        teacher.getToolBoxVM().requestTimerStart(timer);
        StandInRun.await(() -> !timers.isEmpty());
        assertEquals(300, timers.get(0).value.duration);
        // the cached timer gives the time left
        student.getToolBoxVM().requestTimerCache();
        StandInRun.await(() -> timers.size() == 2);
        // The cached timer reports time left, not the original 300; the 290 lower bound leaves ten
        // seconds for the time between start and cache request.
        assertTrue(timers.get(1).value.duration > 290 && timers.get(1).value.duration <= 300);
        teacher.getToolBoxVM().requestTimerRevoke();
        StandInRun.await(() -> !revoked.isEmpty());

        teacher.getToolBoxVM().requestBJTimerStart(60, 60, true);
        StandInRun.await(() -> countdown.size() == 1);
        assertTrue(countdown.get(0).isCountDown());
        teacher.getToolBoxVM().requestBJTimerPause(40, 60, true);
        StandInRun.await(() -> countdown.size() == 2);
        assertEquals("pause", countdown.get(1).action);
        // The pause's first argument, 40, is what comes back as current.
        assertEquals(40, countdown.get(1).current);
        teacher.getToolBoxVM().requestBJTimerEnd();
        StandInRun.await(() -> !countdownEnded.isEmpty());

        // a student's timer is refused with the room error
        student.getToolBoxVM().requestTimerStart(timer);
        student.getToolBoxVM().requestBJTimerEnd();
        // Two errors are expected, one each for the student's timer start and countdown end.
        StandInRun.await(() -> studentErrors.size() == 2);
        assertEquals(-13, studentErrors.get(0).getCode());
        // Only one tool_timer_start broadcast reached the server, the teacher's, so the student's
        // start was stopped on the client.
        assertEquals(1, run.server.room(ROOM).receivedMessages("broadcast_send").stream()
                .filter(m -> "tool_timer_start".equals(m.get("key").getAsString())).count());
    }

    /**
     * Follows one packet from creation through push, grab, server rank list, broadcast ranking and
     * the student's own total.
     */
    @Test
    public void redPacketIsPublishedGrabbedRankedAndCounted() throws Exception {
        enter();
        LPShortResult created = StandInRun.first(teacher.requestPublishRedPacket(2, 10, 30));
        // The new packet's id is read as a string from the result data; the grab and rank calls
        // below need it parsed to an int.
        String id = ((JsonObject) created.data).get("id").getAsString();
        List<LPRedPacketModel> packets = new ArrayList<>();
        student.getObservableOfRedPacket().subscribe(packets::add);
        teacher.requestRedPacket(new LPRedPacketModel(id, 30));
        StandInRun.await(() -> !packets.isEmpty());
        // Besides the observable, the student room keeps the pushed packet and returns it by id.
        assertEquals(id, student.getRedPacketModel(id).id);

        LPShortResult grabbed = StandInRun.first(student.requestCloudRobRedPacket(Integer.parseInt(id)));
        int amount = ((JsonObject) grabbed.data).get("amount").getAsInt();
        // Only the bounds of the grabbed amount are checked, because its exact value is not fixed
        // by the test.
        assertTrue(amount >= 1 && amount <= 9);
        LPShortResult ranks = StandInRun.first(teacher.requestCloudRedPacketRankList(Integer.parseInt(id)));
        assertEquals("s1", ((JsonObject) ranks.data).getAsJsonArray("list").get(0).getAsJsonObject().get("number").getAsString());
        // the teacher shows the ranking to the room
        List<RedPacketTopList> rankings = new ArrayList<>();
        student.getObservableOfRedPacketRankList().subscribe(rankings::add);
        // The ranking is sent as a raw JSON broadcast with the grabbed amount spliced in, and the
        // student's model maps its userNumber to user_number.
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"broadcast_send\",\"key\":\"interaction_red_packet_ranking_list\","
                + "\"value\":{\"list\":[{\"rankId\":1,\"userNumber\":\"s1\",\"userName\":\"Student\",\"coin\":" + amount + "}]}}");
        StandInRun.await(() -> !rankings.isEmpty());
        assertEquals("s1", rankings.get(0).list.get(0).user_number);
        assertEquals(amount, rankings.get(0).list.get(0).coin);
        LPShortResult mine = StandInRun.first(student.requestRedPacketStudent());
        // The student grabbed once, so the total equals that single amount.
        assertEquals(amount, ((JsonObject) mine.data).get("total_amount").getAsInt());
    }

    /**
     * Each refusal shows up as an error on the returned observable, read through errorCode. The
     * switch check only applies to a room entered after enable_red_packet is set to 0, which is
     * why a second teacher is entered for it.
     */
    @Test
    public void redPacketPublishChecksRoleArgumentsAndSwitch() throws Exception {
        enter();
        assertEquals(-28, errorCode(student.requestPublishRedPacket(2, 10, 30)));
        assertEquals(-6, errorCode(teacher.requestPublishRedPacket(5, 3, 30)));
        run.server.room(ROOM).partnerConfig().addProperty("enable_red_packet", 0);
        LiveRoom other = run.enter(ROOM, "t2", "Other", StandInRun.ROLE_TEACHER);
        assertEquals(-13, errorCode(other.requestPublishRedPacket(2, 10, 30)));
    }

    /**
     * Lottery messages are pushed straight from the server. The command lottery's result lists the
     * student only after the server has the student's hit. The standard lottery's end also names
     * the student, and saving a result succeeds with errNo 0.
     */
    @Test
    public void lotteriesReachTheStudentAndTheResultIsSentBack() throws Exception {
        enter();
        List<LPCommandLotteryModel> begun = new ArrayList<>();
        List<LPLotteryResultModel> results = new ArrayList<>();
        student.getToolBoxVM().getObservableOfCommandLotteryStart().subscribe(begun::add);
        student.getToolBoxVM().getObservableOfLottery().subscribe(results::add);

        run.server.room(ROOM).push(LPJsonUtils.toJsonObject(
                "{\"message_type\":\"command_lottery_begin\",\"command\":\"hello\",\"duration\":60,\"lottery_type\":1}"));
        StandInRun.await(() -> !begun.isEmpty());
        assertEquals("hello", begun.get(0).command);
        student.getToolBoxVM().requestCommandLottery("s1");
        // Waiting for the hit request on the server orders it before the abort, whose result must
        // list the student.
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("command_lottery_hit_req").isEmpty());
        run.server.room(ROOM).push(LPJsonUtils.toJsonObject("{\"message_type\":\"command_lottery_abort\",\"lottery_name\":\"pen\"}"));
        StandInRun.await(() -> !results.isEmpty());
        assertEquals("s1", results.get(0).hitList.get(0).getNumber());

        run.server.room(ROOM).push(LPJsonUtils.toJsonObject("{\"message_type\":\"standard_lottery_end\",\"lottery_name\":\"book\"}"));
        StandInRun.await(() -> results.size() == 2);
        assertEquals("s1", results.get(1).hitList.get(0).getNumber());

        LPShortResult saved = StandInRun.first(student.getToolBoxVM().sendLotteryResult(7, "book", "room 3"));
        assertEquals(0, saved.errNo);
    }

    /**
     * A user award and two group awards are sent by the teacher. The user count of 2 must show on
     * the student's stream and cached value, and the two awards to group 3 must add up to 2 in
     * both the group info and the teacher's group map.
     */
    @Test
    public void awardsGoToAUserAndToAGroupAndAreCounted() throws Exception {
        enter();
        List<LPInteractionAwardModel> awards = new ArrayList<>();
        List<LPGroupAwardModel> groupAwards = new ArrayList<>();
        List<LPGroupInfoAwardModel> groupCounts = new ArrayList<>();
        student.getObservableOfAward().subscribe(awards::add);
        student.getToolBoxVM().getObservableOfGroupAward().subscribe(groupAwards::add);
        teacher.getToolBoxVM().getObservableOfGroupInfoAward().subscribe(groupCounts::add);

        HashMap<String, LPAwardUserInfo> record = new HashMap<>();
        record.put("s1", new LPAwardUserInfo("Student", 0, 2));
        teacher.requestAward("s1", "like", record);
        StandInRun.await(() -> !awards.isEmpty());
        // Reads the last award emitted, so any earlier emission on the stream does not affect the
        // check.
        assertEquals(2, awards.get(awards.size() - 1).value.getRecordAward().get("s1").count);
        assertEquals(2, (int) student.getAwardValue().value.record.get("s1"));

        teacher.getToolBoxVM().requestGroupAward(3, "Blue");
        // Sending the same group award twice is what makes the counted total 2 below.
        teacher.getToolBoxVM().requestGroupAward(3, "Blue");
        StandInRun.await(() -> groupAwards.size() == 2);
        assertEquals(3, groupAwards.get(0).group);
        teacher.getToolBoxVM().requestGroupInfoAward();
        // The wait also requires a non-empty group list, so an earlier emission with no groups is
        // passed over.
        StandInRun.await(() -> !groupCounts.isEmpty() && !groupCounts.get(groupCounts.size() - 1).groups.isEmpty());
        assertEquals(2, groupCounts.get(groupCounts.size() - 1).groups.get(0).count);
        assertEquals(2, (int) teacher.getToolBoxVM().getAwardGroupMap().get(3));
    }

    /**
     * The teacher's listener does nothing on its own but is set for the roll call; the student's
     * listener answers at once through callback.call(). The result lists the student in ackList
     * and nobody in nackList.
     */
    @Test
    public void rollCallIsAnsweredAndTheTeacherGetsTheResult() throws Exception {
        enter();
        List<LPRoomRollCallResultModel> results = new ArrayList<>();
        teacher.getToolBoxVM().getObservableOfRollCallResult().subscribe(results::add);
        teacher.getToolBoxVM().setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int duration, RollCall callback) {
            }

            @Override
            public void onRollCallTimeOut() {
            }
        });
        student.setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int duration, RollCall callback) {
                callback.call();
            }

            @Override
            public void onRollCallTimeOut() {
            }
        });
        // the teacher's own timer ends the roll call after its duration
        teacher.getToolBoxVM().startRollCall(1);
        StandInRun.await(() -> !results.isEmpty());
        assertEquals("s1", results.get(0).ackList.get(0).number);
        assertTrue(results.get(0).nackList.isEmpty());
        assertEquals("s1", teacher.getToolBoxVM().getCacheRollCallResult().ackList.get(0).number);
    }

    /**
     * With one student in the room, the pick must be s1 and the name list must hold only
     * "Student".
     */
    @Test
    public void randomPickNamesAStudent() throws Exception {
        enter();
        List<LPRandomSelectValueModel> picks = new ArrayList<>();
        student.getObservableOfRandomSelect().subscribe(picks::add);
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"random_select_req\"}");
        StandInRun.await(() -> !picks.isEmpty());
        assertEquals("s1", picks.get(0).selectUser.getNumber());
        assertEquals(Collections.singletonList("Student"), Arrays.asList(picks.get(0).nameList));
    }

    /**
     * The end reaches the teacher after the one-unit duration with no end request. It counts the
     * single report the student sent and lists that student.
     */
    @Test
    public void attentionDetectionStartsIsReportedAlertsAndEnds() throws Exception {
        enter();
        List<LPJsonModel> started = new ArrayList<>();
        List<String> alerts = new ArrayList<>();
        List<LPAttentionEndModel> ended = new ArrayList<>();
        student.getToolBoxVM().getObservableOfAttentionDetection().subscribe(started::add);
        student.getToolBoxVM().getObservableOfAttentionAlert().subscribe(alerts::add);
        teacher.getToolBoxVM().getObservableOfAttentionEnd().subscribe(ended::add);

        teacher.getToolBoxVM().requestAttentionDetection(1);
        StandInRun.await(() -> !started.isEmpty());
        student.getToolBoxVM().requestAttentionReport(true, (LPUserModel) student.getCurrentUser());
        LPAttentionAlertModel alert = new LPAttentionAlertModel();
        alert.content = "look here";
        alert.to = Collections.singletonList("s1");
        // The method name is used as the room declares it.
        teacher.getToolBoxVM().requestAttendtionAlert(alert);
        StandInRun.await(() -> !alerts.isEmpty());
        assertEquals("look here", alerts.get(0));
        StandInRun.await(() -> !ended.isEmpty());
        assertEquals(1, ended.get(0).countUserDetected);
        assertEquals("s1", ended.get(0).userList.get(0).getNumber());
    }

    /**
     * Question answering is enabled before anyone enters, and only the student enters first. A
     * blank question and a question after the forbid are refused by return value, and a teacher
     * entering later loads the question that was already asked.
     */
    @Test
    public void questionsAreAskedPublishedPagedAndForbidden() throws Exception {
        run = new StandInRun();
        run.server.room(ROOM).partnerConfig().addProperty("enable_live_question_answer", 1);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        List<List<LPQuestionPullResItem>> teacherQueue = new ArrayList<>();
        List<LPQuestionPubModel> published = new ArrayList<>();
        List<Boolean> forbidden = new ArrayList<>();
        student.getObservableOfQuestionPublish().subscribe(published::add);
        student.getObservableOfQuestionForbidStatus().subscribe(forbidden::add);

        // A question of only whitespace is refused by its returned error code, with nothing sent.
        assertEquals(-29, student.sendQuestion("  ").getCode());
        // A null return means the question was accepted; the wait below confirms it reached the
        // server.
        assertNull(student.sendQuestion("Why is the sky blue?"));
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("question_send_req").isEmpty());
        // a teacher who enters after the question was asked pulls it, unanswered
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        teacher.getObservableOfQuestionQueue().subscribe(teacherQueue::add);
        assertNull(teacher.loadMoreQuestions());
        StandInRun.await(() -> !teacherQueue.isEmpty());
        // Reads the last queue emission, which holds the one question asked before the teacher
        // entered.
        assertEquals(1, teacherQueue.get(teacherQueue.size() - 1).size());
        String id = teacherQueue.get(teacherQueue.size() - 1).get(0).id;

        teacher.requestQuestionPub(new LPQuestionPubTriggerModel(id, 1, "Scattering", teacher.getCurrentUser()));
        StandInRun.await(() -> !published.isEmpty());
        assertEquals(id, published.get(0).id);
        // The published reply is the last entry of the question's content list.
        assertEquals("Scattering", published.get(0).content.get(published.get(0).content.size() - 1).content);

        // The forbid is sent as a raw JSON request aimed at student number s1; the student's next
        // question must then be refused.
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"question_switch_forbid_req\",\"switch\":true,\"to\":{\"number\":\"s1\"}}");
        StandInRun.await(() -> forbidden.contains(true));
        assertEquals(-36, student.sendQuestion("Again?").getCode());
    }

    /**
     * The teacher's page must reach the student, stay in the server's broadcast cache and be
     * handed to a late comer. Closing the timer component reaches the student as tool_timer, and
     * the student's own page and close requests are both refused.
     */
    @Test
    public void webPageIsPushedAndAToolIsClosed() throws Exception {
        enter();
        // The student's launch asked for the cached web page, and the empty answer reaches the web
        // page stream as a null, which ends a subscription made before it: wait until it is handled.
        settle(student);
        List<LPWebPageInfoModel> pages = new ArrayList<>();
        List<LPComponentDestroyModel> closed = new ArrayList<>();
        student.getToolBoxVM().getObservableOfWebPageInfo().subscribe(pages::add);
        student.getToolBoxVM().getObservableOfComponentDestroy().subscribe(closed::add);

        LPWebPageInfoModel page = new LPWebPageInfoModel();
        page.url = "https://example.com/lesson";
        page.title = "Lesson";
        teacher.getToolBoxVM().requestOpenWebPage(page);
        StandInRun.await(() -> !pages.isEmpty());
        assertEquals("https://example.com/lesson", pages.get(0).url);
        assertEquals("Lesson", pages.get(0).title);
        // The page is stored in the server's broadcast cache, which is what lets the later room
        // pick it up.
        assertNotNull(run.server.room(ROOM).broadcastCache("web_page_info"));
        assertEquals("https://example.com/lesson", student.getToolBoxVM().getWebPageInfo().url);
        // a late comer gets the page from the broadcast cache
        LiveRoom late = run.enter(ROOM, "s2", "Late", StandInRun.ROLE_STUDENT);
        // The late comer gets the page on entering, with no new request, so the test waits for it
        // to appear.
        StandInRun.await(() -> late.getToolBoxVM().getWebPageInfo() != null);
        assertEquals("https://example.com/lesson", late.getToolBoxVM().getWebPageInfo().url);
        teacher.getToolBoxVM().requestComponentDestroy(LPConstants.ComponentType.Timer);
        StandInRun.await(() -> !closed.isEmpty());
        assertEquals("tool_timer", closed.get(0).value.component);

        student.getToolBoxVM().requestOpenWebPage(new LPWebPageInfoModel());
        student.getToolBoxVM().requestComponentDestroy(LPConstants.ComponentType.Timer);
        StandInRun.await(() -> studentErrors.size() == 2);
        // Two refusals are counted, one per student request; the code is read from the second, the
        // close.
        assertEquals(-13, studentErrors.get(1).getCode());
    }

    /**
     * With no configured keys, a student's broadcast goes out as customcast_send and is accepted.
     * Only a send made with cache true can be read back through the broadcast cache.
     */
    @Test
    public void customBroadcastGoesByCustomCastWithoutConfiguredKeys() throws Exception {
        enter();
        List<LPKVModel> live = new ArrayList<>();
        List<LPKVModel> cached = new ArrayList<>();
        teacher.getObservableOfBroadcast().subscribe(live::add);
        teacher.getObservableOfBroadcastCache().subscribe(cached::add);
        Map<String, Object> value = Collections.singletonMap("score", 5);
        // A null return means the broadcast was accepted; the teacher's live list confirms it
        // arrived.
        assertNull(student.sendBroadcast("game", value, true));
        StandInRun.await(() -> !live.isEmpty());
        assertEquals("game", live.get(0).key);
        assertNull(student.sendBroadcast("game_nocache", value, false));
        StandInRun.await(() -> live.size() == 2);

        assertNull(teacher.requestBroadcastCache("game"));
        StandInRun.await(() -> !cached.isEmpty());
        assertEquals(5, ((com.google.gson.JsonElement) cached.get(0).value).getAsJsonObject().get("score").getAsInt());
        // Only the first send asked for caching, so exactly one customcast_send carries cache
        // true.
        assertEquals(1, run.server.room(ROOM).receivedMessages("customcast_send").stream()
                .filter(m -> m.getAsJsonObject("options").get("cache").getAsBoolean()).count());
        // longer than the 1024 characters allowed
        assertEquals(-26, student.sendBroadcast("game", Collections.singletonMap("text", new String(new char[1100])), false).getCode());
    }

    /**
     * With keys "vote,poll" configured, any other key is refused for both sending and cache
     * requests. A configured key is broadcast only when the teacher sends it, while a student may
     * still read its cache.
     */
    @Test
    public void configuredBroadcastKeysAreWhiteListedAndTeacherOnly() throws Exception {
        run = new StandInRun();
        run.server.room(ROOM).partnerConfig().add("live_custom_broadcast_signal",
                LPJsonUtils.toJsonObject("{\"keys\":\"vote,poll\",\"max_length\":1024}"));
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
        List<LPKVModel> live = new ArrayList<>();
        List<LPKVModel> cached = new ArrayList<>();
        student.getObservableOfBroadcast().subscribe(live::add);
        student.getObservableOfBroadcastCache().subscribe(cached::add);

        // The refusal comes back at once as the returned error, for a send as well as a cache
        // request.
        assertEquals(-25, teacher.sendBroadcast("game", "x", false).getCode());
        assertEquals(-25, teacher.requestBroadcastCache("game").getCode());
        // a student's configured key is accepted but not sent
        assertNull(student.sendBroadcast("vote", Collections.singletonMap("n", 1), true));
        assertNull(teacher.sendBroadcast("vote", Collections.singletonMap("n", 2), true));
        StandInRun.await(() -> !live.isEmpty());
        assertEquals("vote", live.get(0).key);
        assertEquals(1, run.server.room(ROOM).receivedMessages("broadcast_send").stream()
                .filter(m -> "vote".equals(m.get("key").getAsString())).count());
        assertNull(student.requestBroadcastCache("vote"));
        // The wait matches on the key, since the cache list may also hold other entries.
        StandInRun.await(() -> cached.stream().anyMatch(kv -> "vote".equals(kv.key)));
    }

    /** One custom-cast round trip: the replies to what the room sent before have been handled. */
    private static void settle(LiveRoom room) {
        // Subscribes before asking, so the reply cannot be missed, and filters on the "settle" key
        // so that replies to other keys do not end the wait.
        List<LPKVModel> replies = new ArrayList<>();
        room.getObservableOfBroadcastCache().filter(kv -> "settle".equals(kv.key)).subscribe(replies::add);
        room.requestBroadcastCache("settle");
        StandInRun.await(() -> !replies.isEmpty());
    }

    /**
     * Waits for the observable to fail and returns the error code of that failure; values it emits
     * are ignored.
     */
    private static long errorCode(io.reactivex.Observable<?> observable) {
        // A one-element array lets the error callback store the failure, since a lambda can only
        // capture an effectively final local.
        Throwable[] error = new Throwable[1];
        observable.subscribe(v -> { }, e -> error[0] = e);
        StandInRun.await(() -> error[0] != null);
        // The cast expects the failure to be an LPException; any other throwable fails the test
        // with a ClassCastException.
        return ((com.baijiayun.livecore.context.LPException) error[0]).getErrorCode();
    }
}
