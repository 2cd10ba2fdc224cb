/*
 * Runs a repeating timer on a dedicated HandlerThread named DJUserLogger. Every 60 seconds the
 * upload runnable reschedules itself and sends an empty message with the id given at construction.
 * The thread starts in the constructor and is quit by clearHandler, which nulls mHandler so the
 * runnable stops rescheduling.
 */
package com.garnebex.djcore.util.userlogger;

import android.os.Handler;
import android.os.HandlerThread;

import com.garnebex.djcore.mode.MessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: runs the upload timer on its own HandlerThread, default 1 min </br>
 */

public class UserLogHandler extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(UserLogHandler.class);

    private HandlerThread mHandlerThread = null;

    private UploadRunnable mUploadRunnable;

    private static final int mDefaultUploadTimerMs = 60*1000;

    public UserLogHandler(Handler.Callback callback, int msgId) {
        // The thread must be started before its looper is requested, because
        // HandlerThread.getLooper returns null for a thread that has not started.
        startHandlerThread();

        initHandler(mHandlerThread.getLooper(), callback);

        mDefaultMessageID = msgId;
    }

    private void startHandlerThread() {
        mHandlerThread = new HandlerThread("DJUserLogger");
        mHandlerThread.start();
    }

    @Override
    public void removeDefaultMessages() {
        try {
            // A null token removes every pending callback and message, including a scheduled
            // upload runnable.
            if(mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
        }catch (Exception e) {
            logger.error("{}", e);
        }
    }

    public void startUploadTimer() {
        // Each call replaces the field with a new runnable, and stopUploadTimer removes only the
        // current one, so each start needs a stop before the next start.
        mUploadRunnable = new UploadRunnable();
        try {
            postDelayed(mUploadRunnable, mDefaultUploadTimerMs);
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    public void stopUploadTimer() {
        try {
            removeCallback(mUploadRunnable);
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    @Override
    public void clearHandler() {

        if(mHandlerThread != null){
            try {
                mHandlerThread.quit();
                mHandlerThread = null;
                mHandler = null;
            }catch (Exception e){
                logger.error("{}", e);
            }
        }
    }

    class UploadRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandler != null) {
                // Rescheduling before sending keeps the 60000 ms cycle going until mHandler is
                // null.
                postDelayed(this, mDefaultUploadTimerMs);

                mHandler.sendEmptyMessage(mDefaultMessageID);
            }
        }
    }
}
