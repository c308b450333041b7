/*
 * Publishes and plays media between a teacher and a student in room 30001; the type and
 * webrtc_type set in class data before entry choose the engine. enterClass seeds the room, enters
 * both users, subscribes studentSees to the student's media-publish stream and starts the class;
 * publishTeacher then publishes and waits until the student's latest model shows video and audio
 * on. Most checks compare what the student last saw, through lastSeen, with the last message of a
 * type the server received, through lastOf. Further tests cover publishing refused before class,
 * mixed streams, mirror modes, desktop-share broadcasts, a phone used as a camera, and rooms whose
 * engine a client cannot take.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPPlayerImpl;
import com.baijiayun.livecore.wrapper.impl.LPRTCPlayerReplaceImpl;
import com.baijiayun.livecore.wrapper.impl.LPRTCRecorderImpl;
import com.baijiayun.livecore.wrapper.impl.LPRecorderImpl;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Publishing, playing, stream extras; a teacher and a student in one room. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Used by every test except the refused-engine ones, which launch into their own room numbers.
     */
    private static final long ROOM = 30001L;
    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;
    /**
     * Filled in arrival order by the subscription in enterClass; the last entry is the student's
     * current view of the publisher.
     */
    private final List<IMediaModel> studentSees = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        run = new StandInRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    /** Both users enter a room of this type and engine, the student watches media, class starts. */
    private void enterClass(int roomType, int webrtcType) {
        // Set before either user enters, so both enter a room of that type and engine.
        run.server.room(ROOM).classData().addProperty("type", roomType);
        run.server.room(ROOM).classData().addProperty("webrtc_type", webrtcType);
        teacher = run.enter(ROOM, "1000", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "2000", "Student", StandInRun.ROLE_STUDENT);
        // Subscribed before class starts, so the teacher's later publish is caught.
        student.getSpeakQueueVM().getObservableOfMediaPublish().subscribe(studentSees::add);
        teacher.requestClassStart();
        // Both sides must see the class started before any publish.
        StandInRun.await(() -> teacher.isClassStarted() && student.isClassStarted());
    }

    private IMediaModel lastSeen() {
        // Null until the first model arrives; awaits call it again on each poll, so they see new
        // entries.
        return studentSees.isEmpty() ? null : studentSees.get(studentSees.size() - 1);
    }

    /** The teacher previews, attaches camera and microphone and publishes; the student sees both on. */
    private LPRecorder publishTeacher() {
        LPRecorder recorder = teacher.getRecorder();
        // The preview is set before attaching and publishing; getPreview is asserted non-null
        // later.
        recorder.setPreview(new LPCameraView(run.app));
        recorder.attachAudio();
        recorder.attachVideo();
        recorder.publish();
        // Video and audio must both be on in the same latest model.
        StandInRun.await(() -> lastSeen() != null && lastSeen().isVideoOn() && lastSeen().isAudioOn());
        return recorder;
    }

    private JsonObject lastOf(String type) {
        List<JsonObject> sent = run.server.room(ROOM).receivedMessages(type);
        // At least one message of the type must have arrived: with none, the index is -1 and get
        // throws.
        return sent.get(sent.size() - 1);
    }

    private JsonObject lastPublishSent() {
        return lastOf("media_publish_trigger");
    }

    @Test
    public void publishCameraAndMicrophoneOverRtc() throws Exception {
        // Type 3 with webrtc_type 1 gives the RTC recorder, as asserted just below.
        enterClass(3, 1);
        LPRecorder recorder = publishTeacher();
        assertTrue(recorder instanceof LPRTCRecorderImpl);
        String teacherId = teacher.getCurrentUser().getUserId();
        assertEquals(teacherId, lastSeen().getUser().getUserId());
        // The publish the server received has video_on set.
        assertTrue(lastPublishSent().get("video_on").getAsBoolean());
        assertNotNull(recorder.getPreview());

        // The orientation is a boolean, and switchCamera flips it.
        boolean front = recorder.getCameraOrientation();
        recorder.switchCamera();
        assertEquals(!front, recorder.getCameraOrientation());
        recorder.setLocalVideoMirrorMode(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR);
        assertEquals(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR, recorder.getLocalVideoMirrorMode());

        // a new capture definition is announced again with the new size
        assertEquals(null, recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH));
        assertEquals(LPConstants.LPResolutionType.HIGH, recorder.getVideoDefinition());
        // A definition change goes out as a media_republish_trigger, and the last one carries
        // height 480 for HIGH.
        StandInRun.await(() -> !run.server.room(ROOM).receivedMessages("media_republish_trigger").isEmpty());
        List<JsonObject> republished = run.server.room(ROOM).receivedMessages("media_republish_trigger");
        assertEquals(480, republished.get(republished.size() - 1).get("height").getAsInt());

        // A one-element array lets the lambda store the screenshot it receives.
        LPVideoScreenshot[] shot = new LPVideoScreenshot[1];
        recorder.getObservableOfVideoScreenshot().subscribe(s -> shot[0] = s);
        File file = File.createTempFile("shot", ".png");
        // The screenshot is written to the temp file's path; the emitted model carries that path,
        // and the file must be non-empty.
        recorder.takeVideoScreenshot(file.getPath());
        StandInRun.await(() -> shot[0] != null);
        assertEquals(file.getPath(), shot[0].path);
        assertTrue(file.length() > 0);

        recorder.stopPublishing();
        // After stopping, the student's latest model has both flags off.
        StandInRun.await(() -> !lastSeen().isVideoOn() && !lastSeen().isAudioOn());
        assertFalse(recorder.isPublishing());
    }

    @Test
    public void publishingBeforeClassStartsIsRefused() {
        // Only the teacher enters, and no class start is requested.
        teacher = run.enter(ROOM, "1000", "Teacher", StandInRun.ROLE_TEACHER);
        List<LPError> errors = new ArrayList<>();
        // The error is read right after publish without waiting, so the refusal is reported
        // synchronously through the room listener.
        teacher.setOnLiveRoomListener(errors::add);
        teacher.getRecorder().publish();
        assertEquals(-53, errors.get(0).getCode());
        assertFalse(teacher.getRecorder().isPublishing());
    }

    @Test
    public void playTeacherVideoOverRtc() {
        enterClass(3, 1);
        publishTeacher();
        LPPlayer player = student.getPlayer();
        // webrtc_type 1 makes the room use WebRTC.
        assertTrue(teacher.isUseWebRTC());
        String mediaId = lastSeen().getMediaId();
        LPVideoView view = new LPVideoView(run.app);
        player.playVideo(mediaId, view, LPConstants.VideoDefinition.High);
        StandInRun.await(() -> player.isVideoPlaying(mediaId));
        // Once playback starts, the render view has a child added to it.
        assertNotNull(view.getChildAt(0));
        // Remote audio and video availability can come later than playback, so they are awaited
        // separately.
        StandInRun.await(() -> player.isRemoteAudioAvailable(mediaId) && player.isRemoteVideoAvailable(mediaId));

        player.playAVClose(mediaId);
        // Closing is seen at once: isVideoPlaying is false with no wait.
        assertFalse(player.isVideoPlaying(mediaId));
    }

    @Test
    public void playTeacherVideoOverLivePlayer() {
        // webrtc_type 0 gives the LPRecorderImpl and LPPlayerImpl implementations asserted below.
        enterClass(3, 0);
        LPRecorder recorder = publishTeacher();
        assertTrue(recorder instanceof LPRecorderImpl);
        LPPlayer player = student.getPlayer();
        assertTrue(player instanceof LPPlayerImpl);
        String mediaId = lastSeen().getMediaId();
        player.playVideo(mediaId, new LPVideoView(run.app));
        // Playing through the live player also sends a media_subscribe_req, so both conditions are
        // awaited.
        StandInRun.await(() -> player.isVideoPlaying(mediaId)
                && !run.server.room(ROOM).receivedMessages("media_subscribe_req").isEmpty());
        JsonObject subscribe = run.server.room(ROOM).receivedMessages("media_subscribe_req").get(0);
        // The subscription names the teacher's media id as play_user_id, and it carries the
        // session id that the teacher's publish sent.
        assertEquals(mediaId, subscribe.get("play_user_id").getAsString());
        assertEquals(lastPublishSent().getAsJsonObject("user").get("session_id").getAsString(),
                subscribe.get("session_id").getAsString());

        // a definition the teacher offers and a new link type subscribe again
        StandInRun.await(() -> player.getVideoDefinition(mediaId) == LPConstants.VideoDefinition.Std);
        // The current stream id is kept so a new subscription can be detected by a changed id.
        int firstStream = player.getChmUserStream().get(mediaId).streamId;
        // the play address is built on the pull host the subscription answered
        String playUrl = player.getChmUserStream().get(mediaId).playUrl;
        assertTrue(playUrl, playUrl.matches("rtmp://127\\.0\\.0\\.1:1935/mgclient/[^/:]+"));
        // Asking for Std, the definition already in use, still subscribes again: the stream id
        // changes and the last request carries type std.
        player.changeVideoDefinition(mediaId, LPConstants.VideoDefinition.Std);
        StandInRun.await(() -> player.getChmUserStream().get(mediaId).streamId != firstStream);
        assertEquals("std", lastOf("media_subscribe_req").getAsJsonObject("definition").get("type").getAsString());
        // setLinkType returns true for UDP.
        assertTrue(player.setLinkType(LPConstants.LPLinkType.UDP));
        // The stream entry can be missing while the player subscribes again, so containsKey guards
        // the read.
        StandInRun.await(() -> player.getChmUserStream().containsKey(mediaId)
                && player.getChmUserStream().get(mediaId).userLinkType == LPConstants.LPLinkType.UDP);
        // UDP goes out as link_type 1.
        assertEquals(1, lastOf("media_subscribe_req").get("link_type").getAsInt());
        player.playAVClose(mediaId);
        assertFalse(player.isVideoPlaying(mediaId));
    }

    @Test
    public void mixedStreamOnAndOff() {
        enterClass(2, 1); // a large class on the RTC engine: students get the mixed stream
        publishTeacher();
        // The student is in mix mode.
        assertTrue(student.isMixModeOn());
        assertEquals("rtmp://127.0.0.1/mgclient/" + ROOM + "-webrtc-mixstreams",
                ((LPRTCPlayerReplaceImpl) student.getPlayer()).getMixStreamUrl());
        // The student sees the mixed-stream user rather than the teacher.
        assertEquals(student.getSpeakQueueVM().getMixedStreamingModel().getUser().getUserId(), lastSeen().getUser().getUserId());
        assertFalse(teacher.getCurrentUser().getUserId().equals(lastSeen().getUser().getUserId()));

        // With mix mode off, the student's latest model becomes the teacher's own stream with
        // video on.
        student.getSpeakQueueVM().setMixModeOn(false);
        assertFalse(student.isMixModeOn());
        StandInRun.await(() -> teacher.getCurrentUser().getUserId().equals(lastSeen().getUser().getUserId()));
        assertTrue(lastSeen().isVideoOn());
    }

    @Test
    public void mirrorModePerUserAndForAll() {
        enterClass(3, 1);
        List<BJYRtcCommon.VideoMirrorMode> modes = new ArrayList<>();
        student.getSpeakQueueVM().getObservableOfMySelfMirrorMode().subscribe(modes::add);
        // The teacher addresses the student by number 2000 and user id; the student's own mirror
        // stream reports HORIZONTAL_MIRROR, and the teacher records 2000 in its horizontal set.
        teacher.getSpeakQueueVM().requestMirrorModeSwitch("2000", student.getCurrentUser().getUserId(), true, false);
        StandInRun.await(() -> modes.contains(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR));
        assertTrue(teacher.getSpeakQueueVM().getHorizontalMirrorModeSet().contains("2000"));

        // The room-wide request with both flags set reaches the student as
        // HORIZONTAL_VERTICAL_MIRROR.
        teacher.requestMirrorMode(true, true);
        StandInRun.await(() -> modes.contains(BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR));

        // only a teacher or an assistant may switch mirror modes
        List<LPError> errors = new ArrayList<>();
        student.setOnLiveRoomListener(errors::add);
        student.getSpeakQueueVM().requestMirrorModeAllSwitch(false, false);
        // The refusal is reported synchronously with code -13.
        assertEquals(-13, errors.get(0).getCode());
    }

    @Test
    public void shareDesktopAndPlayMediaStates() {
        enterClass(3, 1);
        List<Boolean> sharing = new ArrayList<>();
        List<Boolean> playing = new ArrayList<>();
        student.getObservableOfShareDesktop().subscribe(sharing::add);
        student.getObservableOfPlayMedia().subscribe(playing::add);
        // a desktop client tells the room it shares its screen and plays a media file
        JsonObject share = new JsonObject();
        share.addProperty("message_type", "broadcast_receive");
        share.addProperty("key", "share_desktop");
        JsonObject value = new JsonObject();
        value.addProperty("sharing", true);
        share.add("value", value);
        run.server.room(ROOM).push(share);
        // deepCopy lets the key and value be changed for play_media without touching the share
        // message already pushed; the copy's value keeps sharing alongside playing.
        JsonObject media = share.deepCopy();
        media.addProperty("key", "play_media");
        media.getAsJsonObject("value").addProperty("playing", true);
        run.server.room(ROOM).push(media);
        // Both pushed broadcasts must reach the student's observables.
        StandInRun.await(() -> sharing.contains(true) && playing.contains(true));
    }

    /**
     * The teacher asks for a phone's enter URL; a third client enters with it and publishes its
     * camera in place of the teacher's; stopping it reaches the phone.
     */
    @Test
    public void phoneAsCameraUntilStopped() {
        enterClass(3, 1);
        publishTeacher();
        // The URL the teacher obtains names the teacher's number, 1000, as replace_user_number.
        String url = StandInRun.first(teacher.getSpeakQueueVM().getObservableOfAsCameraUrl(1));
        assertEquals("1000", android.net.Uri.parse(url).getQueryParameter("replace_user_number"));
        // A third client enters with that URL through the normal SDK entry; a null error means
        // entry succeeded.
        StandInRun.Launch launch = run.launch(l -> com.baijiayun.livecore.LiveSDK.enterRoom(run.app, url, l));
        assertEquals(null, launch.error);
        LiveRoom phone = launch.room;
        // The phone attaches and publishes video only.
        phone.getRecorder().attachVideo();
        phone.getRecorder().publish();
        String phoneId = phone.getCurrentUser().getUserId();
        // The student sees the phone as the camera user, while the teacher is marked as replaced.
        StandInRun.await(() -> student.getSpeakQueueVM().hasAsCameraUser() && teacher.getSpeakQueueVM().isReplacedUser());
        assertEquals(phoneId, student.getSpeakQueueVM().getAsCameraModel().getUser().getUserId());
        assertEquals("1000", student.getSpeakQueueVM().getReplacedUser().getNumber());

        List<Boolean> stopped = new ArrayList<>();
        phone.getSpeakQueueVM().getObservableOfStopAsCamera().subscribe(stopped::add);
        // Stopping is sent as a command_send addressed to the phone's user id, and the phone's
        // stop observable emits true.
        teacher.getSpeakQueueVM().stopAsCameraUser();
        StandInRun.await(() -> stopped.contains(true));
        assertEquals(phoneId, lastOf("command_send").get("to").getAsString());
    }

    /** A room's engine type that this client cannot take ends the launch with the code's own error. */
    private long launchErrorFor(long roomId, int roomType, int webrtcType) {
        run.server.room(roomId).classData().addProperty("type", roomType);
        run.server.room(roomId).classData().addProperty("webrtc_type", webrtcType);
        // The Launch object is the listener that enterRoom reports to.
        StandInRun.Launch launch = new StandInRun.Launch();
        com.baijiayun.livecore.LiveSDK.enterRoom(run.app, run.server.launchUrl(roomId, "2000", "Student", StandInRun.ROLE_STUDENT), launch);
        // Waits until entry has either succeeded or failed.
        StandInRun.await(launch::done);
        // Gives 0 when entry succeeded, and the error code otherwise.
        return launch.error == null ? 0 : launch.error.getCode();
    }

    @Test
    public void roomsWithEnginesThisClientCannotTakeAreRefused() {
        assertEquals(-23L, launchErrorFor(30011L, 4, 0)); // a new small class without RTC
        // Type 3 with webrtc_type 2 ends the launch with code -63.
        assertEquals(-63L, launchErrorFor(30012L, 3, 2));
    }
}
