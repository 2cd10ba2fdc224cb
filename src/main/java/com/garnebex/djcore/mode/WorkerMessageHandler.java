/*
 * Runs a MessageHandler on its own background HandlerThread. Each constructor lets the superclass
 * build a main-looper Handler, then starts a numbered thread and rebinds mHandler to that thread's
 * looper, so sends and posts land on the worker. clearHandler stops the thread.
 */
package com.garnebex.djcore.mode;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkerMessageHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(WorkerMessageHandler.class);
	/**
	 * Shared across instances so each thread gets a distinct suffix: the first is
	 * WorkerThreadHandler_1.
	 */
	private static final AtomicInteger gCount = new AtomicInteger(0);

	protected HandlerThread mHandlerThread = null;

 	public WorkerMessageHandler() {
		super();
		startThread();
		// getLooper waits until the started thread has prepared its looper, so startThread must
		// run first.
		initHandler(mHandlerThread.getLooper(), null);
	}

	public WorkerMessageHandler(Handler.Callback callback) {
		super();
		startThread();
		initHandler(mHandlerThread.getLooper(), callback);
	}

	public WorkerMessageHandler(Handler.Callback callback, int defaultId) {
		super();
		startThread();
		initHandler(mHandlerThread.getLooper(), callback);
		mDefaultMessageID = defaultId;
	}

	protected void startThread(){
		mHandlerThread = new HandlerThread("WorkerThreadHandler_"+ gCount.incrementAndGet());
		mHandlerThread.start();
	}

	public int getThreadId() {
		int id = 0;

		if ( mHandlerThread != null ) {
			id = mHandlerThread.getThreadId();
		}
		return id;
	}

 	/**
 	 * Quits the worker looper, so queued and later messages are no longer run, then drops the
 	 * thread reference, after which getThreadId returns 0.
 	 */
 	@Override
 	public void clearHandler() {
		if ( mHandlerThread != null ) {
			try {
                mHandlerThread.quit();
            } catch (Exception ex) {
                logger.error("{}", ex);
            }
			mHandlerThread = null;
		}
	}
}
