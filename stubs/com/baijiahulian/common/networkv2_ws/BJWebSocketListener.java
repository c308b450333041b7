/*
 * Stand-in for com.baijiahulian.common.networkv2_ws.BJWebSocketListener of the maker's unpublished
 * web socket library: what a BJWebSocketClient reports. Written from the SDK's implementations.
 */
package com.baijiahulian.common.networkv2_ws;

import okio.ByteString;

/**
 * Called on the socket's reader thread, or on the caller's thread for connect and disconnect.
 */
public interface BJWebSocketListener {

    void onStateChanged(BJWebSocketClient client, BJWebSocketClient.State state);

    void onMessage(BJWebSocketClient client, String message);

    void onMessage(BJWebSocketClient client, ByteString bytes);

    /** The server closed the connection. */
    void onClose(BJWebSocketClient client);

    /**
     * The connection was lost while the client wanted it open, so the client would reconnect.
     * Comes before onFailure.
     */
    void onReconnect(BJWebSocketClient client);

    /** The connection failed or was lost. */
    void onFailure(BJWebSocketClient client, Throwable t);

    /** body could not be sent and was taken out of the request queue. */
    void onSentMessageFailure(BJWebSocketClient client, BJMessageBody body);
}
