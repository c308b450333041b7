/*
 * Bridges responses that LPWSServer delivers under a key into an RxJava Observable. Every
 * subscription adds its emitter to a shared list and registers a listener for the key, and any
 * listener fans a model or error out to all emitters in the list. Cancelling removes the emitter
 * and unregisters the key only when the list becomes empty.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.network.LPWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LPWSResponseEmitter<T> implements ObservableOnSubscribe<T> {

    private LPWSServer server;
    private String responseKey;
    private Class<T> clazz;
    // Added to and removed from on the subscribing thread while the socket thread walks it.
    private List<ObservableEmitter<T>> observableEmitterList;
    private boolean supportSmallBlackboard;

    public LPWSResponseEmitter(LPWSServer server, Class<T> clazz, String responseKey) {
        this(server, clazz, responseKey, false);
    }

    public LPWSResponseEmitter(LPWSServer server, Class<T> clazz, String responseKey, boolean supportSmallBlackboard) {
        this.server = server;
        this.responseKey = responseKey;
        this.clazz = clazz;
        this.supportSmallBlackboard = supportSmallBlackboard;
        observableEmitterList = new CopyOnWriteArrayList<>();

    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        observableEmitterList.add(emitter);

        LPWSServer.OnResponseModelListener listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                for (ObservableEmitter emitter : observableEmitterList) {
                    emitter.onNext(model);
                }
            }

            @Override
            public void onError(Exception ex) {
                for (ObservableEmitter emitter : observableEmitterList) {
                    emitter.onError(ex);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, responseKey);
        if (supportSmallBlackboard) {
            // With supportSmallBlackboard, the same listener also receives responses under the
            // "s_"-prefixed key, for example "s_foo" alongside "foo".
            server.registerResponseListenerAndModel(clazz, listener, "s_" + responseKey);
        }

        emitter.setCancellable(() -> {
            emitter.onComplete();
            observableEmitterList.remove(emitter);
            // Unregistering only on the last removal keeps the key live for subscribers still
            // attached.
            if (observableEmitterList.isEmpty()) {
                server.unregisterResponseListener(responseKey);
                if (supportSmallBlackboard) {
                    server.unregisterResponseListener("s_" + responseKey);
                }
            }
        });
    }
}
