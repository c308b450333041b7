/*
 * Part of the stand-in for the live classroom servers (see LiveStandInServer): one WebSocket
 * connection to the master, room or chat server, with the user who logged in on it.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Peer extends WebSocketListener {

    enum Kind {MASTER, ROOM, CHAT}

    final LiveStandInServer server;
    final Kind kind;
    volatile WebSocket socket;
    /** Set by login_req. */
    SignalRoom room;
    JsonObject user;
    String userId;
    /** Users already sent to this connection by user_more_res, for the next page. */
    final Set<String> usersSent = new HashSet<>();
    private boolean left;

    Peer(LiveStandInServer server, Kind kind) {
        this.server = server;
        this.kind = kind;
    }

    String number() {
        return Json.string(user, "number", "");
    }

    int type() {
        return Json.integer(user, "type", 0);
    }

    int group() {
        return Json.integer(user, "group", 0);
    }

    boolean isTeacherOrAssistant() {
        return type() == 1 || type() == 2;
    }

    /** Online users are listed and counted; invisible ones (status 1) are not. */
    boolean isVisible() {
        return Json.integer(user, "status", 0) == 0;
    }

    void send(JsonObject message) {
        WebSocket webSocket = socket;
        if (webSocket != null) {
            webSocket.send(message.toString());
        }
    }

    void close() {
        WebSocket webSocket = socket;
        if (webSocket != null) {
            webSocket.close(1000, "server closed");
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        socket = webSocket;
        JsonObject message = Json.parse(text);
        if (message == null || Json.string(message, "message_type") == null) {
            return;
        }
        String type = Json.string(message, "message_type");
        if (kind == Kind.MASTER) {
            if ("server_info_req".equals(type)) {
                long classId = Json.number(message, "class_id", 0);
                server.room(classId).serverInfo(this, message);
            }
            return;
        }
        if (room == null) {
            if ("login_req".equals(type)) {
                long classId = Json.number(message, "class_id", 0);
                SignalRoom target = server.room(classId);
                if (kind == Kind.ROOM) {
                    target.roomLogin(this, message);
                } else {
                    target.chatLogin(this, message);
                }
            }
            return;
        }
        if (kind == Kind.ROOM) {
            room.onRoomMessage(this, message);
        } else {
            room.onChatMessage(this, message);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
        leave();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        leave();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        leave();
    }

    private void leave() {
        SignalRoom current;
        synchronized (this) {
            if (left) return;
            left = true;
            current = room;
        }
        if (current != null) {
            current.leave(this);
        }
    }
}
