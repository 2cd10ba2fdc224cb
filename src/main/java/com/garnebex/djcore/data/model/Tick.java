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
}
