/*
 * Stand-in for the maker's utility library (com.fennovel.jmsmartutils, not served): a shared
 * single-thread pool for background work.
 */
package com.fennovel.jmsmartutils.system;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JMThread {

    private static ExecutorService singlePool;

    public static synchronized ExecutorService getSinglePool() {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor();
        }
        return singlePool;
    }
}
