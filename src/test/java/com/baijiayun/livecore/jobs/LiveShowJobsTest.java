/*
 * Runs live-show features end to end with one teacher and one student per numbered room, entered
 * through a StandInRun, driven through LiveRoom and LiveShowVM calls and checked on both sides.
 * Each test checks what each client observes and which messages, by type, the room's server
 * received. The server keeps per-room state such as the goods in class data and the received
 * messages, so each test uses its own room number and seeds it before anyone enters. Pushed
 * results arrive asynchronously, so every check waits with StandInRun.await first. Checks that
 * something was not sent are ordered behind a later request whose arrival proves the earlier ones
 * were already read.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.*;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


/**
 * Robolectric supplies the Android framework classes that LiveRoom and its view models use on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowJobsTest {
    /**
     * Created before and closed after every test, so no server or room state carries from one test
     * to the next.
     */
    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, a failed one included.
        run.close();
    }

    @Test
    public void studentSendsGiftTeacherReceivesIt() {
        // the student learns who the teacher is when the teacher comes in
        LiveRoom student = run.enter(3801, "s1", "Student", StandInRun.ROLE_STUDENT);
        // The teacher enters second, so the student only learns of the teacher from the room after
        // its own entry; the await below covers that delay.
        LiveRoom teacher = run.enter(3801, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        // The gift's to-user is asserted to be the teacher, so the student must know the teacher
        // before sending.
        StandInRun.await(() -> student.getTeacherUser() != null);
        List<IGiftModel> received = new ArrayList<>();
        // Subscribing before the send keeps the gift from arriving unobserved.
        teacher.getObservableOfGift().subscribe(received::add);

        // Money 9.5 and type 2, matched by the getMoney and getType assertions below.
        student.sendGift(9.5f, 2);
        StandInRun.await(() -> !received.isEmpty());
        assertEquals(student.getCurrentUser().getUserId(), received.get(0).getFromUserId());
        assertEquals(teacher.getCurrentUser().getUserId(), received.get(0).getToUserId());
        assertEquals(2, received.get(0).getType());
        // Floats are compared with a 0.001 tolerance.
        assertEquals(9.5f, received.get(0).getMoney(), 0.001);

        // a teacher's gift is not sent (the like count request behind it shows the socket was read)
        teacher.sendGift(1f, 1);
        // This request goes out after the teacher's sendGift, so once the server has it, a
        // gift_send from the teacher would already be there if one had been sent.
        teacher.getLiveShowVM().requestLiveLikeCount();
        StandInRun.await(() -> !run.server.room(3801).receivedMessages("live_like_count_req").isEmpty());
        // One gift_send on record is the student's, which proves the teacher's gift was dropped.
        assertEquals(1, run.server.room(3801).receivedMessages("gift_send").size());
        assertEquals(student.getCurrentUser().getNumber(), run.server.room(3801).receivedMessages("gift_send").get(0)
                .getAsJsonObject("from").get("number").getAsString());

        // a free call goes out with the student's number, and the server's answer comes back
        IFreeCallResultModel call = StandInRun.first(student.requestFreeCall());
        assertEquals(0, call.getCode());
        // The request carries the student's number, s1, as user_number.
        assertEquals("s1", run.server.room(3801).receivedMessages("call_service_req").get(0).get("user_number").getAsString());
    }

    /**
     * Builds one goods entry with the id, good_name and price fields; for example, product("p1",
     * "Pen", 3f) gives {"id":"p1","good_name":"Pen","price":3.0}.
     */
    private static JsonObject product(String id, String name, float price) {
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("good_name", name);
        product.addProperty("price", price);
        return product;
    }

    @Test
    public void liveShowLikesGiftsAndProductShelf() {
        JsonArray goods = new JsonArray();
        goods.add(product("p1", "Pen", 3f));
        goods.add(product("p2", "Book", 12f));
        goods.add(product("p3", "Bag", 40f));
        // The goods are seeded before either client enters, so the product lists come from the
        // first load.
        run.server.room(3901).classData().add("goods", goods);
        LiveRoom teacher = run.enter(3901, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(3901, "s1", "Student", StandInRun.ROLE_STUDENT);
        LiveShowVM teacherShow = teacher.getLiveShowVM();
        LiveShowVM studentShow = student.getLiveShowVM();

        // the teacher sees every product, the student only those on the shelf
        StandInRun.await(() -> teacherShow.getSellProductsAll().size() == 3);
        assertEquals(3, teacherShow.getProductCount());
        // This is checked after the teacher's list has loaded; nothing is shelved yet, and the
        // student's list is empty.
        assertTrue(studentShow.getSellProductsAll().isEmpty());
        // Shelving p2 pushes to the student, whose list grows to just that one product.
        teacherShow.requestChangeShelfState("p2", true);
        StandInRun.await(() -> studentShow.getSellProductsAll().size() == 1);
        assertEquals("Book", studentShow.getSellProductsAll().get(0).getName());
        assertEquals(1, studentShow.getProductCount());
        // a refresh reloads the list from page 0 and keeps the shelf state
        List<List<LPLiveProductModel>> reloaded = new ArrayList<>();
        // Subscribed before the refresh so the reloaded list is caught.
        studentShow.getObservableOfSellProducts().subscribe(reloaded::add);
        studentShow.refreshProductList();
        StandInRun.await(() -> !reloaded.isEmpty());
        // After the reload the student still has only the shelved Book.
        assertEquals(1, studentShow.getSellProductsAll().size());

        // likes add up on the server and every user sees the total
        studentShow.requestSendLiveLike(3);
        teacherShow.requestSendLiveLike(2);
        StandInRun.await(() -> teacherShow.getLiveLikeCount() == 5 && studentShow.getLiveLikeCount() == 5);

        // a virtual gift: the sender counts it, the others see it sent
        List<List<LPLiveGiftModel>> seen = new ArrayList<>();
        teacherShow.getObservableOfSendGift().subscribe(seen::add);
        // Gift id 7 with a count of 2; the sender's own tally is keyed by that id.
        LPLiveGiftModel gift = new LPLiveGiftModel();
        gift.giftId = 7;
        gift.count = 2;
        studentShow.requestSendGift(gift);
        // Waits on both sides: the teacher's observed list and the student's own tally.
        StandInRun.await(() -> !seen.isEmpty() && studentShow.getGiftAll().containsKey(7));
        assertEquals(2, studentShow.getGiftAll().get(7).getCount());
        assertEquals(7, seen.get(0).get(0).getGiftId());
        // The gift seen by the teacher carries the sender's user id.
        assertEquals(student.getCurrentUser().getUserId(), seen.get(0).get(0).getUserId());
    }

    @Test
    public void productPagesLoadInTwentiesAndStudentsCannotShelve() {
        JsonArray goods = new JsonArray();
        // 45 products, ids p1 to p45, each priced at its index.
        for (int i = 1; i <= 45; i++) goods.add(product("p" + i, "Item " + i, i));
        run.server.room(3902).classData().add("goods", goods);
        LiveRoom teacher = run.enter(3902, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(3902, "s1", "Student", StandInRun.ROLE_STUDENT);
        LiveShowVM teacherShow = teacher.getLiveShowVM();
        // The first load stops at 20 items even though 45 exist, while getProductCount reports the
        // full 45.
        StandInRun.await(() -> teacherShow.getSellProductsAll().size() == 20);
        assertEquals(45, teacherShow.getProductCount());
        // Each next page adds up to 20 items: 20, then 40, then the last 5 make 45.
        teacherShow.requestNextPage();
        StandInRun.await(() -> teacherShow.getSellProductsAll().size() == 40);
        teacherShow.requestNextPage();
        StandInRun.await(() -> teacherShow.getSellProductsAll().size() == 45);
        // Index 44 holds the 45th item, so the pages were appended in order.
        assertEquals("p45", teacherShow.getSellProductsAll().get(44).getId());

        // a student's shelf change, a like of 0 and a gift of 0 are not sent
        LiveShowVM studentShow = student.getLiveShowVM();
        studentShow.requestChangeShelfState("p1", true);
        studentShow.requestSendLiveLike(0);
        LPLiveGiftModel none = new LPLiveGiftModel();
        // No count is set on this gift.
        none.giftId = 1;
        studentShow.requestSendGift(none);
        // This request is sent last; once the server has it, the three sends before it would have
        // arrived if they had gone out.
        studentShow.requestLiveLikeCount();
        StandInRun.await(() -> !run.server.room(3902).receivedMessages("live_like_count_req").isEmpty());
        // None of the three message types the skipped requests would use is on record.
        assertTrue(run.server.room(3902).receivedMessages("customcast_send").isEmpty());
        assertTrue(run.server.room(3902).receivedMessages("live_like_req").isEmpty());
        assertTrue(run.server.room(3902).receivedMessages("live_gift_req").isEmpty());
    }

    @Test
    public void dualTeacherEffectsMuteAndKickOut() {
        LiveRoom teacher = run.enter(4101, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(4101, "s1", "Student", StandInRun.ROLE_STUDENT);
        List<LPDualTeacherInteractionModel> effects = new ArrayList<>();
        // All three subscriptions are made before any request, so no event is missed.
        student.getDualTeacherInteractionEffect().subscribe(effects::add);
        List<String> muted = new ArrayList<>();
        student.getObservableOfMuteAllMicInDualTeacher().subscribe(muted::add);
        List<LPError> kicked = new ArrayList<>();
        student.getObservableOfKickOutWithError().subscribe(kicked::add);

        // The teacher's GOLD effect from device-1.
        teacher.requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect.GOLD, "Teacher", "device-1");
        // a student's effect is not sent
        student.requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect.BOMB, "Student", "device-2");
        // The student's BOMB is never broadcast, so the first effect the student sees must be the
        // teacher's GOLD.
        StandInRun.await(() -> !effects.isEmpty());
        assertEquals(LPConstants.LPDualTeacherInteractionEffect.GOLD, effects.get(0).value);
        assertEquals("device-1", effects.get(0).getDeviceId());

        List<LPDualTeacherStarChangeModel> stars = new ArrayList<>();
        student.getDualTeacherUserStarChange().subscribe(stars::add);
        // A star increase for the user with number s1.
        teacher.requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType.INCREASE, "s1");
        StandInRun.await(() -> !stars.isEmpty());
        // interfaceType arrives in raw form and is mapped with from() before it is compared.
        assertEquals(LPDualTeacherStarChangeModel.InterfaceType.INCREASE,
                LPDualTeacherStarChangeModel.InterfaceType.from(stars.get(0).interfaceType));
        assertEquals("s1", stars.get(0).userNumber);

        // Muting all student microphones shows up on the student's dual-teacher mute stream.
        teacher.quickMuteAllStudentMic(true);
        StandInRun.await(() -> !muted.isEmpty());

        // The kick names the student by user id, and the student receives it as an error with code
        // -21.
        teacher.requestDualTeacherKickOutUser(student.getCurrentUser().getUserId());
        StandInRun.await(() -> !kicked.isEmpty());
        assertEquals(-21, kicked.get(0).getCode());
        // Exactly one interaction_effect broadcast reached the server, which confirms the
        // student's effect was not sent.
        assertEquals(1, run.server.room(4101).receivedMessages("broadcast_send").stream()
                .filter(m -> "interaction_effect".equals(m.get("key").getAsString())).count());
    }
}
