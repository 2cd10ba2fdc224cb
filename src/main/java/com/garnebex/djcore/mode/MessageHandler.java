/*
 * Wraps an Android Handler, bound to the main looper by default, behind send, post and remove
 * helpers. Each helper checks mHandler first, so after clearHandler or a failed setup it quietly
 * does nothing. Some helpers also catch exceptions and print or log them instead of throwing. The
 * object overloads all end in sendDelayedMessage, which puts the payload in Message.obj under the
 * given code; subclasses call initHandler again to rebind to another looper.
 */
package com.garnebex.djcore.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(MessageHandler.class);
	/**
	 * Message code used by sendMessage(Object) and removeDefaultMessages; 0 unless the
	 * three-argument constructor sets it.
	 */
	protected int              mDefaultMessageID = 0;
	protected Handler          mHandler = null;

	public MessageHandler() {
		initHandler(Looper.getMainLooper(), null);
	}

	public MessageHandler(Handler.Callback callback) {
		try {
			initHandler(Looper.getMainLooper(), callback);
		}catch (Exception e){
			// failures while creating the handler are ignored
		}
	}

	public MessageHandler(Handler.Callback callback, int defaultID) {
		this(callback);

		mDefaultMessageID = defaultID;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * After this every helper is a no-op; dropping the reference does not remove messages already
	 * queued.
	 */
	public void clearHandler(){
		this.mHandler = null;
	}

	protected void initHandler(Looper looper, Handler.Callback callback){
		try {
			mHandler = new Handler(looper, callback);
		} catch(Exception ex) {
			logger.error("{}", ex);
		}

	}

	protected void sendDelayedMessage(Object msg, int delay, int msgID) {
		try {
			if ( mHandler != null ) {
				Message msgMessage = mHandler.obtainMessage(msgID, msg);
				mHandler.sendMessageDelayed(msgMessage, delay);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("{}", ex);
		}
	}

	/**
	 * Carries two ints in Message.arg1 and arg2 with no object, e.g. sendMessage(3, 4, 7) queues
	 * what 7, arg1 3, arg2 4.
	 */
	public void sendMessage(int arg1, int arg2, int what) {
		try {
			if ( mHandler != null ) {
				mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void postDelayedMessage(Object msg, int delay, int msgID) {
		sendDelayedMessage(msg, delay, msgID);
	}

	public void sendMessage(Object msg) {
		sendDelayedMessage(msg, 0, mDefaultMessageID);
	}

	public void sendMessage(Object msg, int msgID) {
		sendDelayedMessage(msg, 0, msgID);
	}

	/**
	 * The arguments arrive as one Object[] in Message.obj, so sendMessage(5, "a", 2) queues what 5
	 * with obj {"a", 2}.
	 */
	public void sendMessage(int msgId, Object... args) {
		sendDelayedMessage(args, 0, msgId);
	}

	/**
	 * Answers false when no handler is set rather than throwing.
	 */
	public boolean hasMessage(int msgId) {
		boolean bResult = false;

		if ( mHandler != null ) {
			bResult = mHandler.hasMessages(msgId);
		}
		return bResult;
	}

	public void removeDefaultMessages() {
		removeMessages(mDefaultMessageID);
	}

		public void removeMessages(int msgID) {
		try {
			if ( mHandler != null )
				mHandler.removeMessages(msgID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void removeCallback(Runnable r){
		if ( mHandler != null )
			mHandler.removeCallbacks(r);
	}

	public void post(Runnable r) {
		if (mHandler != null)
			mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		if (mHandler != null) {
			mHandler.postDelayed(r, delayMillis);
		}
	}
}
