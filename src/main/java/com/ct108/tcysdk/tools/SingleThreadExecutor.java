/*
 * Lazily creates one shared single-thread executor, so submitted tasks run one at a time in the
 * order they were submitted.
 */
package com.ct108.tcysdk.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程管理：可用于需要同步的任务，只能同步化任务，异步不起作用
 *
 */
public class SingleThreadExecutor {

    private static ExecutorService singleThreadExecutor;

    public static ExecutorService getInstance() {
        if (singleThreadExecutor == null) {
        	singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor;
    }
}
