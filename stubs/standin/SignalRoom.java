/*
 * Part of the stand-in for the live classroom servers (see LiveStandInServer): one classroom as the
 * master, room and chat WebSocket servers see it. It keeps the room's state (users, media, documents
 * and pages, shapes, broadcast caches, notices, class state, chat history, quizzes, questions, ...)
 * and answers by the protocol's naming rule: X_trigger is broadcast as X to the room (sender
 * included), X_send is relayed as X_receive, X_req is answered with X_res from the kept state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One room of the stand-in server. Tests may read its state through the public accessors and change
 * what entry answers through {@link #classData()} and {@link #partnerConfig()}.
 */
public class SignalRoom {

    private static final int CHAT_HISTORY_SIZE = 100;

    private final LiveStandInServer server;
    private final long roomId;
    private final long createdAt = System.currentTimeMillis() / 1000;

    private String title;
    private final JsonObject classData = new JsonObject();
    private final JsonObject partnerConfig = new JsonObject();
    private final JsonObject userData = new JsonObject();

    private final List<Peer> roomPeers = new ArrayList<>();
    private final List<Peer> chatPeers = new ArrayList<>();
    /** Online users by id, in order of login. */
    private final LinkedHashMap<String, Peer> users = new LinkedHashMap<>();
    private final Set<String> everOnline = new HashSet<>();
    private final List<JsonObject> received = new ArrayList<>();

    private boolean classStarted;
    private final LinkedHashMap<String, JsonObject> broadcastCache = new LinkedHashMap<>();
    private final LinkedHashMap<String, JsonObject> customcastCache = new LinkedHashMap<>();
    private final Map<String, JsonObject> notices = new HashMap<>();
    private JsonObject stickyNotice;

    private final LinkedHashMap<String, JsonObject> documents = new LinkedHashMap<>();
    private final List<Integer> whiteboardPages = new ArrayList<>(Collections.singletonList(0));
    private String currentDocId = "0";
    private int currentPage;
    private int currentPageId;
    private int currentStep;
    private final Map<String, LinkedHashMap<String, JsonObject>> shapes = new HashMap<>();
    private final Map<String, List<JsonObject>> shapeAppends = new HashMap<>();
    private final Map<String, JsonArray> h5Records = new HashMap<>();
    private final LinkedHashMap<String, JsonObject> homework = new LinkedHashMap<>();

    /** Published media by media id (media_publish messages). */
    private final LinkedHashMap<String, JsonObject> media = new LinkedHashMap<>();
    /** Video definitions each user offered in media_publish_req, by user id. */
    private final Map<String, JsonArray> publishDefinitions = new HashMap<>();
    /** Users put on stage by user_active_add_trigger, by user id (taken off by user_active_remove_trigger). */
    private final LinkedHashMap<String, JsonObject> onStage = new LinkedHashMap<>();
    /** The cached student_paint_switch and student_auth_switch states (sent with cache true). */
    private final Map<String, JsonObject> studentSwitches = new HashMap<>();
    private String presenterId;

    private final Map<String, JsonObject> forbidden = new HashMap<>();
    private final Map<Integer, JsonObject> forbidAll = new HashMap<>();
    private final LinkedHashMap<String, JsonObject> blocked = new LinkedHashMap<>();

    private final List<JsonObject> chatHistory = new ArrayList<>();

    private final LinkedHashMap<String, JsonObject> quizzes = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> quizSubmissions = new HashMap<>();
    private String currentQuizId;

    private final LinkedHashMap<String, JsonObject> questions = new LinkedHashMap<>();

    private JsonObject rollCall;
    private final LinkedHashMap<String, JsonObject> rollCallAcks = new LinkedHashMap<>();
    private final List<JsonObject> surveys = new ArrayList<>();
    private final Map<String, JsonArray> surveyAnswers = new HashMap<>();

    private JsonObject snippet;
    private final LinkedHashMap<String, JsonObject> snippetParticipants = new LinkedHashMap<>();
    private final LinkedHashMap<String, JsonObject> snippetSubmitted = new LinkedHashMap<>();

    private JsonObject answerSheet;
    private JsonObject answerEnd;
    /** Answer-sheet submissions (command_send submit_answer) by user number. */
    private final LinkedHashMap<String, JsonObject> answerRecords = new LinkedHashMap<>();
    private JsonObject racer;
    private JsonObject racerWinner;
    private JsonObject attention;
    private final LinkedHashMap<String, JsonObject> attentionReports = new LinkedHashMap<>();
    private final Map<String, Boolean> questionForbidden = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    private JsonArray groups;
    private final TreeMap<Integer, Integer> groupAwards = new TreeMap<>();
    private JsonObject commandLottery;
    private final List<String> lotteryHits = new ArrayList<>();
    private final Set<String> horizonMirrored = new LinkedHashSet<>();
    private final Set<String> verticalMirrored = new LinkedHashSet<>();
    private int liveLikes;
    private final TreeMap<Integer, Integer> giftTotals = new TreeMap<>();

    private int studyRoomMode;
    private final Map<String, Integer> hangUp = new HashMap<>();
    private final LinkedHashMap<String, JsonObject> tutoring = new LinkedHashMap<>();
    private final Map<String, Long> onlineSince = new HashMap<>();
    private final Map<String, Long> onlineTotal = new HashMap<>();

    SignalRoom(LiveStandInServer server, long roomId) {
        this.server = server;
        this.roomId = roomId;
        this.title = "Room " + roomId;
    }

    // ---------------------------------------------------------------- public state

    public long getRoomId() {
        return roomId;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
    }

    /** Members put here replace or add to the class_data that room entry answers (e.g. "type", "webrtc_type"). */
    public JsonObject classData() {
        return classData;
    }

    /** Members put here replace or add to the partner_config that room entry answers. */
    public JsonObject partnerConfig() {
        return partnerConfig;
    }

    /** Members put here replace or add to the user_data that room entry answers (e.g. "is_org_user"). */
    public JsonObject userData() {
        return userData;
    }

    /** The join code for a role (0 student, 1 teacher, 2 assistant), for appapi/room/quickenter. */
    public String joinCode(int role) {
        return LiveStandInServer.md5(server.getPartnerId() + "/" + roomId + "/" + role).substring(0, 10);
    }

    /** The role a join code of this room enters as, or -1. */
    public int roleOfCode(String code) {
        for (int role = 0; role <= 2; role++) {
            if (joinCode(role).equals(code)) return role;
        }
        return -1;
    }

    public synchronized boolean isClassStarted() {
        return classStarted;
    }

    /** The users logged in on the room server (copies of their user objects). */
    public synchronized List<JsonObject> onlineUsers() {
        List<JsonObject> list = new ArrayList<>();
        for (Peer peer : users.values()) {
            list.add(peer.user.deepCopy());
        }
        return list;
    }

    /** Chat messages as the server sent them out, oldest first. */
    public synchronized List<JsonObject> chatHistory() {
        return copies(chatHistory);
    }

    /** The documents added to the room (doc_add), by id; the whiteboard "0" is not among them. */
    public synchronized List<JsonObject> documents() {
        return copies(documents.values());
    }

    /** The cached broadcast_send message for a key, or null. */
    public synchronized JsonObject broadcastCache(String key) {
        JsonObject cached = broadcastCache.get(key);
        return cached == null ? null : cached.deepCopy();
    }

    /** The room notice of a group (0 for the whole room), or null. */
    public synchronized JsonObject notice(int group) {
        JsonObject notice = notices.get(String.valueOf(group));
        return notice == null ? null : notice.deepCopy();
    }

    /** Shapes on a document page, in drawing order. */
    public synchronized List<JsonObject> shapes(String docId, int page) {
        LinkedHashMap<String, JsonObject> onPage = shapes.get(shapeKey("", docId, page, ""));
        return onPage == null ? new ArrayList<>() : copies(onPage.values());
    }

    /** Every message clients sent to the room and chat servers after login, oldest first. */
    public synchronized List<JsonObject> receivedMessages() {
        return copies(received);
    }

    /** Received messages of one message_type. */
    public synchronized List<JsonObject> receivedMessages(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : received) {
            if (type.equals(Json.string(message, "message_type"))) list.add(message.deepCopy());
        }
        return list;
    }

    /**
     * Sends a message the server itself originates (e.g. survey_receive, room_reload) to every room
     * connection. A survey_receive is also kept for survey_prev_req.
     */
    public synchronized void push(JsonObject message) {
        JsonObject out = message.deepCopy();
        out.addProperty("class_id", String.valueOf(roomId));
        String type = Json.string(out, "message_type");
        if ("survey_receive".equals(type)) {
            surveys.add(out.deepCopy());
        } else if ("command_lottery_begin".equals(type)) {
            commandLottery = out.deepCopy();
            lotteryHits.clear();
        } else if ("command_lottery_abort".equals(type)) {
            commandLottery = null;
            // the winners are the users who sent the command while the lottery ran
            if (!out.has("hit_list")) out.add("hit_list", usersOf(lotteryHits));
        } else if ("standard_lottery_end".equals(type) && !out.has("hit_list")) {
            // a standard lottery draws one of the online students
            List<String> students = new ArrayList<>();
            for (Peer user : users.values()) if (!user.isTeacherOrAssistant()) students.add(user.number());
            out.add("hit_list", usersOf(students.isEmpty() ? students
                    : Collections.singletonList(students.get(random.nextInt(students.size())))));
        }
        toRoom(out, null);
    }

    /** Sends a message the server itself originates (e.g. a debug console's command_receive) to one user. */
    public synchronized void pushTo(String userId, JsonObject message) {
        JsonObject out = message.deepCopy();
        out.addProperty("class_id", String.valueOf(roomId));
        for (Peer peer : new ArrayList<>(roomPeers)) {
            if (userId.equals(peer.userId)) peer.send(out);
        }
    }

    /** Sends a message the server itself originates to every chat connection. */
    public synchronized void pushChat(JsonObject message) {
        JsonObject out = message.deepCopy();
        out.addProperty("class_id", String.valueOf(roomId));
        for (Peer peer : new ArrayList<>(chatPeers)) peer.send(out);
    }

    // ---------------------------------------------------------------- entry (web API)

    /** The data of appapi/room/enter and appapi/room/quickenter for one user and token. */
    synchronized JsonObject enterData(LiveStandInServer.Entry entry, int groupId, String customStr) {
        JsonObject classInfo = Json.object(
                "room_id", roomId,
                "title", title,
                "type", 2,
                "webrtc_type", 1,
                "start_time", createdAt,
                "start_time_ts", createdAt * 1000,
                "end_time", createdAt + 24 * 3600,
                "media_type", 0,
                "live_audio_codec", 0,
                "link_capability", 0,
                "forbidden_end_types", new JsonArray(),
                "max_users", 6,
                "is_mock_live", false,
                "is_push_live", false,
                "sub_type", 0,
                "admin_code", joinCode(2),
                "teacher_code", joinCode(1),
                "user_code", joinCode(0));
        Json.merge(classInfo, classData);

        String socketHost = LiveStandInServer.HOST;
        int socketPort = server.getSocketPort();
        JsonObject ms = Json.object(
                "url", server.getMasterUrl(),
                "ip", socketHost,
                "port", socketPort,
                "wss_ip", socketHost,
                "wss_port", socketPort,
                "proxy", new JsonArray());
        JsonObject partner = Json.object(
                "ms", ms,
                "av", Json.object("buffer_tcp_default", 0, "buffer_udp_default", 0),
                "live_teacher_preferred_link_type", 0,
                "live_student_preferred_link_type", 0,
                "live_link_type_consistency", 0,
                "broadcast_trigger_speed", 0,
                "custom_expression", new JsonArray(),
                "cdn_host_default", "",
                "cdn_host_fallbacks", new JsonArray(),
                "sdk_log_url", server.getWebUrl() + WebApi.SDK_REPORT_PATH,
                "ali_log_url", server.getWebUrl() + WebApi.LOG_PATH,
                "live_can_whisper", 1,
                "template_name", "elite",
                "webrtc_codec", "h264",
                "enable_use_homework", 1,
                "enable_red_packet", 1,
                "live_ppt_webview_url_v3", server.getWebUrl() + WebApi.WEBVIEW_PATH,
                "course_monitor_upload_url", server.getWebUrl() + WebApi.MONITOR_PATH,
                "mobile_config", new JsonObject(),
                "android_config", new JsonObject());
        Json.merge(partner, partnerConfig);

        JsonObject userData = Json.object(
                "user_number", entry.userNumber,
                "user_role", entry.userRole,
                "user_name", entry.userName,
                "user_avatar", "",
                "group_id", Math.max(groupId, 0),
                "is_audition", 0,
                "audition_duration", 0,
                "ext_info", customStr == null ? "" : customStr);
        Json.merge(userData, this.userData);
        return Json.object(
                "class_data", classInfo,
                "user_data", userData,
                "partner_id", server.getPartnerId(),
                "token", entry.token,
                "partner_config", partner,
                "feature_config", new JsonObject());
    }

    // ---------------------------------------------------------------- master

    synchronized void serverInfo(Peer peer, JsonObject request) {
        JsonObject user = Json.child(request, "user");
        user = user == null ? new JsonObject() : user.deepCopy();
        String number = Json.string(user, "number", Json.string(request, "teacher_number", ""));
        long userId = server.userIdOf(String.valueOf(roomId), number);
        user.addProperty("id", String.valueOf(userId));
        String base = server.getMasterUrl();
        JsonObject webrtcInfo = Json.object(
                "token", LiveStandInServer.md5(roomId + "/" + userId + "/" + server.getPartnerId()),
                "video_codec", Json.string(partnerConfig, "webrtc_codec", "h264"));
        JsonObject reply = Json.object(
                "message_type", "server_info_res",
                "id", userId,
                "user", user,
                "room_server", address(server.getRoomServerUrl()),
                "chat_server", address(server.getChatServerUrl()),
                "proxy_room_server_list", new JsonArray(),
                "proxy_chat_server_list", new JsonArray(),
                "webrtc_info", webrtcInfo,
                "webrtc_signal_uri", base.substring("ws://".length()) + "/webrtc",
                "downlink_server_list", new JsonArray(),
                "uplink_server_list", new JsonArray(),
                "cdn_domain", Json.object("0", Json.object("push", LiveStandInServer.HOST, "pull", LiveStandInServer.HOST)),
                "user_ip", LiveStandInServer.HOST);
        if (request.has("parent_class_id")) {
            reply.add("parent_room_server", address(server.getRoomServerUrl()));
            reply.add("parent_chat_server", address(server.getChatServerUrl()));
        }
        peer.send(reply);
    }

    private JsonObject address(String url) {
        return Json.object("url", url, "ip", LiveStandInServer.HOST, "port", server.getSocketPort());
    }

    // ---------------------------------------------------------------- room server

    synchronized void roomLogin(Peer peer, JsonObject request) {
        JsonObject user = Json.child(request, "user");
        user = user == null ? new JsonObject() : user.deepCopy();
        String userId = Json.string(request, "user_id", Json.string(user, "id", ""));
        user.addProperty("id", userId);
        peer.user = user;
        peer.userId = userId;
        received.add(request.deepCopy());

        JsonObject reply = Json.object("message_type", "login_res", "class_id", String.valueOf(roomId),
                "user_id", userId, "user_group", peer.group());
        if (blocked.containsKey(peer.number())) {
            reply.addProperty("code", 3);
            peer.send(reply);
            return;
        }
        peer.room = this;
        Peer previous = users.get(userId);
        if (previous != null && previous != peer) {
            roomPeers.remove(previous);
        }
        roomPeers.add(peer);
        if (peer.isVisible()) {
            users.put(userId, peer);
            everOnline.add(userId);
            onlineSince.put(userId, System.currentTimeMillis());
        }
        JsonObject support = Json.child(request, "support");
        reply.addProperty("code", 0);
        reply.addProperty("started", classStarted);
        reply.addProperty("user_count", users.size());
        reply.addProperty("speak_state", Json.integer(request, "speak_state", 0));
        reply.addProperty("link_type", Json.integer(support, "teacher_preferred_link_type", 0));
        reply.addProperty("teacher_switchable", 0);
        reply.addProperty("class_switch", 0);
        peer.send(reply);

        if (peer.isVisible()) {
            JsonObject userIn = Json.object("message_type", "user_in", "class_id", String.valueOf(roomId),
                    "override", previous != null, "user", user.deepCopy());
            toRoom(userIn, peer);
            toRoom(userCount(), null);
        }
        if (previous != null && previous != peer) {
            // the same user logged in elsewhere: the earlier connection is told so, then closed
            previous.send(Json.object("message_type", "login_conflict", "class_id", String.valueOf(roomId),
                    "user_id", userId));
            previous.room = null;
            previous.close();
        }
    }

    synchronized void leave(Peer peer) {
        if (peer.kind == Peer.Kind.CHAT) {
            chatPeers.remove(peer);
            return;
        }
        roomPeers.remove(peer);
        if (peer.userId != null && users.get(peer.userId) == peer) {
            users.remove(peer.userId);
            Long since = onlineSince.remove(peer.userId);
            if (since != null) {
                onlineTotal.merge(peer.number(), System.currentTimeMillis() - since, Long::sum);
            }
            removeMediaOf(peer.userId);
            onStage.remove(peer.userId);
            if (peer.userId.equals(presenterId)) {
                presenterId = null;
                toRoom(Json.object("message_type", "presenter_clear", "class_id", String.valueOf(roomId)), null);
            }
            toRoom(Json.object("message_type", "user_out", "class_id", String.valueOf(roomId), "user_id", peer.userId), null);
            toRoom(userCount(), null);
        }
    }

    synchronized int connectionCount() {
        return roomPeers.size() + chatPeers.size();
    }

    synchronized void closeAll() {
        for (Peer peer : new ArrayList<>(roomPeers)) peer.close();
        for (Peer peer : new ArrayList<>(chatPeers)) peer.close();
    }

    synchronized void onRoomMessage(Peer peer, JsonObject m) {
        String type = Json.string(m, "message_type");
        if ("heart_beat".equals(type)) {
            return;
        }
        received.add(m.deepCopy());
        if (type.startsWith("s_shape_")) {
            shapeMessage(peer, m, "s_", type.substring(2));
            return;
        }
        if (type.startsWith("shape_")) {
            shapeMessage(peer, m, "", type);
            return;
        }
        if (type.startsWith("study_room_")) {
            studyRoomMessage(peer, m, type);
            return;
        }
        switch (type) {
            case "broadcast_send":
                castSend(peer, m, broadcastCache, "broadcast_receive");
                return;
            case "customcast_send":
                castSend(peer, m, customcastCache, "customcast_receive");
                return;
            case "broadcast_cache_req":
                castCache(peer, m, broadcastCache, "broadcast_cache_res");
                return;
            case "customcast_cache_req":
                castCache(peer, m, customcastCache, "customcast_cache_res");
                return;
            case "user_state_req":
                reply(peer, m, "user_state_res", "user_number", Json.string(m, "user_number"),
                        "user_state", Json.object("forbid_send_message", forbidState(Json.string(m, "user_number"))));
                return;
            case "user_active_req":
                reply(peer, m, "user_active_res", "user_list", activeUsers(), "presenter_id", presenterId == null ? "" : presenterId);
                return;
            case "user_more_req":
                userMore(peer, m);
                return;
            case "user_update_trigger":
                userUpdate(m);
                return;
            case "blocked_user_list_req":
                reply(peer, m, "blocked_user_list_res", "user_list", Json.arrayOf(blocked.values()));
                return;
            case "blocked_user_free_trigger": {
                String number = Json.string(m, "user_number", "");
                blocked.remove(number);
                JsonObject out = Json.retype(m, "blocked_user_free_trigger_res");
                out.addProperty("number", number);
                toRoom(out, null);
                return;
            }
            case "blocked_user_free_all_trigger":
                blocked.clear();
                toRoom(Json.retype(m, "blocked_user_free_all_trigger_res"), null);
                return;
            case "command_send":
                if ("submit_answer".equals(Json.string(Json.child(m, "data"), "command_type"))) answerSubmit(peer, m);
                command(peer, m);
                return;
            case "class_start_trigger":
                classStarted = true;
                toRoom(Json.retype(m, "class_start"), null);
                return;
            case "class_end_trigger":
                classStarted = false;
                toRoom(Json.retype(m, "class_end"), null);
                return;
            case "notice_change_trigger":
                noticeChange(peer, m);
                return;
            case "notice_req":
                noticeReq(peer, m);
                return;
            case "doc_all_req":
                reply(peer, m, "doc_all_res", "doc_list", docList(), "doc_id", currentDocId,
                        "page", currentPage, "page_id", currentPageId, "step", currentStep);
                return;
            case "doc_add_trigger":
                docAdd(m);
                return;
            case "doc_del_trigger":
                docDel(m);
                return;
            case "doc_update_trigger":
                docUpdate(m);
                return;
            case "page_change_trigger":
                pageChange(peer, m);
                return;
            case "page_add_trigger":
                pageAdd(m);
                return;
            case "page_del_trigger":
                pageDel(m);
                return;
            case "h5_records_all_req": {
                String docId = Json.string(m, "doc_id", "");
                JsonArray records = h5Records.get(docId);
                reply(peer, m, "h5_records_all_res", "doc_id", docId, "records", records == null ? new JsonArray() : records.deepCopy());
                return;
            }
            case "h5_records_add": {
                String docId = Json.string(m, "doc_id", "");
                h5Records.computeIfAbsent(docId, k -> new JsonArray()).add(m.deepCopy());
                toRoom(m.deepCopy(), peer);
                return;
            }
            case "homework_all_req":
                homeworkAll(peer, m);
                return;
            case "homework_add_trigger":
                homeworkAdd(m);
                return;
            case "homework_del_trigger":
                homework.remove(Json.string(m, "homework_id", ""));
                toRoom(Json.retype(m, "homework_del"), null);
                return;
            case "check_support_req":
                reply(peer, m, "check_support_res", "support", Json.object("homework",
                        Json.integer(partnerConfig, "enable_use_homework", 1) == 1));
                return;
            case "media_publish_trigger":
                mediaPublish(peer, m, "media_publish");
                return;
            case "media_republish_trigger":
                mediaPublish(peer, m, "media_republish");
                return;
            case "media_publish_req": {
                // A publish session on the upstream media server; this server itself stands at
                // that address (no media flows through it). The definitions offered are what the
                // user's later media_publish carries.
                JsonArray types = new JsonArray();
                JsonArray offered = Json.array(m, "definitions");
                if (offered != null) {
                    for (JsonElement item : offered) {
                        if (item.isJsonObject() && Json.string(item.getAsJsonObject(), "type") != null) {
                            types.add(Json.string(item.getAsJsonObject(), "type"));
                        }
                    }
                }
                publishDefinitions.put(peer.userId, types);
                reply(peer, m, "media_publish_res", "session_id", peer.userId + "-" + server.nextId(),
                        "ip", LiveStandInServer.HOST, "port", server.getSocketPort(), "tag", LiveStandInServer.HOST,
                        "link_type", Json.integer(m, "link_type", 1));
                return;
            }
            case "media_subscribe_req":
                mediaSubscribe(peer, m);
                return;
            case "media_unpublish": {
                String session = Json.string(m, "session_id", "");
                media.values().removeIf(published -> session.equals(Json.string(published, "session_id"))
                        || session.equals(Json.string(published, "media_id")));
                toRoom(m.deepCopy(), peer);
                return;
            }
            case "presenter_change_trigger":
                presenterId = Json.string(m, "presenter_id");
                toRoom(Json.retype(m, "presenter_change"), null);
                return;
            case "speak_apply_res":
                // the answer reaches the sender too, whose apply list drops the user on it
                toRoom(m.deepCopy(), null);
                // a teacher's or assistant's answer is also told to the staff as the result
                if (peer.isTeacherOrAssistant()) toTeachers(Json.retype(m, "speak_apply_res_result"), null);
                return;
            case "speak_invite_req":
                toUser(Json.string(m, "to", ""), m.deepCopy());
                return;
            case "speak_invite_res":
                toTeachers(m.deepCopy(), peer);
                return;
            case "media_remote_control_trigger":
                // a student may not control others: refused to the sender, not passed on
                if (!peer.isTeacherOrAssistant()) {
                    toRoomPeer(peer, Json.retype(m, "media_remote_control_deny"));
                    return;
                }
                // the control reaches the user it is for, whose recorder answers media_remote_control_res
                toUser(Json.string(Json.child(m, "user"), "id", ""), Json.retype(m, "media_remote_control"));
                return;
            case "user_active_add_trigger":
            case "user_active_remove_trigger": {
                JsonObject user = Json.child(m, "user");
                String id = Json.string(user, "id", "");
                if (type.startsWith("user_active_add")) onStage.put(id, user.deepCopy()); else onStage.remove(id);
                byRule(peer, m, type);
                return;
            }
            case "student_paint_switch_trigger":
            case "student_auth_switch_trigger": {
                // cache true sets the state for everyone; cache false asks for the kept state
                String out = type.substring(0, type.length() - "_trigger".length());
                if (Json.flag(m, "cache")) {
                    studentSwitches.put(out, Json.retype(m, out));
                    toRoom(Json.retype(m, out), null);
                } else if (studentSwitches.containsKey(out)) {
                    toRoomPeer(peer, studentSwitches.get(out).deepCopy());
                }
                return;
            }
            case "speak_apply_req":
            case "media_remote_control_res":
                toRoom(m.deepCopy(), peer);
                return;
            case "attention_detection_report":
                if (attention != null) attentionReports.put(Json.string(Json.child(m, "user"), "number", peer.number()), m.deepCopy());
                toRoom(m.deepCopy(), peer);
                return;
            case "attention_detection_start_trigger":
                attentionStart(m);
                return;
            case "answer_racer_start_trigger":
                racer = m.deepCopy();
                racer.addProperty("time_start", System.currentTimeMillis());
                racerWinner = null;
                toRoom(Json.retype(m, "answer_racer_start"), null);
                return;
            case "answer_racer_participate_trigger":
                // the first to take part after the start wins
                if (racer != null && racerWinner == null) {
                    racerWinner = Json.child(m, "user") == null ? peer.user.deepCopy() : Json.child(m, "user").deepCopy();
                    racerWinner.addProperty("time_used", (int) ((System.currentTimeMillis() - Json.number(racer, "time_start", 0)) / 1000));
                }
                toRoom(Json.retype(m, "answer_racer_participate"), null);
                return;
            case "answer_racer_end_trigger": {
                JsonObject out = Json.retype(m, "answer_racer_end");
                if (racerWinner != null && !Json.flag(m, "is_revoke")) {
                    out.addProperty("time_used", Json.integer(racerWinner, "time_used", 0));
                    JsonObject winner = racerWinner.deepCopy();
                    winner.remove("time_used");
                    out.add("winner", winner);
                }
                racer = null;
                toRoom(out, null);
                return;
            }
            case "random_select_req": {
                // picks one of the online students at random
                JsonArray names = new JsonArray();
                List<Peer> students = new ArrayList<>();
                for (Peer user : users.values()) {
                    if (user.isTeacherOrAssistant()) continue;
                    students.add(user);
                    names.add(Json.string(user.user, "name", ""));
                }
                toRoom(Json.object("message_type", "random_select_res", "class_id", String.valueOf(roomId),
                        "name_list", names, "select_user", students.isEmpty() ? null
                                : students.get(random.nextInt(students.size())).user.deepCopy()), null);
                return;
            }
            case "question_switch_forbid_req": {
                JsonObject to = Json.child(m, "to");
                questionForbidden.put(Json.string(to, "number", ""), Json.flag(m, "switch"));
                JsonObject out = Json.retype(m, "question_switch_forbid_res");
                if (!out.has("from")) out.add("from", peer.user.deepCopy());
                toRoom(out, null);
                return;
            }
            case "quiz_start_trigger":
                currentQuizId = Json.string(m, "quiz_id");
                quizzes.put(currentQuizId, m.deepCopy());
                toRoom(Json.retype(m, "quiz_start"), null);
                return;
            case "quiz_end_trigger": {
                JsonObject quiz = quizzes.get(Json.string(m, "quiz_id"));
                if (quiz != null) quiz.addProperty("end_flag", 1);
                toRoom(Json.retype(m, "quiz_end"), null);
                return;
            }
            case "quiz_solution_trigger": {
                JsonObject quiz = quizzes.get(Json.string(m, "quiz_id"));
                if (quiz != null) quiz.add("solution", m.get("solution"));
                toRoom(Json.retype(m, "quiz_solution"), null);
                return;
            }
            case "quiz_submit":
            case "quiz_submit_tosuper":
                quizSubmissions.computeIfAbsent(Json.string(m, "quiz_id", ""), k -> new LinkedHashMap<>())
                        .put(Json.string(m, "user_number", peer.number()), m.deepCopy());
                toTeachers(m.deepCopy(), peer);
                return;
            case "quiz_req":
                quizReq(peer, m);
                return;
            case "parent_room_quiz_req":
                reply(peer, m, "parent_room_quiz_res", "list", server.webApi().quizList(roomId));
                return;
            case "message_send_forbid_trigger":
                forbid(m);
                toRoom(Json.retype(m, "message_send_forbid"), null);
                return;
            case "message_send_forbid_all_trigger":
                keepForbidAll(m);
                toRoom(Json.retype(m, "message_send_forbid_all"), null);
                return;
            case "message_send_forbid_all_req":
                forbidAllReq(peer, m);
                return;
            case "get_forbid_list":
                reply(peer, m, "get_forbid_list_res", "list", forbiddenList());
                return;
            case "roll_call_trigger":
                rollCall = m.deepCopy();
                rollCall.addProperty("time_start", System.currentTimeMillis() / 1000);
                rollCallAcks.clear();
                toRoom(Json.retype(m, "roll_call"), null);
                return;
            case "roll_call_res":
                rollCallAcks.put(peer.number(), Json.object("name", Json.string(peer.user, "name", ""), "number", peer.number()));
                toTeachers(m.deepCopy(), peer);
                return;
            case "roll_call_finish":
                toRoom(m.deepCopy(), null);
                // the teachers get the result of the finished roll call
                for (Peer teacher : new ArrayList<>(roomPeers)) {
                    if (teacher.isTeacherOrAssistant()) rollCallResult(teacher, Json.object());
                }
                return;
            case "roll_call_result_req":
                rollCallResult(peer, m);
                return;
            case "question_send_req":
                questionSend(peer, m);
                return;
            case "question_pull_req":
                questionPull(peer, m);
                return;
            case "question_pub_trigger":
                questionPub(m);
                return;
            case "snippet_publish_trigger": {
                // operate 1 opens a snippet; 0 closes it, keeping who took part and submitted
                boolean open = Json.integer(m, "operate", 0) != 0;
                if (open || snippet == null) {
                    snippet = m.deepCopy();
                    snippet.addProperty("time_start", System.currentTimeMillis() / 1000);
                    snippetParticipants.clear();
                    snippetSubmitted.clear();
                }
                snippet.addProperty("is_active", open);
                toRoom(Json.retype(open ? snippet : m, "snippet_publish"), null);
                return;
            }
            case "snippet_participate_trigger":
                snippetParticipants.put(peer.number(), peer.user.deepCopy());
                toRoom(Json.retype(m, "snippet_participate"), null);
                return;
            case "snippet_submit_trigger":
                snippetSubmitted.put(peer.number(), peer.user.deepCopy());
                toRoom(Json.retype(m, "snippet_submit"), null);
                return;
            case "snippet_pull_req":
                snippetPull(peer, m);
                return;
            case "answer_start_trigger":
                answerSheet = m.deepCopy();
                answerSheet.addProperty("time_start", System.currentTimeMillis() / 1000);
                answerEnd = null;
                answerRecords.clear();
                toRoom(Json.retype(answerSheet, "answer_start"), null);
                return;
            case "answer_end_trigger":
                answerEnd = m.deepCopy();
                answerEnd.addProperty("time_end", System.currentTimeMillis() / 1000);
                if (Json.flag(m, "is_revoke")) answerSheet = null;
                toRoom(Json.retype(answerEnd, "answer_end"), null);
                return;
            case "answer_pull_req":
                answerPull(peer, m);
                return;
            case "group_info_req":
                reply(peer, m, "group_info", "groups", groupList());
                return;
            case "group_info_update_trigger":
                groups = Json.array(m, "groups");
                toRoom(Json.retype(m, "group_info_update"), null);
                return;
            case "award_group_req": {
                int group = Json.integer(m, "group", 0);
                groupAwards.merge(group, 1, Integer::sum);
                JsonObject out = Json.retype(m, "award_group_res");
                out.addProperty("count", groupAwards.get(group));
                toRoom(out, null);
                return;
            }
            case "award_group_info_req": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Integer> award : groupAwards.entrySet()) {
                    list.add(Json.object("group", award.getKey(), "count", award.getValue()));
                }
                reply(peer, m, "award_group_info_res", "groups", list);
                return;
            }
            case "call_service_req": {
                // code 0 when the caller the request names is online in this room, 1 when not
                boolean online = false;
                for (Peer user : users.values()) online |= user.number().equals(Json.string(m, "user_number", ""));
                reply(peer, m, "call_service_res", "code", online ? 0 : 1);
                return;
            }
            case "command_lottery_hit_req":
                lotteryHits.add(Json.string(m, "number", peer.number()));
                toTeachers(m.deepCopy(), peer);
                return;
            case "command_lottery_status_req":
                commandLotteryStatus(peer, m);
                return;
            case "mirror_mode_switch_trigger":
                // clients name the mirrored user by user_number (LPSpeakQueueViewModel)
                mirror(Json.string(m, "user_number", Json.string(m, "to", "")), m);
                toRoom(Json.retype(m, "mirror_mode_switch"), null);
                return;
            case "mirror_mode_switch_all_trigger": {
                for (Peer user : users.values()) {
                    if (!user.isTeacherOrAssistant()) mirror(user.number(), m);
                }
                JsonObject out = Json.retype(m, "mirror_mode_switch");
                out.addProperty("to_all", true);
                toRoom(out, null);
                return;
            }
            case "mirror_mode_list_req":
                reply(peer, m, "mirror_mode_list_res", "horizon_user_list", new ArrayList<>(horizonMirrored),
                        "vertical_user_list", new ArrayList<>(verticalMirrored));
                return;
            case "cloud_record_command_send":
                reply(peer, m, "cloud_record_command_accept", "command", Json.string(m, "command"),
                        "value", m.get("value") == null ? null : m.get("value").deepCopy());
                return;
            case "survey_prev_req":
                surveyPrev(peer, m);
                return;
            case "survey_answer_send":
                surveyAnswer(peer, m);
                return;
            case "live_like_req":
                liveLikes += Math.max(0, Json.integer(m, "like_count", 0));
                toRoom(Json.object("message_type", "live_like", "class_id", String.valueOf(roomId),
                        "user_id", peer.userId, "total_count", liveLikes), null);
                return;
            case "live_like_count_req":
                toRoomPeer(peer, Json.object("message_type", "live_like", "class_id", String.valueOf(roomId),
                        "user_id", peer.userId, "total_count", liveLikes));
                return;
            case "live_gift_req": {
                JsonObject gift = Json.child(m, "gift");
                gift = gift == null ? new JsonObject() : gift.deepCopy();
                gift.addProperty("user_id", peer.userId);
                giftTotals.merge(Json.integer(gift, "gift_id", 0), Math.max(0, Json.integer(gift, "count", 0)), Integer::sum);
                toRoomPeer(peer, Json.object("message_type", "live_gift_res", "class_id", String.valueOf(roomId),
                        "gift", gift.deepCopy(), "user", Json.child(m, "user") == null ? peer.user.deepCopy() : Json.child(m, "user").deepCopy(),
                        "result", 0));
                toRoom(Json.object("message_type", "live_gift_broadcast", "class_id", String.valueOf(roomId),
                        "gift_list", Collections.singletonList(gift)), null);
                return;
            }
            case "live_gift_teacher_req": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Integer> total : giftTotals.entrySet()) {
                    list.add(Json.object("gift_id", total.getKey(), "count", total.getValue()));
                }
                reply(peer, m, "live_gift_teacher_msg", "gift_list", list);
                return;
            }
            default:
                byRule(peer, m, type);
        }
    }

    /** The naming rule for types without kept state. */
    private void byRule(Peer peer, JsonObject m, String type) {
        if (type.endsWith("_trigger")) {
            toRoom(Json.retype(m, type.substring(0, type.length() - "_trigger".length())), null);
        } else if (type.endsWith("_send")) {
            toRoom(Json.retype(m, type.substring(0, type.length() - "_send".length()) + "_receive"), null);
        } else if (type.endsWith("_req")) {
            JsonObject out = Json.retype(m, type.substring(0, type.length() - "_req".length()) + "_res");
            out.remove("signal_send_by");
            toRoomPeer(peer, out);
        } else {
            toRoom(m.deepCopy(), peer);
        }
    }

    // ---------------------------------------------------------------- chat server

    synchronized void chatLogin(Peer peer, JsonObject request) {
        JsonObject user = Json.child(request, "user");
        peer.user = user == null ? new JsonObject() : user.deepCopy();
        peer.userId = Json.string(peer.user, "id", "");
        peer.room = this;
        chatPeers.add(peer);
        received.add(request.deepCopy());
        // newest first: LPChatViewModel reads the list from its end
        JsonArray list = new JsonArray();
        for (int i = chatHistory.size() - 1; i >= 0; i--) {
            if (visibleTo(chatHistory.get(i), peer)) list.add(chatHistory.get(i).deepCopy());
        }
        peer.send(Json.object("message_type", "login_res", "class_id", String.valueOf(roomId),
                "user_id", peer.userId, "code", 0, "message_list", list));
    }

    synchronized void onChatMessage(Peer peer, JsonObject m) {
        String type = Json.string(m, "message_type");
        if ("heart_beat".equals(type)) {
            return;
        }
        received.add(m.deepCopy());
        switch (type) {
            case "message_send":
            case "message_whisper_send": {
                JsonObject out = Json.retype(m, "message_send".equals(type) ? "message_receive" : "message_whisper_receive");
                long now = System.currentTimeMillis();
                out.addProperty("id", String.valueOf(server.nextId()));
                out.addProperty("time", now / 1000);
                out.addProperty("timestamp", now / 1000);
                out.addProperty("class_id", String.valueOf(roomId));
                if (!out.has("from")) out.add("from", peer.user.deepCopy());
                chatHistory.add(out.deepCopy());
                while (chatHistory.size() > CHAT_HISTORY_SIZE) chatHistory.remove(0);
                for (Peer target : new ArrayList<>(chatPeers)) {
                    if (visibleTo(out, target)) target.send(out);
                }
                return;
            }
            case "message_revoke_req": {
                String id = Json.string(m, "id", "");
                boolean found = false;
                for (Iterator<JsonObject> it = chatHistory.iterator(); it.hasNext(); ) {
                    if (id.equals(Json.string(it.next(), "id"))) {
                        it.remove();
                        found = true;
                    }
                }
                JsonObject res = Json.retype(m, "message_revoke_res");
                res.addProperty("flag", found);
                peer.send(res);
                if (found) {
                    JsonObject revoke = Json.retype(m, "message_revoke");
                    for (Peer target : new ArrayList<>(chatPeers)) target.send(revoke);
                }
                return;
            }
            case "message_translate_send": {
                // No translation service stands behind this server: the text comes back as given.
                JsonObject out = Json.object("message_type", "message_translate_receive",
                        "class_id", Json.string(m, "class_id", String.valueOf(roomId)),
                        "uid", Json.string(m, "user_id", peer.userId),
                        "id", Json.string(m, "id"), "content", Json.string(m, "content"),
                        "from", Json.string(m, "from"), "to", Json.string(m, "to"),
                        "code", 0, "result", Json.string(m, "content"));
                peer.send(out);
                return;
            }
            case "message_send_forbid_trigger":
                forbid(m);
                for (Peer target : new ArrayList<>(chatPeers)) target.send(Json.retype(m, "message_send_forbid"));
                return;
            case "message_send_forbid_all_trigger":
                keepForbidAll(m);
                for (Peer target : new ArrayList<>(chatPeers)) target.send(Json.retype(m, "message_send_forbid_all"));
                return;
            default:
                if (type.endsWith("_trigger")) {
                    JsonObject out = Json.retype(m, type.substring(0, type.length() - "_trigger".length()));
                    for (Peer target : new ArrayList<>(chatPeers)) target.send(out);
                } else if (type.endsWith("_send")) {
                    JsonObject out = Json.retype(m, type.substring(0, type.length() - "_send".length()) + "_receive");
                    for (Peer target : new ArrayList<>(chatPeers)) target.send(out);
                } else if (type.endsWith("_req")) {
                    peer.send(Json.retype(m, type.substring(0, type.length() - "_req".length()) + "_res"));
                }
        }
    }

    /** Whispers reach their sender and their addressee; other messages reach everyone. */
    private boolean visibleTo(JsonObject message, Peer peer) {
        if (!"message_whisper_receive".equals(Json.string(message, "message_type"))) return true;
        String to = Json.string(message, "to", "");
        String toNumber = Json.string(message, "to_num", "");
        String from = Json.string(Json.child(message, "from"), "id", "");
        return to.equals(peer.userId) || toNumber.equals(peer.number()) || from.equals(peer.userId);
    }

    // ---------------------------------------------------------------- sending

    private void toRoom(JsonObject message, Peer except) {
        for (Peer peer : new ArrayList<>(roomPeers)) {
            if (peer != except) peer.send(message);
        }
    }

    private void toRoomPeer(Peer peer, JsonObject message) {
        peer.send(message);
    }

    /** To the room connections of one user, named by id or number. */
    private void toUser(String idOrNumber, JsonObject message) {
        for (Peer peer : new ArrayList<>(roomPeers)) {
            if (idOrNumber.equals(peer.userId) || idOrNumber.equals(peer.number())) peer.send(message);
        }
    }

    private void toTeachers(JsonObject message, Peer except) {
        for (Peer peer : new ArrayList<>(roomPeers)) {
            if (peer != except && peer.isTeacherOrAssistant()) peer.send(message);
        }
    }

    /** A reply to one requester: class_id, user_id and the given members. */
    private void reply(Peer peer, JsonObject request, String type, Object... members) {
        JsonObject out = Json.object(members);
        out.addProperty("message_type", type);
        out.addProperty("class_id", String.valueOf(roomId));
        out.addProperty("user_id", Json.string(request, "user_id", peer.userId));
        peer.send(out);
    }

    private JsonObject userCount() {
        Map<String, Integer> perGroup = new TreeMap<>();
        for (Peer peer : users.values()) {
            perGroup.merge(String.valueOf(peer.group()), 1, Integer::sum);
        }
        return Json.object("message_type", "user_count_change", "class_id", String.valueOf(roomId),
                "user_count", users.size(), "accumulative_user_count", everOnline.size(), "group_cnt", perGroup);
    }

    // ---------------------------------------------------------------- broadcasts

    private void castSend(Peer peer, JsonObject m, Map<String, JsonObject> cache, String receiveType) {
        JsonObject options = Json.child(m, "options");
        String key = Json.string(m, "key", "");
        if (options != null && Json.flag(options, "cache")) {
            cache.put(key, m.deepCopy());
        }
        JsonObject out = Json.retype(m, receiveType);
        boolean all = options == null || Json.flag(options, "all");
        toRoom(out, all ? null : peer);
    }

    private void castCache(Peer peer, JsonObject m, Map<String, JsonObject> cache, String resType) {
        String key = Json.string(m, "key", "");
        JsonObject cached = cache.get(key);
        JsonObject out;
        if (cached != null) {
            out = Json.retype(cached, resType);
            out.remove("options");
        } else {
            out = Json.object("message_type", resType, "class_id", String.valueOf(roomId), "key", key);
            // nothing cached: an empty value, which its readers skip (LPLiveShowViewModel drops a
            // shelf value that is an empty string; a missing one would end its shelf stream)
            out.addProperty("value", "");
        }
        peer.send(out);
    }

    // ---------------------------------------------------------------- users and media

    private void userMore(Peer peer, JsonObject m) {
        int count = Math.max(1, Json.integer(m, "count", 20));
        int group = Json.integer(m, "group", -1);
        JsonArray list = new JsonArray();
        boolean hasMore = false;
        for (Peer user : users.values()) {
            if (group >= 0 && user.group() != group) continue;
            if (peer.usersSent.contains(user.userId)) continue;
            if (list.size() >= count) {
                hasMore = true;
                break;
            }
            JsonObject item = user.user.deepCopy();
            JsonObject main = media.get(user.userId);
            item.addProperty("audio_on", main != null && Json.flag(main, "audio_on"));
            item.addProperty("video_on", main != null && Json.flag(main, "video_on"));
            list.add(item);
            peer.usersSent.add(user.userId);
        }
        reply(peer, m, "user_more_res", "user_list", list, "has_more", hasMore, "group", Math.max(group, 0));
    }

    private void userUpdate(JsonObject m) {
        String number = Json.string(m, "user_number", "");
        JsonObject changes = Json.child(m, "user");
        JsonObject out = Json.retype(m, "user_update");
        for (Peer user : users.values()) {
            if (number.equals(user.number())) {
                Json.merge(user.user, changes);
                out.add("user", user.user.deepCopy());
            }
        }
        toRoom(out, null);
    }

    private void mediaPublish(Peer peer, JsonObject m, String type) {
        JsonArray definitions = publishDefinitions.get(peer.userId);
        if (definitions != null && !m.has("definitions")) m.add("definitions", definitions.deepCopy());
        JsonObject user = Json.child(m, "user");
        String userId = Json.string(user, "id", peer.userId);
        String mediaId = Json.string(m, "media_id");
        if (mediaId == null || mediaId.isEmpty()) mediaId = userId;
        if (Json.flag(m, "audio_on") || Json.flag(m, "video_on") || Json.flag(m, "keep_alive")) {
            JsonObject kept = m.deepCopy();
            kept.addProperty("media_id", mediaId);
            media.put(mediaId, kept);
        } else {
            media.remove(mediaId);
        }
        toRoom(Json.retype(m, type), null);
    }

    /**
     * A subscription to a published stream: its session and where to pull it over the link asked
     * for (UDP at this server's address, TCP at this host, from which the client builds the RTMP
     * URL); code 1 when nothing is published.
     */
    private void mediaSubscribe(Peer peer, JsonObject m) {
        String playUserId = Json.string(m, "play_user_id", "");
        JsonObject published = media.get(playUserId);
        String session = Json.string(Json.child(published, "user"), "session_id", Json.string(m, "session_id", ""));
        reply(peer, m, "media_subscribe_res", "play_user_id", playUserId, "session_id", session,
                "code", published == null ? 1 : 0, "link_type", Json.integer(m, "link_type", 1),
                "udp", Json.object("ip", LiveStandInServer.HOST, "port", server.getSocketPort()),
                "tcp", Json.object("pull", LiveStandInServer.HOST, "tag", LiveStandInServer.HOST));
    }

    private void removeMediaOf(String userId) {
        for (Iterator<Map.Entry<String, JsonObject>> it = media.entrySet().iterator(); it.hasNext(); ) {
            JsonObject published = it.next().getValue();
            if (userId.equals(Json.string(Json.child(published, "user"), "id"))) it.remove();
        }
    }

    /** Users with media on: their user fields with the media fields of their main stream, other streams in media_ext. */
    private JsonArray activeUsers() {
        LinkedHashMap<String, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject published : media.values()) {
            JsonObject user = Json.child(published, "user");
            String userId = Json.string(user, "id", "");
            JsonObject item = published.deepCopy();
            item.remove("user");
            item.remove("message_type");
            item.remove("signal_send_by");
            item.remove("class_id");
            item.remove("user_id");
            JsonObject entry = byUser.get(userId);
            if (entry == null) {
                entry = user == null ? new JsonObject() : user.deepCopy();
                byUser.put(userId, entry);
            }
            if (userId.equals(Json.string(item, "media_id"))) {
                Json.merge(entry, item);
            } else {
                JsonArray ext = Json.array(entry, "media_ext");
                if (ext == null) {
                    ext = new JsonArray();
                    entry.add("media_ext", ext);
                }
                JsonObject extItem = user == null ? new JsonObject() : user.deepCopy();
                Json.merge(extItem, item);
                ext.add(extItem);
            }
        }
        // users put on stage who publish nothing yet are active too, with their media off
        for (Map.Entry<String, JsonObject> user : onStage.entrySet()) {
            if (!byUser.containsKey(user.getKey())) byUser.put(user.getKey(), user.getValue().deepCopy());
        }
        return Json.arrayOf(byUser.values());
    }

    private void command(Peer peer, JsonObject m) {
        String to = Json.string(m, "to", "");
        JsonObject data = Json.child(m, "data");
        String commandType = Json.string(data, "command_type", "");
        JsonObject out = Json.retype(m, "command_receive");
        boolean sent = false;
        for (Peer target : new ArrayList<>(roomPeers)) {
            if (to.equals(target.userId) || to.equals(target.number())) {
                target.send(out);
                sent = true;
                // not_block 1 only logs the user out; otherwise the user is kept out (blocked).
                if (("logout".equals(commandType) || "goback".equals(commandType)) && Json.integer(data, "not_block", 0) != 1) {
                    blocked.put(target.number(), target.user.deepCopy());
                    toTeachers(Json.object("message_type", "blocked_user", "class_id", String.valueOf(roomId),
                            "data", target.user.deepCopy(), "from", peer.userId, "to", target.userId), null);
                }
            }
        }
        if (!sent && ("-1".equals(to) || to.isEmpty())) {
            toRoom(out, peer);
        }
    }

    private JsonArray groupList() {
        if (groups != null) return groups.deepCopy();
        Map<Integer, Integer> counts = new TreeMap<>();
        for (Peer user : users.values()) counts.merge(user.group(), 1, Integer::sum);
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> group : counts.entrySet()) {
            if (group.getKey() == 0) continue;
            list.add(Json.object("id", group.getKey(), "count", group.getValue(), "name", "Group " + group.getKey()));
        }
        return list;
    }

    private void mirror(String number, JsonObject m) {
        if (Json.integer(m, "horizon_mirror_mode", 0) == 1) horizonMirrored.add(number); else horizonMirrored.remove(number);
        if (Json.integer(m, "vertical_mirror_mode", 0) == 1) verticalMirrored.add(number); else verticalMirrored.remove(number);
    }

    // ---------------------------------------------------------------- chat rules

    private void forbid(JsonObject m) {
        JsonObject to = Json.child(m, "to");
        String number = Json.string(to, "number", "");
        JsonObject kept = m.deepCopy();
        kept.addProperty("until", System.currentTimeMillis() + Json.number(m, "duration", 0) * 1000);
        forbidden.put(number, kept);
    }

    /** duration is the seconds left of a user's chat ban (0 when none), from the user who set it. */
    private JsonObject forbidState(String number) {
        JsonObject kept = number == null ? null : forbidden.get(number);
        long left = kept == null ? 0 : Math.max(0, (Json.number(kept, "until", 0) - System.currentTimeMillis()) / 1000);
        JsonObject state = Json.object("duration", left);
        if (kept != null && left > 0) state.add("from", Json.child(kept, "from") == null ? null : Json.child(kept, "from").deepCopy());
        return state;
    }

    private JsonArray forbiddenList() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : forbidden.entrySet()) {
            JsonObject state = forbidState(entry.getKey());
            if (Json.number(state, "duration", 0) > 0) {
                JsonObject item = Json.object("from", Json.child(entry.getValue(), "from") == null ? null : Json.child(entry.getValue(), "from").deepCopy(),
                        "to", Json.child(entry.getValue(), "to") == null ? null : Json.child(entry.getValue(), "to").deepCopy(),
                        "duration", Json.number(state, "duration", 0));
                list.add(item);
            }
        }
        return list;
    }

    /** A forbid-all of one group (0: the whole room) lasts duration seconds from now; -1 or 0 lifts it. */
    private void keepForbidAll(JsonObject m) {
        JsonObject kept = m.deepCopy();
        kept.addProperty("until", System.currentTimeMillis() + Json.number(m, "duration", 0) * 1000);
        forbidAll.put(Json.integer(m, "group", 0), kept);
    }

    private long forbidAllLeft(int group) {
        JsonObject kept = forbidAll.get(group);
        return kept == null ? 0 : Math.max(0, (Json.number(kept, "until", 0) - System.currentTimeMillis()) / 1000);
    }

    /** super_duration: seconds left of the whole-room forbid; duration: of the asking group's forbid. */
    private void forbidAllReq(Peer peer, JsonObject m) {
        int group = Json.integer(m, "group", 0);
        reply(peer, m, "message_send_forbid_all_res", "group", group,
                "super_duration", forbidAllLeft(0), "duration", forbidAllLeft(group));
    }

    private void noticeChange(Peer peer, JsonObject m) {
        JsonObject out = Json.retype(m, "notice_change");
        if (Json.flag(m, "is_sticky")) {
            stickyNotice = m.deepCopy();
        } else {
            notices.put(String.valueOf(Json.integer(m, "group", 0)), m.deepCopy());
            if (!out.has("group")) out.addProperty("group", "0");
        }
        toRoom(out, null);
    }

    private void noticeReq(Peer peer, JsonObject m) {
        JsonObject kept;
        if (Json.flag(m, "is_sticky")) {
            kept = stickyNotice;
        } else {
            kept = notices.get(String.valueOf(Json.integer(m, "group", 0)));
        }
        JsonObject out = kept == null ? Json.object("content", "", "link", "") : kept.deepCopy();
        out.remove("signal_send_by");
        out.addProperty("message_type", "notice_res");
        out.addProperty("class_id", String.valueOf(roomId));
        if (Json.flag(m, "is_sticky")) {
            out.addProperty("is_sticky", true);
            if (!out.has("sticky_list")) out.add("sticky_list", new JsonArray());
        } else {
            out.addProperty("group", String.valueOf(Json.integer(m, "group", 0)));
        }
        peer.send(out);
    }

    // ---------------------------------------------------------------- documents, pages, shapes

    private JsonObject whiteboard() {
        JsonArray pageIds = new JsonArray();
        for (Integer id : whiteboardPages) pageIds.add(id);
        return Json.object("id", "0", "number", "0", "name", "whiteboard", "ext", "",
                "page_info", Json.object("total_pages", whiteboardPages.size(), "is_doc", false,
                        "url_prefix", "", "url", server.getWebUrl() + WebApi.WHITEBOARD_PAGE_PATH, "width", 0, "height", 0,
                        "page_ids", pageIds));
    }

    private JsonArray docList() {
        JsonArray list = new JsonArray();
        list.add(whiteboard());
        for (JsonObject doc : documents.values()) list.add(doc.deepCopy());
        return list;
    }

    private void docAdd(JsonObject m) {
        JsonObject doc = Json.child(m, "doc");
        doc = doc == null ? new JsonObject() : doc.deepCopy();
        String id = String.valueOf(server.nextId());
        doc.addProperty("id", id);
        documents.put(id, doc);
        JsonObject out = Json.retype(m, "doc_add");
        out.add("doc", doc.deepCopy());
        toRoom(out, null);
    }

    private void docDel(JsonObject m) {
        String docId = Json.string(m, "doc_id", "");
        documents.remove(docId);
        shapes.keySet().removeIf(key -> key.startsWith("|" + docId + "|") || key.startsWith("s_|" + docId + "|"));
        shapeAppends.keySet().removeIf(key -> key.startsWith("|" + docId + "|") || key.startsWith("s_|" + docId + "|"));
        if (docId.equals(currentDocId)) {
            currentDocId = "0";
            currentPage = 0;
            currentPageId = whiteboardPages.isEmpty() ? 0 : whiteboardPages.get(0);
            currentStep = 0;
        }
        toRoom(Json.retype(m, "doc_del"), null);
    }

    private void docUpdate(JsonObject m) {
        JsonObject doc = documents.get(Json.string(m, "doc_id", ""));
        if (doc != null && m.has("extra")) doc.add("extra", m.get("extra").deepCopy());
        toRoom(Json.retype(m, "doc_update"), null);
    }

    private void pageChange(Peer peer, JsonObject m) {
        currentDocId = Json.string(m, "doc_id", "0");
        currentPage = Json.integer(m, "page", 0);
        currentStep = Json.integer(m, "step", 0);
        if (m.has("page_id")) {
            currentPageId = Json.integer(m, "page_id", currentPage);
        } else if ("0".equals(currentDocId) && currentPage < whiteboardPages.size()) {
            currentPageId = whiteboardPages.get(currentPage);
        } else {
            currentPageId = currentPage;
        }
        JsonObject out = Json.retype(m, "page_change");
        out.addProperty("page_id", currentPageId);
        out.addProperty("step", currentStep);
        if (!out.has("user_id")) out.addProperty("user_id", peer.userId);
        toRoom(out, null);
    }

    private void pageAdd(JsonObject m) {
        int id = 0;
        for (Integer existing : whiteboardPages) id = Math.max(id, existing + 1);
        whiteboardPages.add(id);
        JsonObject out = Json.retype(m, "page_add");
        out.addProperty("doc_id", "0");
        out.addProperty("page_id", id);
        out.addProperty("page", whiteboardPages.size() - 1);
        toRoom(out, null);
    }

    private void pageDel(JsonObject m) {
        int pageId = Json.integer(m, "page_id", -1);
        int index = whiteboardPages.indexOf(pageId);
        if (index > 0) {
            whiteboardPages.remove(index);
            shapes.keySet().removeIf(key -> key.startsWith("|0|" + index + "|"));
            shapeAppends.keySet().removeIf(key -> key.startsWith("|0|" + index + "|"));
        }
        JsonObject out = Json.retype(m, "page_del");
        out.addProperty("page", index);
        toRoom(out, null);
    }

    private static String shapeKey(String prefix, String docId, int page, String layer) {
        return prefix + "|" + docId + "|" + page + "|" + (layer == null ? "" : layer);
    }

    private void shapeMessage(Peer peer, JsonObject m, String prefix, String type) {
        String docId = Json.string(m, "doc_id", "0");
        int page = Json.integer(m, "page", 0);
        String key = shapeKey(prefix, docId, page, Json.string(m, "layer", ""));
        LinkedHashMap<String, JsonObject> onPage = shapes.computeIfAbsent(key, k -> new LinkedHashMap<>());
        switch (type) {
            case "shape_all_req": {
                JsonObject out = Json.object("message_type", prefix + "shape_all_res", "class_id", String.valueOf(roomId),
                        "user_id", peer.userId, "doc_id", docId, "page", page,
                        "shape_list", Json.arrayOf(onPage.values()),
                        "shape_append_list", Json.arrayOf(shapeAppends.getOrDefault(key, new ArrayList<>())));
                if (m.has("layer")) out.add("layer", m.get("layer").deepCopy());
                peer.send(out);
                return;
            }
            case "shape_add_trigger": {
                JsonObject shape = Json.child(m, "shape");
                if (shape != null) {
                    // the server numbers new shapes; the id goes out with shape_add, sender included
                    String id = Json.string(shape, "id", "");
                    if (id.isEmpty()) {
                        id = String.valueOf(server.nextId());
                        shape.addProperty("id", id);
                    }
                    onPage.put(id, shape.deepCopy());
                }
                break;
            }
            case "shape_append_trigger": {
                JsonObject shape = Json.child(m, "shape");
                if (shape != null) shapeAppends.computeIfAbsent(key, k -> new ArrayList<>()).add(shape.deepCopy());
                break;
            }
            case "shape_update_trigger": {
                List<JsonObject> changed = new ArrayList<>();
                JsonArray list = Json.array(m, "shape_list");
                if (list != null) {
                    for (JsonElement item : list) if (item.isJsonObject()) changed.add(item.getAsJsonObject());
                }
                JsonObject single = Json.child(m, "shape");
                if (single != null) changed.add(single);
                for (JsonObject shape : changed) {
                    String id = Json.string(shape, "id", "");
                    JsonObject old = onPage.get(id);
                    if (old != null) Json.merge(old, shape); else onPage.put(id, shape.deepCopy());
                }
                break;
            }
            case "shape_del_trigger": {
                String ids = Json.string(m, "shape_id", "");
                if (ids.isEmpty()) {
                    onPage.clear();
                    shapeAppends.remove(key);
                } else {
                    for (String id : ids.split(",")) {
                        if (id.isEmpty()) continue;
                        onPage.remove(id);
                        List<JsonObject> appends = shapeAppends.get(key);
                        if (appends != null) appends.removeIf(a -> id.equals(Json.string(a, "id")));
                    }
                }
                break;
            }
            default:
                break;
        }
        byRule(peer, Json.retype(m, prefix + type), prefix + type);
    }

    // ---------------------------------------------------------------- homework

    private void homeworkAdd(JsonObject m) {
        JsonObject item = Json.child(m, "homework");
        item = item == null ? new JsonObject() : item.deepCopy();
        String id = Json.string(item, "homework_id");
        if (id == null || id.isEmpty()) {
            id = String.valueOf(server.nextId());
            item.addProperty("homework_id", id);
        }
        homework.put(id, item);
        JsonObject out = Json.retype(m, "homework_add");
        out.add("homework", item.deepCopy());
        toRoom(out, null);
    }

    private void homeworkAll(Peer peer, JsonObject m) {
        String keyword = Json.string(m, "keyword", "");
        int count = Math.max(1, Json.integer(m, "count", 20));
        JsonObject cursor = Json.child(m, "cursor");
        String after = Json.string(cursor, "homework_id", Json.string(cursor, "id", ""));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject item : homework.values()) {
            if (keyword.isEmpty() || Json.string(item, "name", "").contains(keyword)) matching.add(item);
        }
        int start = 0;
        if (!after.isEmpty()) {
            for (int i = 0; i < matching.size(); i++) {
                if (after.equals(Json.string(matching.get(i), "homework_id"))) start = i + 1;
            }
        }
        int end = Math.min(matching.size(), start + count);
        reply(peer, m, "homework_all_res", "total_count", matching.size(), "has_more", end < matching.size(),
                "keyword", keyword, "homework_list", Json.arrayOf(matching.subList(start, end)));
    }

    /** Homework files listed by the web API's homework upload, kept with the room's homework. */
    synchronized void addHomework(JsonObject item) {
        homework.put(Json.string(item, "homework_id", ""), item.deepCopy());
    }

    synchronized void removeHomework(String homeworkId) {
        homework.remove(homeworkId);
    }

    /** The room's homework list (homework_add), oldest first. */
    public synchronized List<JsonObject> homeworkList() {
        return copies(homework.values());
    }

    // ---------------------------------------------------------------- quiz, questions, tools

    private void quizReq(Peer peer, JsonObject m) {
        String number = Json.string(m, "user_number", peer.number());
        JsonObject out = Json.object("quiz_id", currentQuizId);
        JsonObject quiz = currentQuizId == null ? null : quizzes.get(currentQuizId);
        if (quiz != null) {
            out.addProperty("force_join", Json.integer(quiz, "force_join", 0));
            out.addProperty("end_flag", Json.integer(quiz, "end_flag", 0));
            if (quiz.has("solution")) out.add("solution", quiz.get("solution").deepCopy());
            Map<String, JsonObject> submitted = quizSubmissions.get(currentQuizId);
            JsonObject own = submitted == null ? null : submitted.get(number);
            out.addProperty("is_submitted", own != null);
            if (own != null) out.add("user_solution", own.get("solution").deepCopy());
        }
        out.addProperty("user_number", number);
        out.addProperty("message_type", "quiz_res");
        out.addProperty("class_id", String.valueOf(roomId));
        peer.send(out);
    }

    private JsonObject questionCounts() {
        int pub = 0;
        int reply = 0;
        int replyNoPub = 0;
        for (JsonObject question : questions.values()) {
            int status = Json.integer(question, "status", 0);
            if ((status & 1) != 0) pub++;
            if ((status & 2) != 0) reply++;
            if ((status & 2) != 0 && (status & 1) == 0) replyNoPub++;
        }
        return Json.object("total", questions.size(), "pub", pub, "reply", reply, "replynopub", replyNoPub);
    }

    private void questionSend(Peer peer, JsonObject m) {
        String id = String.valueOf(server.nextId());
        long now = System.currentTimeMillis() / 1000;
        JsonObject from = Json.child(m, "from");
        from = from == null ? peer.user.deepCopy() : from.deepCopy();
        // status bits: 1 published, 2 replied, 4 asked; a new question is kept with 4, so a pull of
        // every state (15) covers it before it is published or replied to
        JsonObject question = Json.object("id", id, "owner", Json.string(from, "number", peer.number()), "status", 4,
                "forbid", false, "last_time", now,
                "item_list", Collections.singletonList(Json.object("time", now, "from", from, "content", Json.string(m, "content", ""))));
        questions.put(id, question);
        JsonObject out = Json.object("message_type", "question_send_res", "class_id", String.valueOf(roomId),
                "user_id", peer.userId, "id", id, "status", 4, "from", from.deepCopy(), "last_time", now,
                "content", Json.string(m, "content", ""), "time", now, "category_counts", questionCounts(),
                "self_page_count", 1);
        peer.send(out);
        toTeachers(out, peer);
    }

    private void questionPull(Peer peer, JsonObject m) {
        int page = Math.max(0, Json.integer(m, "page", 0));
        int perPage = Math.max(1, Json.integer(m, "count_per_page", 10));
        int status = Json.integer(m, "status", -1);
        boolean self = Json.integer(m, "is_self", 0) == 1;
        String number = Json.string(m, "number", peer.number());
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject question : questions.values()) {
            if (self && !number.equals(Json.string(question, "owner"))) continue;
            if (!self && !peer.isTeacherOrAssistant() && (Json.integer(question, "status", 0) & 1) == 0
                    && !number.equals(Json.string(question, "owner"))) continue;
            if (status > 0 && (Json.integer(question, "status", 0) & status) == 0) continue;
            matching.add(question);
        }
        int from = Math.min(matching.size(), page * perPage);
        int to = Math.min(matching.size(), from + perPage);
        reply(peer, m, "question_pull_res", "status", status, "forbid_status", questionForbidden.getOrDefault(number, false), "is_self", self,
                "category_counts", questionCounts(), "list", Json.arrayOf(matching.subList(from, to)),
                "self_page_count", (matching.size() + perPage - 1) / perPage);
    }

    private void questionPub(JsonObject m) {
        String id = Json.string(m, "id", "");
        JsonObject question = questions.get(id);
        int operate = Json.integer(m, "operate", 0);
        long now = System.currentTimeMillis() / 1000;
        if (question != null) {
            int status = Json.integer(question, "status", 0);
            status |= operate;
            String content = Json.string(m, "content");
            if (content != null && !content.isEmpty()) {
                JsonObject from = Json.child(m, "from");
                Json.array(question, "item_list").add(Json.object("time", now, "from", from == null ? null : from.deepCopy(), "content", content));
                status |= 2;
            }
            question.addProperty("status", status);
            question.addProperty("last_time", now);
        }
        JsonObject out = Json.retype(m, "question_pub");
        if (question != null) {
            out.addProperty("status", Json.integer(question, "status", 0));
            out.addProperty("owner", Json.string(question, "owner"));
            out.addProperty("last_time", now);
            out.add("content", Json.array(question, "item_list").deepCopy());
        }
        out.add("category_counts", questionCounts());
        toRoom(out, null);
    }

    private void rollCallResult(Peer peer, JsonObject m) {
        JsonArray nack = new JsonArray();
        for (Peer user : users.values()) {
            if (user.isTeacherOrAssistant() || rollCallAcks.containsKey(user.number())) continue;
            nack.add(Json.object("name", Json.string(user.user, "name", ""), "number", user.number()));
        }
        reply(peer, m, "roll_call_result", "has_history", rollCall != null,
                "ack_list", Json.arrayOf(rollCallAcks.values()), "nack_list", rollCall == null ? new JsonArray() : nack);
    }

    private void snippetPull(Peer peer, JsonObject m) {
        if (snippet == null || !Json.string(m, "id", "").equals(Json.string(snippet, "id"))) {
            reply(peer, m, "snippet_pull_res", "id", Json.string(m, "id"), "is_active", false, "has_more", false,
                    "user_participated", new JsonArray(), "user_submitted", new JsonArray());
            return;
        }
        JsonObject out = snippet.deepCopy();
        out.remove("signal_send_by");
        out.addProperty("message_type", "snippet_pull_res");
        out.add("user_participated", Json.arrayOf(snippetParticipants.values()));
        out.add("user_submitted", Json.arrayOf(snippetSubmitted.values()));
        out.addProperty("has_more", false);
        peer.send(out);
    }

    private void answerPull(Peer peer, JsonObject m) {
        if (answerSheet == null) {
            reply(peer, m, "answer_pull_res", "id", Json.string(m, "id"));
            return;
        }
        JsonObject out = answerSheet.deepCopy();
        out.remove("signal_send_by");
        out.addProperty("message_type", "answer_pull_res");
        out.addProperty("is_end", answerEnd != null);
        out.add("record", Json.element(answerRecords));
        peer.send(out);
    }

    /** Keeps a student's answer-sheet submission, counts it into the sheet and tells the teachers (answer_update). */
    private void answerSubmit(Peer peer, JsonObject m) {
        if (answerSheet == null) return;
        JsonObject data = Json.child(m, "data");
        JsonArray given = Json.array(data, "options");
        answerRecords.put(peer.number(), Json.object("user", peer.user.deepCopy(), "options", given == null ? new JsonArray() : given.deepCopy(),
                "time_used", Json.number(data, "timeUsed", 0)));
        JsonArray options = Json.array(answerSheet, "options");
        int correct = 0;
        if (options != null) {
            int[] counts = new int[options.size()];
            for (JsonObject record : answerRecords.values()) {
                JsonArray chosen = Json.array(record, "options");
                boolean right = true;
                for (int i = 0; i < options.size(); i++) {
                    JsonObject option = i < chosen.size() && chosen.get(i).isJsonObject() ? chosen.get(i).getAsJsonObject() : null;
                    boolean active = option != null && Json.flag(option, "isActive");
                    if (active) counts[i]++;
                    JsonObject sheetOption = options.get(i).getAsJsonObject();
                    if (active != (Json.flag(sheetOption, "is_right") || Json.flag(sheetOption, "isRight"))) right = false;
                }
                if (right) correct++;
            }
            for (int i = 0; i < options.size(); i++) options.get(i).getAsJsonObject().addProperty("count_selected", counts[i]);
        }
        answerSheet.addProperty("user_count_submit", answerRecords.size());
        answerSheet.addProperty("user_count_correct", correct);
        JsonObject update = Json.retype(answerSheet, "answer_update");
        update.remove("signal_send_by");
        toTeachers(update, null);
    }

    /** Users (number and name) of the given numbers, for hit lists. */
    private JsonArray usersOf(List<String> numbers) {
        JsonArray list = new JsonArray();
        for (String number : numbers) {
            JsonObject user = Json.object("number", number);
            for (Peer peer : users.values()) {
                if (number.equals(peer.number())) user = peer.user.deepCopy();
            }
            list.add(user);
        }
        return list;
    }

    /** Starts attention detection; after its timeout (seconds) the room gets the users reported inattentive. */
    private void attentionStart(JsonObject m) {
        JsonObject started = m.deepCopy();
        attention = started;
        attentionReports.clear();
        JsonObject out = Json.retype(m, "attention_detection_start");
        out.addProperty("status", 0);
        toRoom(out, null);
        new java.util.Timer(true).schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (SignalRoom.this) {
                    if (attention != started) return;
                    attention = null;
                    JsonArray low = new JsonArray();
                    for (JsonObject report : attentionReports.values()) {
                        if (Json.integer(report, "attention_level", 1) == 0) low.add(Json.child(report, "user").deepCopy());
                    }
                    toRoom(Json.object("message_type", "attention_detection_end", "class_id", String.valueOf(roomId),
                            "count_user_detected", attentionReports.size(), "list_user_low_attention", low), null);
                }
            }
        }, Math.max(0, Json.number(m, "timeout", 0)) * 1000);
    }

    private void commandLotteryStatus(Peer peer, JsonObject m) {
        JsonObject cached = broadcastCache.get("command_lottery");
        JsonObject out = commandLottery != null ? commandLottery.deepCopy()
                : cached != null && Json.child(cached, "value") != null ? Json.child(cached, "value").deepCopy()
                : new JsonObject();
        out.addProperty("message_type", "command_lottery_status_res");
        out.addProperty("class_id", String.valueOf(roomId));
        out.add("hit_list", Json.element(new ArrayList<>(lotteryHits)));
        peer.send(out);
    }

    private void surveyPrev(Peer peer, JsonObject m) {
        String number = Json.string(m, "number", peer.number());
        JsonArray list = new JsonArray();
        for (JsonObject survey : surveys) {
            String surveyId = Json.string(survey, "id", "");
            int answered = 0;
            for (String key : surveyAnswers.keySet()) if (key.endsWith("/" + surveyId)) answered++;
            // the list holds the questions of the surveys, each with how many users answered it
            JsonArray questions = Json.array(survey, "survey_list");
            List<JsonObject> items = new ArrayList<>();
            if (questions != null) {
                for (JsonElement question : questions) if (question.isJsonObject()) items.add(question.getAsJsonObject().deepCopy());
            } else {
                items.add(survey.deepCopy());
            }
            for (JsonObject item : items) {
                item.remove("message_type");
                item.addProperty("survey_id", surveyId);
                item.addProperty("answer_count", answered);
                JsonArray answers = surveyAnswers.get(number + "/" + surveyId);
                if (answers != null) item.add("answers", answers.deepCopy());
                list.add(item);
            }
        }
        reply(peer, m, "survey_prev_res", "survey_list", list);
    }

    private void surveyAnswer(Peer peer, JsonObject m) {
        JsonObject answer = Json.child(m, "survey_list");
        String surveyId = Json.string(answer, "survey_id", Json.string(answer, "id", ""));
        surveyAnswers.computeIfAbsent(peer.number() + "/" + surveyId, k -> new JsonArray()).add(answer == null ? new JsonObject() : answer.deepCopy());
        int count = 0;
        Map<String, Integer> choices = new TreeMap<>();
        for (Map.Entry<String, JsonArray> entry : surveyAnswers.entrySet()) {
            if (!entry.getKey().endsWith("/" + surveyId)) continue;
            count++;
            for (JsonElement given : entry.getValue()) {
                JsonArray ids = Json.array(given.getAsJsonObject(), "ques_choice_ids");
                if (ids != null) for (JsonElement id : ids) choices.merge(id.getAsString(), 1, Integer::sum);
            }
        }
        // the statistic: how many users answered the survey, and how often each choice was picked
        toRoom(Json.object("message_type", "survey_answer_count", "class_id", String.valueOf(roomId),
                "survey_id", surveyId, "answer_count", count,
                "statistic", Json.object("survey_id", surveyId, "answer_count", count, "choice_count", choices)), null);
    }

    // ---------------------------------------------------------------- study room

    private void studyRoomMessage(Peer peer, JsonObject m, String type) {
        switch (type) {
            case "study_room_change_trigger":
                studyRoomMode = Json.integer(m, "status", 0);
                break;
            case "study_room_hang_up_trigger":
                hangUp.put(Json.string(m, "user_number", peer.number()), Json.integer(m, "is_hang_up", 0));
                break;
            case "study_room_tutor_start_trigger": {
                // the server numbers each tutoring pair; start and end carry that tutor_id
                JsonObject tutor = Json.object("tutor_id", String.valueOf(server.nextId()),
                        "from", Json.string(m, "from", ""), "to", Json.string(m, "to", ""), "tutor_state", 1);
                tutoring.put(Json.string(tutor, "tutor_id"), tutor);
                JsonObject out = Json.retype(m, "study_room_tutor_start");
                Json.merge(out, tutor);
                toRoom(out, null);
                return;
            }
            case "study_room_tutor_end_trigger": {
                JsonObject tutor = tutoring.remove(Json.string(m, "tutor_id", ""));
                JsonObject out = Json.retype(m, "study_room_tutor_end");
                if (tutor != null) Json.merge(out, tutor);
                toRoom(out, null);
                return;
            }
            case "study_room_status_req":
                reply(peer, m, "study_room_status_res", "status", studyRoomMode);
                return;
            case "study_room_active_user_status_req": {
                JsonArray list = new JsonArray();
                for (Peer user : users.values()) {
                    list.add(Json.object("user_number", user.number(), "user_id", user.userId,
                            "user_name", Json.string(user.user, "name", ""), "is_active", 1, "is_leave", 0,
                            "is_hang_up", hangUp.getOrDefault(user.number(), 0),
                            "is_tutor", isTutoring(user.userId) ? 1 : 0));
                }
                reply(peer, m, "study_room_active_user_status_res", "user_list", list);
                return;
            }
            case "study_room_time_rank_req": {
                Map<String, Long> totals = new HashMap<>(onlineTotal);
                long now = System.currentTimeMillis();
                for (Peer user : users.values()) {
                    Long since = onlineSince.get(user.userId);
                    if (since != null) totals.merge(user.number(), now - since, Long::sum);
                }
                List<Map.Entry<String, Long>> ranked = new ArrayList<>(totals.entrySet());
                ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Long> entry : ranked) {
                    list.add(Json.object("user_number", entry.getKey(), "user_name", nameOf(entry.getKey()),
                            "duration", entry.getValue() / 1000, "rank", list.size() + 1));
                }
                reply(peer, m, "study_room_time_rank_res", "user_list", list);
                return;
            }
            case "study_room_tutor_group_req":
                reply(peer, m, "study_room_tutor_group_res", "tutor_group", Json.arrayOf(tutoring.values()));
                return;
            case "study_room_tutor_apply_req":
            case "study_room_tutor_apply_res":
                toRoom(m.deepCopy(), peer);
                return;
            default:
                break;
        }
        byRule(peer, m, type);
    }

    private boolean isTutoring(String userId) {
        for (JsonObject tutor : tutoring.values()) {
            if (userId.equals(Json.string(tutor, "from")) || userId.equals(Json.string(tutor, "to"))) return true;
        }
        return false;
    }

    /** The name a user number last logged in with, or "" once it is not known. */
    private String nameOf(String number) {
        for (Peer user : users.values()) {
            if (number.equals(user.number())) return Json.string(user.user, "name", "");
        }
        return "";
    }

    private static List<JsonObject> copies(Iterable<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items) list.add(item.deepCopy());
        return list;
    }
}
