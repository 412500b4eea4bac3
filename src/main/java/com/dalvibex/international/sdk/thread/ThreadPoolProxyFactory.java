/*
 * Gives out one shared cached pool that creates threads on demand and reuses idle ones.
 */
package com.dalvibex.international.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolProxyFactory {

    /**
     * Created once with the class and shared by all callers, such as FloatImageDownload.
     */
    private static final ExecutorService NORMAL = Executors.newCachedThreadPool();

    public static ExecutorService getNormalThreadPoolProxy() {
        return NORMAL;
    }
}
