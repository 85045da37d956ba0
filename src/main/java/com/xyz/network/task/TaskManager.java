/*
 * Runs Worker jobs one at a time, in the order they are submitted, on a single shared background
 * thread.
 */
package com.xyz.network.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行任务
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void run(Worker worker) {
        // A slow job delays every job queued after it.
        mExecutor.execute(worker::work);
    }
}
