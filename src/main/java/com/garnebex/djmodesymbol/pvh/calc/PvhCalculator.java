/*
 * Schedules a per-symbol calculation on a WorkerMessageHandler. requestCalculation builds a
 * runnable through the createCalculateRunnable hook only when the symbol key changes, and copies
 * the best-price flag and callback into it. It then calls removeCallback and post with that
 * runnable. Setters store values on this object, and those values reach a runnable only when it is
 * created.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.mode.WorkerMessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhCalculator {
	protected static final Logger logger = LoggerFactory.getLogger(PvhCalculator.class);
	
	protected PvhCallback mPvhDataUpdateFinish = null;
	protected PvhDataCalculator mCalculateRunnable = null;
	protected boolean mShowBestPriceOnly = false;
	
	protected WorkerMessageHandler mThreadHandler = new WorkerMessageHandler(null);
	
	
	public void setPvhDataUpdateFinish(PvhCallback aPvhDataUpdateFinish) {
		mPvhDataUpdateFinish = aPvhDataUpdateFinish;
	}

	public void setShowBestPriceOnly(boolean flag) {
		mShowBestPriceOnly = flag;
	}

	public void requestCalculation(SymbolKey anISymbolKey) {
		if (anISymbolKey == null) return;
		// reuse the existing runnable while the symbol stays the same
		if (mCalculateRunnable == null || mCalculateRunnable.mISymbolKey != anISymbolKey) {
			// The keys are compared by reference, so an equal but distinct SymbolKey object still
			// builds a new runnable.
			mCalculateRunnable = createCalculateRunnable(anISymbolKey);
			// The flag and callback are copied only here. A later setter call has no effect on the
			// current runnable until the key changes.
			mCalculateRunnable.mShowBestPriceOnly = mShowBestPriceOnly;
			mCalculateRunnable.mPvhDataUpdateFinish = mPvhDataUpdateFinish;
		}
		mThreadHandler.removeCallback(mCalculateRunnable);
		mThreadHandler.post(mCalculateRunnable);
	}
	
	/**
	 * Factory hook that subclasses override to post a different runnable type for the same
	 * scheduling.
	 */
	protected PvhDataCalculator createCalculateRunnable(SymbolKey anISymbolKey) {
		return new PvhDataCalculator(anISymbolKey);
	}
}
