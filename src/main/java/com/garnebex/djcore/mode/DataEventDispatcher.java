/*
 * Keeps one process-wide dispatcher and exposes it through static methods, each of which forwards
 * to a private instance method and from there to a UIEventDispatcher. Listeners added here are
 * registered on that dispatcher, which later hands each DataEvent to them through
 * onSymbolDataEventCallback. Pause, resume, forced resume and destroy are posted to the same
 * dispatcher rather than acted on directly. Every step checks its target for null first, so a call
 * with no target set does nothing.
 */
package com.garnebex.djcore.mode;

import com.garnebex.djcore.event.DataEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataEventDispatcher {
	/**
	 * Receives each dispatched event; UIEventDispatcher catches and logs an exception from one
	 * listener and carries on with the rest.
	 */
	public interface SymbolDataListener {
		public void onSymbolDataEventCallback(DataEvent event);
	}

	protected static final Logger logger = LoggerFactory.getLogger(DataEventDispatcher.class);

    protected UIEventDispatcher mUIThread;

	/**
	 * Created in the static block when the class loads, so the static methods below find it set.
	 */
	private static DataEventDispatcher gDataEventHandler = null;

	static {
		if(gDataEventHandler == null) {
			gDataEventHandler = new DataEventDispatcher();
		}
	}

	private DataEventDispatcher(){
		mUIThread = new UIEventDispatcher();
	}

	private void registerListener(SymbolDataListener listener) {
        if(mUIThread != null) {
			mUIThread.registerObject(listener);
        }
    }

 	private void unregisterListener(SymbolDataListener listener) {
        if(mUIThread != null) {
        	mUIThread.unregisterObject(listener);
        }
    }

	private void pauseDispatch(){
        if(mUIThread != null) {
            mUIThread.postPause();
        }
    }

	private void resumeDispatch(){
		if(mUIThread != null) {
			mUIThread.postResume();
		}
	}

    private void destroyDispatch(){
        if(mUIThread != null) {
			mUIThread.postDumpRegister();
        }
    }

	private void forceResumeDispatch(){
		if(mUIThread != null) {
			mUIThread.postClearPause();
		}
	}

	public static void addListener(SymbolDataListener listener) {
		if(gDataEventHandler != null)
			gDataEventHandler.registerListener(listener);
	}

	public static void removeListener(SymbolDataListener listener) {
		if(gDataEventHandler != null)
			gDataEventHandler.unregisterListener(listener);
	}

	public static void pause(){
		logger.info("pause");
		if(gDataEventHandler != null)
			gDataEventHandler.pauseDispatch();
	}

	public static void resume(){
		logger.info("resume");
		if(gDataEventHandler != null) {
			gDataEventHandler.resumeDispatch();
		}
	}

	/**
	 * Goes through postClearPause, a separate request from the postResume that resume sends.
	 */
	public static void forceResume(){
		logger.info("foreceResume");
		if(gDataEventHandler != null) {
			gDataEventHandler.forceResumeDispatch();
		}
	}

	/**
	 * Only posts a request to the dispatcher; the singleton itself stays in place, so addListener
	 * still reaches it afterwards.
	 */
	public static void destroy() {
		if(gDataEventHandler != null) {
			gDataEventHandler.destroyDispatch();
		}
	}
}
