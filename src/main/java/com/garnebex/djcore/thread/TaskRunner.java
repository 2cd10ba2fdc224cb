/*
 * Static helpers that pass Runnables to one shared WorkerMessageHandler, created when the class
 * loads. If its creation throws, the field stays null and both methods do nothing.
 */
package com.garnebex.djcore.thread;

import com.garnebex.djcore.mode.WorkerMessageHandler;

public class TaskRunner {

    private static WorkerMessageHandler mHandler;

    static {
        try {
            mHandler = new WorkerMessageHandler();
        } catch (Exception ex) {
        }
    }

    public static void cancelTask(Runnable r) {
        if (mHandler != null) {
            mHandler.removeCallback(r);
        }
    }

    public static void runTask(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

}
