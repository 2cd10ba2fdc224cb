/*
 * Keeps one symbol's market data in memory: a quote holder, tick caches keyed by quote data type,
 * three families of minute-tick caches keyed by frequency, a price-volume state, and counters
 * beside them. The set and apply methods take incoming update packets, create a cache the first
 * time a key appears, and merge the packet into it. The update and query methods later copy cached
 * records into a caller's QuoteSeries. A sun-rise packet is pushed to every cache and clears the
 * price-volume state, and close releases every cache and empties the maps. Price-volume changes
 * are published by swapping a volatile reference under a lock rather than by editing it in place.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.PvhItem;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.MinTickUpdatePacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.SunRisePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickUpdatePacket;

public class SymbolStore implements Closeable {
    private static final Logger logger = LoggerFactory.getLogger(SymbolStore.class);

    // quote
    protected QuoteHolder mHeader;
    // 單日個股明細歷史交易資料 Tick
    protected ConcurrentSkipListMap<QuoteDataType, TickCache> mTickMap;
    // 單日個股明細歷史交易資料 MinTick L
    protected ConcurrentSkipListMap<FreqType, TickCache> mMinTickLMap;
    // 單日個股明細歷史交易資料 MinTick L2
    protected ConcurrentSkipListMap<FreqType, TickCache> mMinTickL2Map;
    // 單日個股明細歷史交易資料 MinTick K
    protected ConcurrentSkipListMap<FreqType, TickCache> mMinTickKMap;
    // 個股成交量價資料
    protected volatile PvhState mPvhItem;


    // 統計數字
    protected Counters mCounter;

    /**
     * Holds integer counters, one per data family. The map-valued ones use the same key types as
     * the matching cache maps, and reset zeroes or empties every one of them.
     */
    public class Counters {
        Integer mQ;
        ConcurrentHashMap<QuoteDataType, Integer> mT;
        ConcurrentHashMap<FreqType, Integer> mMTL;
        ConcurrentHashMap<FreqType, Integer> mMTL2;
        ConcurrentHashMap<FreqType, Integer> mMTK;
        Integer mPvh;

        public Counters() {
            mQ = 0;
            mT = new ConcurrentHashMap<>();
            mMTL = new ConcurrentHashMap<>();
            mMTL2 = new ConcurrentHashMap<>();
            mMTK = new ConcurrentHashMap<>();
            mPvh = 0;
        }

        public void reset() {
            mQ = 0;
            mT.clear();
            mMTL.clear();
            mMTL2.clear();
            mMTK.clear();
            mPvh = 0;
        }
    }

    /**
     * All maps start empty; a cache is added only when a packet for a new key arrives.
     */
    public SymbolStore() {
        mHeader = new QuoteHolder();
        mTickMap = new ConcurrentSkipListMap<>();
        mMinTickLMap = new ConcurrentSkipListMap<>();
        mMinTickL2Map = new ConcurrentSkipListMap<>();
        mMinTickKMap = new ConcurrentSkipListMap<>();
        mPvhItem = new PvhState();
        mCounter = new Counters();
    }

    @Override
    public void close() throws IOException {
        // Each cache is closed before its map is cleared, because clearing first would drop the
        // references and leave those caches unclosed.
        mHeader.close();
        for (TickCache cache : mTickMap.values()) {
            cache.close();
        }
        mTickMap.clear();
        for (TickCache cache : mMinTickLMap.values()) {
            cache.close();
        }
        mMinTickLMap.clear();
        for (TickCache cache : mMinTickL2Map.values()) {
            cache.close();
        }
        mMinTickL2Map.clear();
        for (TickCache cache : mMinTickKMap.values()) {
            cache.close();
        }
        mMinTickKMap.clear();
        // The price-volume state is reset in place here, whereas resetPvh publishes a reset copy.
        mPvhItem.reset();
        mCounter.reset();
    }

    /////////////////////////////////////////////////////////////////////////////////
    //  quote
    /////////////////////////////////////////////////////////////////////////////////
    public Integer getQuoteCounter() {
        return mCounter.mQ;
    }

    public void setQuoteCounter(Integer count) {
        mCounter.mQ = count;
    }

    /////////////////////////////////////////////////////////////////////////////////
    //  tick     個股明細歷史交易資料 歷史分時交易／日內交易概況明細
    /////////////////////////////////////////////////////////////////////////////////
    public ConcurrentHashMap<QuoteDataType, Integer> getTickCounters() {
        return mCounter.mT;
    }

    /**
     * Close returns the L counters, OHLC the K counters and L2 the L2 counters; a value not listed
     * in the switch yields null.
     */
    public ConcurrentHashMap<FreqType, Integer> getMinTickCounters(MinTickType type) {
        ConcurrentHashMap<FreqType, Integer> counters = null;
        switch (type) {
            case Close:
                counters = mCounter.mMTL;
                break;
            case OHLC:
                counters = mCounter.mMTK;
                break;
            case L2:
                counters = mCounter.mMTL2;
                break;
        }
        return counters;
    }
    /////////////////////////////////////////////////////////////////////////////////
    //  個股成交量價資料 PriceVolumeHist (PVH)
    /////////////////////////////////////////////////////////////////////////////////
    public Integer getPvhCounter() {
        return mCounter.mPvh;
    }

    public void setPvhCounter(Integer count) {
        mCounter.mPvh = count;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Quote
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean applyQuote(SymbolId id, QuoteUpdatePacket packet) {
        // Returns whatever mergePacket reports about the packet.
        return mHeader.mergePacket(packet);
    }

    /**
     * Pushes the header's current packet into the snapshot, returning quietly when the snapshot,
     * header or packet is null.
     */
    public void notifyQuote(QuoteSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        if (mHeader == null) {
            return;
        }
        QuoteUpdatePacket packet = mHeader.getPacket();
        if (packet == null) {
            return;
        }
        // A packet with no data is only logged at debug level and is still handed to the snapshot.
        if (packet.m_data == null) {
            logger.debug("----------------------------------- quote data null");
        }
        try {
            snapshot.setPacket(packet);
        } catch (Exception e) {
            logger.error("updateQuote Exception: {}", e.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //  Tick         個股明細歷史交易資料  歷史分時交易／日內交易概況明細
    /////////////////////////////////////////////////////////////////////////////////
    public TickCache setTick(SymbolId sid, TickUpdatePacket packet) {
        // An error code rejects the packet unless it parses to NoTick. A NoTick response falls
        // through and is processed like data, while an unknown or other code is logged and returns
        // null.
        if (!DjHelper.isNullOrEmpty(packet.m_err)) {
            ResponseCode code = ResponseCode.fromValue(packet.m_err);
            if (code == null || code != ResponseCode.NoTick) {
                logger.error("setTick Error {}[{}]", packet.m_msg, packet.m_err);
                return null;
            }
        }
        TickUpdatePacket.Data data = packet.m_data;
        if (data == null) {
            return null;
        }
        TickUpdatePacket.Tick row = data.m_tick;
        if (row == null) {
            return null;
        }
        // getSelect returns whichever of m_time or m_nontime is in use, and the identity check
        // below picks the branch; anything other than m_time is handled as a non-time tick.
        Object o = row.getSelect();
        if (o == null) {
            return null;
        }
        TickCache record;
        if (o == row.m_time) {
            TickUpdatePacket.TimeTick time = row.m_time;
            QuoteDataType tickId = QuoteDataType.fromValue(time.m_tick);
            // The cache is created on first use of a tick type and reused afterward, so later
            // packets for the same type accumulate in one TickCache.
            record = mTickMap.get(tickId);
            if (record == null) {
                record = new TickCache(tickId);
                mTickMap.put(tickId, record);
            }
            record.updateTimeTick(time);
        } else {
            TickUpdatePacket.NonTimeTick nonTime = row.m_nontime;
            QuoteDataType tickId = QuoteDataType.fromValue(nonTime.m_tick);
            record = mTickMap.get(tickId);
            if (record == null) {
                record = new TickCache(tickId);
                mTickMap.put(tickId, record);
            }
            record.updateNonTimeTick(nonTime);
        }
        return record;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 歷史報價資料
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public TickCache setTickHist(SymbolId sid, TickHistUpdatePacket packet) {
        TickHistUpdatePacket.Data data = packet.m_data;
        if (data == null) return null;

        int type = data.m_tick;
        int tdate = data.m_tdate;
        int first = data.m_first;
        int last = data.m_last;
        int start = data.m_start;
        int end = data.m_end;
        return null;
    }

    // 單日個股明細歷史交易資料
    public void updateTick(QuoteSeries series, int firstin, int endin) {
        // Looks up the cache by the series' tick id; when none exists yet, the series is left
        // unchanged.
        TickCache record = mTickMap.get(series.mTickID);
        if (record != null) {
            record.copyRecordsTo(series, firstin, endin);
        }
    }

    /**
     * Same lookup as updateTick, but returns the pair produced by copyRecordsInRange, or null when
     * the tick type has no cache.
     */
    public Pair2<Integer, Integer> queryTick(QuoteSeries series, int firstin, int endin) {
        TickCache record = mTickMap.get(series.mTickID);
        if (record != null) {
            return record.copyRecordsInRange(series, firstin, endin);
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Min Tick
    /////////////////////////////////////////////////////////////////////////////////
    private ConcurrentSkipListMap<FreqType, TickCache> getMinTickMap(MinTickType minType) {
        // Close selects the L map, OHLC the K map and L2 the L2 map. Any other value is logged and
        // yields null, which callers treat as nothing to do.
        ConcurrentSkipListMap<FreqType, TickCache> dataMap = null;
        switch (minType) {
            case Close:
                dataMap = mMinTickLMap;
                break;
            case OHLC:
                dataMap = mMinTickKMap;
                break;
            case L2:
                dataMap = mMinTickL2Map;
                break;
            default:
                logger.error("cannot find data map {}", minType);
                return null;
        }
        return dataMap;
    }

    // 單日個股明細歷史交易資料
    public void updateMinTick(QuoteSeries series, int firstin, int endin) {
        // Picks the family by series.mMinType and the cache by series.mFreqType; a missing family
        // or frequency leaves the series untouched.
        ConcurrentSkipListMap<FreqType, TickCache> dataMap = getMinTickMap(series.mMinType);
        if (dataMap == null) return;
        TickCache record = dataMap.get(series.mFreqType);
        if (record != null) {
            record.copyRecordsLimited(series, firstin, endin);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Min Tick
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public TickCache setMinTick(SymbolId sid, MinTickUpdatePacket packet) {
        // Unlike setTick, any non-empty error code rejects the packet here, with no NoTick
        // exception.
        if (!DjHelper.isNullOrEmpty(packet.m_err)) {
            logger.error("{}[{}]", packet.m_msg, packet.m_err);
            return null;
        }
        MinTickUpdatePacket.Data data = packet.m_data;
        if (data == null) {
            return null;
        }
        // Packet fields arrive as raw values; an unknown min-tick type is logged and dropped
        // before any map is touched.
        MinTickType mtype = MinTickType.fromValue(packet.m_mtype);
        if (mtype == null) {
            logger.error("cannot find MinTickType {}", packet.m_mtype);
            return null;
        }
        ConcurrentSkipListMap<FreqType, TickCache> dataMap = getMinTickMap(mtype);
        if (dataMap == null) {
            logger.error("getMinTickMap {} null", mtype);
            return null;
        }

        FreqType freq = FreqType.fromValue(packet.m_freq);
        TickCache record = dataMap.get(freq);
        if (record == null) {
            // A new cache records both its frequency and its min-tick type.
            record = new TickCache(freq, mtype);
            dataMap.put(freq, record);
        }
        record.updateMinTick(data);
        return record;
    }

    /**
     * A non-null quoteType removes from the tick map and ignores freq and minTickType. Otherwise
     * the family named by minTickType loses its entry for freq. The removed cache is closed, and
     * an IOException from closing is only printed.
     */
    public void removeTick(QuoteDataType quoteType, FreqType freq, MinTickType minTickType) {
        TickCache cache = null;
        if (quoteType != null) {
            cache = mTickMap.remove(quoteType);
        } else {
            ConcurrentSkipListMap<FreqType, TickCache> dataMap = getMinTickMap(minTickType);
            if (dataMap != null) {
                cache = dataMap.remove(freq);
            }
        }
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //      個股成交量價資料
    /////////////////////////////////////////////////////////////////////////////////
    public synchronized void setPvh(PVHUpdatePacket packet) {
        // The steps run as copy, fill, then assign. Readers calling getPvhItem keep the previous
        // reference until the filled state is assigned to the volatile field. Synchronized keeps
        // two writers from starting from the same old state and losing one update.
        PvhState state = mPvhItem.copy();
        fillPvh(state, packet);
        mPvhItem = state;
    }

    /**
     * A null packet, omitted data or a missing data body leaves state untouched. Otherwise scale
     * factor, trade date and server count are overwritten, and entries from the flat list are
     * added to mPvhMap keyed by price.
     */
    public void fillPvh(PvhState state, PVHUpdatePacket packet) {
        if (packet == null) {
            return;
        }
        if (packet.m_omit_data) {
            return;
        }
        if (packet.m_data == null) {
            return;
        }
        if (!packet.m_data.m_omit_ls) {
            // The scaling factor falls back to 1 when the packet omits it.
            state.mScalingFactor = packet.m_data.m_ls;
        } else {
            state.mScalingFactor = 1;
        }
        state.mTDate = packet.m_data.m_tdate;
        state.mServerCount = packet.m_count;
        // Odd-lot columns are read only when they are not flagged as omitted and m_odd is
        // non-zero; this choice sets the stride through the list.
        boolean omitOdd = packet.m_data.m_omit_odd || (packet.m_data.m_odd == 0);
        // The list is flat: each price takes 4 entries, or 7 with odd-lot columns. For example,
        // with odd-lot columns a 14-entry list gives i = 0 then 7, producing two items keyed by
        // entries 0 and 7.
        for (int i = 0; i < packet.m_data.m_list.size(); ) {
            // priceTitle reads the same entry that becomes mPrice, before i advances, and serves
            // as the map key; an existing key is replaced.
            String priceTitle = packet.m_data.m_list.get(i);
            PvhItem item = new PvhItem();
            item.mPrice = packet.m_data.m_list.get(i++);
            item.mInVolume = packet.m_data.m_list.get(i++);
            item.mOutVolume = packet.m_data.m_list.get(i++);
            item.mAvgVolume = packet.m_data.m_list.get(i++);
            if (!omitOdd) {
                item.mOddInVolume = packet.m_data.m_list.get(i++);
                item.mOddOutVolume = packet.m_data.m_list.get(i++);
                item.mOddAvgVolume = packet.m_data.m_list.get(i++);
            }
            state.mPvhMap.put(priceTitle, item);
        }
    }

    public PvhState getPvhItem() {
        return mPvhItem;
    }

    /**
     * Uses the same copy-then-assign pattern as setPvh, so readers keep the old reference until
     * the reset copy is assigned.
     */
    public synchronized void resetPvh() {
        PvhState state = mPvhItem.copy();
        state.reset();
        mPvhItem = state;
    }

    /**
     * Applies the sun-rise packet to the header and to every tick and min-tick cache, then publishes
     * a reset copy of the price-volume state.
     */
    public void onSunRise(SunRisePacket packet) {
        mHeader.applySunRise(packet);
        // Iteration over the concurrent maps is weakly consistent, so a cache added while this
        // runs may or may not receive the packet.
        for (TickCache table : mTickMap.values()) {
            table.updateSunRise(packet);
        }
        for (TickCache table : mMinTickLMap.values()) {
            table.updateSunRise(packet);
        }
        for (TickCache table : mMinTickL2Map.values()) {
            table.updateSunRise(packet);
        }
        for (TickCache table : mMinTickKMap.values()) {
            table.updateSunRise(packet);
        }
        // The price-volume reset runs last, after every cache present during the loops has been
        // given the packet.
        resetPvh();
    }

}
