/*
 * Declares a quote feed that connects, registers listeners, and subscribes or unsubscribes symbols
 * singly, by key and value, or in bulk. It can also pause updates, request a refresh and hand out
 * the QuoteTable of a symbol. SymbolRef drives its subscribe, unsubscribe and requestRefresh
 * calls.
 */
package com.garnebex.djcore.data.quote;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.Field;

import java.util.Vector;

public interface QuoteService {
    void connect();

    void addListener(Object listener);

    void subscribe(String symbol);

    void subscribeWithKey(String key, String value);

    void subscribeAll(Vector<String> vector);

    void setPaused(boolean paused);

    void removeListener(Object listener);

    void unsubscribe(String symbol);

    void unsubscribeWithKey(String key, String value);

    void unsubscribeAll(Vector<String> vector);

    QuoteTable getQuoteTable(String symbol);

    void requestRefresh(String symbol);

    /**
     * Listener that names the field ids it wants through getCalculateFieldID and receives a
     * symbol's whole QuoteTable on each update.
     */
    interface CalculateFieldListener {
        int[] getCalculateFieldID();

        void onQuoteTableUpdate(String symbol, QuoteTable quoteTable);
    }

    @Deprecated
    interface QuoteFieldListener {
        int[] getQuoteDataItemFieldID();

        int[] getQuoteFieldID();

        void onQuoteTableUpdate(String symbol, SettleState dataSource, QuoteValue[] values, Field[] fields);
    }
}
