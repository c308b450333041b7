package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.utils.LPChatMessageParser;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Chat, whispers, image upload, revoke, sticky and translate, run as a caller runs them. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * One room id for every test; each test still gets its own StandInRun from setUp.
     */
    private static final long ROOM = 20240601L;

    private StandInRun run;

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
        JsonArray expressions = new JsonArray();
        JsonObject smile = new JsonObject();
        smile.addProperty("key", "smile");
        smile.addProperty("name", "Smile");
        smile.addProperty("url", "https://127.0.0.1/smile.png");
        expressions.add(smile);
        // Set before any test enters the room; the emoji test expects "[smile]" to come back with
        // this key and URL.
        run.server.room(ROOM).partnerConfig().add("custom_expression", expressions);
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    private static List<IMessageModel> received(LiveRoom room) {
        List<IMessageModel> list = Collections.synchronizedList(new ArrayList<>());
        // Callers subscribe before anything is sent; the list is synchronized because the
        // subscription adds to it while the test thread reads its size inside await.
        StandInRun.chat(room).getObservableOfReceiveMessage().subscribe(list::add);
        return list;
    }

    @Test
    public void textEmojiAndExtraReachTheOtherUserWithTheirSender() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<IMessageModel> got = received(student);

        // Three sends in a row: plain text, an emoji by its bracketed key, and text with a
        // channel; the await below waits until all three have arrived.
        teacher.getChatVM().sendMessage("Hello, class");
        teacher.getChatVM().sendEmojiMessage("[smile]");
        teacher.getChatVM().sendMessage("Answer 3", "channel-7");
        StandInRun.await(() -> got.size() == 3);

        assertEquals("Hello, class", got.get(0).getContent());
        assertEquals(LPConstants.MessageType.Text, got.get(0).getMessageType());
        assertEquals("Teacher Li", got.get(0).getFrom().getName());
        // The emoji is resolved through the partner expression set in setUp, so its key and URL
        // match what was seeded.
        assertEquals(LPConstants.MessageType.Emoji, got.get(1).getMessageType());
        assertEquals("smile", got.get(1).getKey());
        assertEquals("https://127.0.0.1/smile.png", got.get(1).getUrl());
        assertEquals("channel-7", got.get(2).getChannel());
        // A message sent on a channel is still public, not a whisper.
        assertFalse(got.get(2).isPrivateChat());
        // The student's view model also stores each message, indexed in arrival order, so index 2
        // is the third send.
        assertEquals(3, student.getChatVM().getMessageCount());
        assertEquals("Answer 3", student.getChatVM().getMessage(2).getContent());

        // a late comer gets the earlier messages in time order
        LiveRoom late = run.enter(ROOM, "s2", "Student Zhao", StandInRun.ROLE_STUDENT);
        StandInRun.chat(late);
        // The late comer never subscribed, yet holds all three earlier messages, with index 0 the
        // first sent and index 2 the last.
        assertEquals(3, late.getChatVM().getMessageCount());
        assertEquals("Hello, class", late.getChatVM().getMessage(0).getContent());
        assertEquals("Answer 3", late.getChatVM().getMessage(2).getContent());
    }

    @Test
    public void imageIsUploadedAndItsUrlSent() throws Exception {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<IMessageModel> got = received(student);
        // A 64 by 48 PNG written to disk; the uploaded width checked below is this 64.
        File image = StandInRun.pngFile(run.app, "board.png", 64, 48);
        // A one-slot array so the anonymous callback can set it; it becomes non-null on a
        // response, on a read error or on a failure, so the await below ends in each case.
        String[] body = new String[1];
        teacher.getChatVM().uploadImageWithProgress(image.getAbsolutePath(), "tag", new BJProgressCallback() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onResponse(BJResponse response) {
                try {
                    body[0] = response.getResponseString();
                } catch (Exception e) {
                    body[0] = "error " + e;
                }
            }

            @Override
            public void onFailure(HttpException exception) {
                body[0] = "failure " + exception;
            }
        });
        StandInRun.await(() -> body[0] != null);
        // The raw body doubles as the assertion message, so a non-zero errNo shows what the server
        // answered.
        LPShortResult result = LPJsonUtils.parseString(body[0], LPShortResult.class);
        assertEquals(body[0], 0, result.errNo);
        // data holds the uploaded image's url, width and height, which the image message then
        // carries.
        LPUploadDocModel uploaded = LPJsonUtils.parseJsonObject(result.data.getAsJsonObject(), LPUploadDocModel.class);

        // The content names the image in the chat form "[img:url]"; width and height go in its data.
        teacher.getChatVM().sendImageMessage(LPChatMessageParser.toImageMessage(uploaded.url), uploaded.width, uploaded.height);
        StandInRun.await(() -> got.size() == 1);

        assertEquals(LPConstants.MessageType.Image, got.get(0).getMessageType());
        assertEquals(uploaded.url, got.get(0).getUrl());
        assertEquals(64, got.get(0).getImageWidth());
        assertTrue(uploaded.url.startsWith(run.server.getWebUrl()));
    }

    @Test
    public void whisperReachesOnlyItsTarget() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom target = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        LiveRoom other = run.enter(ROOM, "s2", "Student Zhao", StandInRun.ROLE_STUDENT);
        List<IMessageModel> toTarget = received(target);
        List<IMessageModel> toOther = received(other);

        // One whisper to the target, then one public message: the target should end with two
        // messages and the other student with one.
        teacher.getChatVM().sendMessageToUser(target.getCurrentUser(), "See me after class");
        teacher.getChatVM().sendMessage("Class dismissed");
        StandInRun.await(() -> toTarget.size() == 2 && toOther.size() == 1);

        assertTrue(toTarget.get(0).isPrivateChat());
        assertEquals("See me after class", toTarget.get(0).getContent());
        // getToUser carries the number the target entered with.
        assertEquals("s1", toTarget.get(0).getToUser().getNumber());
        // Had the whisper leaked, it would be the other student's first message and this check
        // would fail.
        assertEquals("Class dismissed", toOther.get(0).getContent());
    }

    @Test
    public void studentsMayNotWhisperToStudents() {
        LiveRoom first = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        LiveRoom second = run.enter(ROOM, "s2", "Student Zhao", StandInRun.ROLE_STUDENT);
        List<LPError> errors = new ArrayList<>();
        // The room listener collects errors; both sends below are stopped before anything reaches
        // the server.
        first.setOnLiveRoomListener(errors::add);

        first.getChatVM().sendMessageToUser(second.getCurrentUser(), "psst");
        // An empty text sends nothing and raises no listener error: errors stays at one and no
        // message_send arrives.
        first.getChatVM().sendMessage("");

        // Checked without waiting, so the refusal has to be reported during the sendMessageToUser
        // call itself.
        assertEquals(1, errors.size());
        assertEquals(-19, errors.get(0).getCode());
        assertEquals("学生不能与学生私聊", errors.get(0).getMessage());
        assertTrue(run.server.room(ROOM).receivedMessages("message_whisper_send").isEmpty());
        assertTrue(run.server.room(ROOM).receivedMessages("message_send").isEmpty());
    }

    @Test
    public void longTextIsCutToTheLimit() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        List<IMessageModel> got = received(teacher);
        StringBuilder text = new StringBuilder();
        // 450 letters cycling a to z; only the first 400 come back in the received message.
        for (int i = 0; i < 450; i++) text.append((char) ('a' + i % 26));

        teacher.getChatVM().sendMessage(text.toString());
        StandInRun.await(() -> got.size() == 1);

        assertEquals(text.substring(0, 400), got.get(0).getContent());
    }

    @Test
    public void revokeRemovesTheMessageForEveryone() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<IMessageModel> got = received(student);
        List<LPMessageRevoke> revoked = new ArrayList<>();
        StandInRun.chat(teacher);
        student.getChatVM().getObservableOfMsgRevoke().subscribe(revoked::add);
        teacher.getChatVM().sendMessage("Wrong answer: 5");
        // Waits for both the student's copy and the teacher's own stored copy, so the revoke has
        // something to remove on both sides.
        StandInRun.await(() -> got.size() == 1 && teacher.getChatVM().getMessageCount() == 1);
        String id = got.get(0).getId();

        // A revoke names the message id and its sender's user id.
        teacher.getChatVM().requestMsgRevoke(id, got.get(0).getFrom().getUserId());
        // Done only once the student hears the revoke and the teacher's own list is empty.
        StandInRun.await(() -> !revoked.isEmpty() && teacher.getChatVM().getMessageCount() == 0);

        assertEquals(id, revoked.get(0).messageId);
        assertEquals(0, student.getChatVM().getMessageCount());
        // The server's history is emptied too, so a user entering later would not receive the
        // message.
        assertTrue(run.server.room(ROOM).chatHistory().isEmpty());
    }

    @Test
    public void stickyListReachesTheOthers() {
        LiveRoom teacher = run.enter(ROOM, "t1", "Teacher Li", StandInRun.ROLE_TEACHER);
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<List<IMessageModel>> pinned = new ArrayList<>();
        student.getChatVM().getObservableOfMsgStickyList().subscribe(pinned::add);
        StandInRun.chat(teacher).sendMessage("Homework: page 12");
        // Pinning waits until the teacher holds its own message, since getMessage(0) supplies the
        // message to pin.
        StandInRun.await(() -> teacher.getChatVM().getMessageCount() == 1);

        teacher.getChatVM().requestMsgStickyList(Collections.singletonList(teacher.getChatVM().getMessage(0)));
        // An emission of the sticky list may be empty, so the await checks that the latest one
        // holds an item.
        StandInRun.await(() -> !pinned.isEmpty() && !pinned.get(pinned.size() - 1).isEmpty());

        IMessageModel sticky = pinned.get(pinned.size() - 1).get(0);
        assertEquals("Homework: page 12", sticky.getContent());
        assertEquals("Teacher Li", sticky.getFrom().getName());
    }

    @Test
    public void translationComesBackToTheAsker() {
        LiveRoom student = run.enter(ROOM, "s1", "Student Wang", StandInRun.ROLE_STUDENT);
        List<LPMessageTranslateModel> results = new ArrayList<>();
        StandInRun.chat(student).getObservableOfReceiveTranslateMessage().subscribe(results::add);

        // Arguments: the text, the message id, the room id as text, the asker's user id, then the
        // source and target languages.
        student.getChatVM().sendTranslateMessage("你好", "msg-1", String.valueOf(ROOM),
                student.getCurrentUser().getUserId(), "zh", "en");
        StandInRun.await(() -> !results.isEmpty());

        // The reply is matched to the request by its messageId; the test expects code 0 and a
        // result.
        assertEquals("msg-1", results.get(0).messageId);
        assertEquals(0, results.get(0).code);
        assertNotNull(results.get(0).result);
    }
}
