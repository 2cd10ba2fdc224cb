/*
 * Keeps the symbol list behind a suggestion control and hands symbol info to callbacks once it is
 * available. One shared instance is built by createInstance and dropped by release.
 * requestSymbolKey creates and caches a key per symbol ID, then either answers the callback at
 * once or queues it by ID. Data events that arrive through onEvent go to a message handler built
 * with this object and ON_EVENT_MESSAGE, and handleMessage passes symbol-info events on so that
 * queued callbacks fire and are removed. reset empties the lists and queued callbacks and releases
 * every cached key through the data manager.
 */
package com.garnebex.djcoreview.widget.controls;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class AutoSuggestionControlSymbolDataEntry implements Handler.Callback {
	private static final Logger logger = LoggerFactory.getLogger(AutoSuggestionControlSymbolDataEntry.class);
	/**
	 * Shared instance: null until createInstance runs and again after release.
	 */
	private static AutoSuggestionControlSymbolDataEntry gSymbolDataEntry = null;
	protected MessageHandler mUIThreadHandler;
	private DataManager mSymbolSvc;
	/**
	 * Together with mActiveEnd this bounds the active window, and isActiveIndex includes both
	 * ends, so the defaults 0 and 5 cover six indexes.
	 */
	public int mActiveStart;
	public static final int DEFAULT_ACTIVE_COUNT = 5;
	public int mActiveEnd = DEFAULT_ACTIVE_COUNT;
	/**
	 * setSymbolIDs stores the caller's list itself, so reset's clear also empties that caller's
	 * list, and getSymbolIDs returns the same object.
	 */
	private List<String> mSymbolIDs = new ArrayList<String>();
	/**
	 * Filled by requestSymbolKey; clearSymbolKeys releases each entry through mSymbolSvc.
	 */
	private Map<String, SymbolKey> mSymbolKeyMap = new HashMap<String, SymbolKey>();
	private List<GroupInfo> mIDNamePairList = new ArrayList<GroupInfo>();
	// callbacks waiting for the symbol info of each symbol ID
	protected HashMap<String, Set<SymbolInfoCallback>> mSymbolIdCalbackMap = new HashMap<String, Set<SymbolInfoCallback>>();

	public Boolean IsNeedVerifyTrade = false;
	public boolean isRecentSymbolData = false;
	private static final int ON_EVENT_MESSAGE = 150;

	public static AutoSuggestionControlSymbolDataEntry getInstance() {
		return gSymbolDataEntry;
	}

	/**
	 * When an instance already exists, symbolSvc is ignored and the existing one is returned.
	 */
	public static AutoSuggestionControlSymbolDataEntry createInstance(DataManager symbolSvc) {
		if(gSymbolDataEntry == null) {
			gSymbolDataEntry = new AutoSuggestionControlSymbolDataEntry(symbolSvc);
			gSymbolDataEntry.initHandler();
		}
		return gSymbolDataEntry;
	}

	private void initHandler(){
		mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
	}

	/**
	 * After this, getInstance returns null until createInstance builds a fresh instance.
	 */
	public static void release() {
		if(gSymbolDataEntry != null) {
			gSymbolDataEntry.releaseResources();
			gSymbolDataEntry = null;
		}
	}

	private void releaseResources() {
		if(mUIThreadHandler != null) {
			mUIThreadHandler.clearHandler();
			mUIThreadHandler = null;
		}
		mSymbolIdCalbackMap.clear();
	}

	public void setEventRegistered(boolean bRegistered) {
		if(bRegistered) {
			EventBus.register(this);
		} else {
			EventBus.unregister(this);
		}
	}

	public AutoSuggestionControlSymbolDataEntry(DataManager symbolSvc) {
		mSymbolSvc = symbolSvc;
	}

	public void setSymbolIDs(List<String> symbolIDs) {
		mSymbolIDs = symbolIDs;
	}

	public void setIDNamePairs(List<GroupInfo> idNamePairs) {
		// Copies the given list, unlike setSymbolIDs, so later changes by the caller do not show
		// here.
		mIDNamePairList = new ArrayList<GroupInfo>(idNamePairs);
	}

	/**
	 * Returns null for an empty list or an index outside 0..size-1.
	 */
	public Pair2<String, String> getIDNamePair(int index) {
		if(mIDNamePairList == null || mIDNamePairList.size() <= 0) {
			return null;
		}

		if(index >= 0 && index < mIDNamePairList.size()) {
			return new Pair2<String, String>(mIDNamePairList.get(index).getId(), mIDNamePairList.get(index).getName());
		}
		return null;
	}

	public int getSymbolCount() {
		return mSymbolIDs.size();
	}

	public SymbolKey getSymbolKey(String symbolID) {
		if(!DjHelper.isNullOrEmpty(symbolID))
			return mSymbolKeyMap.get(symbolID);
		else
			return null;
	}

	public boolean hasSymbolKey(String symbolID) {
		return mSymbolKeyMap.containsKey(symbolID);
	}

	public SymbolKey getSymbolKeyAt(int index){
		return getSymbolKey(getSymbolIdAt(index));
	}

	/**
	 * An out-of-range index gives an empty string rather than null.
	 */
	public String getSymbolIdAt(int index) {
		if(index >= 0 && index < getSymbolCount()) {
			return mSymbolIDs.get(index);
		} else {
			return "";
		}
	}

	/**
	 * Returns Omits.OmitInt for a null or empty ID, and -1 when the ID is not in the list.
	 */
	public int indexOfSymbol(String SymbolID){
		if(!DjHelper.isNullOrEmpty(SymbolID))
			return mSymbolIDs.indexOf(SymbolID);
		else
			return Omits.OmitInt;
	}

	public StockDetail getSymbolInfo(String symbolID) {
		if(!DjHelper.isNullOrEmpty(symbolID)) {
			SymbolKey symbolKey = getSymbolKey(symbolID);
			if (symbolKey != null) {
				return symbolKey.getStockDetail();
			}
		}
		return null;
	}

	public StockDetail getSymbolInfoAt(int index){
		return getSymbolInfo(getSymbolIdAt(index));
	}

	// Calls back at once when the symbol info is ready, otherwise queues the callback until it arrives
	public SymbolKey requestSymbolKey(String symbolID, SymbolInfoCallback callback) {
		if(DjHelper.isNullOrEmpty(symbolID))
			return null;
		// The key is created and cached even when the callback only gets queued, so later calls
		// for the same ID reuse it.
		SymbolKey symbolKey = getSymbolKey(symbolID);
		if(symbolKey == null) {
			symbolKey = mSymbolSvc.createSymbolKey(symbolID);
			mSymbolKeyMap.put(symbolID, symbolKey);
		}

		TradeSymbolInfo superSymbolInfo = null;
		StockDetail symbolInfo = getSymbolInfo(symbolID);
		// Only a detail that reports ready is wrapped; otherwise superSymbolInfo stays null and
		// the callback waits.
		if(symbolInfo != null && symbolInfo.isReady()) {
			superSymbolInfo = new TradeSymbolInfo(symbolInfo);
		}

		logger.debug("TRACE_SYMBOLIFO_UPDATE, TradeOrderSelectSymbolControl, createSymbolKey, callback onSymbolInfoReady, symbolID={}, superSymbolInfo={}, symbolKey={}", symbolID, superSymbolInfo, symbolKey);
		if (superSymbolInfo != null) {
			// The callback receives itself as the second argument.
			callback.onSymbolInfoReady(symbolID, callback, superSymbolInfo);
		} else {
			// A LinkedHashSet keeps callbacks in request order and keeps a repeated request with
			// the same callback from firing it twice. Queued callbacks fire only for IDs that are
			// in mSymbolIDs, because handleSymbolInfo skips all others.
			Set<SymbolInfoCallback> callbackSet = mSymbolIdCalbackMap.get(symbolID);
			if (callbackSet == null) {
				callbackSet = new LinkedHashSet<SymbolInfoCallback>();
				mSymbolIdCalbackMap.put(symbolID, callbackSet);
			}
			callbackSet.add(callback);
		}

		return symbolKey;
	}

	public StockDetail createSymbolInfo(String symbolID){
		if(mSymbolSvc == null){
			logger.error("createSymbolInfo：SymbolSvc為Null");
			return null;
		}
		// Returns null without loading when no data manager was given.
		return mSymbolSvc.loadConfig(symbolID, false);
	}

	public void reset() {
		mSymbolIDs.clear();
		mIDNamePairList.clear();
		// Queued callbacks are dropped without being called.
		mSymbolIdCalbackMap.clear();
		clearSymbolKeys();
		mActiveStart = 0;
		mActiveEnd = DEFAULT_ACTIVE_COUNT;
		IsNeedVerifyTrade = false;
	}

	private void clearSymbolKeys() {
		// Each key is released before the map is cleared.
		for(String symbolID : mSymbolKeyMap.keySet()) {
			mSymbolSvc.releaseSymbolKey(mSymbolKeyMap.get(symbolID));
		}
		mSymbolKeyMap.clear();
	}

	public boolean isActiveIndex(int index) {
		return (index >= mActiveStart && index <= mActiveEnd);
	}

	public List<String> getSymbolIDs() {
		return mSymbolIDs;
	}

	public void onEvent(DataEvent evt) {
		mUIThreadHandler.sendMessage(evt);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == ON_EVENT_MESSAGE) {
			DataEvent evt = (DataEvent)msg.obj;
			if(evt.mKind == DataEvent.DataEventKind.SymbolInfo) {
				handleSymbolInfo(evt.mTypeObj);
			}
		}
		// Returning false leaves the message unmarked as handled.
		return false;
	}

	protected void handleSymbolInfo(Object obj) {
		logger.debug("TradeOrderSelectSymbolControl, handleSymbolInfo, obj={}", obj);

		// obj is read as a Pair2 whose first part holds comma-separated updated IDs and whose
		// second holds failed IDs. Example: first "A,,B", second "C", with A and C in the list:
		// C's callbacks get an error, then A's get the ready call, while B and the empty entry are
		// skipped. Errors are handled before updates.
		if(obj != null){
			// 要更新的清單, 無效的清單
			Pair2<String, String> MessageSK_Err = (Pair2<String, String>)obj;
			String[] ErrMessageSK = MessageSK_Err.second.split(",");
			for (String errSK : ErrMessageSK) {
				if (errSK != null && !errSK.isEmpty() && containsSymbolId(errSK))
					notifyCallbacks(errSK, "", "");
			}

			String[] UpdataSK_Arr = MessageSK_Err.first.split(",");
			for (String symbolID : UpdataSK_Arr) {
				if (symbolID != null && !symbolID.isEmpty() && containsSymbolId(symbolID)) {
					logger.debug("TradeOrderSelectSymbolControl, handleSymbolInfo, symbolID={}", symbolID);
					notifySymbolInfoReady(symbolID);
				}
			}
		}
	}

	private boolean containsSymbolId(String symbolID) {
		return mSymbolIDs != null && mSymbolIDs.contains(symbolID);
	}

	/**
	 * From handleSymbolInfo both data strings are empty. The set is removed after the loop, so
	 * each queued callback is called once.
	 */
	private void notifyCallbacks(String sk, String data ,String data2){
		Set<SymbolInfoCallback> callbackSet = mSymbolIdCalbackMap.get(sk);
		if(callbackSet != null) {
			for (SymbolInfoCallback callback : callbackSet) {
				callback.onSymbolInfoError(sk, data, data2);
			}
			mSymbolIdCalbackMap.remove(sk);
		}
	}

	private void notifySymbolInfoReady(String symbolID) {
		Set<SymbolInfoCallback> callbackSet = mSymbolIdCalbackMap.get(symbolID);
		if(callbackSet != null) {
			// If the detail is still not ready, every queued callback is called with null info.
			TradeSymbolInfo superSymbolInfo = null;
			StockDetail symbolInfo = getSymbolInfo(symbolID);
			if(symbolInfo != null && symbolInfo.isReady()) {
				superSymbolInfo = new TradeSymbolInfo(symbolInfo);
				logger.debug("TRACE_SYMBOLIFO_UPDATE, TradeOrderSelectSymbolControl, sendSymbolInfoReady, callback onSymbolInfoReady, symbolID={}, superSymbolInfo.symbolInfo={}, symbolInfo.isReady={}, symbolInfo.isValid={}", symbolID,
						superSymbolInfo.getDetail(), superSymbolInfo.getDetail().isReady(), superSymbolInfo.getDetail().isValid());
			}
			for(SymbolInfoCallback callback : callbackSet) {
				logger.debug("TRACE_SYMBOLIFO_UPDATE, TradeOrderSelectSymbolControl, sendSymbolInfoReady, callback onSymbolInfoReady, symbolID={}", symbolID);
				callback.onSymbolInfoReady(symbolID, callback, superSymbolInfo);
			}
			mSymbolIdCalbackMap.remove(symbolID);
		}
	}

	public void refreshSymbol(String symbolID){
		if(!DjHelper.isNullOrEmpty(symbolID)){
			// The ID is upper-cased with the US locale before deleteRecord is called, and null or
			// empty IDs do nothing.
			mSymbolSvc.deleteRecord(symbolID.toUpperCase(Locale.US));
		}
	}
}
