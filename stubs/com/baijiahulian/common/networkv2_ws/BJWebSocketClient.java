/*
 * Stand-in for com.baijiahulian.common.networkv2_ws.BJWebSocketClient of the maker's unpublished
 * web socket library. Written from the SDK's calls; the socket is OkHttp's WebSocket.
 */
package com.baijiahulian.common.networkv2_ws;

import android.util.Log;

import com.baijiahulian.common.networkv2.BJNetworkClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A web socket to one address. Text given to sendMessage waits in the request queue and goes out,
 * in order, once the socket is open.
 */
public class BJWebSocketClient {

    public enum State {
        Offline, Connecting, Connected
    }

    public enum LogLevel {
        None, Info
    }

    private final BJNetworkClient networkClient;
    private final List<BJMessageBody> requestQueue = Collections.synchronizedList(new ArrayList<>());
    private String address;
    private String clientName = "BJWebSocketClient";
    private LogLevel logLevel = LogLevel.None;
    private BJWebSocketListener listener;
    private State state = State.Offline;
    /** The current socket; events of any earlier one are ignored. */
    private WebSocket webSocket;

    public BJWebSocketClient(String address, BJNetworkClient networkClient) {
        this.address = address;
        this.networkClient = networkClient;
    }

    public void setListener(BJWebSocketListener listener) {
        this.listener = listener;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** Names this client in its log lines. */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public synchronized State getState() {
        return state;
    }

    /**
     * The messages not sent yet, oldest first. Callers may change it; sending takes from its head.
     */
    public List<BJMessageBody> getRequestQueue() {
        return requestQueue;
    }

    /**
     * Opens a socket to the address, dropping any earlier one. A bad address throws
     * IllegalArgumentException.
     */
    public void connect() {
        Request request = new Request.Builder().url(address).build();
        WebSocket old;
        synchronized (this) {
            old = webSocket;
            webSocket = null;
        }
        if (old != null)
            old.cancel();
        changeState(State.Connecting);
        synchronized (this) {
            log("connect " + address);
            // Its events wait for this lock, so they always find the socket set.
            webSocket = networkClient.getOkHttpClient().newWebSocket(request, new SocketListener());
        }
    }

    /**
     * Closes the socket. Messages still queued stay for the next connect.
     */
    public void disconnect() {
        synchronized (this) {
            if (webSocket != null) {
                log("disconnect " + address);
                webSocket.close(1000, null);
                webSocket = null;
            }
        }
        changeState(State.Offline);
    }

    public void sendMessage(String message) {
        requestQueue.add(new BJMessageBody(message));
        flushQueue();
    }

    /**
     * Sends the queue from its head while the socket is open. A message the socket refuses is
     * taken out of the queue and reported; the rest wait.
     */
    private void flushQueue() {
        BJMessageBody failed = null;
        synchronized (this) {
            if (state != State.Connected || webSocket == null)
                return;
            synchronized (requestQueue) {
                while (!requestQueue.isEmpty()) {
                    BJMessageBody body = requestQueue.remove(0);
                    if (!webSocket.send(body.getContent())) {
                        failed = body;
                        break;
                    }
                    log("send " + body.getContent());
                }
            }
        }
        if (failed != null) {
            log("send failed " + failed.getContent());
            if (listener != null)
                listener.onSentMessageFailure(this, failed);
        }
    }

    private void changeState(State newState) {
        synchronized (this) {
            if (state == newState)
                return;
            state = newState;
        }
        log("state " + newState);
        if (listener != null)
            listener.onStateChanged(this, newState);
    }

    /**
     * The socket is gone without disconnect being called: report the loss.
     */
    private void lost(WebSocket socket, Throwable t, boolean closedByServer) {
        synchronized (this) {
            if (socket != webSocket)
                return;
            webSocket = null;
        }
        log("lost " + t);
        changeState(State.Offline);
        if (listener != null) {
            if (closedByServer)
                listener.onClose(this);
            listener.onReconnect(this);
            listener.onFailure(this, t);
        }
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private void log(String message) {
        if (logLevel == LogLevel.Info)
            Log.i(clientName, message);
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (BJWebSocketClient.this) {
                if (socket != webSocket)
                    return;
                state = State.Connected;
            }
            log("state " + State.Connected);
            // What waited in the queue goes out before anything the listener sends on Connected.
            flushQueue();
            if (listener != null)
                listener.onStateChanged(BJWebSocketClient.this, State.Connected);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (!isCurrent(socket))
                return;
            log("receive " + text);
            if (listener != null)
                listener.onMessage(BJWebSocketClient.this, text);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (!isCurrent(socket))
                return;
            if (listener != null)
                listener.onMessage(BJWebSocketClient.this, bytes);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            lost(socket, new IOException("closed by server: " + code + " " + reason), true);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            lost(socket, t, false);
        }
    }
}
