/*
 * Feeds responses that LPWSServer delivers under one key into an RxJava Flowable, using the same
 * fan-out as the Observable emitter. Each subscriber's emitter joins a shared list, a fresh
 * listener is registered for the key on each subscription, and any registered listener pushes
 * every model or error to all emitters in the list. Cancelling a subscription removes its emitter,
 * and the key is released once the list is empty.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.network.LPWSServer;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LPWSResponseEmitterFlowable<T> implements FlowableOnSubscribe<T> {

    private LPWSServer server;
    private String responseKey;
    private Class<T> clazz;
    // Added to and removed from on the subscribing thread while the socket thread walks it.
    private List<FlowableEmitter<T>> flowableEmitterList;
    private boolean supportSmallBlackboard;

    public LPWSResponseEmitterFlowable(LPWSServer server, Class<T> clazz, String responseKey) {
        this(server, clazz, responseKey, false);
    }

    public LPWSResponseEmitterFlowable(LPWSServer server, Class<T> clazz, String responseKey, boolean supportSmallBlackboard) {
        this.server = server;
        this.responseKey = responseKey;
        this.clazz = clazz;
        this.supportSmallBlackboard = supportSmallBlackboard;
        flowableEmitterList = new CopyOnWriteArrayList<>();
    }

    @Override
    public void subscribe(FlowableEmitter<T> emitter) {
        flowableEmitterList.add(emitter);

        LPWSServer.OnResponseModelListener listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                for (FlowableEmitter emitter : flowableEmitterList) {
                    emitter.onNext(model);
                }
            }

            @Override
            public void onError(Exception ex) {
                for (FlowableEmitter emitter : flowableEmitterList) {
                    // An error is sent to every emitter, so one failed response ends all current
                    // subscriptions on this key.
                    emitter.onError(ex);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, responseKey);
        if (supportSmallBlackboard) {
            server.registerResponseListenerAndModel(clazz, listener, "s_" + responseKey);
        }
        emitter.setCancellable(() -> {
            emitter.onComplete();
            flowableEmitterList.remove(emitter);
            // Unregisters the keys only once no other emitters remain in the list.
            if (flowableEmitterList.isEmpty()) {
                server.unregisterResponseListener(responseKey);
                if (supportSmallBlackboard) {
                    server.unregisterResponseListener("s_" + responseKey);
                }
            }
        });

    }
}
