/*
 * Singleton that subscribes symbols to a QuoteService, records for each symbol whether its
 * settlement data is ready, and keeps the latest QuoteFields snapshot built from each field
 * update. The first time isSymbolIDSettleReady sees a symbol, it subscribes it and stores its
 * readiness as false. onQuoteTableUpdate later recomputes readiness from the quote table and the
 * symbol info, and querySymbols adds an ID to the query set only once it reads as ready.
 * Registered EventReceivers get a Boolean readiness event for tracked symbols outside the query
 * set, and a String symbol ID event whenever a snapshot is stored. create must run before
 * getInstance returns non-null, and destroy tears the state down.
 */
package com.garnebex.djcoretrade.dataagent.price;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.field.Field;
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

public class TradePriceQuery implements QuoteService.QuoteFieldListener
{
    private final static Logger logger = LoggerFactory.getLogger(TradePriceQuery.class);
    private final static int ON_EVENT_MESSAGE = 100;
    /**
     * Set by create and cleared by destroy, so getInstance returns null outside that window.
     */
    private static TradePriceQuery gTradePriceQueryEntry = null;

    /**
     * Receivers notified from onQuoteTableUpdate; unregister sets this to null, which turns later
     * updates into a no-op.
     */
    private Queue<EventReceiver> mCallback = new ConcurrentLinkedQueue<EventReceiver>();
    /**
     * Used as a set: only the keys matter and every value is the empty string. IDs here get the
     * symbol ID event but not the readiness event.
     */
    private Map<String, String> mQuerySymbolID = new ConcurrentHashMap<String, String>();
    /**
     * Every key here was subscribed by isSymbolIDSettleReady, so removeSymbols unsubscribes
     * exactly the IDs it finds here. Values start false and are refreshed by each update for that
     * ID.
     */
    private Map<String, Boolean> mSymbolIDSettleMap = new ConcurrentHashMap<String, Boolean>();

    protected DataManager mISymbolService = null;
    protected QuoteService mIQuoteService = null;
    /**
     * Latest snapshot per symbol ID; each accepted update stores a new QuoteFields rather than
     * changing the stored one.
     */
    protected ConcurrentHashMap<String, QuoteFields> mTradePriceItemMap = new ConcurrentHashMap<String, QuoteFields>();

    private TradePriceQuery(QuoteService quoteService, DataManager symbolService)
    {
        mIQuoteService = quoteService;
        mISymbolService = symbolService;
    }

    public static TradePriceQuery getInstance()
    {
        return gTradePriceQueryEntry;
    }

    public static TradePriceQuery create(QuoteService quoteService, DataManager symbolService)
    {
        // A second create returns the existing instance and ignores the services passed in.
        if(gTradePriceQueryEntry == null)
        {
            gTradePriceQueryEntry = new TradePriceQuery(quoteService, symbolService);
            // Registering right after construction is what routes quote updates into
            // onQuoteTableUpdate.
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
        // Null and already registered receivers are ignored, so each receiver gets each event
        // once.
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

        // Detaches from the quote service before the local state is torn down.
        mIQuoteService.removeListener(this);

        if(mCallback != null)
        {
            mCallback.clear();
            // Set to null rather than left empty, so the null check in onQuoteTableUpdate skips
            // any update that still arrives.
            mCallback = null;
        }

        if(mQuerySymbolID != null)
        {
            Iterator<String> it = mQuerySymbolID.keySet().iterator();
            while(it.hasNext())
            {
                // Each key is passed as a one-ID string. Removing entries during this loop is
                // allowed because ConcurrentHashMap iterators are weakly consistent.
                removeSymbols(it.next());
            }

            mQuerySymbolID.clear();

            // IDs checked for readiness but never queried are still subscribed; release them too.
            Iterator<String> settleIt = mSymbolIDSettleMap.keySet().iterator();
            while(settleIt.hasNext())
            {
                removeSymbols(settleIt.next());
            }
        }
    }

    public boolean isSymbolIDSettleReady(String symbolID)
    {
        boolean isReady = false;

        // A null symbolID throws NullPointerException here, since ConcurrentHashMap rejects null
        // keys.
        if(mSymbolIDSettleMap.containsKey(symbolID) == true)
        {
            isReady = mSymbolIDSettleMap.get(symbolID);
        }
        else
        {
            // First sight of an ID: it is recorded as not ready and subscribed. This call returns
            // false, and the answer changes only after an update for that ID arrives.
            mSymbolIDSettleMap.put(symbolID, false);
            mIQuoteService.subscribe(symbolID);
        }

        return isReady;
    }

    public void querySymbols(String strIDs)
    {
        logger.debug("querySymbols {}", strIDs);

        // split drops trailing empty entries, so "A;B;" gives A and B, but "A;;B" also yields an
        // empty ID.
        String []querySymbols = strIDs.split(";");

        // Example: if A is stored as ready and B is unseen, "A;B" adds A and only subscribes B. B
        // is added by a later call made after an update has marked it ready.
        for(String symbolID : querySymbols)
        {
            //isSymbolIDSettleReady(symbolID)要先調用，此fun會觸發quote訂閱
            if(isSymbolIDSettleReady(symbolID) && mQuerySymbolID.containsKey(symbolID) == false)
            {
                mQuerySymbolID.put(symbolID, "");
            }
        }
    }

    public void removeSymbols(String strIDs)
    {
        logger.debug("removeSymbols {}", strIDs);

        String []removeSymbols = strIDs.split(";");

        // Snapshots in mTradePriceItemMap are left in place, so getTradePriceItem still returns
        // the last one for a removed ID.
        for(String symbolID : removeSymbols)
        {
            if (mQuerySymbolID.containsKey(symbolID))
            {
                mQuerySymbolID.remove(symbolID);
            }

            if (mSymbolIDSettleMap.containsKey(symbolID))
            {
                // Unsubscribing is tied to the settle map, which records what
                // isSymbolIDSettleReady subscribed. An ID therefore gets one unsubscribe per
                // subscription.
                mIQuoteService.unsubscribe(symbolID);
                mSymbolIDSettleMap.remove(symbolID);
            }

        }
    }

    @Override
    public int[] getQuoteDataItemFieldID()
    {
        return QuoteFields.getNoFieldIds();
    }

    @Override
    public int[] getQuoteFieldID()
    {
        return QuoteFields.getQuoteFieldIds();
    }

    @Override
    public void onQuoteTableUpdate(String symbolID, SettleState source, QuoteValue[] quoteItems, Field[] quoteFields)
    {
        // Nothing is recorded when there are no receivers, after unregister, or when quoteFields
        // is null; readiness and snapshots stay unchanged in those cases.
        if(mCallback != null && mCallback.size() != 0 && quoteFields != null)
        {
            QuoteFields quoteFieldsItem = new QuoteFields();
            // The table may be null, which both the readiness check and the snapshot flag below
            // treat as not ready.
            QuoteTable quoteDataTable = mIQuoteService.getQuoteTable(symbolID);

            boolean isSettleReady = isReadyToRequestOrderPrice(quoteDataTable, symbolID);
            //更新結算狀態, 不在query清單中的商品另外通知狀態
            if(mSymbolIDSettleMap.containsKey(symbolID) == true)
            {
                // Only IDs that are already tracked are updated, so an update never starts
                // tracking a symbol that was not subscribed here.
                mSymbolIDSettleMap.put(symbolID, isSettleReady);

                logger.debug("TRACE_PRICE_SETTLE, onQuoteTableUpdate, isReadyToRequestPrice");
                if (mQuerySymbolID.containsKey(symbolID) == false)
                {
                    Iterator<EventReceiver> it = mCallback.iterator();
                    while(it.hasNext())
                    {
                        EventReceiver callbackTemp = it.next();
                        // The readiness event carries a Boolean, which lets receivers tell it
                        // apart from the String symbol ID event below.
                        callbackTemp.onEvent(this, isSettleReady);
                    }
                }
            }

            // The last argument is true only when the table exists, its layout has data and the
            // update did not come from SettleState.NotReady.
            if (quoteFieldsItem.updateFromFields(symbolID, source, quoteItems, quoteFields, quoteDataTable != null && quoteDataTable.getLayout().hasData() && source != SettleState.NotReady) == true)
            {
                // Stored for any symbol the service reports, tracked here or not, whenever
                // updateFromFields returns true.
                mTradePriceItemMap.put(symbolID, quoteFieldsItem);
                logger.debug("TRACE_PRICE_SETTLE, onQuoteTableUpdate, symbolID, symbolID={}", symbolID);

                Iterator<EventReceiver> it = mCallback.iterator();
                while(it.hasNext())
                {
                    EventReceiver callbackTemp = it.next();
                    // Sent for queried and unqueried symbols alike.
                    callbackTemp.onEvent(this, symbolID);
                }
            }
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
        // Besides the documented rules, the table's data source must differ from
        // SettleState.NotReady, and an empty ID is never ready.
        boolean isSettleReady = false;
        if(DjHelper.isNullOrEmpty(symbolID) == true)
        {
            return isSettleReady;
        }

        TradeSymbolInfo symbolInfo = SymbolInfoWrapper.getInstance().getSymbolInfo(symbolID);

        // Without symbol info the result stays false and nothing is logged.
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

        // Null until updateFromFields first succeeds for this ID.
        if(mTradePriceItemMap.containsKey(symbolID) == true)
        {
            item = mTradePriceItemMap.get(symbolID);
        }

        logger.debug("getTradePriceItem, item={}", item);

        return item;
    }

    public void requestSymbolInfo(String targetSymbol, String source, ConversionListener conversionListener)
    {
        // Passes the request straight to the DataManager; no quote or readiness state in this
        // class is touched.
        mISymbolService.setTradeTarget(targetSymbol, source, conversionListener);
    }
}
