/*
 * Static helpers that post, delay or cancel Runnables on a Handler bound to the main Looper. Each
 * call does nothing if that Handler could not be created.
 */
package com.garnebex.djcore.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    private static Handler mHandler;

    static {
        try {
            Looper looper = Looper.getMainLooper();
            mHandler = new Handler(looper);
        } catch (Exception ex) {
        }
    }

    public static void cancel(Runnable r) {
        if (mHandler != null) {
            // removeCallbacks drops only pending posts of this exact Runnable instance; a run
            // already in progress is not stopped.
            mHandler.removeCallbacks(r);
        }
    }

    public static void post(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

    public static void postDelayed(Runnable r, long millis) {
        if (mHandler != null) {
            mHandler.postDelayed(r, millis);
        }
    }

}
