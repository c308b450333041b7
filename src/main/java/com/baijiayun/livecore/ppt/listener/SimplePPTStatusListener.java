/*
 * No-op adapter for PPTStatusListener, so callers subclass it and override only the callbacks they
 * need. Every callback is empty except error reporting, which logs.
 */
package com.baijiayun.livecore.ppt.listener;

import android.util.Log;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;

public class SimplePPTStatusListener implements PPTStatusListener {
    @Override
    public void onPPTViewAttached() {

    }

    @Override
    public void onPageChange(LPAnimPPTPageChangeEndModel model, String renderMode) {

    }

    @Override
    public void onH5PageCountChange(String url, int pageCount) {

    }

    @Override
    public void onPPTError(LPError error) {
        // Errors are written to the Android error log via the error's string form, so unhandled
        // ones still show up.
        Log.e("SimplePPTStatusListener", "onPPTError: " + error);
    }

    @Override
    public void onAnimPPTLoadStart() {
        
    }

    @Override
    public void onAnimPPTLoadFinish() {

    }
}
