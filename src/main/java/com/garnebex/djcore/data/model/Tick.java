/*
 * Rows of a symbol's tick or minute-tick series are QuoteData records fetched by index, and
 * getFieldDef lists field ids as integers. getTickID names the tick kind, while getFreqType and
 * getMinType describe a minute-tick series. The default methods at the end only forward to these
 * under other names.
 */
package com.garnebex.djcore.data.model;

import dj.util.Triple;
import java.util.ArrayList;

/**
 * A tick or minute-tick series of a symbol.
 */
public interface Tick
{
    Triple<Integer,Integer,Integer> getTDate();
    Triple<Integer,Integer,Integer> getBDate();
    QuoteDataType getTickID();
    FreqType getFreqType();
    MinTickType getMinType();
    int getRecordCount();
    int getFirstKey();
    int getLastKey();
    QuoteData getRecord(int idx);
    ArrayList<Integer> getFieldDef();
    Triple<Integer,Integer,Integer> getHighInfo();
    Triple<Integer,Integer,Integer> getLowInfo();

    /*
     * The same calls under the names the modes use: the rows run from getFirstKey to
     * getLastKey.
     */
    default int getStartIndex() { return getFirstKey(); }
    default int getEndIndex() { return getLastKey(); }
    default int getStart() { return getFirstKey(); }
    default int getEnd() { return getLastKey(); }
    /**
     * getCount and getRowCount give getRecordCount, not a span computed from getFirstKey and
     * getLastKey.
     */
    default int getCount() { return getRecordCount(); }
    default int getRowCount() { return getRecordCount(); }
    /**
     * getItem, getData, getRow and getQuoteData all pass idx straight to getRecord, so they take
     * exactly the index getRecord does.
     */
    default QuoteData getItem(int idx) { return getRecord(idx); }
    default QuoteData getData(int idx) { return getRecord(idx); }
    default QuoteData getRow(int idx) { return getRecord(idx); }
    default QuoteData getQuoteData(int idx) { return getRecord(idx); }
    default MinTickType getMinTickType() { return getMinType(); }
    default QuoteDataType getTickId() { return getTickID(); }
    default ArrayList<Integer> getFieldIds() { return getFieldDef(); }
}
