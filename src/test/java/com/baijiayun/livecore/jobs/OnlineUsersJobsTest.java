/*
 * Checks the online user list across several clients in one room: paging it in, joins and leaves
 * with the head count, lookups by id and number, user updates, groups, and how LPUserModel decides
 * equality. LPOnlineUsersViewModel.userPageSize is static, so it is read into pageSize when each
 * test instance is built and written back in tearDown; a test that shrinks it leaves later tests
 * unaffected. Joins, leaves and counts reach clients asynchronously, so each is awaited on
 * observer lists or VM lookups before it is asserted.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUsersViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The online user list, joins and leaves, the head count, users by id and number, groups. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUsersJobsTest {
    private StandInRun run;
    /**
     * JUnit builds a new instance for every test, so this captures the value before the test can
     * change it.
     */
    private final int pageSize = LPOnlineUsersViewModel.userPageSize;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        // Restored before closing, so a failed test still leaves the static as it found it.
        LPOnlineUsersViewModel.userPageSize = pageSize;
        run.close();
    }

    /** A late teacher pages the students in; a join and a leave then reach everyone with the head count. */
    @Test
    public void listPagesInAndJoinsLeavesAndCountReachEveryone() {
        LiveRoom s1 = run.enter(7001, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        LiveRoom s2 = run.enter(7001, "s2", "Stu Two", StandInRun.ROLE_STUDENT);
        // The teacher enters last, after both students are already in.
        LiveRoom teacher = run.enter(7001, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        OnlineUserVM users = teacher.getOnlineUserVM();
        // Right after entry the teacher's list holds only the teacher; the two students are not
        // loaded yet.
        assertEquals(1, users.getUserCount());

        // With a page size of 1, each loadMoreUser adds one student: 1 goes to 2, then to 3.
        LPOnlineUsersViewModel.userPageSize = 1;
        users.loadMoreUser();
        StandInRun.await(() -> users.getUserCount() == 2);
        users.loadMoreUser();
        StandInRun.await(() -> users.getUserCount() == 3);
        assertEquals("s1", users.getUserById(s1.getCurrentUser().getUserId()).getNumber());
        assertEquals(s2.getCurrentUser().getUserId(), users.getUserByNumber("s2").getUserId());
        // The teacher's own entry stays at index 0, ahead of the paged students.
        assertEquals(LPConstants.LPUserType.Teacher, users.getUser(0).getType());
        assertNull(users.getUserByNumber("nobody"));

        List<String> ins = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        // s1 observes joins by number and head counts from here on.
        s1.getObservableOfUserIn().subscribe(in -> ins.add(in.getUser().getNumber()));
        s1.getObservableOfUserNumberChange().subscribe(counts::add);
        List<IUserModel> outs = new ArrayList<>();
        users.getObservableOfUserOut().subscribe(outs::add);

        LiveRoom s3 = run.enter(7001, "s3", "Stu Three", StandInRun.ROLE_STUDENT);
        // s3 makes four users, so s1 must see s3 join and a count of 4.
        StandInRun.await(() -> ins.contains("s3") && counts.contains(4));
        // The teacher's list adds s3 on its own schedule, so it is awaited separately.
        StandInRun.await(() -> users.getUserByNumber("s3") != null);
        assertEquals(4, teacher.getCurrentUserCount());

        s3.quitRoom();
        // After the quit, the last count s1 saw falls back to 3.
        StandInRun.await(() -> !outs.isEmpty() && counts.get(counts.size() - 1) == 3);
        assertEquals("s3", outs.get(0).getNumber());
        StandInRun.await(() -> users.getUserByNumber("s3") == null);
        // The server keeps three users online after the quit.
        assertEquals(3, run.server.room(7001).onlineUsers().size());
    }

    /** A student's media state change reaches the teacher's copy of that user. */
    @Test
    public void userUpdateReachesOthers() {
        LiveRoom teacher = run.enter(7002, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(7002, "s1", "Stu One", StandInRun.ROLE_STUDENT);
        List<LPUserModel> updates = new ArrayList<>();
        teacher.getOnlineUserVM().getObservableOfUserUpdate().subscribe(updates::add);

        // The second argument is the video state, as the assertion on videoState shows.
        student.getOnlineUserVM().requestUserUpdate(LPConstants.MediaState.Normal, LPConstants.MediaState.PermissionDeny);
        StandInRun.await(() -> !updates.isEmpty());
        assertEquals("s1", updates.get(0).getNumber());
        assertEquals(LPConstants.MediaState.PermissionDeny, updates.get(0).videoState);

        // both None: nothing goes out and the own state is kept
        student.getOnlineUserVM().requestUserUpdate(LPConstants.MediaState.None, LPConstants.MediaState.None);
        assertEquals(LPConstants.MediaState.PermissionDeny, ((LPUserModel) student.getCurrentUser()).videoState);
        // Only the first update reached the server.
        assertEquals(1, run.server.room(7002).receivedMessages("user_update_trigger").size());
    }

    /** In a group class the groups and their members can be read. */
    @Test
    public void groupsCanBeRead() {
        // The room type is set before anyone enters.
        run.server.room(7003).classData().addProperty("type", LPConstants.LPRoomType.NewSmallGroup.getType());
        enterInGroup(7003, "s1", 1);
        enterInGroup(7003, "s2", 2);
        LiveRoom teacher = run.enter(7003, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        OnlineUserVM users = teacher.getOnlineUserVM();
        // Group info is requested and the user list is paged in, and the await then checks both
        // groups and group 1's member.
        users.requestGroupInfoReq();
        users.loadMoreUser();
        StandInRun.await(() -> users.getGroupMap().get(1) != null && users.getGroupMap().get(2) != null
                && users.getGroupMap().get(1).userModelList.size() == 1);
        LPGroupItem group1 = users.getGroupMap().get(1);
        assertEquals("s1", group1.userModelList.get(0).getNumber());
        assertEquals("Group 1", group1.groupItemModel.name);
        StandInRun.await(() -> users.getGroupMap().get(2).userModelList.size() == 1);
        assertEquals("s2", users.getGroupMap().get(2).userModelList.get(0).getNumber());
        assertNotNull(users.getUserByNumber("s2"));
        // The list puts group 1's id before group 2's.
        assertTrue(users.getGroupList().get(0).id < users.getGroupList().get(1).id);
    }

    /** Users match by id or by number, hash alike when they match, and never match by a missing field. */
    @Test
    public void usersMatchByIdOrNumberButNotByMissingFields() {
        LPUserModel stored = new LPUserModel("10");
        stored.number = "s1";
        LPUserModel sameNumber = new LPUserModel("20");
        sameNumber.number = "s1";
        // Ids 10 and 20 differ, but the numbers match, so the two users are equal and hash alike.
        assertEquals(stored, sameNumber);
        assertEquals(stored.hashCode(), sameNumber.hashCode());
        // A user with id 10 and no number hashes like stored, so the hash comes from the id.
        assertEquals(stored.hashCode(), new LPUserModel("10").hashCode());
        // Users 30 and 40 have different ids and no numbers, so they differ.
        assertNotEquals(new LPUserModel("30"), new LPUserModel("40"));
    }

    /**
     * Enters a student with group_id appended to the launch URL; the assert fails when entry gives
     * no room.
     */
    private void enterInGroup(long roomId, String number, int group) {
        StandInRun.Launch launch = run.launch(listener -> LiveSDK.enterRoom(run.app,
                run.server.launchUrl(roomId, number, number, StandInRun.ROLE_STUDENT) + "&group_id=" + group, listener));
        assertNotNull(launch.room);
    }
}
