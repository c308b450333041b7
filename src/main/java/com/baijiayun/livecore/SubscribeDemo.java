/*
 * Shows how subscribers behave with the reactive streams types: it registers two logging
 * subscribers on a key-value subject, one before and one after a value change. It also offers a
 * helper that pushes a fixed run of numbers into an observer.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.utils.LPKVOSubject;

import io.reactivex.Observer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class SubscribeDemo {

    public static final int LIMIT = 100;

    public static void runKvoDemo(String[] args) {
        // The second subscriber is attached only after the value becomes 3, so comparing its
        // output with the first shows what a late subscriber receives. The 20-second sleep keeps
        // the thread alive while output prints.
        LPKVOSubject<Integer> kvoSubject = new LPKVOSubject<>(2);
        kvoSubject.newObservableOfParameterChanged().subscribe(createLogSubscriber("test1"));
        kvoSubject.setParameter(3);
        kvoSubject.newObservableOfParameterChanged().subscribe(createLogSubscriber("test2"));
        kvoSubject.setParameter(4);
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes 0 through 399 in order, then completes; there is no error path.
     */
    public static void emitNumbers(Observer<Integer> p) {
        int i = 0;
        while (i < 400) {
            p.onNext(i);
            i++;
        }
        p.onComplete();
    }

    public static Subscriber<Integer> createLogSubscriber(String name) {
        return new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Requesting Long.MAX_VALUE asks for unbounded delivery, so the source is never
                // throttled by demand.
                s.request(Long.MAX_VALUE);

            }

            @Override
            public void onNext(Integer integer) {
                System.out.println(name + ":    onNext: " + integer);
                try {
                    // Each item blocks its delivering thread for 100 ms, which makes the order and
                    // timing of the output easy to follow.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable t) {
                System.out.println(name + ":    error");
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
                System.out.println(name + ":    onCompleted");
            }
        };
    }

}
