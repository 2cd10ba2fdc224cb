/*
 * Hands out one object per kind of data about the symbol and takes it back again. getMarketData,
 * getTick, getMinTick, createSeries, createTechIndicator, fetchQuotable and getPvhData each have a
 * matching release or close call, and the update and request calls take the object so handed out.
 * Only the quote, ticks, minute ticks and histogram have ref calls. The default methods at the end
 * forward to the abstract ones under other names, except isReady and isValid, which read the
 * StockDetail.
 */
package com.garnebex.djcore.data.model;

import java.io.Closeable;

/**
 * A held reference to one symbol of the quote service: its quote, ticks, minute ticks, series,
 * indicators and price-volume histogram. Each ref* needs its unref*; close() releases the rest.
 */
public interface SymbolKey extends Closeable
{
    boolean matchesSymbol(String symbolID);
    boolean hasMarketType();
    StockDetail getStockDetail();
    /** Takes the symbol's latest info from the quote service. */
    void refresh();
    void refQuote();
    void unrefQuote();
    void notifyCHHost();
    MarketData getMarketData();
    void releaseQuote(MarketData data);
    void updateQuote(MarketData data);
    /**
     * unrefTick takes only the type, so a tick reference is given up by naming the same type
     * passed here, whatever maxTickSize was.
     */
    void refTick(QuoteDataType type, int maxTickSize);
    void unrefTick(QuoteDataType type);
    Tick getTick(QuoteDataType type);
    void releaseTick(Tick d);
    void updateTick(Tick d, int start, int end);
    void requestTickHistory(Tick d, int start, int end);
    void forceTickHistory(Tick d, int start, int end);
    /**
     * Minute-tick references are named by frequency and kind together, so unrefMinTick must be
     * given the same pair.
     */
    void refMinTick(FreqType freqType, MinTickType minTickType);
    void unrefMinTick(FreqType freqType, MinTickType minTickType);
    Tick getMinTick(FreqType freqType, MinTickType minTickType);
    void releaseMinTick(Tick d);
    void updateMinTick(Tick d, int start, int end);
    Series createSeries(FreqType freq);
    void releaseHist(Series series);
    void updateHist(Series series);
    void requestHist(Series series);
    TechIndicator createTechIndicator(FreqType freq, int indicator, int listIndex, String parameters);
    void releaseTechIndicator(TechIndicator indicator);
    void updateTechIndicator(TechIndicator indicator);
    Quotable fetchQuotable(String account, MarketType marketType, int type);
    void closeQuotable(Quotable data);
    void attachQuotable(Quotable data);
    void refPvh();
    void unrefPvh();
    void requestPvh(PvhData data);
    PvhData getPvhData();
    void updatePvh(PvhData data);
    void closePvhData(PvhData data);

    /*
     * The same calls under the names the modes use.
     */
    default StockDetail getSymbolInfo() { return getStockDetail(); }
    default StockDetail getDetail() { return getStockDetail(); }
    default boolean matches(String symbolID) { return matchesSymbol(symbolID); }
    default boolean isSameSymbol(String symbolID) { return matchesSymbol(symbolID); }
    default boolean containsSymbol(String symbolID) { return matchesSymbol(symbolID); }
    /** The symbol's info has arrived from the quote service. */
    default boolean isReady() {
        // A key whose StockDetail is still null reads as not ready instead of throwing, and the
        // aliases below behave the same.
        StockDetail detail = getStockDetail();
        return detail != null && detail.isReady();
    }
    default boolean isInfoReady() { return isReady(); }
    default boolean isDataReady() { return isReady(); }
    default boolean isSymbol(String symbolID) { return matchesSymbol(symbolID); }
    default void load() { refresh(); }
    default void reload() { refresh(); }
    default void loadStock() { refresh(); }
    default MarketData getQuote() { return getMarketData(); }
    /**
     * Despite the name, nothing is created here: it returns what getTick returns for the type.
     */
    default Tick createTick(QuoteDataType type) { return getTick(type); }
    default void addTickRef(QuoteDataType type, int maxTickSize) { refTick(type, maxTickSize); }
    default Tick createMinTick(FreqType freqType, MinTickType type) { return getMinTick(freqType, type); }
    default void addMinTickRef(FreqType freqType, MinTickType type) { refMinTick(freqType, type); }
    default Series createHist(FreqType freq) { return createSeries(freq); }
    default void addPvhRef() { refPvh(); }
    default void removePvhRef() { unrefPvh(); }
    /** The quote service knows the symbol. */
    default boolean isValid() {
        // As in isReady, a null StockDetail gives false, so here a symbol without its detail looks
        // the same as one the service does not know.
        StockDetail detail = getStockDetail();
        return detail != null && detail.isValid();
    }
}
