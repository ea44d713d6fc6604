/*
 * Hands out one shared fixed pool of three threads, created on the first request.
 */
package com.sellavia.bake.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {

    private static ExecutorService normalPool;

    /**
     * Shared pool for short background jobs.
     */
    public static synchronized ExecutorService getNormalPool() {
        // Because the method is synchronized, concurrent first calls still build only one pool.
        if (normalPool == null) {
            normalPool = Executors.newFixedThreadPool(3);
        }
        return normalPool;
    }
}
