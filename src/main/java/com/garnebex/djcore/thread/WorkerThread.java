/*
 * Wraps an Android HandlerThread so callers can queue numbered messages to a named background
 * thread. start creates and starts the thread, then binds a Handler to its Looper that forwards
 * each message to the given Callback. send and sendDelayed return false before start has run and
 * after stop.
 */
package com.garnebex.djcore.thread;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkerThread {

    private static final Logger logger = LoggerFactory.getLogger(WorkerThread.class);

    private HandlerThread       mHandlerThread  = null;
    private Handler             mHandler        = null;
    private Callback            mCallback       = null;
    private String              mName           = "";


    // ----------------------------------------------------------------------------
    // Init & Dispose
    // ----------------------------------------------------------------------------

    public WorkerThread(String name) {
        mName = name;
    }

    public void start(Callback callback) {
        mCallback   = callback;
        mHandlerThread    = new HandlerThread(mName);

        if (mHandlerThread == null) return;

        mHandlerThread.start();

        // getLooper() waits until the started thread has prepared its Looper, which is why the
        // thread must be started on the line before.
        mHandler = new Handler(mHandlerThread.getLooper(), new Callback() {
            @Override
            public boolean handleMessage(Message rawMsg) {
                return mCallback.handleMessage(rawMsg);
            }
        });
    }

    /**
     * Clearing the Handler first makes later sends return false. quit() ends the loop without
     * running messages still queued, including delayed ones.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread   = null;
        }
    }

    public void dispose() {

    }


    // ----------------------------------------------------------------------------
    // Send
    // ----------------------------------------------------------------------------

    public boolean send(int what, Object... obj) {
        if (mHandler == null) {
            logger.debug("sendMessage error {}", what);
            return false;
        }

        // The varargs array itself becomes msg.obj, so the callback receives an Object[] even for
        // one argument, and an empty array for none.
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
        return true;
    }

    public boolean sendDelayed(int what, int delayMS, Object... obj) {
        if (mHandler == null) {
            logger.debug("sendMessageDelayed error {}", what);
            return false;
        }

        Message msg = mHandler.obtainMessage(what, obj);
        // delayMS counts from now on the uptime clock; a zero or negative delay queues the message
        // to run as soon as possible.
        mHandler.sendMessageDelayed(msg, delayMS);
        return true;
    }


}
