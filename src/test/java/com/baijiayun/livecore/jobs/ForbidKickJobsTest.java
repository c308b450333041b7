/*
 * Runs forbid-chat, forbid-all, forbid list, kick-out and blacklist flows through LiveRoom calls,
 * each test entering its own users into one room number. Outcomes are read three ways: observables
 * subscribed before the action, error lists from StandInRun.errorsOf, and server-side records on
 * run.server such as received message names, chat history and online users. A refused action is
 * checked both by the error code the caller gets and by the absence of the matching message at the
 * server. Since run is rebuilt in setUp and closed in tearDown, each test starts with an empty
 * room.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.support.StandInRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Forbidding chat, kicking out and the blacklist, run as a caller runs them. */
@RunWith(RobolectricTestRunner.class)
public class ForbidKickJobsTest {

    private static final long ROOM = 20240801L;

    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        // Users are entered inside each test rather than here, so a test can let someone join
        // late.
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void forbiddenStudentIsRefusedAndEveryoneHearsIt() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        LiveRoom other = run.enter(ROOM, "s2", "Student Zhao", StandInRun.ROLE_STUDENT);
        List<Boolean> self = new ArrayList<>();
        student.getObservableOfIsSelfChatForbid().subscribe(self::add);
        List<IForbidChatModel> heard = new ArrayList<>();
        other.getObservableOfForbidChat().subscribe(heard::add);
        // Taken before the send so that the refusal of the later message is captured.
        List<LPError> refused = StandInRun.errorsOf(student);

        // forbidChat returns null when accepted; 600 is the duration that getDuration reads back
        // below.
        assertEquals(null, teacher.forbidChat(student.getCurrentUser(), 600));
        // Waiting for true on the student and a broadcast on the other student makes sure both
        // sides saw the forbid before the send.
        StandInRun.await(() -> self.contains(true) && !heard.isEmpty());
        // Refused at the client: exactly one error with code -19 and a fixed message, and no
        // message_send reaches the server.
        student.getChatVM().sendMessage("may I speak?");

        assertEquals("s1", heard.get(0).getForbidUser().getNumber());
        assertEquals(600, heard.get(0).getDuration());
        assertEquals(1, refused.size());
        assertEquals(-19, refused.get(0).getCode());
        assertEquals("您已经被禁言了", refused.get(0).getMessage());
        assertTrue(run.server.room(ROOM).receivedMessages("message_send").isEmpty());

        // A duration of 0 lifts the forbid; the await checks the newest value, since self still
        // holds the earlier true.
        teacher.forbidChat(student.getCurrentUser(), 0);
        StandInRun.await(() -> self.get(self.size() - 1) == Boolean.FALSE);
        List<IMessageModel> got = new ArrayList<>();
        // Subscribing on the other student before the send, then seeing one message, shows the
        // student's chat flows again.
        StandInRun.chat(other).getObservableOfReceiveMessage().subscribe(got::add);
        student.getChatVM().sendMessage("thank you");
        StandInRun.await(() -> got.size() == 1);
    }

    @Test
    public void forbidAllStopsStudentsNotTeachersAndReachesLateComers() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<LPRoomForbidChatResult> status = new ArrayList<>();
        student.getObservableOfForbidAllChatStatus().subscribe(status::add);
        List<LPError> refused = StandInRun.errorsOf(student);

        teacher.requestForbidAllChat(true);
        // Both the getter and at least one status event are awaited, so the status list below is
        // not empty.
        StandInRun.await(() -> student.getForbidAllChatStatus() && !status.isEmpty());
        student.getChatVM().sendMessage("hello?");
        teacher.getChatVM().sendMessage("Quiet, please");
        // Created between the two teacher sends, this list covers the private send and anything
        // later.
        List<LPError> teacherRefused = StandInRun.errorsOf(teacher);
        teacher.getChatVM().sendMessageToUser(null, "Turn to page 3", "a1");
        // A student who enters after forbid-all was switched on must still see it as on; the next
        // line waits for that.
        LiveRoom late = run.enter(ROOM, "s2", "Student Zhao", StandInRun.ROLE_STUDENT);
        StandInRun.await(late::getForbidAllChatStatus);
        // Two chat history entries are awaited, the first being the teacher's public message; the
        // student's send was refused at the client.
        StandInRun.await(() -> run.server.room(ROOM).chatHistory().size() == 2);
        assertTrue(teacherRefused.isEmpty());

        assertTrue(status.get(status.size() - 1).isForbid);
        // TYPE_ALL marks a room-wide forbid rather than one aimed at a single user.
        assertEquals(LPConstants.LPForbidChatType.TYPE_ALL, status.get(status.size() - 1).type);
        assertEquals(1, refused.size());
        assertEquals("禁言状态不能发送消息", refused.get(0).getMessage());
        assertEquals("Quiet, please", run.server.room(ROOM).chatHistory().get(0).get("content").getAsString());

        teacher.requestForbidAllChat(false);
        // Lifting the forbid must clear it for both the early and the late student.
        StandInRun.await(() -> !student.getForbidAllChatStatus() && !late.getForbidAllChatStatus());
    }

    @Test
    public void forbidListNamesTheForbiddenUsers() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<LPResRoomForbidListModel> lists = new ArrayList<>();
        teacher.getObservableOfForbidList().subscribe(lists::add);
        teacher.forbidChat(student.getCurrentUser(), 300);
        // Waiting until the server has the forbid trigger makes sure the list request below is
        // answered after the forbid was recorded.
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("message_send_forbid_trigger").isEmpty());

        teacher.requestForbidList();
        StandInRun.await(() -> !lists.isEmpty());

        assertEquals(1, lists.get(0).forbidList.size());
        assertEquals("s1", lists.get(0).forbidList.get(0).getForbidUser().getNumber());
        // Checked against a margin below the 300 set rather than for equality, so the value may
        // have dropped by the time the list is built.
        assertTrue(lists.get(0).forbidList.get(0).getDuration() > 290);
    }

    @Test
    public void studentMayNotForbidListOrKick() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<LPError> refused = StandInRun.errorsOf(student);

        student.forbidChat(teacher.getCurrentUser(), 60);
        student.requestForbidList();
        student.requestKickOutUser(teacher.getCurrentUser().getUserId());
        student.requestForbidAllChat(true);

        // Counted without waiting, so all four refusals arrive during the calls; each carries code
        // -13.
        assertEquals(4, refused.size());
        for (LPError error : refused) assertEquals(-13, error.getCode());
        assertTrue(run.server.room(ROOM).receivedMessages("message_send_forbid_trigger").isEmpty());
        assertTrue(run.server.room(ROOM).receivedMessages("get_forbid_list").isEmpty());
        // The kick-out request travels as command_send, so its absence shows the kick never left
        // the student.
        assertTrue(run.server.room(ROOM).receivedMessages("command_send").isEmpty());
        assertTrue(run.server.room(ROOM).receivedMessages("message_send_forbid_all_trigger").isEmpty());
    }

    @Test
    public void kickedUserLeavesAndTheBlacklistIsReadAndFreed() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<LPError> kicked = new ArrayList<>();
        student.getObservableOfKickOutWithError().subscribe(kicked::add);
        List<LPResRoomBlockedUserModel> blocked = new ArrayList<>();
        teacher.getObservableOfBlockedUser().subscribe(blocked::add);
        List<List<IUserModel>> blacklist = new ArrayList<>();
        // Each emitted list is copied, so later emissions do not change the snapshots held here.
        teacher.getOnlineUserVM().getObservableOfBlockedUserList().subscribe(list -> blacklist.add(new ArrayList<>(list)));

        // The one-argument kick also blocks: the student gets code -21, the teacher a blocked-user
        // event and a blacklist of one.
        teacher.requestKickOutUser(student.getCurrentUser().getUserId());
        StandInRun.await(() -> !kicked.isEmpty() && student.isQuit() && !blocked.isEmpty()
                && teacher.getOnlineUserVM().getBlockedUserList().size() == 1);
        // The server's online list drops to the teacher alone.
        StandInRun.await(() -> run.server.room(ROOM).onlineUsers().size() == 1);

        assertEquals(-21, kicked.get(0).getCode());
        assertEquals("s1", blocked.get(0).blockedUser.getNumber());
        assertEquals("s1", teacher.getOnlineUserVM().getBlockedUserList().get(0).getNumber());
        // Entering again with the same number through LiveSDK.enterRoom fails with the same -21
        // while the user is blocked.
        StandInRun.Launch again = run.launch(listener -> LiveSDK.enterRoom(run.app,
                run.server.launchUrl(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT), listener));
        assertEquals(-21, again.error.getCode());

        // freeBlockedUser takes the user number, the same "s1" the blacklist reports.
        teacher.getOnlineUserVM().freeBlockedUser("s1");
        StandInRun.await(() -> teacher.getOnlineUserVM().getBlockedUserList().isEmpty());
        assertTrue(blacklist.get(blacklist.size() - 1).isEmpty());
        // The entry refused above is made again after the user is freed.
        run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
    }

    @Test
    public void kickWithoutBlockOnlyLogsOut() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<LPError> kicked = new ArrayList<>();
        student.getObservableOfKickOutWithError().subscribe(kicked::add);

        // With false as second argument the kick does not block: the code is -62 instead of -21,
        // and entering again right after is accepted.
        teacher.requestKickOutUser(student.getCurrentUser().getUserId(), false);
        StandInRun.await(() -> !kicked.isEmpty() && student.isQuit());

        assertEquals(-62, kicked.get(0).getCode());
        run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
    }
}
