/*
 * Stand-in for com.baijiahulian.common.networkv2.BJNetCallback of the maker's unpublished network
 * library: the outcome of an asynchronous call. Written from the SDK's calls.
 */
package com.baijiahulian.common.networkv2;

/**
 * Called on OkHttp's dispatcher thread: onResponse for a successful (2xx) reply, onFailure for an
 * unsuccessful reply or a failed call. A cancelled call calls neither.
 */
public abstract class BJNetCallback {

    public abstract void onResponse(BJResponse response);

    public abstract void onFailure(HttpException exception);
}
