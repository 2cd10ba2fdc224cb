/*
 * Runs one quote calculation per symbol. The constructor takes a round-robin index from a shared
 * static counter and resolves a symbol key through the DataManager. Each run refreshes the key's
 * stock detail and market data, wraps the quote in a new SymbolQuoteTable, has the inherited
 * fillQuote populate it, and passes the table and elapsed time to the finish callback. addQuoteRef
 * and delQuoteRef count holders, and the count reaching zero unsubscribes the base symbol.
 * requestDestroy only raises a flag, so the release through destroy happens on the next run, which
 * then skips calculating.
 */
package com.garnebex.djcoretrade.calculate;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.util.CostTimer;
import com.garnebex.djcore.util.RefCountTracker;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalculateRunnable extends QuoteHeaderFiller implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(CalculateRunnable.class);
	
	/**
	 * Shared by every instance and advanced once per construction through updatePreMarket.
	 */
	protected static AtomicInteger gIndexGenerator = new AtomicInteger(0);
	/**
	 * Modulus for instance indexes; setMaxIndex keeps it at least 1, so the modulo in
	 * updatePreMarket never divides by zero.
	 */
	protected static int gMaxIndex = 1;
	
	/**
	 * Written by setBaseQuoteDataTable and read in doCalculate, which attaches it to each new
	 * table only while a base symbol ID is set; it becomes null when the last set call named a
	 * different ID.
	 */
	private volatile QuoteTable mBaseQuoteDataTable;
	
	protected long mLastCalculateTime = 0;
	protected boolean mIsBusy = false;
	protected boolean mIsDirty = false;
	protected int mIndex = 0;
	
	protected QuoteService mQuoteService = null;
	protected DataManager mSymbolService = null;
	protected String mSymbolID = "";
	
	protected String mBaseSymbolID = "";
	
	protected SymbolKey mSymbolKey = null;
	protected SymbolQuoteTable mQuoteDataTable = null;

	protected RefCountTracker mRefStatusCheckingTool = new RefCountTracker(this);
	/**
	 * Moves together with the tracker above: addQuoteRef raises both and delQuoteRef lowers both,
	 * and destroySymbolKey dumps and disposes the tracker.
	 */
	protected AtomicInteger mQuoteRefCount = new AtomicInteger(0);
	
	protected boolean mHasCalculateFields = false;
	
	
	protected CalculateFinishCallback mCalculateFinishCallbackCallback;
	
	/**
	 * Only read at the start of run, so setting it does nothing until the runnable is run again.
	 */
	protected boolean mDestroyFlag = false;
	
	private volatile Set<Integer> mCurrentCalculateQuoteItemFieldIDs = null;
	private volatile Set<Integer> mCurrentCalculateFieldIDs = null;
	
	public CalculateRunnable(QuoteService quoteService, DataManager symbolService, final String sID,
			CalculateFinishCallback callback) {
		// With gMaxIndex 4, successive constructions get indexes 1, 2, 3, 0, 1 and so on,
		// spreading instances across index slots.
		mIndex = updatePreMarket();
		if (mIndex < 0) {
			logger.error("mIndex({}) < 0", mIndex);
			mIndex = 0;
		}
		if (AppDebug.isDebuggable()) {
			logger.debug("mIndex {}", mIndex);
		}
		
		mQuoteService = quoteService;
		mSymbolService = symbolService;
		mCalculateFinishCallbackCallback = callback;
		mSymbolID = sID;
		
		// Must follow the field assignments, because createSymbolKey reads mSymbolID and
		// mSymbolService.
		createSymbolKey();
	}
	
	public static void setMaxIndex(final int maxIndex) {
		gMaxIndex  = maxIndex;
		// A request of zero or less clamps to 1, which sends every later instance to index 0.
		if (maxIndex <= 0) {
			gMaxIndex = 1;
		}
	}
	
	// Next index in [0, gMaxIndex), restarting from 0 when the counter overflows
	protected static synchronized int updatePreMarket() {
		int rtval = gIndexGenerator.incrementAndGet();
		// incrementAndGet wraps to Integer.MIN_VALUE after Integer.MAX_VALUE; resetting to 0 keeps
		// the modulo input non-negative, and synchronized makes the read and reset one step for
		// callers of this method.
		if (rtval < 0) {
			gIndexGenerator.set(0);
			rtval = 0;
		}
		// Counter 7 with gMaxIndex 3 gives 7 % 3 = 1.
		rtval = rtval % gMaxIndex;
		return rtval;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public void requestDestroy() {
		mDestroyFlag = true;
	}
	
	public String getSymbolID() {
		return mSymbolID;
	}

	public void setBaseSymbolID(final String baseSymbolID) {
		mBaseSymbolID = baseSymbolID;
	}
	
	public boolean hasBaseSymbolID() {
		return mBaseSymbolID != null && !mBaseSymbolID.isEmpty();
	}

	public void setBaseQuoteDataTable(String symbolID, QuoteTable quoteDataTable) {
		// A null ID leaves the current base table untouched, while a non-matching ID clears it so
		// a table for another symbol is never attached.
		if (symbolID == null) {
			return;
		}
		if (symbolID.equals(mBaseSymbolID)) {
			mBaseQuoteDataTable = quoteDataTable;
		} else {
			logger.error("setBaseQuote different base ID, {} {}", mBaseSymbolID, symbolID);
			mBaseQuoteDataTable = null;
		}
	}
	
	public String getBaseSymbolID() {
		return mBaseSymbolID;
	}
	
	public int addQuoteRef() {
		mRefStatusCheckingTool.addRef();
		int rtval = mQuoteRefCount.incrementAndGet();
		if (AppDebug.isLogEnabled()) {
			logger.debug("addQuoteRef {} {}", mSymbolID, rtval);
		}
		return rtval;
	}
	
	public int delQuoteRef() {
		mRefStatusCheckingTool.releaseRef();
		int rtval = mQuoteRefCount.decrementAndGet();
		if (AppDebug.isLogEnabled()) {
			logger.debug("delQuoteRef {} {}", mSymbolID, rtval);
		}
		try {
			// Only the drop to zero unsubscribes, and only when a base ID is set; a service
			// exception is logged and the decremented count is still returned.
			if (rtval == 0 && hasBaseSymbolID()) {
				mQuoteService.unsubscribeWithKey(mSymbolID, getBaseSymbolID());
			}
		} catch (Exception e) {
			logger.error("{}", e);
		}
		return rtval;
	}

	protected void createSymbolKey() {
		try {
			// With no ID, mSymbolKey stays null and every doCalculate returns false at its first
			// check.
			if (mSymbolID == null || mSymbolID.isEmpty()) {
				logger.error("createSymbolKey {} error", mSymbolID);
				return;
			}
			if (mSymbolService != null) {
				mSymbolKey = mSymbolService.createKnownSymbolKey(mSymbolID);
				if (mSymbolKey != null) {
					if (AppDebug.isLogEnabled()) {
						logger.debug("createSymbolKey {}", mSymbolKey);
					}
					// The key is refreshed before its stock detail is read, and the inherited init
					// runs only when the DataManager returned a key.
					mSymbolKey.refresh();
					mSymbolInfo = mSymbolKey.getStockDetail();
					init();
				}
			} else {
				logger.error("createSymbolKey, why mSymbolService is null");
			}
		} catch (Exception e) {
			logger.error("{}", e);
		}
	}
	
	protected void destroySymbolKey() {
		try {
			if (AppDebug.isLogEnabled()) {
				logger.debug("destroySymbolKey {} {}", this, mSymbolID);
			}
			if (mSymbolKey != null) {
				// The quote taken from the key is released back to that key before the key itself
				// goes back to the DataManager.
				if (mSymbolQuote != null) {
					mSymbolKey.releaseQuote(mSymbolQuote);
					mSymbolQuote = null;
				}
				mSymbolInfo = null;
				mSymbolService.releaseSymbolKey(mSymbolKey);
				mSymbolKey = null;
			}
			// The tracker is dumped and disposed even when no key was ever created.
			mRefStatusCheckingTool.dumpLeaks();
			mRefStatusCheckingTool.dispose();
		} catch (Exception e) {
			logger.error("{}", e);
		}
	}
	
	public void destroy() {
		if (AppDebug.isLogEnabled()) {
			logger.debug("destroy {} {}", this, mSymbolID);
		}
		// Clearing the callback first stops any further finish notifications from this instance.
		mCalculateFinishCallbackCallback = null;
		mQuoteDataTable = null;
		destroySymbolKey();
	}
	
	@Override
	public void run() {
		try {
			// A destroy request releases resources in place of a calculation, and the finish
			// callback is not invoked.
			if (mDestroyFlag) {
				if (AppDebug.isLogEnabled()) {
					logger.debug("Destroy flag turn on {}", mSymbolID);
				}
				destroy();
				return;
			}
			long start = System.currentTimeMillis();
			//real do calculate
			doCalculate();
			// The callback runs even when doCalculate returned false, receiving the cost and a
			// null table in that case.
			mLastCalculateTime = System.currentTimeMillis();
			onQuoteCalculateFinish(mLastCalculateTime - start);
		} catch (Exception e) {
			// On failure the runnable is marked dirty and not busy; on success neither flag is
			// changed here.
			logger.error("{}", e);
			setDirty(true);
			setBusy(false);
		}
	}
	
	protected boolean doCalculate() {
		if (AppDebug.isLogEnabled()) {
			logger.debug("doCalculate {}", mSymbolID);
		}
		// Cleared first, so every early false return leaves the finish callback a null table.
		mQuoteDataTable = null;
		if (mSymbolKey == null) {
			if (AppDebug.isLogEnabled()) {
				logger.debug("symbol key is null {}", mSymbolID);
			}
			return false;
		} 
		
		if (mSymbolInfo == null) {
			logger.error("SymbolInfo({}) is null", mSymbolID);
			return false;
		}
		
		// Detail is re-read on every run and readiness is judged on the fresh value.
		mSymbolKey.refresh();
		mSymbolInfo = mSymbolKey.getStockDetail();
		if (!mSymbolInfo.isReady()) {
			if (AppDebug.isLogEnabled()) {
				logger.debug("symbol info is not ready {}", mSymbolID);
			}
			return false;
		}
		final String baseID = mSymbolInfo.getNote();
		// While no base ID has been set, a non-empty note calls subscribeWithKey on each run; this
		// method never sets mBaseSymbolID itself.
		if (!baseID.isEmpty() && !hasBaseSymbolID()) {
			mQuoteService.subscribeWithKey(mSymbolID, baseID);
		}
		if (mSpread == null) {
			init();
		}
				
		// Market data is fetched from the key once; later runs only pass the held quote to
		// updateQuote.
		if (mSymbolQuote == null) {
			mSymbolQuote = mSymbolKey.getMarketData();
		}
		if (mSymbolQuote != null) {
			mSymbolKey.updateQuote(mSymbolQuote);
			String sTradeDate = (String) mSymbolQuote.getValue(3);
			// An empty trade date value (field 3) is only logged and the calculation continues.
			if (sTradeDate == null || sTradeDate.isEmpty()) {	
				if (AppDebug.isLogEnabled()) {
					logger.debug("symbol quote is not ready {} (TDate NullOrEmpty)", mSymbolID);
				}
			}
			mQuoteDataTable = new SymbolQuoteTable(mSymbolQuote);
			if (mQuoteDataTable == null) {
				logger.error("quoteDataTable is null {}", mSymbolID);
				return false;
			}
			if (!mBaseSymbolID.isEmpty()) {
				mQuoteDataTable.setBaseQuoteTable(mBaseQuoteDataTable);
			}
			final CostTimer tmFillQuoteTime = new CostTimer(getClass().getSimpleName());
			mQuoteDataTable.setSymbolInfo(mSymbolInfo);
			
			// The table reads invalid while fillQuote runs and valid only after it returns; if
			// fillQuote throws, it stays invalid and run's handler marks the runnable dirty.
			mQuoteDataTable.setQuoteDataValid(false);
			
			fillQuote(mQuoteDataTable);
			
			mQuoteDataTable.setQuoteDataValid(true);
			return true;
		} else {
			logger.error("CalculateRunnable run error {} {} {}", mSymbolID, mSymbolKey, mSymbolQuote);
			return false;
		}		
	}
	
	protected void onQuoteCalculateFinish(final long costMillis) {
		if (AppDebug.isLogEnabled()) {
			logger.debug("onQuoteCalculateFinish {}", mSymbolID);
		}
		if (mQuoteDataTable == null) {
			logger.error("onQuoteCalculateFinish QuoteDataTable is null");
		}
		if (mCalculateFinishCallbackCallback != null) {
			if (AppDebug.isLogEnabled()) {
				logger.debug("mCalculateFinishCallbackCallback null");
			}
			mCalculateFinishCallbackCallback.onCalculateFinish(this, mSymbolID, mQuoteDataTable, costMillis);
		}
	}
	
	public void setBusy(Boolean isBusy) {
		mIsBusy = isBusy;
	}

	public boolean isBusy() {
		return mIsBusy;
	}

	public void setDirty(Boolean isDirty) {
		mIsDirty = isDirty;
	}
	
	public boolean isDirty() {
		return mIsDirty;
	}

	/**
	 * Called from run on whichever thread executes the runnable, with this instance passed so the
	 * receiver can tell which calculation finished.
	 */
	public interface CalculateFinishCallback {
		void onCalculateFinish(CalculateRunnable r, String sID, SymbolQuoteTable quoteDataTable, long costMillis);
	}
	
}
