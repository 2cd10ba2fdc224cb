/*
 * Singleton that subscribes symbols on request and, as a calculate-field listener, receives the
 * whole QuoteTable with each update. It keeps readiness and the latest QuoteFields snapshot for
 * each symbol. querySymbols subscribes each new ID and adds it to the query set.
 * onQuoteTableUpdate handles only IDs in that set: it records readiness and stores a snapshot when
 * updateFromQuote succeeds. Receivers learn the symbol ID later, on the main thread through
 * MainThread.post, not inside the quote callback. isSymbolIDSettleReady only reads stored
 * readiness, so it returns false until the first update for a queried symbol.
 */
package com.garnebex.djcoretrade.dataagent.price;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradePriceQueryRef implements QuoteService.CalculateFieldListener
{
    private final static Logger logger = LoggerFactory.getLogger(TradePriceQueryRef.class);
    private final static int ON_EVENT_MESSAGE = 100;
    private static TradePriceQueryRef gTradePriceQueryEntry = null;

    private Queue<EventReceiver> mCallback = new ConcurrentLinkedQueue<EventReceiver>();
    /**
     * Keys are the IDs subscribed by querySymbols and every value is the empty string.
     * Unsubscribing follows this set.
     */
    private Map<String, String> mQuerySymbolID = new ConcurrentHashMap<String, String>();
    /**
     * Filled only by onQuoteTableUpdate for queried IDs, and cleared per ID by removeSymbols.
     */
    private Map<String, Boolean> mSymbolIDSettleMap = new ConcurrentHashMap<String, Boolean>();

    protected DataManager mISymbolService = null;
    protected QuoteService mIQuoteService = null;
    /**
     * One snapshot per symbol, replaced by a new QuoteFields on each accepted update.
     */
    protected ConcurrentHashMap<String, QuoteFields> mTradePriceItemMap = new ConcurrentHashMap<String, QuoteFields>();

    private TradePriceQueryRef(QuoteService quoteService, DataManager symbolService)
    {
        mIQuoteService = quoteService;
        mISymbolService = symbolService;
    }

    public static TradePriceQueryRef getInstance()
    {
        return gTradePriceQueryEntry;
    }

    public static TradePriceQueryRef create(QuoteService quoteService, DataManager symbolService)
    {
        // Repeated create calls keep the first instance and its services.
        if(gTradePriceQueryEntry == null)
        {
            gTradePriceQueryEntry = new TradePriceQueryRef(quoteService, symbolService);
            gTradePriceQueryEntry.register();
        }

        logger.info("TRACE_TRADE_FIVE_PRICE_CRASH, create, gTradePriceQueryEntry={}", gTradePriceQueryEntry);

        return gTradePriceQueryEntry;
    }

    public static void destroy()
    {
        if(gTradePriceQueryEntry != null)
        {
            gTradePriceQueryEntry.unregister();
            gTradePriceQueryEntry = null;
        }

        logger.info("TRACE_TRADE_FIVE_PRICE_CRASH, destroy, gTradePriceQueryEntry={}", gTradePriceQueryEntry);
    }

    public void addCallback(EventReceiver callback)
    {
        if(callback != null && mCallback.contains(callback) == false)
        {
            mCallback.add(callback);
        }
    }

    public void removeCallback(EventReceiver callback)
    {
        if(callback != null && mCallback.contains(callback) == true)
        {
            mCallback.remove(callback);
        }
    }

    private void register()
    {
        logger.debug("onCreate");
        mIQuoteService.addListener(this);
    }

    private void unregister()
    {
        logger.debug("onDestroy");

        mIQuoteService.removeListener(this);

        if(mCallback != null)
        {
            mCallback.clear();
            // Set to null rather than left empty, so onQuoteTableUpdate and any notifyCallback
            // already posted see it and do nothing.
            mCallback = null;
        }

        if(mQuerySymbolID != null)
        {
            Iterator<String> it = mQuerySymbolID.keySet().iterator();
            while(it.hasNext())
            {
                // Each key goes through removeSymbols as a one-ID string and is unsubscribed. The
                // weakly consistent ConcurrentHashMap iterator tolerates removal during the loop.
                removeSymbols(it.next());
            }

            mQuerySymbolID.clear();
            mQuerySymbolID = null;
        }
    }

    public boolean isSymbolIDSettleReady(String symbolID)
    {
        boolean isReady = false;

        logger.debug("TRACE_QUOTE_REF, isSymbolIDSettleReady, symbolID={}, containsKey={}", symbolID, mSymbolIDSettleMap.containsKey(symbolID));

        // Unknown IDs return false without being subscribed; subscribing happens only in
        // querySymbols.
        if(mSymbolIDSettleMap.containsKey(symbolID) == true)
        {
            isReady = mSymbolIDSettleMap.get(symbolID);
        }

        return isReady;
    }

    public void querySymbols(String strIDs)
    {
        // Strings rejected by DjHelper.isNullOrEmpty are logged as errors and ignored.
        if(DjHelper.isNullOrEmpty(strIDs) == false)
        {
            logger.debug("querySymbols {}", strIDs);

            String []querySymbols = strIDs.split(";");

            for(String symbolID : querySymbols)
            {
                // Duplicates subscribe once: for "A;A" the first A is subscribed and the second
                // finds it already in the set.
                if (mQuerySymbolID.containsKey(symbolID) == false)
                {
                    mQuerySymbolID.put(symbolID, "");

                    logger.debug("TRACE_QUOTE_REF, querySymbols, addQuoteRef, symbolID={}", symbolID);
                    mIQuoteService.subscribe(symbolID);
                }
            }
        }
        else
        {
            logger.error("querySymbols, strIDs={}", strIDs);
        }
    }

    public void removeSymbols(String strIDs)
    {
        if(DjHelper.isNullOrEmpty(strIDs) == false)
        {
            logger.debug("removeSymbols {}", strIDs);

            String []removeSymbols = strIDs.split(";");

            for(String symbolID : removeSymbols)
            {
                // Only IDs subscribed through querySymbols are unsubscribed, so unknown IDs cause
                // no unsubscribe call.
                if (mQuerySymbolID.containsKey(symbolID))
                {
                    logger.debug("TRACE_QUOTE_REF, removeSymbols, delQuoteRef, symbolID={}", symbolID);

                    mIQuoteService.unsubscribe(symbolID);

                    mQuerySymbolID.remove(symbolID);
                }

                // Readiness is dropped even for IDs that were never queried; the stored snapshot
                // is kept.
                if (mSymbolIDSettleMap.containsKey(symbolID))
                {
                    mSymbolIDSettleMap.remove(symbolID);
                }
            }
        }
        else
        {
            logger.error("removeSymbols, strIDs={}", strIDs);
        }
    }

    /**
     * 判斷該SymbolID是否有完整的商品資料, 以及報價資料
     * 規則 :
     *    1. QuoteData報價資料不為null, 且SettleFlag結算標識不為null
     *    2. symbolInfo不為null
     *
     * @param quoteDataTable
     * @param symbolID
     * @return 是否已可以請求詢價
     */
    private boolean isReadyToRequestOrderPrice(QuoteTable quoteDataTable, String symbolID)
    {
        boolean isSettleReady = false;
        if(DjHelper.isNullOrEmpty(symbolID) == true)
        {
            return isSettleReady;
        }

        TradeSymbolInfo symbolInfo = SymbolInfoWrapper.getInstance().getSymbolInfo(symbolID);

        if(symbolInfo != null)
        {
            if(quoteDataTable != null && quoteDataTable.getLayout().getSettleFlag() != null &&
                    quoteDataTable.getDataSource() != SettleState.NotReady)
            {
                isSettleReady =true;
            }
            if (quoteDataTable != null && quoteDataTable.getLayout() != null)
            {
                logger.debug("isReadyToRequestOrderPrice, symbolID={}, isSettleReady={}, symbolInfo={}, quoteDataTable.getISymbolQuote().getSettleFlag()={}", symbolID, isSettleReady, symbolInfo, quoteDataTable.getLayout().getSettleFlag());
            }
            else
            {
                logger.debug("isReadyToRequestOrderPrice, symbolID={}, isSettleReady={}, symbolInfo={}, quoteDataTable={}", symbolID, isSettleReady, symbolInfo, quoteDataTable);
            }
        }

        return isSettleReady;
    }

    /**
     * 取得某個SymbolID最新的交易五檔價
     * @param symbolID
     * @return quote price fields
     */
    public QuoteFields getTradePriceItem(String symbolID)
    {
        QuoteFields item = null;

        if(mTradePriceItemMap.containsKey(symbolID) == true)
        {
            item = mTradePriceItemMap.get(symbolID);
        }

        logger.debug("getTradePriceItem, item={}", item);

        return item;
    }

    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable quoteDataTable)
    {
        // With no receivers, updates are dropped entirely, so neither readiness nor snapshots are
        // recorded.
        if(mCallback != null && mCallback.size() != 0)
        {
            logger.debug("TRACE_QUOTE_REF, onQuoteTableUpdate, symbolID={}, mQuerySymbolID.size={}", symbolID, mQuerySymbolID.size());

            // Updates for symbols not queried here are ignored.
            if(mQuerySymbolID.containsKey(symbolID))
            {
                QuoteFields quoteFieldsItem = new QuoteFields();

                // Recorded before the snapshot check, so readiness changes even when
                // updateFromQuote returns false.
                boolean isSettleReady = isReadyToRequestOrderPrice(quoteDataTable, symbolID);
                mSymbolIDSettleMap.put(symbolID, isSettleReady);

                // The table comes with the callback, so no lookup on the quote service is needed.
                if (quoteFieldsItem.updateFromQuote(symbolID, quoteDataTable, true) == true) {
                    mTradePriceItemMap.put(symbolID, quoteFieldsItem);
                    logger.debug("TRACE_QUOTE_REF, onQuoteTableUpdate, symbolID, symbolID={} item={}", symbolID, quoteFieldsItem);
                    // The snapshot is stored at once, but receivers hear of it only when the main
                    // thread runs this. getTradePriceItem may already return the new data before
                    // that happens.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback(symbolID);
                        }
                    });
                }
            }
        }
    }

    private void notifyCallback(String symbolID)
    {
        // Guards posted runs that execute after unregister has set the queue to null.
        if(mCallback == null)
        {
            logger.debug("notifyCallback：Callback為Null");
            return;
        }

        Iterator<EventReceiver> it = mCallback.iterator();
        while(it.hasNext())
        {
            EventReceiver callbackTemp = it.next();
            callbackTemp.onEvent(this, symbolID);
        }
    }

    @Override
    public int[] getCalculateFieldID()
    {
        // Calculated updates are requested for the same field list that
        // QuoteFields.getQuoteFieldIds returns.
        return QuoteFields.getQuoteFieldIds();
    }
}
