/*
 * Covers homework upload, listing, download and delete, the allow-upload switch, cloud files and
 * cloud recording, with a teacher and a student in one room. enter sets cloud_record_type in the
 * room's partner config and is_org_user in its user data before anyone joins, so both entries see
 * those settings. Uploads report through the Upload callback, whose parsed data object is turned
 * into models and passed to add methods; list changes are watched through observables and checked
 * against run.server. Since a list can be emitted several times, the tests poll with
 * StandInRun.await on the latest emission.
 */
package com.baijiayun.livecore.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.support.StandInRun;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Homework, cloud files and cloud recording. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkCloudJobsTest {

    private static final long ROOM = 7301L;
    private StandInRun run;
    private LiveRoom teacher;
    private LiveRoom student;

    @Before
    public void enter() throws Exception {
        run = new StandInRun();
        // Both settings are put on the server's room before either user enters, so they are in
        // place for both entries.
        run.server.room(ROOM).partnerConfig().addProperty("cloud_record_type", 1);
        run.server.room(ROOM).userData().addProperty("is_org_user", true);
        teacher = run.enter(ROOM, "t1", "Teacher", StandInRun.ROLE_TEACHER);
        student = run.enter(ROOM, "s1", "Student", StandInRun.ROLE_STUDENT);
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    /** A progress callback that keeps the response's data object or the failure. */
    static class Upload extends BJProgressCallback {
        /**
         * The data member of the JSON reply; stays null when reading the reply fails, in which
         * case error is set instead.
         */
        JsonObject data;
        HttpException error;

        public void onProgress(long progress, long total) { }

        public void onResponse(BJResponse response) {
            try {
                // Any exception while reading or parsing the body becomes an HttpException, so
                // done() still turns true and an await on it ends.
                data = JsonParser.parseString(response.getResponse().body().string()).getAsJsonObject().getAsJsonObject("data");
            } catch (Exception e) {
                error = new HttpException(e);
            }
        }

        public void onFailure(HttpException e) { error = e; }

        /**
         * True once either outcome is set; callers then check error to tell which one it was.
         */
        boolean done() { return data != null || error != null; }
    }

    private static LPUploadHomeworkUserModel userOf(LiveRoom room) {
        // Builds the upload identity from the room's current user: number, name and type.
        return new LPUploadHomeworkUserModel(room.getCurrentUser().getNumber(), room.getCurrentUser().getName(), room.getCurrentUser().getType());
    }

    private static int count(LPResHomeworkAllModel list) {
        // A null model or null list counts as zero, so awaits can poll before a full list arrives.
        return list == null || list.getHomeworkModelList() == null ? 0 : list.getHomeworkModelList().size();
    }

    @Test
    public void homeworkUploadedByAStudentIsListedDownloadedAndDeleted() throws Exception {
        File file = StandInRun.pngFile(run.app, "answer.png", 30, 20);
        List<LPResHomeworkAllModel> teacherLists = new ArrayList<>();
        teacher.getDocListVM().getObservableOfHomeworkListChanged().subscribe(teacherLists::add);

        Upload upload = new Upload();
        // The result arrives through the callback, not a return value, hence the await on
        // upload::done.
        student.getDocListVM().uploadHomeworkWithProgress(file.getAbsolutePath(), userOf(student), upload);
        StandInRun.await(upload::done);
        assertNull(upload.error);
        LPUploadHomeworkModel uploaded = LPJsonUtils.parseJsonObject(upload.data, LPUploadHomeworkModel.class);
        // The upload reply is turned into a homework model and added; null means no local error
        // stopped it.
        assertNull(student.getDocListVM().addHomework(LPHomeworkModel.copyValueFromUploadModel(uploaded)));
        // Waits for the teacher's newest list to hold one entry, since an earlier emission may
        // hold none.
        StandInRun.await(() -> !teacherLists.isEmpty() && count(teacherLists.get(teacherLists.size() - 1)) == 1);
        LPHomeworkModel listed = teacherLists.get(teacherLists.size() - 1).getHomeworkModelList().get(0);
        assertEquals(uploaded.homeworkId, listed.getHomeworkId());

        // the teacher downloads what the student uploaded
        File target = new File(run.app.getCacheDir(), "downloaded.png");
        // Index 0 marks success and 1 failure; either ends the wait, and success is then asserted
        // on its own.
        boolean[] downloaded = new boolean[2];
        teacher.getDocListVM().downLoadHomework(listed.getHomeworkId(), target, new BJDownloadCallback() {
            public void onProgress(long progress, long total) { }
            public void onResponse(BJResponse response) { downloaded[0] = true; }
            public void onFailure(HttpException e) { downloaded[1] = true; }
        });
        StandInRun.await(() -> downloaded[0] || downloaded[1]);
        assertTrue(downloaded[0]);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(target.toPath()));

        // a fresh list request shows it, the delete removes it for both users
        List<LPResHomeworkAllModel> studentLists = new ArrayList<>();
        student.getDocListVM().getObservableOfHomeworkListChanged().subscribe(studentLists::add);
        student.getDocListVM().requestHomeworkAllList("");
        // The student's own list request, made with an empty string, must already show the
        // homework.
        StandInRun.await(() -> !studentLists.isEmpty() && count(studentLists.get(studentLists.size() - 1)) == 1);
        teacher.getDocListVM().deleteHomework(listed.getHomeworkId(), userOf(teacher), this);
        // The student's newest list dropping to zero shows the teacher's delete reaches the other
        // user.
        StandInRun.await(() -> count(studentLists.get(studentLists.size() - 1)) == 0);
        assertTrue(run.server.room(ROOM).homeworkList().isEmpty());
    }

    @Test
    public void allowUploadSwitchReachesTheStudentAndIsTeacherOnly() {
        List<LPError> errors = new ArrayList<>();
        // Errors for the student are collected through the room listener.
        student.setOnLiveRoomListener(errors::add);

        teacher.getDocListVM().requestUpdateAllowUploadHomework(new LPAllowUploadHomeworkModel(true));
        StandInRun.await(() -> student.getDocListVM().getAllowUploadHomework().isAllow());

        student.getDocListVM().requestUpdateAllowUploadHomework(new LPAllowUploadHomeworkModel(false));
        StandInRun.await(() -> !errors.isEmpty());
        assertEquals(-13, errors.get(0).getCode());
        // The switch cache on the server still holds true, so the refused student request did not
        // change it.
        assertTrue(run.server.room(ROOM).broadcastCache("allow_upload_homework").toString().contains("true"));
    }

    @Test
    public void cancelledHomeworkDownloadWritesNoFile() throws Exception {
        Upload upload = new Upload();
        student.getDocListVM().uploadHomeworkWithProgress(StandInRun.pngFile(run.app, "hw.png", 8, 8).getAbsolutePath(), userOf(student), upload);
        StandInRun.await(upload::done);
        // The homework id is read straight from the raw homework_id field, without building a
        // model.
        String homeworkId = upload.data.get("homework_id").getAsString();

        File target = new File(run.app.getCacheDir(), "cancelled.png");
        boolean[] outcome = new boolean[2];
        teacher.getDocListVM().downLoadHomework(homeworkId, target, new BJDownloadCallback() {
            public void onProgress(long progress, long total) { }
            public void onResponse(BJResponse response) { outcome[0] = true; }
            public void onFailure(HttpException e) { outcome[1] = true; }
        });
        // Cancellation is keyed by the target file, not by the homework id.
        teacher.getDocListVM().cancelDownloadHomework(target);
        // a later download of the same homework ends; the cancelled one by then has gone nowhere
        File later = new File(run.app.getCacheDir(), "later.png");
        boolean[] laterDone = new boolean[1];
        teacher.getDocListVM().downLoadHomework(homeworkId, later, new BJDownloadCallback() {
            public void onProgress(long progress, long total) { }
            public void onResponse(BJResponse response) { laterDone[0] = true; }
            public void onFailure(HttpException e) { laterDone[0] = true; }
        });
        StandInRun.await(() -> laterDone[0]);
        assertTrue(later.exists());
        // Neither callback of the cancelled download fired, and its target file was never written.
        assertFalse(outcome[0] || outcome[1]);
        assertFalse(target.exists());
    }

    @Test
    public void cloudFileUploadListSearchDeleteAndAddToDocuments() throws Exception {
        List<List<LPCloudFileModel>> lists = new ArrayList<>();
        teacher.getCloudFileVM().getObservableOfCloudListChanged().subscribe(lists::add);
        Upload upload = new Upload();
        teacher.getCloudFileVM().uploadCloudFileWithProgress(new LPUploadingDocumentModel(
                StandInRun.pngFile(run.app, "drive.png", 40, 30).getAbsolutePath(), teacher.getCurrentUser()), upload);
        StandInRun.await(upload::done);
        assertNull(upload.error);

        teacher.getCloudFileVM().requestCloudFileAll();
        // The newest emission must hold exactly the one uploaded file.
        StandInRun.await(() -> !lists.isEmpty() && lists.get(lists.size() - 1).size() == 1);
        LPCloudFileModel file = lists.get(lists.size() - 1).get(0);
        assertEquals("drive.png", file.getName());
        // A search that matches nothing emits on the same observable, so an empty newest list
        // shows its result.
        teacher.getCloudFileVM().requestSearchFile("nothing-like-it", false);
        StandInRun.await(() -> lists.get(lists.size() - 1).isEmpty());

        // added to the room's documents, it reaches the student
        List<LPDocumentModel> added = new ArrayList<>();
        student.getDocListVM().getObservableOfDocAdd().subscribe(added::add);
        // addCloudFile returns null when accepted; the document the student receives is flagged
        // isCloud.
        assertNull(teacher.getDocListVM().addCloudFile(file));
        StandInRun.await(() -> !added.isEmpty());
        assertTrue(added.get(0).isCloud);

        // The full list is loaded again after the empty search, so the delete shows as a change
        // from one entry to none.
        teacher.getCloudFileVM().requestCloudFileAll();
        StandInRun.await(() -> lists.get(lists.size() - 1).size() == 1);
        teacher.getCloudFileVM().deleteCloudFile(file.getFileId());
        StandInRun.await(() -> lists.get(lists.size() - 1).isEmpty());
        // A refresh after the delete must still give an empty list, so the delete survives a
        // reload.
        teacher.getCloudFileVM().onRefresh();
        StandInRun.await(() -> lists.get(lists.size() - 1).isEmpty());
    }

    @Test
    public void cloudRecordingStartsAndStopsForTheTeacherOnly() {
        List<Boolean> recording = new ArrayList<>();
        List<LPError> errors = new ArrayList<>();
        student.getObservableOfCloudRecordStatus().subscribe(recording::add);
        student.setOnLiveRoomListener(errors::add);

        // Both the student's status event and the teacher's getter must show recording on.
        assertNull(teacher.requestCloudRecord(true));
        StandInRun.await(() -> recording.contains(true) && teacher.getCloudRecordStatus());
        LPPlaybackProcessStatusModel[] playback = new LPPlaybackProcessStatusModel[1];
        teacher.requestPlaybackProcessStatus().subscribe(p -> playback[0] = p);
        StandInRun.await(() -> playback[0] != null);
        // Playback process status is expected to be 1 while recording runs.
        assertEquals(1, playback[0].status);

        student.requestCloudRecord(false);
        StandInRun.await(() -> !errors.isEmpty());
        assertEquals(-13, errors.get(0).getCode());
        // The student's refused stop leaves recording on for the student as well.
        assertTrue(student.getCloudRecordStatus());

        assertNull(teacher.requestCloudRecord(false));
        StandInRun.await(() -> !student.getCloudRecordStatus());
        LPCheckRecordStatusModel[] allowed = new LPCheckRecordStatusModel[1];
        teacher.requestIsCloudRecordAllowed().subscribe(a -> allowed[0] = a);
        StandInRun.await(() -> allowed[0] != null);
        // The allowed check reports recordStatus 1 after the teacher stops recording.
        assertEquals(1, allowed[0].recordStatus);
    }
}
