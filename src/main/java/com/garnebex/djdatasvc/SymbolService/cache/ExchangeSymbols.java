/*
 * Holds one exchange's settings and a concurrent map from symbol string to its SymbolData.
 * loadExchange copies the exchange record's code, name, numeric flags and adjust setting, then
 * passes its trade-time string to parseTradeTime. Symbols are registered with addSymbolData and
 * fetched with getSymbolData, and close empties the trade-time list and closes every SymbolData
 * before clearing the map.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirExchType;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

public class ExchangeSymbols implements Closeable {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ExchangeSymbols.class);

    public Exchange mID = null;
    public String mName = "";
    public int mFlagA = -1;
    public int mFlagT = -1;
    public int mFlagQ = -1;
    public int mAdjustData = -1;
    public List<Pair2<Date, Date>> mTradeTime = new ArrayList<>(1);
    public ConcurrentHashMap<String, SymbolData> mSymbolDataMap = new ConcurrentHashMap<>(1511);


    public ExchangeSymbols() {
    }

    @Override
    public void close() throws IOException {
        mTradeTime.clear();

        for (SymbolData value : mSymbolDataMap.values()) {
            value.close();
        }
        mSymbolDataMap.clear();
    }

    public void loadExchange(EDirExchType exch) {
        mID = Exchange.fromName(exch.mCode);
        mName = exch.mName;
        // The alert, trade and quote flags arrive as strings. Integer.parseInt throws
        // NumberFormatException on a non-numeric value, and any fields assigned before that point
        // keep their new values.
        mFlagA = Integer.parseInt(exch.mAlert);
        mFlagT = Integer.parseInt(exch.mTrade);
        mFlagQ = Integer.parseInt(exch.mQuote);
        mAdjustData = exch.mAdjustData;
        parseTradeTime(exch.mTradeTime);
    }

    /**
     * Ranges are separated by ';', so "a;b" gives two calls to SymbolInfo.parseTradeTime. A range
     * it returns null for is dropped. Results are appended to mTradeTime, so a second load adds to
     * the earlier ranges instead of replacing them.
     */
    public void parseTradeTime(String tt) {
        String[] lines = tt.split(";");
        for (String rng : lines) {
            Pair2<Date, Date> r = SymbolInfo.parseTradeTime(rng);
            if (r != null) {
                mTradeTime.add(r);
            }
        }
    }

    public SymbolData getSymbolData(String id) {
        return mSymbolDataMap.get(id);
    }

    /**
     * Replaces any entry already stored under that symbol; the returned instance is the one now in
     * the map.
     */
    public SymbolData addSymbolData(String symbol) {
        SymbolData mgr = new SymbolData();
        mSymbolDataMap.put(symbol, mgr);
        return mgr;
    }

}
