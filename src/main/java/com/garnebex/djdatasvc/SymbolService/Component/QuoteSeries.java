/*
 * Holds one symbol's quote records keyed by an integer in a sorted map, along with trading and
 * business date triples and the high and low extremes seen so far. One constructor builds a tick
 * series for a given data type; the other builds a frequency series whose data type is always
 * Price. Readers go through the Tick interface, whose accessors return 0 or null when the map is
 * empty. Writers fill mRecords directly and call setExtremeInfo and the date setters.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.util.DjHelper;

import dj.util.Triple;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteSeries  extends SymbolBase implements Tick, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(QuoteSeries.class);
    String mBaseID;
    Exchange mExchID;
    public Triple<Integer,Integer,Integer> mHighInfo = null;
    public Triple<Integer,Integer,Integer> mLowInfo = null;

    Triple<Integer,Integer,Integer> mTDate = null;
    Triple<Integer,Integer,Integer> mBDate = null;

    Boolean mIsTimeTick = null;//是否為時間型別ticks
    /**
     * The map is sorted by key, so getFirstKey and getLastKey return the smallest and largest
     * keys.
     */
    public TreeMap<Integer, SparseObjectCache> mRecords = new TreeMap<>();
    MarketType mST;
    int mSST;
    public QuoteDataType mTickID;
    public FreqType mFreqType;
    public MinTickType mMinType;

    public QuoteSeries(String baseID, Exchange exchID, MarketType st, int sst, QuoteDataType tickID) {
        this.mBaseID = baseID;
        this.mExchID = exchID;
        this.mST = st;
        this.mSST = sst;
        this.mTickID = tickID;
        mFreqType = null;
        mMinType = null;
    }
    /**
     * Frequency series: the tick type is fixed to Price and the frequency and minute types are
     * set, where the other constructor leaves them null.
     */
    public QuoteSeries(String baseID, Exchange exchID, MarketType st, int sst, FreqType type, MinTickType min) {
        this.mBaseID = baseID;
        this.mExchID = exchID;
        this.mST = st;
        this.mSST = sst;
        this.mTickID = QuoteDataType.Price;
        mFreqType = type;
        mMinType = min;
    }
    public String getBaseID() { return mBaseID; }
    public Exchange getExchID() { return mExchID; }
    public void setIsTimeTick(Boolean bIsTimeTick){ mIsTimeTick = bIsTimeTick; }

    /**
     * Converts the trading date triple with DjHelper.tripleToInt; mTDate stays null until setTDate
     * receives a non-null triple.
     */
    public int getTDateCount() { return DjHelper.tripleToInt(mTDate); }

    /**
     * Resets the extremes and the records but keeps the dates, base id and type settings.
     */
    public void clearRecords() { mHighInfo = null; mLowInfo = null; mRecords.clear(); }

    @Override
    public Triple<Integer,Integer,Integer> getTDate() {
        return mTDate;
    }

    @Override
    public Triple<Integer,Integer,Integer> getBDate() {
        return mBDate;
    }

    /**
     * Stores a new triple holding the same three values; a null argument keeps the current date.
     */
    public void setTDate(Triple<Integer,Integer,Integer> t) {
        if( t != null )
            mTDate = new Triple<>(t.get1(), t.get2(), t.get3());
    }

    public void setBDate(Triple<Integer,Integer,Integer> t) {
        if( t != null )
            mBDate = new Triple<>(t.get1(), t.get2(), t.get3());
    }

    /**
     * Empties the records only; the extremes and dates stay as they were.
     */
    @Override
    public void close() throws IOException {

            mRecords.clear();
    }

    @Override
    public QuoteDataType getTickID() { return mTickID; }
    @Override
    public FreqType getFreqType() {
        return mFreqType;
    }
    @Override
    public MinTickType getMinType() { return mMinType; }
    @Override
    public int getRecordCount() { return mRecords.size(); }
    @Override
    public int getFirstKey() { return (mRecords.size() <= 0)? 0 : mRecords.firstKey();  }
    @Override
    public int getLastKey() { return (mRecords.size() <= 0)? 0 : mRecords.lastKey();  }
    /**
     * idx is a map key, not a position: getRecord(getFirstKey()) returns the first record, and a
     * key with no entry gives null.
     */
    @Override
    public QuoteData getRecord(int idx) {
        return (mRecords.size() <= 0)? null : mRecords.get(idx);
    }

    /**
     * Read by getFieldDef; the declaration has no initializer, so it is null until assigned.
     */
    public ArrayList<Integer> mFieldDef;
    @Override
    public ArrayList<Integer> getFieldDef() { return mFieldDef;    }

    @Override
    public Triple<Integer,Integer,Integer> getHighInfo() { return mHighInfo;    }

    @Override
    public Triple<Integer,Integer,Integer> getLowInfo() { return mLowInfo; }

    /**
     * Each extreme is stored as (price, time, index). Example: a stored high of (105, 930, 4)
     * followed by setExtremeInfo(105, 931, 5, true) is replaced, because the time differs.
     */
    public void setExtremeInfo(Integer price, Integer time, Integer index, boolean isHigh) {
        if(isHigh) {
            // Integer values are compared by value. A change in index alone never replaces the
            // stored triple.
            if(mHighInfo == null || !Objects.equals(mHighInfo.get2(), time) || !Objects.equals(mHighInfo.get1(), price))
                mHighInfo = new Triple<>(price, time, index);
        }
        else {
            if(mLowInfo == null || !Objects.equals(mLowInfo.get2(), time) || !Objects.equals(mLowInfo.get1(), price))
                mLowInfo = new Triple<>(price, time, index);
        }
    }
}
