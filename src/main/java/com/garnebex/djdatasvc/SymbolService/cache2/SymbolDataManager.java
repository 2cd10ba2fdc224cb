/*
 * Keeps an in-memory table of symbol data for each exchange, and routes live packets, web-service
 * history and indicator downloads into it through one message handler. The start, stop, clear and
 * post calls only queue messages; handleMessage then applies each packet to the SymbolData that
 * getSymbolData finds or creates, debounces change notices onto the EventBus, and swaps whole
 * tables. The create methods build consumer-side objects, copy any cached state into them, and
 * register them in size-bounded LRU caches whose eviction drops the matching cached data; they
 * start a web request when nothing is cached. start must be processed first, because it stores the
 * data set and language every request sends and loads the exchange list that getSymbolData needs.
 */
package com.garnebex.djdatasvc.SymbolService.cache2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.EvictionLruCache;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.PvhQuoteData;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.Component.TechIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirExchType;
import com.garnebex.djdatasvc.SymbolService.SymbolPacketHandler;
import com.garnebex.djdatasvc.SymbolService.cache.CacheManager;
import com.garnebex.djdatasvc.SymbolService.cache.ExchangeSymbols;
import com.garnebex.djdatasvc.SymbolService.cache.PvhState;
import com.garnebex.djdatasvc.SymbolService.cache.SymbolData;
import com.garnebex.djdatasvc.SymbolService.cache.TickCache;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.DateUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.MinTickUpdatePacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.SunRisePacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickUpdatePacket;

/**
 * Acts as the Handler.Callback for its own WorkerMessageHandler: the handler is built with this
 * instance, so every message the post and send calls queue comes back to handleMessage.
 */
public class SymbolDataManager implements Handler.Callback {
    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);

    /**
     * Data set and language set by MSG_START and sent with every history and indicator request;
     * both stay null until start has been processed.
     */
    private String mDataSet;
    private String mLang;

    /**
     * Maps each exchange to its symbol table. setExchTypeList and onClear replace the map as a
     * whole instead of editing it, and the field is volatile so threads outside the handler read
     * the newest map. It starts empty with capacity 13, so getSymbolData fails for every symbol
     * until start has loaded the exchanges.
     */
    private volatile HashMap<Exchange, ExchangeSymbols> mSymbolAll = new HashMap<>(13);
    /**
     * Assigned only in the constructor and never set to null in this class, so the null checks in
     * the post methods pass for every instance built here.
     */
    private WorkerMessageHandler mHandler = null;
    /**
     * Holds one EvictionLruCache per cached object kind, keyed by that kind's simple class name.
     * The constructor's instance stays empty until buildLruCaches fills it on start; onClear swaps
     * in a fresh empty one.
     */
    private CacheManager mSymbolLru = new CacheManager();

    /**
     * Values for a message's what field that handleMessage switches on. The codes it handles must
     * stay distinct, because one switch cannot hold two equal case labels.
     */
    private static final int MSG_END = 100;
    private static final int MSG_CLEAR = 101;
    private static final int MSG_SET_EXCH_TYPE_LIST = 102;
    private static final int MSG_UPDATE_SYMBOL_INFO_PACKET = 103;
    private static final int MSG_UPDATE_QUOTE_PACKET = 104;
    private static final int MSG_TICK_UPDATE_PACKET = 105;
    private static final int MSG_MIN_TICK_UPDATE_PACKET = 106;
    private static final int MSG_TICK_HISTORY_UPDATE_PACKET = 107;
    private static final int MSG_PVH_UPDATE_PACKET = 108;
    private static final int MSG_SUNRISE_PACKET = 109;
    private static final int MSG_SET_TA = 110;
    private static final int MSG_MIN_TICK_HISTORY = 111;
    private static final int MSG_TICK_HISTORY = 112;
    private static final int MSG_START = 99;
    private static final int MSG_GET_SYMBOL_DATA = 114;
    private static final int MSG_UPDATE_OBJECT = 115;
    private static final int MSG_UPDATE_SYMBOL_INFO = 116;
    private static final int MSG_UPDATE_PVH = 117;
    private static final int MSG_UPDATE_QUOTE = 118;
    private static final int MSG_CREATE_OBJECT = 119;
    private static final int MSG_UPDATE_TA = 123;
    private static final int MSG_SET_HIST = 124;
    private static final int MSG_UPDATE_HIST = 125;
    private static final int MSG_RESEND_REF_PACKET = 123;
    private static final int MSG_UPDATE_MIN_TICK = 127;
    private static final int MSG_UPDATE_TICK = 129;

    /**
     * Passed as the delay argument when the debounced quote and tick-list events are posted;
     * packets that arrive before that message runs are merged into the one pending event.
     */
    private static final int MSG_SYMEVENT_UPDATE_DELAY = 100;
    private static final int MSG_POST_SYMEVENT_QUOTE_UPDATE = 1000;
    private static final int MSG_POST_SYMEVENT_TICK_LIST_UPDATE = 1001;

    private static final int MSG_SYMBOL_INFO_CHANGED = 300;
    private static final int MSG_QUOTE_CHANGED = 301;
    private static final int MSG_PVH_CHANGED = 302;

    /**
     * Only creates the handler and an empty cache manager. No exchange is known and no LRU cache
     * exists until MSG_START is processed.
     */
    public SymbolDataManager() {
        mHandler = new WorkerMessageHandler(this);
        mSymbolLru.reset();
    }

    /**
     * Queues MSG_START with its arguments packed in the order handleMessage reads them back: data
     * set, language, exchange list. A second call rebuilds the LRU caches and replaces the
     * exchange tables.
     */
    public void start(String dataSet, String lang, List<EDirExchType> exchList) {
        if (mHandler != null) {
            mHandler.sendMessage(MSG_START, dataSet, lang, exchList);
        }
    }


    /**
     * Queues MSG_END, which clears tables and caches the same way clear does, but without first
     * removing queued quote packets.
     */
    public void stop() {
        if (mHandler != null)
            mHandler.sendMessage(null, MSG_END);
    }

    /**
     * Reads the current map directly rather than through the handler, so the answer reflects
     * whichever map was last swapped in.
     */
    public boolean containsExchange(Exchange exch) {
        return mSymbolAll.containsKey(exch);
    }

    /**
     * Builds four caches, one per cached object kind, each stored under the simple class name that
     * the matching flashCache call uses again. The value of each entry is the Object[] key that
     * flashCache received. When an entry falls out of a full cache, its listener uses slots 0 and
     * 1 (exchange and symbol key) to find the SymbolData and drop the matching data. Capacities
     * are 8 for histories, indicators and PVH, and 64 for tick series.
     */
    protected void buildLruCaches() {
        logger.info("buildSymbolLruHandler");
        mSymbolLru = new CacheManager();
        mSymbolLru.reset();

        {
            // The key layout comes from onCreateHist: exchange, symbol key, history key. The
            // history is removed from mHistMap before it is closed, so a later createHist with the
            // same key finds nothing and requests the data again.
            EvictionLruCache lru = new EvictionLruCache<>(8, new EvictionLruCache.EvictionListener() {
                @Override
                public void onEntryEvicted(Map.Entry entry) {
                    Object[] key = (Object[])entry.getValue();
                    SymbolData sd = getSymbolData((Exchange)key[0], (String)key[1]);
                    if (sd != null) {
                        logger.info("destroy history cache {} {}", key[0], key[1]);
                        SymbolHistory hist = sd.mHistMap.get((String) key[2]);
                        if (hist != null) {
                            sd.mHistMap.remove((String) key[2]);
                            destroyHist(hist);
                        }
                    }
                }
            });
            mSymbolLru.put(SymbolHistory.class.getSimpleName(), lru);
        }

        {
            EvictionLruCache lru = new EvictionLruCache<>(8, new EvictionLruCache.EvictionListener() {
                @Override
                public void onEntryEvicted(Map.Entry entry) {
                    // The key layout matches the TechIndicatorData flashCache call in onCreateTA,
                    // which is exchange, symbol key, freq, plotType, plotId, ymdStr. Slots 3 to 5
                    // rebuild the indicator's map key.
                    Object[] key = (Object[])entry.getValue();
                    SymbolData sd = getSymbolData((Exchange)key[0], (String)key[1]);
                    if (sd != null) {
                        HashMap<String, TechIndicatorData> ta_map = sd.mTAMap.get((FreqType) key[2]);
                        logger.info("destroy SymbolTA cache {} {}", key[0], key[1]);
                        if (ta_map != null) {
                            String taKey = TechIndicatorData.buildKey((Integer) key[3], (Integer) key[4], (String) key[5]);
                            TechIndicatorData st = ta_map.get(taKey);
                            if (st != null) {
                                ta_map.remove(taKey);
                                destroyTA(st);
                            }
                            // Drops the per-frequency map once its last indicator is gone;
                            // onTAUpdate then finds no map for that frequency and returns early.
                            if (ta_map.isEmpty()) {
                                sd.mTAMap.remove((FreqType) key[2]);
                            }
                        }
                    }
                }
            });
            mSymbolLru.put(TechIndicatorData.class.getSimpleName(), lru);
        }


        {
            // The key layout comes from onCreateTick and onCreateMinTick: exchange, symbol key,
            // quote data type, frequency, min-tick type. A tick series stores its quote type with
            // a null frequency and min-tick type, while a min-tick series stores a null quote
            // type. removeTick receives all three slots exactly as stored.
            EvictionLruCache lru = new EvictionLruCache<>(64, new EvictionLruCache.EvictionListener() {
                @Override
                public void onEntryEvicted(Map.Entry entry) {
                    Object[] key = (Object[])entry.getValue();
                    SymbolData sd = getSymbolData((Exchange)key[0], (String)key[1]);
                    if (sd != null) {
                        logger.info("destroy tick cache {} {} {}", (QuoteDataType) key[2], key[0], key[1]);
                        sd.mRT.removeTick((QuoteDataType) key[2], (FreqType) key[3], (MinTickType) key[4]);
                    }
                }
            });
            mSymbolLru.put(QuoteSeries.class.getSimpleName(), lru);
        }

        {
            // onCreatePvh registers only the exchange and symbol key, so eviction resets the
            // symbol's whole PVH state.
            EvictionLruCache lru = new EvictionLruCache<>(8, new EvictionLruCache.EvictionListener() {
                @Override
                public void onEntryEvicted(Map.Entry entry) {
                    Object[] key = (Object[])entry.getValue();
                    SymbolData sd = getSymbolData((Exchange)key[0], (String)key[1]);
                    if (sd != null) {
                        logger.info("destroy pvh cache {} {}", key[0], key[1]);
                        sd.mRT.resetPvh();
                    }
                }
            });
            mSymbolLru.put(PvhQuoteData.class.getSimpleName(), lru);
        }
    }

    /**
     * Returns the live entry set of the current map; resendRefPackets iterates over it.
     */
    public Set<Map.Entry<Exchange, ExchangeSymbols>> exchangeEntries() {
        return mSymbolAll.entrySet();
    }

    /** The exchange's directory entry has a non-zero Alert flag. */
    public boolean isAlertSupported(Exchange exch) {
        ExchangeSymbols et = mSymbolAll.get(exch);
        return et != null && et.mFlagA > 0;
    }

    /**
     * Copies the keys into a new array in the map's iteration order. When no exchange is loaded it
     * returns null, not an empty array.
     */
    public Exchange[] exchangeKeys() {
        Exchange[] exch = null;
        if (mSymbolAll != null && mSymbolAll.size() != 0) {
            exch = new Exchange[mSymbolAll.size()];
            int idx = 0;
            Iterator<Exchange> it = mSymbolAll.keySet().iterator();
            while (it.hasNext()) {
                exch[idx] = it.next();
                idx++;
            }
        }
        return exch;
    }

    /**
     * Only closes the history and does not remove it from any SymbolData map. The history eviction
     * listener removes it before calling this.
     */
    public void destroyHist(SymbolHistory hist) {
        if (AppDebug.isLogEnabled())
            logger.debug("histDestroy {}", hist);

        destroyObject(hist);
    }

    public void destroyTA(TechIndicatorData ta) {
        destroyObject(ta);
    }

    /**
     * Queued quote packets are removed before MSG_CLEAR is queued, so they are dropped instead of
     * being applied to tables about to be discarded. Other packet kinds already queued still run
     * before the clear.
     */
    public void clear() {
        if (AppDebug.isLogEnabled())
            logger.debug("clear");

        if (mHandler != null) {
            removeQuoteUpdates();
            mHandler.sendMessage(null, MSG_CLEAR);
        }
    }

    /**
     * Each post method hands one packet to the handler thread, where the matching on...Packet
     * method parses the packet id and applies the packet to that symbol's data.
     */
    public void postSymInfoUpdate(SymInfoUpdatePacket  pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_UPDATE_SYMBOL_INFO_PACKET);
    }

    public void postQuoteUpdate(QuoteUpdatePacket  pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_UPDATE_QUOTE_PACKET);
    }

    public void postTickUpdate(TickUpdatePacket pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_TICK_UPDATE_PACKET);
    }

    public void postMinTickUpdate(MinTickUpdatePacket  pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_MIN_TICK_UPDATE_PACKET);
    }

    public void postTickHistUpdate(TickHistUpdatePacket  pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_TICK_HISTORY_UPDATE_PACKET);
    }

    public void postPVHUpdate(PVHUpdatePacket pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_PVH_UPDATE_PACKET);
    }

    public void postSunRise(SunRisePacket pkt) {
        if (mHandler != null)
            mHandler.sendMessage(pkt, MSG_SUNRISE_PACKET);
    }

    /**
     * Runs on the caller's thread rather than through the handler. It fills the caller's
     * SymbolInfo from the cached info of the symbol named by its market and display name.
     */
    public void updateSymbolInfo(SymbolInfo si) {
        if (AppDebug.isLogEnabled())
            logger.debug("updateSymbolInfo {}", si);

        if (si == null)
            return;

        onSymbolInfoUpdate(si);
    }

    /**
     * Returns a new PvhQuoteData that is registered in the PVH cache and already has the symbol's
     * PVH state attached.
     */
    public PvhData createPvh(Exchange exch, String symbolKey) {
        if (AppDebug.isLogEnabled())
            logger.debug("pvhCreate {}", exch, symbolKey);

        return onCreatePvh(exch, symbolKey);
    }

    /**
     * pvh must be a PvhQuoteData, as createPvh returns, because onUpdatePvh casts it to that type.
     */
    public void updatePvh2(PvhData pvh, Exchange exch, String symbolKey) {
        if (AppDebug.isLogEnabled())
            logger.debug("updatePvh {}", pvh, exch, symbolKey);

        if (pvh == null) {
            logger.error("updatePvh pvh is null");
            return;
        }

        onUpdatePvh(pvh, exch, symbolKey);
    }

    /**
     * Returns null when the exchange is not loaded or when the symbol's SymbolInfo has no market
     * type yet.
     */
    public QuoteSnapshot createQuote(Exchange exch, String symbolKey) {
        return onCreateQuote(exch, symbolKey);
    }

    /**
     * Closes the snapshot. Any exception is logged rather than thrown, including the
     * NullPointerException a null quote causes.
     */
    public void destroyQuote(QuoteSnapshot quote) {
        try {
            if (AppDebug.isLogEnabled())
                logger.debug("quoteDestroy {}", quote);
            quote.close();
        } catch (Exception e) {
            logger.error("{}", e);
        }

    }

    public void updateQuote(QuoteSnapshot quote) {
        if (AppDebug.isLogEnabled())
            logger.debug("quoteUpdate {}", quote);

        if (quote == null)
            return;

        onQuoteUpdate(quote);
    }

    public QuoteSeries createTick(Exchange exch, String symbolKey, QuoteDataType qt) {
        if (AppDebug.isLogEnabled())
            logger.debug("tickCreate {} {} {}", exch, symbolKey, qt);

        return onCreateTick(exch, symbolKey, qt);
    }

    /**
     * Same pattern as destroyQuote: a null or failing close is logged, and no cache entry is
     * touched.
     */
    public void destroyTick(QuoteSeries tick) {
        if (AppDebug.isLogEnabled())
            logger.debug("tickDestroy {}", tick);

        try {
            tick.close();
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    /**
     * startIdx and count are passed on unchanged to the real-time cache's updateTick.
     */
    public void updateTick(QuoteSeries tick, int startIdx, int count) {
        if (AppDebug.isLogEnabled())
            logger.debug("tickUpdate {} {} {} ", tick, startIdx, count);

        if (tick == null) {
            logger.error("tickUpdate tick is null");
            return;
        }

        onUpdateTick(tick, startIdx, count);
    }

    /**
     * Returns the pair produced by the real-time cache's queryTick. It returns null when tick is
     * null, or when the symbol or its real-time cache is missing.
     */
    public Pair2<Integer, Integer> tickHistory(QuoteSeries tick, int startIdx, int count) {
        if (AppDebug.isLogEnabled())
            logger.debug("tickHist {} {} {} ", tick, startIdx, count);

        if (tick == null) {
            logger.error("tickHist tick is null");
            return null;
        }

        return onTickHistory(tick, startIdx, count);
    }

    /**
     * Only checks that the symbol and its real-time cache exist; startIdx and count are logged but
     * do not affect the answer.
     */
    public boolean hasTickCache(QuoteSeries tick, int startIdx, int count) {
        if (AppDebug.isLogEnabled())
            logger.debug("tick {} {} {} ", tick, startIdx, count);

        if (tick == null) {
            logger.error("tickHistForce tick is null");
            return false;
        }

        SymbolData sd = getSymbolData(tick.getExchID(), tick.getBaseID());
        if (sd == null || sd.mRT == null) {
            return false;
        }
        return true;
    }

    public QuoteSeries createMinTick(Exchange exch, String symbolKey, FreqType freq, MinTickType mtt) {
        return onCreateMinTick(exch, symbolKey, freq, mtt);
    }

    /**
     * A null minTick is logged but still passed on; destroyObject then does nothing, because null
     * fails every instanceof test.
     */
    public void destroyMinTick(QuoteSeries minTick) {
        if (AppDebug.isLogEnabled())
            logger.debug("minTickDestroy {}", minTick);
        if (minTick == null) {
            logger.error("minTickDestroy tick is null");
        }

        destroyObject(minTick);
    }

    /**
     * startIndex and endIndex are passed on as the startIdx and count parameters of
     * onUpdateMinTick.
     */
    public void updateMinTick(QuoteSeries tick, int startIndex, int endIndex) {
        if (AppDebug.isLogEnabled())
            logger.debug("minTickUpdate {} {} {} ", tick, startIndex, endIndex);

        if (tick == null) {
            logger.error("minTickUpdate tick is null");
            return;
        }

        onUpdateMinTick(tick, startIndex, endIndex);
    }

    /**
     * Builds an empty history, copies any current cached copy into it, and requests data from the
     * web service when nothing usable is cached.
     */
    public SymbolHistory createHist(Exchange exch, String symbolKey, MarketType st, FreqType freq) {
        return onCreateHist(exch, symbolKey, st, freq);
    }

    /**
     * Refreshes an existing history object from the cache. Unlike creation, this path copies the
     * cached entry even when it has expired.
     */
    public void updateHist(Exchange exch, String symbolKey, SymbolHistory hist) {
        if (AppDebug.isLogEnabled())
            logger.debug("histUpdate {} {} {} ", exch, symbolKey, hist);

        if (hist == null) {
            logger.error("histUpdate hist is null");
            return;
        }

        applyHistUpdate(exch, symbolKey, hist, false);
    }

    /**
     * When nothing is cached under hist's key, this does nothing. On the create path, an expired
     * cached history is closed and removed so hist stays empty and onCreateHist requests fresh
     * data; a current one is copied into hist. On the update path, the cached copy is copied into
     * hist whether or not it has expired.
     */
    private void applyHistUpdate(Exchange exch, String symbolKey, SymbolHistory hist, boolean isFromCreate) {
        if (AppDebug.isLogEnabled())
            logger.debug("histUpdateImpl {} {} {} {}", exch, symbolKey, hist, isFromCreate);

        if (hist == null) {
            logger.error("histUpdateImpl hist is null");
            return;
        }

        SymbolData sd = getSymbolData(exch, symbolKey);
        if (sd != null) {
            SymbolHistory origin = sd.mHistMap.get(hist.getKey());
            if (origin != null)
            if (isFromCreate) {
                if (origin.isExpired()) {
                    try {
                        origin.close();
                        sd.mHistMap.remove(origin.getKey());
                    } catch (Exception e) {
                        logger.error("{}", e);
                    }
                } else {
                    origin.copyTo(hist);
                }
            } else {
                origin.copyTo(hist);
            }
        }
    }

    /**
     * Requests up to 1024 records starting from the cached history's last date. The outcome always
     * reaches postSetHist: success passes the response stream, and any failure passes a null
     * stream.
     */
    public void requestHist(final Exchange exch, final String finBaseID, MarketType marketType, final FreqType freq, final int closeOnly) {
        if (AppDebug.isLogEnabled())
            logger.debug("histGet {} {} {} {} {}", exch, finBaseID, marketType, freq, closeOnly);

        SymbolData symolData = getSymbolData(exch, finBaseID);
        if (symolData == null) {
            logger.error("histGet getSymbolData null {} {}", exch, finBaseID);
            return;
        }

        // Looks up the cached history by its frequency and close-only key, so a fetch for a symbol
        // with cached data asks only from its last date onward.
        SymbolHistory hist = symolData.mHistMap.get(SymbolHistory.buildKey(freq, closeOnly));
        // -1 means no history is cached; lastDate is then not above zero, and the start date stays
        // empty.
        long lastDate = hist == null ? -1 : hist.getLastDate();

        int fcVersion = freq.getVersionCode();
        int dVersion = FreqType.D.getVersionCode();
        String finDateStart =  "";
        // For frequencies whose version code is at least daily's, lastDate is read by
        // parseDateYmd, moved back one day and reformatted as yyyyMMdd, so a cached last day N
        // requests from day N-1 and the last cached day is fetched again. For shorter frequencies,
        // the number is sent unchanged.
        if (lastDate > 0) {
            if (fcVersion >= dVersion)
                finDateStart = DateUtil.formatDate(DateUtil.prevDate(DjHelper.parseDateYmd(lastDate)) , "yyyyMMdd");
            else
                finDateStart = Long.toString(lastDate);
        }

        String symbolId = SymbolId.formatKey(finBaseID, exch, false);

        // finDateStart is reassigned above, so the anonymous callback cannot capture it. This
        // effectively final copy is the value the success log reads.
        String dateStart = finDateStart;
        logger.info("<SymbolHist>SymbolHist-get,ID({}), exID({}), dateStart({}), st({}), freq({}), dataSet({})", finBaseID, exch, dateStart,
                marketType.getVersionCode(), freq.getVersionCode(), mDataSet);
        QuoteServiceApi dataModel = WebServiceHelper.getDataModel();
        // closeOnly is sent with the request and is also handed to postSetHist as adjType, so the
        // loaded data is stored under the same setting it was requested with.
        dataModel.getMarketQuotes(symbolId, marketType.getVersionCode(), freq.getVersionCode(), finDateStart, "", 1024, closeOnly, mDataSet, mLang, new RequestCallback<String>(){

            @Override
            public void onSuccess(Response<String> r) {
                InputStream inputStream = null;
                try {
                    logger.info("<SymbolHist>HistBinData successed, ID({}), dateStart({}), freq({})", finBaseID, dateStart, freq.getVersionCode());
                    inputStream = r.getStream();
                    handleStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("{}", e.getMessage());
                    handleStream(null);
                }

            }

            @Override
            public void onError(ServiceException e) {
                logger.error("<SymbolHist>HistBinData onFailure{}", DjHelper.toErrorResult(e));
                handleStream(null);
            }

            // Runs on the callback's thread and only queues the stream; onSetHist parses it later
            // on the handler thread.
            private void handleStream(InputStream inputStream) {
                postSetHist(exch, finBaseID, freq, closeOnly, inputStream);
            }
        });
    }

    /**
     * Packs five arguments in the order MSG_SET_HIST unpacks them; checkMessageParams rejects a
     * payload of any other length.
     */
    public void postSetHist(Exchange exch, String symbolKey, FreqType freq, int adjType, InputStream inputStream) {
        if (mHandler != null)
            mHandler.sendMessage(MSG_SET_HIST, exch, symbolKey, freq, adjType, inputStream);
    }

    public TechIndicatorData createTA(Exchange exch, String symbolKey, MarketType marketType, FreqType freqType, int taType, int taIndex, String tid) {
        return onCreateTA(exch, symbolKey, marketType, freqType, taType, taIndex, tid);
    }

    /**
     * Copies the stored indicator with the same frequency and key into ta, if one exists.
     */
    public void updateTA(Exchange exch, String symbolKey, TechIndicatorData ta) {
        if (AppDebug.isLogEnabled())
            logger.debug("histGet {} {} {}", exch, symbolKey, ta);

        if (ta == null) {
            logger.error("taUpdate ta is null");
            return;
        }

        onTAUpdate(ta, exch, symbolKey);
    }

    private void handleTASuccess(Exchange exch, String baseId, FreqType fvType, int plotType, InputStream inputStream, int plotId, String ymdStr) {
        logger.info("onTAGetSuccess {} {} {} {} {} {}", exch, baseId, fvType, plotType, plotId, ymdStr);

        postSetTA(exch, baseId, fvType, plotType, inputStream, plotId, ymdStr);
    }

    /**
     * Queues the same MSG_SET_TA message as the success path. Every caller passes a null stream
     * here, so setTA runs on both outcomes.
     */
    private void handleTAFailure(ErrorInfo err, Exchange exch, String baseId, FreqType fvType, int plotType, InputStream inputStream, int plotId, String ymdStr) {
        logger.error("onTAGetFailure-[{}],  will try to get TA data again.", err);
        postSetTA(exch, baseId, fvType, plotType, inputStream, plotId, ymdStr);
    }

    /**
     * Chooses the request arguments by taType. Every branch sends the reply through
     * handleTASuccess or handleTAFailure into MSG_SET_TA, carrying the caller's freq, taType, taid
     * and params, so the result is stored under the same values onCreateTA registered.
     */
    public void requestTA(final Exchange exch, final String base, MarketType marketType, final FreqType freq, final int taType, final int taid, final String params) {
        logger.info("taGet {} {} {} {} {} {} {}", exch, base, marketType, freq, taType, taid, params);

        String symbolId = SymbolId.formatKey(base, exch, false);

        QuoteServiceApi dataModel = WebServiceHelper.getDataModel();
        switch (taType) {
            case 10:
                // Type 10 sends M instead of freq, or ADJ_M when freq is ADJ_D, ADJ_W or ADJ_M.
                // The reply is still stored under the caller's freq.
                FreqType adType = FreqType.M;
                if ((freq == FreqType.ADJ_D ) || (freq == FreqType.ADJ_W ) || (freq == FreqType.ADJ_M ) ) {
                    adType = FreqType.ADJ_M;
                }
                dataModel.getMarketQuotesById(symbolId, marketType.getVersionCode(), taType, adType.getVersionCode(), "", "", 0, "", mDataSet, mLang, new RequestCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> r) {
                        handleTASuccess(exch, base, freq, taType, r.getStream(), taid, params);
                    }

                    @Override
                    public void onError(ServiceException eh) {
                        handleTAFailure(DjHelper.toErrorResult(eh), exch, base, freq, taType, null, taid, params);
                    }
                });
                break;
            case 107:

                // The argument pair defaults to 0,9999. params replaces the first number for
                // ShareHoldingMajor and the second for ShareHoldingRetail, so params 30 gives
                // 30,9999 or 0,30.
                String args = "0,9999";
                if (taid == TechnicalIndicator.ShareHoldingMajor.getMid()) {
                    args = String.format("%s,9999", params);
                } else if (taid == TechnicalIndicator.ShareHoldingRetail.getMid()) {
                    args = String.format("0,%s", params);
                }
                dataModel.getMarketQuotesById(symbolId, marketType.getVersionCode(), taType, freq.getVersionCode(), args, "", 0, "", mDataSet, mLang, new RequestCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> r) {
                        handleTASuccess(exch, base, freq, taType, r.getStream(), taid, params);
                    }

                    @Override
                    public void onError(ServiceException eh) {
                        handleTAFailure(DjHelper.toErrorResult(eh), exch, base, freq, taType, null, taid, params);
                    }
                });
                break;
            case 65:
            case 66:
                // These types send the symbol's org id as an argument. This relies on
                // getSymbolData returning non-null, which needs the exchange to be registered.
                SymbolData sd = getSymbolData(exch, base);
                SymbolInfo dj = sd.mSI;
                String sType = dj.getOrgId();
                dataModel.getMarketQuotesById(symbolId, marketType.getVersionCode(), taType, freq.getVersionCode(), sType, "", 0, "", mDataSet, mLang, new RequestCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> r) {
                        handleTASuccess(exch, base, freq, taType, r.getStream(), taid, params);
                    }

                    @Override
                    public void onError(ServiceException eh) {
                        handleTAFailure(DjHelper.toErrorResult(eh), exch, base, freq, taType, null, taid, params);
                    }
                });
                break;
            // Any other type sends the caller's freq and no extra arguments.
            default:
                dataModel.getMarketQuotesById(symbolId, marketType.getVersionCode(), taType, freq.getVersionCode(), "", "",0, "", mDataSet, mLang, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> r) {
                        handleTASuccess(exch, base, freq, taType, r.getStream(), taid, params);
                    }

                    @Override
                    public void onError(ServiceException eh) {
                        handleTAFailure(DjHelper.toErrorResult(eh), exch, base, freq, taType, null, taid, params);
                    }
                });
        }
    }

    /**
     * Packs seven arguments in the order MSG_SET_TA unpacks them.
     */
    public void postSetTA(Exchange exch, String symbolKey, FreqType fvType, int plotType, InputStream inputStream, int plotId, String ymdStr) {
        if (mHandler != null)
            mHandler.sendMessage(MSG_SET_TA, exch, symbolKey, fvType, plotType, inputStream, plotId, ymdStr);
    }

    /**
     * Returns a new SymbolInfo that is valid only when the exchange is loaded. Cached fields are
     * copied into it only once the cached info has a market type or is ready.
     */
    public SymbolInfo createSymbolInfo(Exchange exch, String symbolKey) {
        return onCreateSymbolInfo(exch, symbolKey);
    }

    /**
     * Called for every message the handler delivers. Codes not listed here are ignored, and every
     * message is reported as handled. Packet updates and download results reach the tables only
     * through this method, so they are applied in the order they were queued.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START: {
                // MSG_START builds the caches before loading the exchanges, so both exist before
                // any later queued message uses them.
                Object[] objs = (Object[])msg.obj;
                mDataSet = (String)objs[0];
                mLang = (String)objs[1];

                buildLruCaches();

                setExchTypeList((List<EDirExchType>) objs[2]);
            }
            break;
            case MSG_END: {
                onEnd();
            }
            break;
            case MSG_CLEAR: {
                onClear();
            }
            break;
            case MSG_UPDATE_SYMBOL_INFO_PACKET: {
                onSymInfoPacket((SymInfoUpdatePacket) msg.obj);
            }
            break;
            case MSG_UPDATE_QUOTE_PACKET: {
                onQuotePacket((QuoteUpdatePacket) msg.obj);
            }
            break;
            case MSG_TICK_UPDATE_PACKET: {
                onTickPacket((TickUpdatePacket) msg.obj);
            }
            break;
            case MSG_MIN_TICK_UPDATE_PACKET: {
                onMinTickPacket((MinTickUpdatePacket)msg.obj);
            }
            break;
            case MSG_TICK_HISTORY_UPDATE_PACKET: {
                onTickHistPacket((TickHistUpdatePacket) msg.obj);
            }
            break;
            case MSG_PVH_UPDATE_PACKET: {
                onPVHPacket((PVHUpdatePacket) msg.obj);
            }
            break;
            case MSG_SUNRISE_PACKET: {
                onSunRisePacket((SunRisePacket) msg.obj);
            }
            break;
            case MSG_SET_TA: {
                // checkMessageParams returns true for an unusable payload, so the data is applied
                // only when it returns false.
                if (!checkMessageParams("MSG_SET_TA", msg.obj, 7)) {
                    Object[] objs = (Object[]) msg.obj;
                    onSetTa((Exchange) objs[0], (String) objs[1], (FreqType) objs[2], (Integer) objs[3], (InputStream) objs[4], (Integer) objs[5], (String) objs[6]);
                }
            }
            break;
            case MSG_SET_HIST:{
                if (!checkMessageParams("MSG_SET_HIST", msg.obj, 5)) {
                    Object[] objs = (Object[]) msg.obj;
                    onSetHist((Exchange) objs[0], (String) objs[1], (FreqType) objs[2], (Integer) objs[3], (InputStream) objs[4]);
                }
            }
            break;
            case MSG_POST_SYMEVENT_QUOTE_UPDATE:
                // Clearing the pending flag first lets the next changed quote packet schedule a
                // new event; the event carries the symbol's code.
                SymbolData sd = (SymbolData)msg.obj;
                if (sd != null) {
                    sd.clearQuoteUpdateEventPosted();
                    if (sd.mSI != null) {
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.Quote, sd.mSI.getCode()));
                        if (AppDebug.isDebuggable())
                            logger.debug("MSG_POST_SYMEVENT_QUOTE_UPDATE fired");
                    }
                }
                break;
            case MSG_POST_SYMEVENT_TICK_LIST_UPDATE: {
                TickCache tick = (TickCache)msg.obj;
                // The accumulated updates are read before resetTickUpdateEvent is called, then
                // posted together as one TickList event.
                List<ArrayList<Object>> updates = tick.getTickUpdateList();
                tick.resetTickUpdateEvent();
                EventBus.post(new DataEvent(DataEvent.DataEventKind.TickList, updates));
                if (AppDebug.isDebuggable())
                    logger.debug("MSG_POST_SYMEVENT_TICK_LIST_UPDATE {} fired", tick.getTickID());
            }
            break;
            case MSG_RESEND_REF_PACKET:{
               resendRefPackets((SymbolPacketHandler) msg.obj);
            }
            break;
        }

        return true;
    }

    /**
     * Returns true when the payload cannot be used: null, not an Object[], or an array whose
     * length differs from len. A payload that is not an array returns true without logging.
     */
    private boolean checkMessageParams(String msgStr, Object obj, int len) {
        if (obj == null) {
            logger.error("{} parameter is null", msgStr);
            return true;
        }

        if (obj instanceof Object[]) {
            Object[] objs = (Object[])obj;
            if (objs.length != len) {
                logger.error("{} parameter length is not {}({})", msgStr, len, objs.length);
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    // ###############################################
    // #MessageHandle Function
    // ###############################################

    private void onEnd() {
        // Ending does nothing beyond clearing tables and caches.
        onClear();
    }

    /**
     * The empty table and cache are swapped in before the old ones are closed, so any read of the
     * fields during closing sees the new empty state. An exception from one exchange's close is
     * logged and the loop continues with the rest.
     */
    private void onClear() {
        logger.info("onClear");

        HashMap<Exchange, ExchangeSymbols> oldSymbols = mSymbolAll;
        mSymbolAll = new HashMap<>(13);

        if (oldSymbols != null) {
            for (ExchangeSymbols exch : oldSymbols.values()) {
                try {
                    exch.close();
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        }

        // If clearing the old caches fires their eviction listeners, those listeners look symbols
        // up in the new empty map, where getSymbolData returns null, so they change nothing.
        CacheManager onLru = mSymbolLru;
        mSymbolLru = new CacheManager();
        mSymbolLru.reset();

        if (onLru != null)
            onLru.clearAll();
    }

    /**
     * Registers each exchange code with Exchange and then loads a table for it; an entry whose
     * loaded mID is null is logged and skipped. The finished map replaces the current one in one
     * assignment, so nothing is merged with earlier tables.
     */
    private void setExchTypeList(List<EDirExchType> exchList) {
        if (AppDebug.isLogEnabled())
            logger.debug("onSetExchTypeList {}", exchList);

        if (exchList == null) {
            logger.error("onSetExchTypeList null");
            return;
        }

        // Build one symbol table per exchange
        HashMap<Exchange, ExchangeSymbols> symbols = new HashMap<>(13);
        for (EDirExchType eet: exchList) {
            Exchange.addExchangeFromString(eet.mCode, eet.mID);
            ExchangeSymbols et = new ExchangeSymbols();
            et.loadExchange(eet);
            if (et.mID != null) {
                symbols.put(et.mID, et);
            } else {
                logger.error("Unknown exch {}", eet.mCode);
            }
        }
        mSymbolAll = symbols;
    }

    /**
     * Creates the symbol's entry on first use when the exchange is loaded, and gives the entry a
     * SymbolInfo built from the key if it has none. It returns null when the exchange is not
     * loaded or addSymbolData returns null. Because lookups create entries, any query or packet
     * for a new symbol leaves that symbol in the table.
     */
    public SymbolData getSymbolData(Exchange exch, String symbolKey) {
        if (AppDebug.isLogEnabled())
            logger.debug("getSymbolData {} {}", exch, symbolKey);

        SymbolData sd = null;
        ExchangeSymbols et = mSymbolAll.get(exch);
        if (et == null) {
            logger.error("getSymbolData {} {} ExchTable is null", exch, symbolKey);
            return null;
        }

        sd = et.getSymbolData(symbolKey);
        if (sd == null) {
            sd = et.addSymbolData(symbolKey);
        }
        if (sd == null) {
            logger.error("getSymbolData {} {} null", exch, symbolKey);
        } else {
            if (sd.mSI == null) {
                sd.mSI = new SymbolInfo(symbolKey, exch);
            }
        }
        return sd;
    }


    // ########### SetPacket ################
    private void onSymInfoPacket(SymInfoUpdatePacket pkt) {

        if (AppDebug.isLogEnabled())
            logger.debug("onPacketUpdateSymbolInfo {}", pkt);

        if (pkt == null) {
            logger.error("onPacketUpdateSymbolInfo pkt is null");
            return;
        }
        // Parses the packet id into exchange and base id, using the same flag value that
        // resendRefPackets uses when it formats reference keys.
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) {
            sd.setInfo(symbolId, pkt);
        }
    }

    private void onQuotePacket(QuoteUpdatePacket pkt) {

        if (AppDebug.isLogEnabled())
            logger.debug("onPacketUpdateQuote {}", pkt);

        if (pkt == null) {
            logger.error("onPacketUpdateQuote pkt is null");
            return;
        }
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) { 
            // An event is scheduled only when setQuote reports a change and no event is already
            // pending for this symbol. The flag is set after posting and cleared when the delayed
            // message runs, so five changed quotes within the delay produce one Quote event.
            if (sd.setQuote(symbolId, pkt)) {
                if (sd.isQuoteUpdateEventPosted() == false) {
                    if (AppDebug.isDebuggable())
                        logger.debug("MSG_POST_SYMEVENT_QUOTE_UPDATE posted");

                    mHandler.postDelayedMessage(sd, MSG_SYMEVENT_UPDATE_DELAY, MSG_POST_SYMEVENT_QUOTE_UPDATE);
                    sd.markQuoteUpdateEventPosted();
                }
            }
        }
    }

    private void onTickPacket(TickUpdatePacket pkt) {

        if (AppDebug.isLogEnabled())
            logger.debug("onPacketUpdateTick {}", pkt);

        if (pkt == null) {
            logger.error("onPacketUpdateTick pkt is null");
            return;
        }
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) {
            // setTick returns the tick cache it changed, or null. The same one-pending-event rule
            // as quotes applies here, but per tick cache rather than per symbol.
            TickCache cache = sd.setTick(symbolId, pkt);
            if (cache != null) {
                if (cache.isTickUpdateEventPosted() == false) {
                    if (AppDebug.isDebuggable())
                        logger.debug("MSG_POST_SYMEVENT_TICK_LIST_UPDATE {} posted", cache.getTickID());

                    mHandler.postDelayedMessage(cache, MSG_SYMEVENT_UPDATE_DELAY, MSG_POST_SYMEVENT_TICK_LIST_UPDATE);
                    cache.markTickUpdateEventPosted();

                } else {
                    if (AppDebug.isDebuggable())
                        logger.debug("MSG_POST_SYMEVENT_TICK_LIST_UPDATE {} skipped", cache.getTickID());
                }
            }
        }
    }

    private void onMinTickPacket(MinTickUpdatePacket pkt) {
        if (AppDebug.isLogEnabled())
            logger.debug("onPacketUpdateMinTick {}", pkt);

        if (pkt == null) {
            logger.error("onPacketUpdateMinTick pkt is null");
            return;
        }
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) {
            sd.setMinTick(symbolId, pkt);
        }
    }

    private void onTickHistPacket(TickHistUpdatePacket pkt) {

        if (AppDebug.isLogEnabled())
            logger.debug("onPacketUpdateTickHistory {}", pkt);

        if (pkt == null) {
            logger.error("onPacketUpdateTickHistory pkt is null");
            return;
        }
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) {
            sd.setTickHist(symbolId, pkt);
        }
    }

    private void onPVHPacket(PVHUpdatePacket pkt) {

        if (AppDebug.isLogEnabled())
            logger.debug("onPacketUpdatePVH {}", pkt);

        if (pkt == null) {
            logger.error("onPacketUpdatePVH pkt is null");
            return;
        }
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) {
            sd.setPVH(symbolId, pkt);
        }
    }

    private void onSunRisePacket(SunRisePacket pkt) {
        if (AppDebug.isLogEnabled())
            logger.debug("onSunrisePacket {}", pkt);

        if (pkt == null) {
            logger.error("onSunrisePacket pkt is null");
            return;
        }
        SymbolId symbolId = SymbolId.parseKey(pkt.m_id, true);
        SymbolData sd = getSymbolData(symbolId.mExchID, symbolId.mBaseID);
        if (sd != null) {
            sd.setSunRise(symbolId, pkt);
        }
    }

    // ########### Set Function ################
    private void onSetTa(Exchange exch, String symbolKey, FreqType fvType, int plotType, InputStream inputStream, int plotId, String ymdStr) {
        if (AppDebug.isLogEnabled())
            logger.debug("onSetTa {} {} {} {} {} {} {}", exch, symbolKey, fvType, plotType, inputStream, plotId, ymdStr);

        // Unlike onSetHist, a missing symbol is logged as an error before returning.
        SymbolData sd = getSymbolData(exch, symbolKey);
        if (sd == null) {
            logger.error("taGet getSymbolData null {} {}", exch, symbolKey);
            return;
        }

        sd.setTA(fvType, plotType, inputStream, plotId, ymdStr);
    }

    private void onSetHist(Exchange exch, String symbolKey, FreqType fvType, int adjType, InputStream inputStream) {
        if (AppDebug.isLogEnabled())
            logger.debug("onSetHist {} {} {} {} {}", exch, symbolKey, fvType, adjType, inputStream);

        SymbolData sd = getSymbolData(exch, symbolKey);
        if (sd != null) {
            sd.setHist(fvType, adjType, inputStream, Integer.MAX_VALUE);
        }
    }

    protected Pair2<Integer, Integer> onTickHistory(QuoteSeries tick, int startIdx, int count) {
        if (AppDebug.isLogEnabled())
            logger.debug("onTickHistory {} {} {}", tick, startIdx, count);

        if (tick == null) {
            logger.error("onTickHistory tick is null");
            return null;
        }
        SymbolData sd = getSymbolData(tick.getExchID(), tick.getBaseID());
        if (sd == null || sd.mRT == null) {
            return null;
        }

        return sd.mRT.queryTick(tick, startIdx, count);
    }

    private void onUpdatePvh(PvhData pvh, Exchange exch, String symbolId) {
        if (AppDebug.isLogEnabled())
            logger.debug("onUpdatePvh {} {} {}", pvh, exch, symbolId);

        if (pvh == null)
            return;

        SymbolData sd = getSymbolData(exch, symbolId);
        if (sd == null) {
            logger.error("updatePvh({}, {}) SymbolData is null", exch, symbolId);
            return;
        }
        // Hands the real-time cache's PvhState to the caller's object. The cast succeeds only for
        // a PvhQuoteData, which is what createPvh builds.
        PvhState pvhi = sd.mRT.getPvhItem();
        PvhQuoteData pvhd = (PvhQuoteData)pvh;
        pvhd.setPvhItem(pvhi);
    }


    // ########### Function ################
    private SymbolInfo onCreateSymbolInfo(Exchange exch, String symbolId) {
        if (AppDebug.isLogEnabled())
            logger.debug("onCreateSymbolInfo {} {}", exch, symbolId);

        SymbolInfo si = new SymbolInfo(symbolId, exch);
        SymbolData sd = getSymbolData(exch, symbolId);

        si.setValid(sd != null);

        if (si.isValid()) {
            if (sd.mSI != null) {
                if (sd.mSI.hasMarketType() || sd.mSI.isReady()) {
                    try {
                        si.copyFrom(sd.mSI);
                    } catch (Exception e) {
                        logger.error("{}", e);
                    }
                }
            }
        }

        return si;
    }

    /**
     * The PVH cache entry is pushed before the state is attached. Once 8 symbols are held, pushing
     * a new one evicts the least recently used entry, whose listener resets that symbol's PVH
     * state.
     */
    private PvhData onCreatePvh(Exchange exch, String symbolId) {
        if (AppDebug.isLogEnabled())
            logger.debug("onCreatePvh {} {}", exch, symbolId);

        PvhQuoteData pvh = new PvhQuoteData();

        // push cache
        mSymbolLru.flashCache(PvhQuoteData.class.getSimpleName(),
                exch, symbolId);


        onUpdatePvh(pvh, exch, symbolId);
        return pvh;
    }

    private QuoteSnapshot onCreateQuote(Exchange exch, String symbolKey) {
        if (AppDebug.isLogEnabled())
            logger.debug("onCreateQuote {} {}", exch, symbolKey);

        QuoteSnapshot sq = null;
        SymbolData sd = getSymbolData(exch, symbolKey);
        if (sd == null || sd.mSI == null)
            return null;

        // A snapshot is built only when hasMarketType() is true; otherwise the caller receives null.
        // onCreateTick and onCreateMinTick apply the same check.
        if (sd.mSI.hasMarketType() == false)
            return null;

        // Market type and sub-type come from the cached SymbolInfo, which is why the market-type
        // check above must pass first.
        sq = new QuoteSnapshot(symbolKey, exch, sd.mSI.getMarketType(), sd.mSI.getSubSymbolType());
        // Fills the new snapshot from the real-time cache before it is returned.
        onQuoteUpdate(sq);
        return sq;
    }

    private void onQuoteUpdate(QuoteSnapshot quote) {
        if (AppDebug.isLogEnabled())
            logger.debug("onQuoteUpdate {} ", quote);

        SymbolData sd = getSymbolData(quote.getExchID(), quote.getBaseID());
        if (sd == null || sd.mRT == null)
            return;

        sd.mRT.notifyQuote(quote);
    }

    private void onSymbolInfoUpdate(SymbolInfo si) {
        if (AppDebug.isLogEnabled())
            logger.debug("onSymbolInfoUpdate {} ", si);

        if (si == null)
            return;

        // getMarket is used as the exchange and getDisplayName as the key, the same pair used for
        // the PVH reference key.
        SymbolData sd = getSymbolData(si.getMarket(), si.getDisplayName());
        if (sd == null)
            return;

        // Copies the cached fields into the caller's object, not the other way round.
        si.copyFrom(sd.mSI);
    }

    /**
     * Creates an indicator holder, registers its six-part key in the indicator cache, and fills it
     * from any stored copy. When it is still empty, a download starts whose result is stored on
     * the handler thread through MSG_SET_TA; updateTA copies stored data into a holder.
     */
    public TechIndicatorData onCreateTA(Exchange exch, String symbolKey, MarketType marketType, FreqType freq, int plotType, int plotId, String ymdStr) {

        if (AppDebug.isLogEnabled())
            logger.debug("onCreateTA {} {} {} {} {} {} {}", exch, symbolKey, marketType, freq, plotType, plotId, ymdStr);

        TechIndicatorData ta = new TechIndicatorData(freq, plotType, plotId, ymdStr);

        // push cache
        mSymbolLru.flashCache(TechIndicatorData.class.getSimpleName(),
                exch, symbolKey, freq, plotType, plotId, ymdStr);

        updateTA(exch, symbolKey, ta);

        // A count of zero or less means nothing was copied, as on first use or after the indicator
        // was evicted.
        if (ta.getItemCount() <= 0) {
            requestTA(exch, symbolKey, marketType, ta.getFreqType(), ta.getTAType(), plotId, ymdStr);
        }

        return ta;
    }

    private void onTAUpdate(TechIndicatorData ta, Exchange exch, String symbolKey) {
        if (AppDebug.isLogEnabled())
            logger.debug("onTAUpdate {} {} {}", ta, exch, symbolKey);

        SymbolData sd = getSymbolData(exch, symbolKey);
        if (sd == null)
            return;

        // Indicators are stored by frequency first, then by the key that
        // TechIndicatorData.buildKey makes from type, id and parameter string. A miss at either
        // level leaves ta as it was.
        HashMap<String, TechIndicatorData> cache = sd.mTAMap.get(ta.getFreqType());
        if (cache == null)
            return;

        TechIndicatorData tit = cache.get(ta.getKey());
        if (tit == null)
            return;

        ta.copyFrom(tit);
    }

    private SymbolHistory onCreateHist(Exchange exch, String symbolKey, MarketType st, FreqType freq) {
        if (AppDebug.isLogEnabled())
            logger.debug("onCreateHist {} {} {} {}", exch, symbolKey, st, freq);

        // The second argument becomes mCloseOnly; requestHist later passes freq and mCloseOnly to
        // SymbolHistory.buildKey to find the cached copy.
        SymbolHistory hist = new SymbolHistory(freq, 0);

        mSymbolLru.flashCache(SymbolHistory.class.getSimpleName(),
                exch, symbolKey, hist.getKey());

        applyHistUpdate(exch, symbolKey, hist, true);

        // Downloads only when the history is not marked finished and holds no data, as on a first
        // create or after an expired cached copy was dropped.
        if ((hist.mFinish == false) && ((hist.mData == null) || (hist.mData.isEmpty()))) {
            requestHist(exch, symbolKey, st, hist.mFreq, hist.mCloseOnly);
        }

        return hist;
    }

    public QuoteSeries onCreateTick(Exchange exch, String symbolKey, QuoteDataType qdt) {

        if (AppDebug.isLogEnabled())
            logger.debug("onCreateTick {} {} {}", exch, symbolKey, qdt);

        QuoteSeries tick = null;
        SymbolData sd = getSymbolData(exch, symbolKey);
        if (sd == null || sd.mSI == null)
            return null;

        if (sd.mSI.hasMarketType() == false)
            return null;

        // A tick series carries the quote data type, while the min-tick series below carries
        // frequency and min-tick type instead. The cache keys mirror this with nulls in the unused
        // slots.
        tick = new QuoteSeries(symbolKey, exch, sd.mSI.getMarketType(), sd.mSI.getSubSymbolType(), qdt);

        // push cache
        mSymbolLru.flashCache(QuoteSeries.class.getSimpleName(),
                exch, symbolKey, qdt, null, null);

        // Filled from the real-time cache with start index and count both 0 before it is returned.
        onUpdateTick(tick, 0, 0);

        return tick;
    }

    public void onUpdateTick(QuoteSeries tick, int startIdx, int count) {

        if (AppDebug.isLogEnabled())
            logger.debug("onUpdateTick {} {} {}", tick, startIdx, count);

        SymbolData sd = getSymbolData(tick.getExchID(), tick.getBaseID());
        if (sd == null || sd.mRT == null)
            return;

        sd.mRT.updateTick(tick, startIdx, count);
    }

    public QuoteSeries onCreateMinTick(Exchange exch, String symbolKey, FreqType freq, MinTickType mtt) {
        if (AppDebug.isLogEnabled())
            logger.debug("onCreateMinTick {} {} {} {}", exch, symbolKey, freq, mtt);

        QuoteSeries tick = null;
        SymbolData sd = getSymbolData(exch, symbolKey);
        String prefix = ">>>>>>>>>>>>>>>>>>>> mSymbolKey.createMinTick:";
        if (sd == null || sd.mSI == null) {
            logger.debug("{} {} {} - {}",prefix, symbolKey, exch, sd == null ? "sd null" : "sd.mSI");
            return null;
        }

        if (sd.mSI.hasMarketType() == false) {
            logger.debug("{} {} {} - {}",prefix, symbolKey, exch, "SI is not Ready");
            return null;
        }

        // Market type and sub-type come from the cached info checked above, as in onCreateTick.
        tick = new QuoteSeries(symbolKey, exch, sd.mSI.getMarketType(), sd.mSI.getSubSymbolType(), freq, mtt);

        // push cache
        mSymbolLru.flashCache(QuoteSeries.class.getSimpleName(),
                exch, symbolKey, null, freq, mtt);

        onUpdateMinTick(tick, 0, 0);

        return tick;
    }

    public void onUpdateMinTick(QuoteSeries tick, int startIdx, int count) {
        if (AppDebug.isLogEnabled())
            logger.debug("onUpdateMinTick {} {} {}", tick, startIdx, count);

        SymbolData sd = getSymbolData(tick.getExchID(), tick.getBaseID());
        if (sd == null || sd.mRT == null)
            return;

        sd.mRT.updateMinTick(tick, startIdx, count);
    }

    /**
     * Closes only the three kinds that are cached; any other object, and null, is ignored.
     * Exceptions from close are logged, not thrown.
     */
    private void destroyObject(Object obj) {
        try {
            if (obj instanceof SymbolHistory) {
                ((SymbolHistory) obj).close();
            } else if(obj instanceof QuoteSeries) {
                ((QuoteSeries) obj).close();
            } else if(obj instanceof TechIndicatorData) {
                ((TechIndicatorData) obj).close();
            }
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    /**
     * Removes queued quote packets only; queued packets of other kinds are kept.
     */
    public void removeQuoteUpdates() {
        if (mHandler != null)
            mHandler.removeMessages(MSG_UPDATE_QUOTE_PACKET);
    }


    /**
     * Queues the resend so that it reads the tables on the handler thread, in order with packet
     * updates.
     */
    public void postResendRefs(SymbolPacketHandler sph) {
        if (mHandler != null)
            mHandler.sendMessage(sph, MSG_RESEND_REF_PACKET);
    }

    /**
     * Walks every loaded symbol and sends again each reference that still has a positive count:
     * quote, tick, min-tick and PVH. The quote references are collected and sent together at the
     * end; the others are sent one by one.
     */
    private void resendRefPackets(SymbolPacketHandler sph) {
        logger.info("resendRefPackets");
        ArrayList<String> alQuote = new ArrayList<>();
        ArrayList<String> alChksum = new ArrayList<>();
        for (Map.Entry<Exchange, ExchangeSymbols> et : exchangeEntries()) {
            Exchange exch = et.getKey();
            ExchangeSymbols etSyms = et.getValue();
            if (etSyms == null)
                continue;

            for (Map.Entry<String, SymbolData> dt : etSyms.mSymbolDataMap.entrySet()) {
                String symbolID = dt.getKey();
                SymbolData sd = dt.getValue();
                if (sd == null)
                    continue;

                String rkey = SymbolId.formatKey(symbolID, exch, true);
                // Only symbols with a positive quote counter are referenced again. A checksum is
                // appended in step with each quote key, so the two lists stay index-aligned; the
                // checksum is empty when the market type is unknown.
                if (sd.mRT != null && sd.mRT.getQuoteCounter() > 0) {
                    alQuote.add(rkey);

                    String chksum= "";
                    if (sd.mSI != null) {
                        if (sd.mSI.hasMarketType()) {
                            chksum = "" + sd.mSI.getChecksum();
                        }
                    }
                    alChksum.add(chksum);
                }

                //  Resend Tick ref
                if (sd.mRT == null) {
                    continue;
                }
                ConcurrentHashMap<QuoteDataType, Integer> tmRef = sd.mRT.getTickCounters();
                if (tmRef != null) {

                    // Keys are copied to an array first and each count is read again, so a key
                    // removed in the meantime gives null and is skipped.
                    Object[] os = tmRef.keySet().toArray();
                    for (int i = 0; i < os.length; i++) {
                        QuoteDataType oQDT = (QuoteDataType)os[i];
                        Integer oRefCnt = tmRef.get(oQDT);
                        if (oRefCnt != null) {
                            if (oRefCnt > 0) {
                                sph.sendTickRef(rkey, oQDT, 150);
                                logger.info("Connected resend Tick ref {} {}", rkey, oQDT);
                            }
                        }
                    }
                }

                // Resend minTick ref
                for (MinTickType mtt : MinTickType.values()) {
                    ConcurrentHashMap<FreqType, Integer> mmTMRef = sd.mRT.getMinTickCounters(mtt);
                    if (mmTMRef != null) {
                        Object[] os = mmTMRef.keySet().toArray();
                        for (int i = 0; i < os.length; i++) {
                            FreqType oFreq = (FreqType) os[i];
                            Integer oRefCnt = mmTMRef.get(oFreq);
                            if (oRefCnt != null) {
                                if (oRefCnt > 0) {
                                    sph.sendMinTickRef(rkey, oFreq, mtt);
                                    logger.info("Connected resend MinTick Close ref {} {}", rkey, oFreq);
                                }
                            }
                       }
                    }
                }

                // Resend PVH ref
                if (sd.mRT.getPvhCounter() > 0) {
                    // The PVH key uses the cached info's market and display name instead of the
                    // table's exchange and key, and is formatted without the dash prefix.
                    String rk = buildRefKey(sd.mSI.getMarket(), sd.mSI.getDisplayName(), false);
                    sph.sendPVHRef(rk);
                    logger.info("Connected resend pvh ref {}", rk);
                }
            }
        }


        // All quote references go out in one call, joined with semicolons; symbols A and B with
        // checksums 12 and none give A;B and 12; respectively.
        if (alQuote.size() > 0) {
            String symbols = TextUtils.join(";", alQuote);
            sph.sendQuoteRef(symbols, TextUtils.join(";", alChksum));
            logger.info("Connected resend quote ref {}", symbols);
        }
    }

    /**
     * Formats the symbol as a reference key, with a leading dash when isKey is true.
     */
    protected String buildRefKey(Exchange exch, String symbolID, boolean isKey) {
        if(isKey)
            return "-"+ SymbolId.formatKey(symbolID, exch, true);
        else
            return SymbolId.formatKey(symbolID, exch, true);
    }
}
