package com.baijiayun.livecore.viewmodels.debug;

import com.baijiayun.livecore.DebugConfig;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

/**
 * A media component the debug view model can drive: it takes debug commands (link switches, AV
 * switches) and reports its debug UI state.
 */
public interface IDebugLink {
    PublishSubject<DebugConfig> getDebugPublishSubject();

    Flowable<Boolean> getObservableDebugStateUI();
}
