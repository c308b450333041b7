/*
 * Holds one value of type T and calls registered listeners when it is set through setParameter or
 * when notifyParameterChanged runs. Listeners live in a lazily created concurrent queue.
 * newObservableOfParameterChanged wraps the same mechanism as a Flowable: subscribing registers a
 * listener and cancelling removes it. setParameterWithoutNotify changes the value without calling
 * anyone.
 */
package com.baijiayun.livecore.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LPKVOSubject<T> {

    public T parameter;
    /**
     * Created on first registration and null until then, which is why notify and unregister check
     * for null. Duplicates are kept, so a listener added twice is called twice, and remove drops
     * one occurrence.
     */
    private ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;

    public LPKVOSubject(T parameter) {
        this.parameter = parameter;
    }

    public LPKVOSubject() {
        this(null);
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }

    public void setParameterWithoutNotify(T parameter) {
        this.parameter = parameter;
    }

    public T getParameter() {
        return parameter;
    }


    public interface OnParameterChangedListener<T> {
        void onParameterChanged(T param);
    }

    public Flowable<T> newObservableOfParameterChanged() {
        // Each subscriber gets its own listener. The stream emits only later changes, not the
        // current value, and LATEST keeps just the newest value when a subscriber falls behind.
        return Flowable.create(new LPKVOFlowableOnSubscribe<>(this), BackpressureStrategy.LATEST);
    }

    public void notifyParameterChanged() {
        if (mParameterChangedListeners != null && mParameterChangedListeners.size() > 0) {
            // Listeners run synchronously on the calling thread, each receiving the value read at
            // its turn. If one throws, the error ends the iteration and the remaining listeners
            // are skipped.
            Flowable.fromIterable(mParameterChangedListeners).subscribe(onParameterChangedListener -> onParameterChangedListener.onParameterChanged(getParameter()));
        }
    }

    public void registerParameterChangedListener(OnParameterChangedListener<T> onParameterChangedListener) {
        if (mParameterChangedListeners == null)
            mParameterChangedListeners = new ConcurrentLinkedQueue<>();
        if (onParameterChangedListener!=null)
            mParameterChangedListeners.add(onParameterChangedListener);
    }

    public void unregisterParameterChangedListener(OnParameterChangedListener<T> onParameterChangedListener) {
        if (mParameterChangedListeners != null)
            mParameterChangedListeners.remove(onParameterChangedListener);
    }


    public static class LPKVOFlowableOnSubscribe<T>
            implements FlowableOnSubscribe<T> {

        /**
         * Held weakly, so holding the Flowable does not keep the subject alive.
         */
        public WeakReference<LPKVOSubject> mParameter;

        public LPKVOFlowableOnSubscribe(LPKVOSubject lpkvoSubject) {
            super();
            assert (lpkvoSubject != null);
            mParameter = new WeakReference<>(lpkvoSubject);
        }

        @Override
        public void subscribe(final FlowableEmitter<T> emitter) {
            final LPKVOSubject pv = mParameter.get();
            // If the subject was already collected, nothing is registered and the stream stays
            // silent without completing.
            if (pv == null) {
                return;
            }

            final OnParameterChangedListener<T> listener = emitter::onNext;
            pv.registerParameterChangedListener(listener);

            // Cancelling unregisters exactly this listener instance, leaving other subscribers'
            // listeners in place.
            emitter.setCancellable(() -> {
                if (mParameter == null) {
                    return;
                }
                final LPKVOSubject pv1 = mParameter.get();
                if (pv1 == null) {
                    return;
                }
                pv1.unregisterParameterChangedListener(listener);
            });
        }


    }
}
