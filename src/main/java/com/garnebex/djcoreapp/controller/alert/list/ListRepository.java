/*
 * Keeps per-symbol quote tables, symbol configs, two calculated fields and min-tick data for the
 * symbols the alert list shows, and passes each update on to registered DataListeners.
 * subscribeSymbol adds an id to mSymbolIdVector and subscribes it with the quote service.
 * startListening registers the quote and data-event callbacks, which drop updates for ids outside
 * the vector. stopListening unregisters the callbacks, unsubscribes every id and empties the
 * vector, so symbols must be subscribed again after a restart; the maps are handed out by
 * reference and written from the callbacks.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeHost;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

// 管理報價分時資料
// quote 訂閱支援多物件
public class ListRepository {

    protected ModeHost mModeHost;
    public ModeHost getModeHost() {
        return mModeHost;
    }

    public ListRepository(ModeHost modeHost) {
        mModeHost = modeHost;
    }

    public interface DataListener {
        void onQuoteUpdated(String symbolId, QuoteTable quoteTable);
        void onMinTickUpdated(String symbolId, Object wrapper);
    }

    /**
     * Subscribed ids in insertion order; membership here is what lets quote and min-tick updates
     * through.
     */
    protected Vector<String> mSymbolIdVector = new Vector<>();
    protected Map<String, Object> mSymbolMinTickMap = new ConcurrentHashMap<>();
    protected Map<String, QuoteTable> mSymbolQuoteTableMap = new ConcurrentHashMap<>();
    protected Map<String, StockDetail> mSymbolInfoMap = new ConcurrentHashMap<>();
    protected Map<String, Field[]> mSymbolFieldMap = new ConcurrentHashMap<>();

    private Vector<DataListener> mListenerList = new Vector<>();

    /**
     * Guards startListening and stopListening so the callbacks are never registered or removed
     * twice.
     */
    private boolean mIsStart = false;

    public Map<String, QuoteTable> getQuoteTableMap() {
        return mSymbolQuoteTableMap;
    }
    public Map<String, Object> getMinTickMap() {
        return mSymbolMinTickMap;
    }
    public Map<String, Field[]> getFieldMap() {
        return mSymbolFieldMap;
    }
    public Map<String, StockDetail> getSymbolInfoMap() {
        return mSymbolInfoMap;
    }


    public void addListener(DataListener listener) {
        // Skips a listener already present, so adding the same one twice still gives one callback
        // per update.
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(DataListener listener) {
        mListenerList.remove(listener);
    }

    private void notifyListeners(String symbolId, Object wrapper) {
        for (DataListener listener : mListenerList) {
            listener.onMinTickUpdated(symbolId, wrapper);
        }
    }

    private void notifyQuoteListeners(String symbolId, QuoteTable table) {
        for (DataListener listener : mListenerList) {
            listener.onQuoteUpdated(symbolId, table);
        }
    }

    public void startListening() {
        if (mIsStart) {
            return;
        }
        mIsStart = true;
        mModeHost.QuoteSvc().addListener(mQuoteCallback);
        DataEventDispatcher.addListener(mDataEventCallback);
    }

    public void stopListening() {
        if (!mIsStart) {
            return;
        }
        mIsStart = false;

        DataEventDispatcher.removeListener(mDataEventCallback);
        mModeHost.QuoteSvc().removeListener(mQuoteCallback);
        mModeHost.QuoteSvc().unsubscribeAll(mSymbolIdVector);
        mSymbolIdVector.clear();
    }


    private QuoteService.CalculateFieldListener mQuoteCallback = new QuoteService.CalculateFieldListener() {
        @Override
        public void onQuoteTableUpdate(String symbolId, QuoteTable table) {
            if (!isSymbolSubscribed(symbolId)) {
                return;
            }
            mSymbolQuoteTableMap.put(symbolId, table);
            // The table's config is stored as the symbol's StockDetail and refreshed with every
            // quote update.
            mSymbolInfoMap.put(symbolId, table.getConfig());
            updateFields(symbolId, table);
            notifyQuoteListeners(symbolId, table);
        }

        @Override
        public int[] getCalculateFieldID() {
            // Field ids this listener asks the quote service to calculate; updateFields reads the
            // same two ids back from the table.
            return new int[] {
                    6006,
                    6007
            };
        }
    };

    private void updateFields(String symbolId, QuoteTable table) {
        if (!isSymbolSubscribed(symbolId)) {
            return;
        }
        Field[] fields = mSymbolFieldMap.get(symbolId);
        // The array is created once per symbol and then filled in place, so a reference taken
        // through getFieldMap sees new values; a null table leaves it untouched.
        if (fields == null) {
            fields = new Field[2];
            mSymbolFieldMap.put(symbolId, fields);
        }
        if (table != null) {
            fields[0] = table.getField(6006);
            fields[1] = table.getField(6007);
        }
    }

    //=== 推播資料 ===//
    private DataEventDispatcher.SymbolDataListener mDataEventCallback = new DataEventDispatcher.SymbolDataListener() {
        @Override
        public void onSymbolDataEventCallback(DataEvent e) {
            handleDataEvent(e);
        }
    };


    private void handleDataEvent(DataEvent e) {
        switch (e.mKind) {
            case MinTick:
                handleMinTick(e.mTypeObj);
                break;
        }
    }

    private void handleMinTick(Object typeObj) {
        // Min-tick payloads are expected as an ArrayList whose first element is the symbol id;
        // anything else is ignored.
        if (!(typeObj instanceof ArrayList)) {
            return;
        }

        String symbolId = (String) ((ArrayList) typeObj).get(0);
        if (!isSymbolSubscribed(symbolId)) {
            return;
        }

        // The whole list, id included, is stored and passed to listeners.
        storeMinTick(symbolId, typeObj);
        notifyListeners(symbolId, typeObj);
    }

    private boolean isSymbolSubscribed(String symbolId) {
        return mSymbolIdVector.contains(symbolId);
    }

    private void storeMinTick(String symbolId, Object data) {
        mSymbolMinTickMap.put(symbolId, data);
    }

    public void subscribeSymbol(String symbolId) {
        // Each id is subscribed with the quote service at most once until stopListening clears the
        // vector.
        if (!mSymbolIdVector.contains(symbolId)) {
            mSymbolIdVector.add(symbolId);
            mModeHost.QuoteSvc().subscribe(symbolId);
        }
    }
}
