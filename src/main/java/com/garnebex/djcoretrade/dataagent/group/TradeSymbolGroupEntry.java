/*
 * Keeps one process-wide instance that wraps a DataManager for symbol lookups and relays
 * group-item data events to registered receivers. createInstance builds the instance and its
 * MessageHandler. Once setVisible(true) registers it on the EventBus, onEvent passes each
 * DataEvent to that handler. handleMessage then calls notifyCallbacks only for GroupItems events.
 * release unregisters from the bus, clears the handler and the receiver list, and drops the static
 * reference so a later createInstance builds a fresh instance.
 */
package com.garnebex.djcoretrade.dataagent.group;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.symbol.SymbolUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSymbolGroupEntry implements Handler.Callback {

    private static final Logger logger = LoggerFactory.getLogger(TradeSymbolGroupEntry.class);
    private static final int ON_EVENT_MESSAGE = 101;
    /**
     * getInstance returns null before the first createInstance and after release.
     */
    private static TradeSymbolGroupEntry gTradeSymbolGroupEntry = null;
    protected DataManager mISymbolService = null;
    /**
     * Receivers are notified in insertion order; addCallback skips a receiver already present by
     * equals, so each one is notified at most once per event.
     */
    private ArrayList<EventReceiver> mCallback = new ArrayList();
    protected MessageHandler mUIThreadHandler;

    private TradeSymbolGroupEntry(DataManager dataManager) {
        mISymbolService = dataManager;
    }

    public static TradeSymbolGroupEntry getInstance() {
        return gTradeSymbolGroupEntry;
    }

    /**
     * Only the first call uses dataManager; while an instance exists, later calls return it and
     * ignore the argument.
     */
    public static TradeSymbolGroupEntry createInstance(DataManager dataManager) {
        if (gTradeSymbolGroupEntry == null) {
            gTradeSymbolGroupEntry = new TradeSymbolGroupEntry(dataManager);
            // The handler is created after construction because it takes the finished instance as
            // its callback.
            gTradeSymbolGroupEntry.createHandler();
        }
        return gTradeSymbolGroupEntry;
    }

    public static void release() {
        TradeSymbolGroupEntry tradeSymbolGroupEntry = gTradeSymbolGroupEntry;
        if (tradeSymbolGroupEntry != null) {
            tradeSymbolGroupEntry.destroy();
            gTradeSymbolGroupEntry = null;
        }
    }

    public void addCallback(EventReceiver eventReceiver) {
        logger.debug("TradeOrderSelectSymbolControl, TradeSymbolGroupEntry, addCallback={}", eventReceiver);
        if (!this.mCallback.contains(eventReceiver)) {
            this.mCallback.add(eventReceiver);
        }
    }

    public void removeCallback(EventReceiver eventReceiver) {
        logger.debug("TradeOrderSelectSymbolControl, TradeSymbolGroupEntry, removeCallback={}", eventReceiver);
        this.mCallback.remove(eventReceiver);
    }

    private void createHandler() {
        this.mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
    }

    private void destroy() {
        EventBus.unregister(this);
        MessageHandler messageHandler = this.mUIThreadHandler;
        if (messageHandler != null) {
            messageHandler.clearHandler();
            this.mUIThreadHandler = null;
        }
        this.mCallback.clear();
    }

    /**
     * Bus registration follows visibility: true registers this entry for DataEvents and false
     * unregisters it.
     */
    public void setVisible(boolean visible) {
        logger.debug("TradeOrderSelectSymbolControl, TradeSymbolGroupEntry, visible={}", Boolean.valueOf(visible));
        if (visible) {
            EventBus.register(this);
        } else {
            EventBus.unregister(this);
        }
    }

    /**
     * Returns null for a null or empty symbol or a null product type; otherwise SymbolUtils maps
     * the product type to the category used for the lookup.
     */
    public SymbolTree requestSymbol(ProductType productType, String symbol) {
        if (DjHelper.isNullOrEmpty(symbol) || productType == null) {
            return null;
        }
        return this.mISymbolService.findRequestWithOptions(SymbolUtils.toTradePageKind(productType), new SymbolType(symbol));
    }

    /**
     * Same lookup as the ProductType overload, but the caller supplies the category directly.
     */
    public SymbolTree requestSymbol(DataCategory dataCategory, String symbol) {
        if (DjHelper.isNullOrEmpty(symbol) || dataCategory == null) {
            return null;
        }
        return this.mISymbolService.findRequestWithOptions(dataCategory, new SymbolType(symbol));
    }

    public void onEvent(DataEvent dataEvent) {
        this.mUIThreadHandler.sendMessage(dataEvent);
    }

    protected void notifyCallbacks() {
        // Iterating over a clone lets a receiver add or remove callbacks from inside onEvent
        // without a ConcurrentModificationException on the live list.
        Iterator it = ((ArrayList) this.mCallback.clone()).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof EventReceiver) {
                ((EventReceiver) next).onEvent(this, null);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Any other message code or event kind is ignored; returning false leaves the message
        // marked as not handled here.
        if (message.what == ON_EVENT_MESSAGE && ((DataEvent) message.obj).mKind == DataEvent.DataEventKind.GroupItems) {
            notifyCallbacks();
        }
        return false;
    }
}
