package com.baijiayun.livecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LimitedQueueTest {

    /**
     * The crash-message queue of AliYunLogHelper (one per process) is fed by every room server's
     * socket thread at once: it keeps the newest items and stays usable.
     */
    @Test
    public void keepsTheNewestItemsWhenSeveralThreadsAdd() throws Exception {
        LimitedQueue<String> queue = new LimitedQueue<>(10);
        Throwable[] failure = new Throwable[1];
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                try {
                    for (int i = 0; i < 50_000; i++) queue.add("m" + i);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) thread.join();
        assertNull(failure[0]);
        assertEquals(10, queue.size());
        for (int i = 0; i < 10; i++) queue.add("last" + i);
        assertEquals("last0", queue.peek());
        assertEquals(10, queue.size());
    }
}
