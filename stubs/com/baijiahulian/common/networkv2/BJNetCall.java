/*
 * Stand-in for com.baijiahulian.common.networkv2.BJNetCall of the maker's unpublished network
 * library: one prepared request. Written from the SDK's calls.
 */
package com.baijiahulian.common.networkv2;

import java.io.IOException;

public interface BJNetCall {

    /**
     * Runs the call in the background and reports to callback. tag is what
     * BJNetRequestManager.cancelCalls(tag) cancels it by.
     */
    void executeAsync(Object tag, BJNetCallback callback);

    /**
     * Runs the call on this thread and returns the reply, successful or not.
     */
    BJResponse executeSync() throws IOException;

    void cancel();
}
