package com.valtator.ahlibrary;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool with the given core and maximum sizes; queued tasks wait in an unbounded queue.
 */
class TaskExecutor extends ThreadPoolExecutor {
    TaskExecutor(int corePoolSize, int maximumPoolSize) {
        super(corePoolSize, maximumPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }
}
