/*
 * Part of the stand-in for the live classroom servers (see LiveStandInServer): the HTTPS web API.
 * Room entry answers the room configuration built from the request and the server's own addresses;
 * documents, homework, cloud files, the quiz bank, red packets, coach questions and the rest work on
 * what the server keeps, and uploaded files are served back from /files/.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Turns each HTTPS request into a Form of its query, URL-encoded, multipart or JSON fields and
 * files. A files/ path is served straight from the stored files; any other path is dispatched on
 * its exact value to a handler while holding the instance lock. Handlers answer inside a
 * code/msg/data JSON envelope: code 0 with the data, an ApiError's own code and message, or 500
 * for any other runtime exception, while an unknown path gets a 404. Documents, homework,
 * cloud-drive uploads, coach attachments, quiz exports and reports all go into one files map keyed
 * by server-issued ids, which fileUrl and the files/ route read back.
 */
final class WebApi {

    static final String WEBVIEW_PATH = "whiteboard/webview.html";
    /** The page image of the whiteboard (document "0"). */
    static final String WHITEBOARD_PAGE_PATH = "whiteboard/page.png";
    static final String MONITOR_PATH = "web/course/uploadMonitorImage";
    /** Bases given to the room as its log store (ali_log_url) and SDK report URL (sdk_log_url). */
    static final String LOG_PATH = "log";
    static final String SDK_REPORT_PATH = "report";

    private final LiveStandInServer server;
    private final Random random = new Random();

    /** Uploaded files by id. */
    private final Map<Long, StoredFile> files = new LinkedHashMap<>();
    /** Cloud drive entries by fid. */
    private final LinkedHashMap<String, JsonObject> cloudFiles = new LinkedHashMap<>();
    /** Quiz bank by quiz id, with the room each was saved for. */
    private final LinkedHashMap<Long, JsonObject> quizzes = new LinkedHashMap<>();
    private final Map<Long, Long> quizRooms = new HashMap<>();
    private final Map<String, StoredFile> homeworkFiles = new HashMap<>();
    private final Map<Long, RedPacket> redPackets = new HashMap<>();
    private final List<JsonObject> coachQuestions = new ArrayList<>();
    private final List<JsonObject> awardContacts = new ArrayList<>();
    private final List<JsonObject> screenshots = new ArrayList<>();
    /** Query fields of the report GETs (video/info, heart, sdk report) by path. */
    private final Map<String, List<Map<String, String>>> reports = new HashMap<>();
    private final List<JsonObject> logBatches = new ArrayList<>();

    static final class StoredFile {
        long id;
        String name;
        String ext;
        String contentType;
        byte[] bytes;
        long roomId;
        String owner;
        int width;
        int height;
        long createdAt;
    }

    static final class RedPacket {
        long id;
        long roomId;
        List<Integer> parts = new ArrayList<>();
        LinkedHashMap<String, JsonObject> grabbed = new LinkedHashMap<>();
        JsonObject creator;
        int timeLength;
    }

    /** A request's fields (query, form or multipart text parts) and its files. */
    static final class Form {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, StoredFile> files = new LinkedHashMap<>();
        JsonObject json;

        String get(String key) {
            return fields.get(key);
        }

        String get(String key, String fallback) {
            String value = fields.get(key);
            return value == null ? fallback : value;
        }

        long number(String key, long fallback) {
            try {
                return Long.parseLong(fields.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    WebApi(LiveStandInServer server) {
        this.server = server;
    }

    MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        if (path.startsWith("/")) path = path.substring(1);
        try {
            Form form = form(request);
            if (path.startsWith("files/")) {
                return file(path);
            }
            synchronized (this) {
                return route(path, form, request);
            }
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            return envelope(500, String.valueOf(e), JsonNull.INSTANCE);
        }
    }

    private MockResponse route(String path, Form form, RecordedRequest request) {
        switch (path) {
            case "appapi/room/enter":
                return ok(enter(form));
            case "appapi/room/quickenter":
                return ok(quickEnter(form));
            case "heart":
            case "video/info":
                synchronized (reports) {
                    reports.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(form.fields));
                }
                return ok(new JsonObject());
            case SDK_REPORT_PATH + "/sdkreport":
                synchronized (reports) {
                    reports.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(form.fields));
                }
                return ok(new JsonObject());
            case LOG_PATH + "/logstores/live-log/track":
                // a log store answers an accepted batch with an empty body
                if (form.json == null) throw new ApiError(1, "log batch is not JSON");
                synchronized (logBatches) {
                    logBatches.add(form.json);
                }
                return new MockResponse();
            case WEBVIEW_PATH:
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>whiteboard</title></head>"
                                + "<body data-class-id=\"" + escape(form.get("class_id", "")) + "\"></body></html>");
            case WHITEBOARD_PAGE_PATH:
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(whitePage()));
            case MONITOR_PATH: {
                JsonObject shot = form.json == null ? new JsonObject() : form.json.deepCopy();
                shot.addProperty("authorization", request.getHeader("Authorization"));
                screenshots.add(shot);
                return envelope(201, "created", Json.object("id", screenshots.size()));
            }
            case "appapi/doc/upload":
                return ok(uploaded(form, "Filedata", form.number("room_id", roomOfToken(form))));
            case "appapi/doc/uploadChatFile":
                return ok(uploaded(form, "Filedata", form.number("room_id", roomOfToken(form))));
            case "appapi/doc/getImage":
                return ok(images(form.get("fids", "")));
            case "appapi/doc/getProgress":
                return ok(progress(form.get("fids", "")));
            case "appapi/doc/getPPTRemark":
                return ok(Json.object("fid", form.get("fid"), "remark", new JsonArray()));
            case "appapi/doc/refreshDocList":
                return ok(Json.object("doc_list", Json.arrayOf(server.room(form.number("room_id", 0)).documents())));
            case "appapi/doc/uploadHomework":
                return ok(uploadHomework(form));
            case "appapi/doc/deleteHomework":
                homeworkFiles.remove(form.get("homework_id", ""));
                server.room(form.number("room_id", roomOfToken(form))).removeHomework(form.get("homework_id", ""));
                return ok(Json.object("homework_id", form.get("homework_id")));
            case "appapi/doc/downloadHomework":
                return ok(downloadHomework(form));
            case "appapi/doc/uploadCloudFile":
                return ok(uploadCloudFile(form));
            case "appapi/doc/cloudFileListV2":
                return ok(cloudFileList(form));
            case "appapi/doc/deleteCloudFile": {
                JsonObject removed = cloudFiles.remove(form.get("fid", ""));
                if (removed == null) throw new ApiError(1, "no such file");
                return ok(Json.object("fid", form.get("fid")));
            }
            case "appapi/room/checkRecordStatus":
                return ok(checkRecordStatus(form));
            case "appapi/room/getPlaybackStatus":
                return ok(playbackStatus(form));
            case "appapi/room/getRoomGoodsList":
                return ok(goods(form));
            case "appapi/room/getSelfStudyTip": {
                SignalRoom room = server.room(form.number("room_id", 0));
                return ok(Json.object("tip", Json.object("title", room.getTitle(),
                        "content", Json.string(room.classData(), "self_study_tip", ""))));
            }
            case "appapi/room/getEntranceInfo":
                return ok(entranceInfo(form));
            case "appapi/coach/storeQuestion":
                return ok(storeQuestion(form));
            case "appapi/coach/recallQuestion":
                return ok(recallQuestion(form));
            case "appapi/coach/getQuestionAndAnswerList":
                return ok(questionsOf(form, false));
            case "appapi/coach/getQuestionNotAnswer": {
                JsonArray open = questionsOf(form, true);
                return ok(open.size() == 0 ? JsonNull.INSTANCE : open.get(open.size() - 1));
            }
            case "web/red_package/create":
                return ok(createRedPacket(form));
            case "web/red_package/addPackageRecord":
                return ok(robRedPacket(form));
            case "web/red_package/getPackageRankList":
                return ok(redPacketRanks(form));
            case "web/red_package/exportStudentScore":
                return ok(studentScore(form));
            case "web/award/saveAwardContact": {
                JsonObject contact = Json.element(form.fields).getAsJsonObject();
                awardContacts.add(contact);
                return ok(Json.object("id", awardContacts.size()));
            }
            case "web/room/getRoomEnterUrl":
                return ok(roomEnterUrl(form));
            case "web/course/getExpReportTask":
                return ok(expReportTask(form));
            case "web/course/getExpReportProgress":
                return ok(expReportProgress(form));
            case "web/quiz/listQuiz":
                return ok(Json.object("quiz_list", quizList(form.number("room_id", 0))));
            case "web/quiz/saveQuiz":
                return ok(saveQuiz(form));
            case "web/quiz/deleteQuiz": {
                long id = form.number("quiz_id", -1);
                synchronized (quizzes) {
                    if (quizzes.remove(id) == null) throw new ApiError(1, "no such quiz");
                    quizRooms.remove(id);
                }
                return ok(Json.object("quiz_id", id));
            }
            case "web/quiz/getQuizDetail":
            case "web/quiz/getQuizInfo":
                return ok(quiz(form.number("quiz_id", -1)).deepCopy());
            case "web/quiz/getExportUrl": {
                long id = quiz(form.number("quiz_id", -1)).get("quiz_id").getAsLong();
                StoredFile export = store("quiz_" + id + ".json", "application/json",
                        quiz(id).toString().getBytes(StandardCharsets.UTF_8), form.number("room_id", 0), form.get("user_number"));
                return ok(Json.object("download_url", fileUrl(export)));
            }
            case "web/quiz/importExcel":
                return ok(uploaded(form, "attachment", form.number("room_id", 0)));
            default:
                return new MockResponse().setResponseCode(404)
                        .setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(Json.object("code", 404, "msg", "no such path: " + path, "data", null).toString());
        }
    }

    List<Map<String, String>> reports(String path) {
        synchronized (reports) {
            return new ArrayList<>(reports.getOrDefault(path, new ArrayList<>()));
        }
    }

    List<JsonObject> logBatches() {
        synchronized (logBatches) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject batch : logBatches) list.add(batch.deepCopy());
            return list;
        }
    }

    // ---------------------------------------------------------------- entry

    private JsonObject enter(Form form) {
        String roomText = form.get("room_id");
        long roomId;
        try {
            roomId = Long.parseLong(roomText);
        } catch (RuntimeException e) {
            throw new ApiError(1, "room_id is missing");
        }
        String number = form.get("user_number", "");
        String name = form.get("user_name", "");
        int role = (int) form.number("user_role", 0);
        String sign = form.get("sign", "");
        if (!server.sign(roomId, number, name, role).equals(sign)) {
            throw new ApiError(1, "sign does not match");
        }
        int groupId = (int) form.number("group_id", 0);
        LiveStandInServer.Entry entry = server.newEntry(roomId, number, name, role);
        JsonObject data = server.room(roomId).enterData(entry, groupId, form.get("customstr"));
        Json.child(data, "user_data").addProperty("user_avatar", form.get("user_avatar", ""));
        return data;
    }

    private JsonObject quickEnter(Form form) {
        String code = form.get("code", "");
        SignalRoom room = server.roomOfCode(code);
        if (room == null) {
            throw new ApiError(1, "no room has this code");
        }
        int role = room.roleOfCode(code);
        String name = form.get("user_name", "");
        String number = "c" + LiveStandInServer.md5(code + "/" + name).substring(0, 12);
        LiveStandInServer.Entry entry = server.newEntry(room.getRoomId(), number, name, role);
        JsonObject data = room.enterData(entry, 0, form.get("customstr"));
        Json.child(data, "user_data").addProperty("user_avatar", form.get("user_avatar", ""));
        return data;
    }

    private long roomOfToken(Form form) {
        LiveStandInServer.Entry entry = server.entryOfToken(form.get("token"));
        return entry == null ? 0 : entry.roomId;
    }

    private String ownerOf(Form form) {
        String number = form.get("user_number");
        if (number != null) return number;
        LiveStandInServer.Entry entry = server.entryOfToken(form.get("token"));
        return entry == null ? "" : entry.userNumber;
    }

    // ---------------------------------------------------------------- files and documents

    private StoredFile store(String name, String contentType, byte[] bytes, long roomId, String owner) {
        StoredFile file = new StoredFile();
        file.id = server.nextId();
        file.name = name == null || name.isEmpty() ? "file" + file.id : name;
        int dot = file.name.lastIndexOf('.');
        file.ext = dot >= 0 ? file.name.substring(dot).toLowerCase(Locale.ROOT) : "";
        file.contentType = contentType == null ? "application/octet-stream" : contentType;
        file.bytes = bytes;
        file.roomId = roomId;
        file.owner = owner;
        file.createdAt = System.currentTimeMillis() / 1000;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                file.width = image.getWidth();
                file.height = image.getHeight();
            }
        } catch (Exception ignored) {
            // not an image
        }
        files.put(file.id, file);
        return file;
    }

    private StoredFile uploadedFile(Form form, String part, long roomId) {
        StoredFile file = form.files.get(part);
        if (file == null) throw new ApiError(1, "no file in part " + part);
        StoredFile kept = store(file.name, file.contentType, file.bytes, roomId, ownerOf(form));
        return kept;
    }

    private String fileUrl(StoredFile file) {
        return server.getWebUrl() + "files/" + file.id + "/" + LiveStandInServer.encode(file.name);
    }

    private String pagePrefix(StoredFile file) {
        return server.getWebUrl() + "files/" + file.id + "/page";
    }

    private JsonObject fileData(StoredFile file) {
        return Json.object("fid", file.id, "name", file.name, "fext", file.ext, "size", file.bytes.length,
                "url", fileUrl(file), "width", file.width, "height", file.height,
                "create_time", file.createdAt);
    }

    private JsonObject uploaded(Form form, String part, long roomId) {
        return fileData(uploadedFile(form, part, roomId));
    }

    /** A document is served as it was uploaded: one page, whose image is the uploaded file. */
    private JsonObject images(String fids) {
        JsonObject data = new JsonObject();
        for (String fid : fids.split(",")) {
            if (fid.isEmpty()) continue;
            StoredFile file = fileOf(fid);
            JsonArray pages = new JsonArray();
            pages.add(Json.object("fid", String.valueOf(file.id), "sn", String.valueOf(file.id), "name", file.name,
                    "width", file.width, "height", file.height, "total_pages", 1,
                    // every file added through here is shown as pages (url_prefix + "_1.png"),
                    // images included: the client builds page URLs only for is_doc
                    "is_doc", true,
                    "url_prefix", pagePrefix(file), "ppt_html_url", "", "remark_info", new JsonObject(),
                    "url", fileUrl(file)));
            data.add(fid, pages);
        }
        return data;
    }

    private JsonObject progress(String fids) {
        JsonObject data = new JsonObject();
        for (String fid : fids.split(",")) {
            if (fid.isEmpty()) continue;
            StoredFile file = fileOf(fid);
            data.add(fid, Json.object("fid", String.valueOf(file.id), "current", 1, "total", 1, "progress", 100,
                    "ppt_status", 1, "error_type", 0, "error_msg", ""));
        }
        return data;
    }

    private StoredFile fileOf(String fid) {
        StoredFile file = null;
        try {
            file = files.get(Long.parseLong(fid));
        } catch (NumberFormatException ignored) {
            // not one of ours
        }
        if (file == null) throw new ApiError(1, "no such file: " + fid);
        return file;
    }

    private synchronized MockResponse file(String path) {
        String[] parts = path.split("/");
        StoredFile file;
        try {
            file = files.get(Long.parseLong(parts[1]));
        } catch (RuntimeException e) {
            file = null;
        }
        if (file == null) {
            return new MockResponse().setResponseCode(404);
        }
        String last = parts.length > 2 ? parts[parts.length - 1] : "";
        if (last.startsWith("page_") && !last.equals("page_1.png") && !last.equals("page_1")) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", file.contentType)
                .setBody(new Buffer().write(file.bytes));
    }

    private JsonObject uploadHomework(Form form) {
        long roomId = form.number("room_id", roomOfToken(form));
        StoredFile file = uploadedFile(form, "Filedata", roomId);
        JsonObject data = fileData(file);
        String homeworkId = String.valueOf(server.nextId());
        homeworkFiles.put(homeworkId, file);
        data.addProperty("homework_id", homeworkId);
        data.addProperty("can_preview", file.width > 0);
        data.add("user", Json.object("number", form.get("user_number", ""), "name", form.get("user_name", ""),
                "role", (int) form.number("user_role", 0)));
        data.addProperty("upload_source", 0);
        return data;
    }

    private JsonObject downloadHomework(Form form) {
        String homeworkId = form.get("homework_id");
        String fid = form.get("fid", form.get("number"));
        StoredFile file = homeworkId == null ? null : homeworkFiles.get(homeworkId);
        if (file != null) {
            return Json.object("download_url", fileUrl(file), "name", file.name);
        }
        if (fid != null) {
            file = fileOf(fid);
        } else if (homeworkId != null) {
            for (JsonObject item : server.room(form.number("room_id", roomOfToken(form))).homeworkList()) {
                if (homeworkId.equals(Json.string(item, "homework_id"))) {
                    file = fileOf(Json.string(item, "number", Json.string(item, "fid", "")));
                }
            }
        }
        if (file == null) throw new ApiError(1, "no such homework");
        return Json.object("download_url", fileUrl(file), "name", file.name);
    }

    private JsonObject uploadCloudFile(Form form) {
        long roomId = form.number("room_id", roomOfToken(form));
        StoredFile file = uploadedFile(form, "attachment", roomId);
        JsonObject data = fileData(file);
        data.addProperty("finder_id", String.valueOf(file.id));
        data.addProperty("parent_finder_id", form.get("parent_finder_id", "0"));
        data.addProperty("format", form.number("ppt_animation", 0) == 1 ? 2 : 0);
        data.addProperty("upload_source", 0);
        data.addProperty("is_directory", 0);
        data.addProperty("is_public_file", false);
        data.addProperty("ppt_animation", (int) form.number("ppt_animation", 0));
        data.addProperty("owner", ownerOf(form));
        cloudFiles.put(String.valueOf(file.id), data.deepCopy());
        return data;
    }

    private JsonObject cloudFileList(Form form) {
        String query = form.get("query");
        String parent = form.get("parent_finder_id", "0");
        String owner = ownerOf(form);
        boolean withPublic = "1".equals(form.get("need_public_file"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject item : cloudFiles.values()) {
            boolean mine = owner.equals(Json.string(item, "owner"));
            if (!mine && !(withPublic && Json.flag(item, "is_public_file"))) continue;
            if (query != null && !query.isEmpty()) {
                if (!Json.string(item, "name", "").contains(query)) continue;
            } else if (!parent.equals(Json.string(item, "parent_finder_id", "0")) && !parent.isEmpty()) {
                continue;
            }
            matching.add(item);
        }
        int pageSize = (int) Math.max(1, form.number("page_size", 20));
        int page = (int) Math.max(1, form.number("page", 1));
        int from = Math.min(matching.size(), (page - 1) * pageSize);
        int to = Math.min(matching.size(), from + pageSize);
        return Json.object("list", Json.arrayOf(matching.subList(from, to)), "total", matching.size(),
                "parent_finder_id", parent);
    }

    // ---------------------------------------------------------------- room services

    private JsonObject checkRecordStatus(Form form) {
        SignalRoom room = server.room(form.number("room_id", 0));
        int allowed = Json.integer(room.classData(), "cloud_record_allowed", 1);
        return Json.object("status", allowed, "reason", allowed == 1 ? "" : "cloud recording is not allowed in this room");
    }

    /** 1 once the room has a cloud recording (the cached "cloud_record" broadcast), else 0. */
    private JsonObject playbackStatus(Form form) {
        SignalRoom room = server.room(form.number("room_id", 0));
        JsonObject record = room.broadcastCache("cloud_record");
        return Json.object("status", record == null ? 0 : 1,
                "is_long_term", Json.flag(room.classData(), "is_long_term") ? 1 : 0);
    }

    private JsonObject goods(Form form) {
        SignalRoom room = server.room(form.number("room_id", 0));
        JsonArray all = Json.array(room.classData(), "goods");
        List<JsonObject> list = new ArrayList<>();
        if (all != null) {
            for (JsonElement item : all) if (item.isJsonObject()) list.add(item.getAsJsonObject());
        }
        int pageSize = (int) Math.max(1, form.number("page_size", Math.max(1, list.size())));
        // pages count from 0: the client asks for page 0 first and then the next index
        int page = (int) Math.max(0, form.number("page", 0));
        int from = Math.min(list.size(), page * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        return Json.object("total", list.size(), "list", Json.arrayOf(list.subList(from, to)));
    }

    private JsonObject entranceInfo(Form form) {
        long roomId = form.number("room_id", 0);
        SignalRoom room = server.room(roomId);
        return Json.object(
                "teacher", Json.object("room_id", roomId, "code", room.joinCode(1), "role", 1),
                "admin", Json.object("room_id", roomId, "code", room.joinCode(2), "role", 2));
    }

    private JsonObject roomEnterUrl(Form form) {
        long roomId = form.number("room_id", roomOfToken(form));
        String number = form.get("replace_user_number", "");
        int role = (int) form.number("replace_user_role", 0);
        LiveStandInServer.Entry entry = server.entryOfToken(form.get("token"));
        String name = entry == null ? number : entry.userName;
        // the phone enters under a number of its own; the client reads it back (user_number) as
        // the number that replaces the asking user
        String url = server.launchUrl(roomId, number + "-camera", name, role)
                + "&replace_user_number=" + LiveStandInServer.encode(number)
                + "&replace_user_role=" + role
                + "&replace_media_type=" + LiveStandInServer.encode(form.get("replace_media_type", ""));
        return Json.object("enter_url", url);
    }

    private JsonObject expReportTask(Form form) {
        SignalRoom room = server.room(form.number("room_id", roomOfToken(form)));
        return Json.object("room_id", room.getRoomId(), "status", room.isClassStarted() ? 0 : 1);
    }

    /** The report is ready (status 1) once the class is over; its url is the room's chat transcript. */
    private JsonObject expReportProgress(Form form) {
        SignalRoom room = server.room(form.number("room_id", roomOfToken(form)));
        if (room.isClassStarted() || room.receivedMessages("class_end_trigger").isEmpty()) {
            return Json.object("status", 0, "url", "");
        }
        JsonArray transcript = new JsonArray();
        for (JsonObject message : room.chatHistory()) transcript.add(message);
        StoredFile report = store("report_" + room.getRoomId() + ".json", "application/json",
                transcript.toString().getBytes(StandardCharsets.UTF_8), room.getRoomId(), "");
        return Json.object("status", 1, "url", fileUrl(report));
    }

    // ---------------------------------------------------------------- coach questions

    private JsonObject storeQuestion(Form form) {
        JsonArray pics = new JsonArray();
        JsonArray attachments = new JsonArray();
        for (String pic : indexed(form.fields, "pic").values()) pics.add(pic);
        long roomId = form.number("room_id", roomOfToken(form));
        for (StoredFile part : indexed(form.files, "attachment").values()) {
            StoredFile kept = store(part.name, part.contentType, part.bytes, roomId, form.get("student_number", ""));
            attachments.add(fileUrl(kept));
        }
        JsonObject question = Json.object("id", String.valueOf(server.nextId()), "room_id", String.valueOf(roomId),
                "student_number", form.get("student_number", ""), "student_name", form.get("student_name", ""),
                "question_content", form.get("question_content", ""), "pic", pics, "attachment", attachments,
                "create_time", System.currentTimeMillis() / 1000, "answer", null, "status", 0);
        coachQuestions.add(question);
        return question.deepCopy();
    }

    /** The fields named name[0], name[1], ... in the order of the index in their names. */
    private static <V> TreeMap<Integer, V> indexed(Map<String, V> fields, String name) {
        TreeMap<Integer, V> byIndex = new TreeMap<>();
        for (Map.Entry<String, V> field : fields.entrySet()) {
            String key = field.getKey();
            if (key.startsWith(name + "[") && key.endsWith("]")) {
                byIndex.put(Integer.parseInt(key.substring(name.length() + 1, key.length() - 1)), field.getValue());
            }
        }
        return byIndex;
    }

    private JsonObject recallQuestion(Form form) {
        String room = String.valueOf(form.number("room_id", roomOfToken(form)));
        String student = form.get("student_number", "");
        int recalled = 0;
        for (Iterator<JsonObject> it = coachQuestions.iterator(); it.hasNext(); ) {
            JsonObject question = it.next();
            if (room.equals(Json.string(question, "room_id")) && student.equals(Json.string(question, "student_number"))
                    && Json.integer(question, "status", 0) == 0) {
                it.remove();
                recalled++;
            }
        }
        if (recalled == 0) throw new ApiError(1, "no open question to recall");
        return Json.object("count", recalled);
    }

    private JsonArray questionsOf(Form form, boolean openOnly) {
        String room = String.valueOf(form.number("room_id", roomOfToken(form)));
        String student = form.get("student_number", "");
        JsonArray list = new JsonArray();
        for (JsonObject question : coachQuestions) {
            if (!room.equals(Json.string(question, "room_id")) || !student.equals(Json.string(question, "student_number"))) continue;
            if (openOnly && Json.integer(question, "status", 0) != 0) continue;
            list.add(question.deepCopy());
        }
        return list;
    }

    // ---------------------------------------------------------------- red packets

    private JsonObject createRedPacket(Form form) {
        int count = (int) Math.max(1, form.number("count", 1));
        int amount = (int) Math.max(count, form.number("amount", count));
        RedPacket packet = new RedPacket();
        packet.id = server.nextId();
        packet.roomId = form.number("room_id", 0);
        packet.timeLength = (int) form.number("time_length", 0);
        packet.creator = Json.parse(form.get("user", "{}"));
        // amount is split into count random parts of at least 1 each
        int left = amount - count;
        for (int i = 0; i < count; i++) {
            int extra = i == count - 1 ? left : (left == 0 ? 0 : random.nextInt(left + 1));
            left -= extra;
            packet.parts.add(1 + extra);
        }
        Collections.shuffle(packet.parts, random);
        redPackets.put(packet.id, packet);
        return Json.object("red_package_id", packet.id, "id", String.valueOf(packet.id), "count", count,
                "amount", amount, "time_length", packet.timeLength);
    }

    private JsonObject robRedPacket(Form form) {
        RedPacket packet = redPackets.get(form.number("red_package_id", -1));
        if (packet == null) throw new ApiError(1, "no such red packet");
        JsonObject user = Json.parse(form.get("user", "{}"));
        String number = Json.string(user, "number", "");
        JsonObject already = packet.grabbed.get(number);
        if (already != null) {
            return already.deepCopy();
        }
        int amount = packet.parts.isEmpty() ? 0 : packet.parts.remove(0);
        JsonObject record = Json.object("red_package_id", packet.id, "amount", amount, "user", user,
                "is_rob", amount > 0, "left_count", packet.parts.size());
        if (amount > 0) packet.grabbed.put(number, record.deepCopy());
        return record;
    }

    private JsonObject redPacketRanks(Form form) {
        RedPacket packet = redPackets.get(form.number("red_package_id", -1));
        if (packet == null) throw new ApiError(1, "no such red packet");
        List<JsonObject> ranked = new ArrayList<>(packet.grabbed.values());
        ranked.sort((a, b) -> Integer.compare(Json.integer(b, "amount", 0), Json.integer(a, "amount", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject record : ranked) {
            JsonObject user = Json.child(record, "user");
            list.add(Json.object("number", Json.string(user, "number"), "name", Json.string(user, "name"),
                    "amount", Json.integer(record, "amount", 0)));
        }
        return Json.object("red_package_id", packet.id, "list", list);
    }

    private JsonObject studentScore(Form form) {
        long roomId = form.number("room_id", 0);
        String number = form.get("user_number", "");
        int total = 0;
        JsonArray list = new JsonArray();
        for (RedPacket packet : redPackets.values()) {
            if (packet.roomId != roomId) continue;
            JsonObject record = packet.grabbed.get(number);
            if (record == null) continue;
            total += Json.integer(record, "amount", 0);
            list.add(Json.object("red_package_id", packet.id, "amount", Json.integer(record, "amount", 0)));
        }
        return Json.object("user_number", number, "total_amount", total, "list", list);
    }

    // ---------------------------------------------------------------- quiz bank

    JsonArray quizList(long roomId) {
        synchronized (quizzes) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, JsonObject> quiz : quizzes.entrySet()) {
                if (quizRooms.getOrDefault(quiz.getKey(), -1L) == roomId) list.add(quiz.getValue().deepCopy());
            }
            return list;
        }
    }

    private JsonObject saveQuiz(Form form) {
        JsonObject quiz = Json.parse(form.get("quiz", "{}"));
        if (quiz == null) throw new ApiError(1, "quiz is not JSON");
        long id = Json.number(quiz, "quiz_id", 0);
        if (id <= 0 || !quizzes.containsKey(id)) {
            id = id > 0 ? id : server.nextId();
        }
        quiz.addProperty("quiz_id", id);
        synchronized (quizzes) {
            quizzes.put(id, quiz);
            quizRooms.put(id, form.number("room_id", 0));
        }
        return Json.object("quiz_id", String.valueOf(id));
    }

    private JsonObject quiz(long id) {
        JsonObject quiz = quizzes.get(id);
        if (quiz == null) throw new ApiError(1, "no such quiz");
        return quiz;
    }

    // ---------------------------------------------------------------- plumbing

    private static MockResponse ok(JsonElement data) {
        return envelope(0, "", data);
    }

    private static MockResponse envelope(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg == null ? "" : msg);
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** A plain white PNG, the whiteboard's page. */
    private static byte[] whitePage() {
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Form form(RecordedRequest request) {
        Form form = new Form();
        HttpUrl url = request.getRequestUrl();
        if (url != null) {
            for (int i = 0; i < url.querySize(); i++) {
                form.fields.put(url.queryParameterName(i), url.queryParameterValue(i));
            }
        }
        String contentType = request.getHeader("Content-Type");
        Buffer body = request.getBody();
        if (contentType == null || body.size() == 0) {
            return form;
        }
        String lower = contentType.toLowerCase(Locale.ROOT);
        try {
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : body.readUtf8().split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    form.fields.put(key, value);
                }
            } else if (lower.startsWith("multipart/")) {
                String boundary = boundaryOf(contentType);
                try (MultipartReader reader = new MultipartReader(body, boundary)) {
                    MultipartReader.Part part;
                    while ((part = reader.nextPart()) != null) {
                        String disposition = part.headers().get("Content-Disposition");
                        String name = parameter(disposition, "name");
                        String fileName = parameter(disposition, "filename");
                        byte[] bytes = part.body().readByteArray();
                        if (fileName == null) {
                            form.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                        } else {
                            StoredFile file = new StoredFile();
                            file.name = fileName;
                            file.contentType = part.headers().get("Content-Type");
                            file.bytes = bytes;
                            form.files.put(name, file);
                        }
                    }
                }
            } else if (lower.startsWith("application/json")) {
                form.json = Json.parse(body.readUtf8());
                if (form.json != null) {
                    for (Map.Entry<String, JsonElement> entry : form.json.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) form.fields.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new ApiError(1, "unreadable body: " + e);
        }
        return form;
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String value = trimmed.substring("boundary=".length());
                return value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        throw new ApiError(1, "multipart body without boundary");
    }

    private static String parameter(String header, String name) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.startsWith(name + "=")) {
                String value = trimmed.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
