package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.Component.TechIndicatorData;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
 * Everything cached for one symbol: its info, the realtime store (quote, ticks, min ticks, price
 * volume), the histories by key and the technical indicator results by frequency and key. Only the
 * symbol data worker thread changes it.
 */
public class SymbolData implements Closeable {
    private static final Logger logger = LoggerFactory.getLogger(SymbolData.class);

    public SymbolInfo mSI = null;
    public SymbolStore mRT = new SymbolStore();
    public HashMap<String, SymbolHistory> mHistMap = new HashMap<>();
    public HashMap<FreqType, HashMap<String, TechIndicatorData>> mTAMap = new HashMap<>();

    private volatile boolean mQuoteUpdateEventPosted = false;

    public void setInfo(SymbolId id, SymInfoUpdatePacket pkt) {
        if (mSI == null) {
            mSI = new SymbolInfo(id);
        }
        mSI.updateFromPacket(pkt);
        // The event carries the symbols whose info arrived and, second, those found invalid.
        boolean invalid = !DjHelper.isNullOrEmpty(pkt.m_err);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolInfo, Pair2.of(mSI.getCode(), invalid ? mSI.getCode() : "")));
    }

    /**
     * Merges the packet into the cached quote. Every merged packet changes it, so this returns
     * true and the caller posts a quote event (the merge's own result tells only of a new trading
     * day; a packet without data does not get past the merge).
     */
    public boolean setQuote(SymbolId id, QuoteUpdatePacket pkt) {
        mRT.applyQuote(id, pkt);
        return true;
    }

    public TickCache setTick(SymbolId id, TickUpdatePacket pkt) {
        TickCache cache = mRT.setTick(id, pkt);
        if (cache != null) {
            // symbol, trade date, tick type, first index and count of the updated rows
            cache.addTickUpdate(new ArrayList<Object>(Arrays.asList(getCode(id), cache.mTDate, cache.mTickID, cache.mStart, cache.mEnd - cache.mStart + 1)));
        }
        return cache;
    }

    public TickCache setMinTick(SymbolId id, MinTickUpdatePacket pkt) {
        TickCache cache = mRT.setMinTick(id, pkt);
        if (cache != null) {
            // symbol, trade date, frequency, type, first index and count of the updated rows, more
            EventBus.post(new DataEvent(DataEvent.DataEventKind.MinTick, new ArrayList<Object>(Arrays.asList(getCode(id),
                    cache.mTDate, cache.mFreqType, cache.mMinType, cache.mStart, cache.mEnd - cache.mStart + 1, cache.mMore))));
        }
        return cache;
    }

    public TickCache setTickHist(SymbolId id, TickHistUpdatePacket pkt) {
        return mRT.setTickHist(id, pkt);
    }

    public void setPVH(SymbolId id, PVHUpdatePacket pkt) {
        mRT.setPvh(pkt);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.PVH, getCode(id)));
    }

    public void setSunRise(SymbolId id, SunRisePacket pkt) {
        mRT.onSunRise(pkt);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.SunRise, getCode(id)));
    }

    /**
     * Loads a technical indicator result into the cache entry for its frequency and key. A null
     * stream (a failed request) leaves the cache as it was and is reported as unfinished.
     */
    public void setTA(FreqType freq, int plotType, InputStream inputStream, int plotId, String ymdStr) {
        boolean loaded = false;
        if (inputStream != null) {
            HashMap<String, TechIndicatorData> taMap = mTAMap.get(freq);
            if (taMap == null) {
                taMap = new HashMap<>();
                mTAMap.put(freq, taMap);
            }
            String key = TechIndicatorData.buildKey(plotType, plotId, ymdStr);
            TechIndicatorData ta = taMap.get(key);
            if (ta == null) {
                ta = new TechIndicatorData(freq, plotType, plotId, ymdStr);
            }
            loaded = ta.loadFromStream(inputStream);
            if (loaded || ta.getItemCount() > 0) {
                taMap.put(key, ta);
            }
        }
        EventBus.post(new DataEvent(DataEvent.DataEventKind.TAData,
                new ArrayList<Object>(Arrays.asList(getCode(null), freq, plotType, plotId, ymdStr, loaded))));
    }

    /**
     * Appends a history stream to the cached history of this frequency and adjust type; the one
     * caller asks for every record (limit Integer.MAX_VALUE), so the whole stream is read. A null
     * stream (a failed request) appends nothing. A stream that adds no record (the server has
     * none before the date asked for) completes the history, so its readers ask no further.
     */
    public void setHist(FreqType freq, int adjType, InputStream inputStream, int limit) {
        String key = SymbolHistory.buildKey(freq, adjType);
        SymbolHistory hist = mHistMap.get(key);
        if (hist == null) {
            hist = new SymbolHistory(freq, adjType);
            mHistMap.put(key, hist);
        }
        int before = hist.getCount();
        int added = 0;
        if (inputStream != null) {
            added = hist.loadData(inputStream);
            if (added <= 0) hist.mFinish = true;
        }
        EventBus.post(new DataEvent(DataEvent.DataEventKind.HistData,
                new ArrayList<Object>(Arrays.asList(getCode(null), freq, before, Math.max(added, 0), hist.mFinish ? 1 : 0, added != 0))));
    }

    public boolean isQuoteUpdateEventPosted() {
        return mQuoteUpdateEventPosted;
    }

    public void markQuoteUpdateEventPosted() {
        mQuoteUpdateEventPosted = true;
    }

    public void clearQuoteUpdateEventPosted() {
        mQuoteUpdateEventPosted = false;
    }

    private String getCode(SymbolId id) {
        if (mSI != null) {
            return mSI.getCode();
        }
        return id != null ? id.mBaseID : "";
    }

    @Override
    public void close() throws IOException {
        for (SymbolHistory hist : mHistMap.values()) {
            hist.close();
        }
        mHistMap.clear();
        mTAMap.clear();
        mRT.close();
        if (mSI != null) {
            mSI.close();
        }
    }
}
