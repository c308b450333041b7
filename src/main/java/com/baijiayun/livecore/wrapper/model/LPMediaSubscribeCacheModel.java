package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.context.LPConstants;

import io.reactivex.disposables.Disposable;

/**
 *
 * data structure for a cached media subscription
 *
 */
public class LPMediaSubscribeCacheModel {
    /**
     * Keeping the Disposable lets this session's subscription be cancelled later.
     */
    public Disposable subscriptionOfMediaSubscribe;
    public String session;
    public LPConstants.LPMediaType type;
}
