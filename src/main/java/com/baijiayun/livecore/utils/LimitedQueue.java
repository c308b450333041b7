package com.baijiayun.livecore.utils;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue of at most limit items: adding past the limit drops the oldest ones. Safe to add to and
 * read from several threads at once: AliYunLogHelper's one crash queue per process is fed from
 * every room server's socket thread and copied on another.
 */
public class LimitedQueue<E> extends ConcurrentLinkedQueue<E> {

    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized boolean add(E e) {
        super.add(e);
        while (size() > limit) {
            super.poll();
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            add(e);
        }
        return !c.isEmpty();
    }
}
