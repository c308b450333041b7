package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;

import io.reactivex.disposables.CompositeDisposable;

public class LPBaseViewModel {
    private LPSDKContext sdkContext;
    public CompositeDisposable compositeDisposable =  new CompositeDisposable();

    public LPBaseViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public final LPSDKContext getLPSDKContext() {
        return sdkContext;
    }

    /**
     * clear() disposes the held subscriptions but, unlike dispose(), leaves the composite usable
     * for new ones.
     */
    public void destroy() {
        compositeDisposable.clear();
    }

    /**
     * Sets up the view model's subscriptions. Does nothing here; subclasses override it.
     */
    public void start() {
    }

    /**
     * Releases what start() set up. Does nothing here; subclasses override it.
     */
    public void stop() {
    }

    /**
     * Called when the room is torn down; by default releases the subscriptions held here.
     */
    public void onDestroy() {
        destroy();
    }
}
