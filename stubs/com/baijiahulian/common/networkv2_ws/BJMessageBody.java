/*
 * Stand-in for com.baijiahulian.common.networkv2_ws.BJMessageBody of the maker's unpublished web
 * socket library: one text message waiting in a BJWebSocketClient's request queue.
 */
package com.baijiahulian.common.networkv2_ws;

public class BJMessageBody {

    private final String content;

    public BJMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
