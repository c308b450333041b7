/*
 * Stand-in for com.baijiahulian.common.networkv2.HttpException of the maker's unpublished network
 * library: the failure handed to BJNetCallback.onFailure. Written from the SDK's calls.
 */
package com.baijiahulian.common.networkv2;

/**
 * A failed call: either the server's unsuccessful reply or the exception that stopped the call.
 */
public class HttpException extends Exception {

    public HttpException(BJResponse response) {
        super("HTTP " + response.getResponse().code() + " " + response.getResponse().message());
    }

    public HttpException(Exception e) {
        super(e.getMessage(), e);
    }
}
