/*
 * Keeps one shared registry of symbol entries and tells registered receivers when a symbol's quote
 * changes. Each entry pairs a symbol key from the data manager with a market-data snapshot and a
 * reference count. Data events arrive from the event bus at onEvent and are handed to the message
 * handler created in setup. handleMessage then sends each one to onSymbolInfo or updateQuote.
 * initialize must run before getInstance returns anything but null. release detaches from the bus,
 * drops the handler and receivers, and returns held symbol keys to the data manager.
 */
package com.garnebex.djcoretrade.dataagent.bidask;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeBidAskEntry implements Handler.Callback {

    private static final Logger logger = LoggerFactory.getLogger(TradeBidAskEntry.class);

    /**
     * Singleton slot: null until initialize runs and null again after release, so getInstance can
     * return null.
     */
    private static TradeBidAskEntry gTradeBidAskEntry = null;

    /**
     * Message code given to the handler in setup; handleMessage ignores messages that carry any
     * other code.
     */
    private static final int ON_EVENT_MESSAGE = 101;

    /**
     * Entries keyed by symbol string; the same strings are matched against the names split out in
     * unsubscribe and against the string carried by a quote event.
     */
    private HashMap<String, SymbolEntry> mMapSymbolKey = new HashMap<>();

    protected DataManager mISymbolService = null;

    protected MessageHandler mUIThreadHandler;

    /**
     * Receivers notified on each quote update, in the order they were added; a receiver added
     * twice is called twice, and removeCallback drops only one copy.
     */
    private ArrayList<EventReceiver> mCallback = new ArrayList<>();

    public static TradeBidAskEntry getInstance() {
        return gTradeBidAskEntry;
    }

    /**
     * Creates and sets up the instance only on the first call; later calls ignore the argument and
     * return the existing instance.
     */
    public static TradeBidAskEntry initialize(DataManager iSymbolService) {
        if (gTradeBidAskEntry == null) {
            gTradeBidAskEntry = new TradeBidAskEntry(iSymbolService);
            gTradeBidAskEntry.setup();
        }
        return gTradeBidAskEntry;
    }

    public static void release() {
        if (gTradeBidAskEntry != null) {
            gTradeBidAskEntry.teardown();
            gTradeBidAskEntry = null;
        }
    }

    public void addCallback(EventReceiver callback) {
        mCallback.add(callback);
    }

    public void removeCallback(EventReceiver callback) {
        mCallback.remove(callback);
    }

    private TradeBidAskEntry(DataManager iSymbolService) {
        mISymbolService = iSymbolService;
    }

    /**
     * The handler is created before registering on the bus, so an event delivered right after
     * registration already has a handler to post to.
     */
    private void setup() {
        mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
        EventBus.register(this);
    }

    /**
     * Unregisters from the bus before clearing the handler. For each entry that holds a key,
     * unrefQuote is called only when a snapshot exists, since updateQuote fetches the snapshot
     * lazily; the key is then handed back to the data manager.
     */
    private void teardown() {
        EventBus.unregister(this);
        if (mUIThreadHandler != null) {
            mUIThreadHandler.clearHandler();
            mUIThreadHandler = null;
        }

        mCallback.clear();

        Collection<SymbolEntry> elems = mMapSymbolKey.values();
        for (SymbolEntry elem : elems) {
            if (elem.mSymbolKey != null) {
                if (elem.mSymbolQuote != null) {
                    elem.mSymbolKey.unrefQuote();
                }
                mISymbolService.releaseSymbolKey(elem.mSymbolKey);
            }
        }
        mMapSymbolKey.clear();
    }

    /**
     * Takes a semicolon-separated list, e.g. "A;B" handles A and then B; names with no entry are
     * skipped. An entry is released only when its count drops to zero or below. Release drops the
     * quote reference, returns the snapshot to the key, returns the key to the data manager and
     * removes the entry from the map.
     */
    public void unsubscribe(String count) {
        String[] args = count.split(";");
        for (String symbol : args) {
            if (mMapSymbolKey.containsKey(symbol)) {
                SymbolEntry elem = mMapSymbolKey.get(symbol);
                if (elem.mRefCount.decrementAndGet() <= 0) {
                    elem.mSymbolKey.unrefQuote();
                    elem.mSymbolKey.releaseQuote(elem.mSymbolQuote);
                    mISymbolService.releaseSymbolKey(elem.mSymbolKey);
                    mMapSymbolKey.remove(symbol);
                }
            }
        }
    }

    protected void onSymbolInfo(Object pObj) {

    }

    /**
     * Symbols with no entry are ignored. The snapshot is fetched from the key on the first quote
     * and reused afterward, and each receiver is then called with this object and the symbol.
     */
    private void updateQuote(String pSymbol) {
        if (mMapSymbolKey.size() <= 0) {
            return;
        }

        if (mMapSymbolKey.containsKey(pSymbol)) {
            SymbolEntry elem = mMapSymbolKey.get(pSymbol);
            if (elem.mSymbolQuote == null) {
                elem.mSymbolQuote = elem.mSymbolKey.getMarketData();
            }
            elem.mSymbolKey.updateQuote(elem.mSymbolQuote);   // the data manager refills the snapshot
            for (EventReceiver callback : mCallback) {
                callback.onEvent(this, pSymbol);
            }
        }
    }

    /**
     * Does no processing itself; the event is handed to the handler, and the work happens when
     * handleMessage receives it.
     */
    public void onEvent(DataEvent pEvent) {
        mUIThreadHandler.sendMessage(pEvent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Events other than the symbol-info and quote kinds are ignored. The method returns false
        // in every case, so the message is always reported as not handled.
        if (msg.what == ON_EVENT_MESSAGE) {
            DataEvent pEvent = (DataEvent) msg.obj;
            if (pEvent.mKind == DataEvent.DataEventKind.SymbolInfo) {
                onSymbolInfo(pEvent.mTypeObj);
            } else if (pEvent.mKind == DataEvent.DataEventKind.Quote) {
                updateQuote((String) pEvent.mTypeObj);
            }
        }
        return false;
    }

    /**
     * Per-symbol state. It holds the count that unsubscribe decrements, the key obtained from the
     * data manager, and the snapshot, which stays null until the first quote for the symbol.
     */
    private static class SymbolEntry {

        public AtomicInteger mRefCount = new AtomicInteger(0);

        public SymbolKey mSymbolKey = null;

        public MarketData mSymbolQuote = null;
    }
}
