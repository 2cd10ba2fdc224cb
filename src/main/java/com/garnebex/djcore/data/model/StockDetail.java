package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.Pair2;

import java.util.Date;
import java.util.List;

/**
 * The full read-only detail of one instrument, covering identity, trading rules, session times and
 * the latest prices.
 */
public interface StockDetail {
    int getPrecision();
    int getVolumeUnit();
    int getFlags();
    String getOrgId();
    int getSubType();
    int getLotSize();
    int getSessionCount();

    /**
     * Tick size, contract multiplier and reference ratio are returned as floats.
     */
    float getTickSize();
    float getContractMultiplier();
    float getReferenceRatio();

    String getOptionType();
    String getExchange();
    String getOptionGroupId();
    default String getSymbolId() { return getCode(); }
    default String getSymbolCode() { return getCode(); }
    String getSecondaryName();
    String getEnglishName();
    String getMarketCode();
    String getBoardCode();
    String getIsin();
    String getListingDate();
    String getUpdateTime();
    String getTimeZone();
    String getDescription();
    String getRemark();

    /**
     * Ids of the related warrant and stock-future groups.
     */
    String getWarrantGroupId();
    String getStockFutureGroupId();

    /**
     * The period prices are Number, so callers must choose the numeric conversion
     * themselves.
     */
    Number getLastWeekPrice();
    Number getLastMonthPrice();
    Number getLastThreeMonthPrice();
    Number getLastSixMonthPrice();
    Number getLastYearPrice();
    Number getThisYearPrice();

    /** The symbol's info packet has arrived. */
    boolean isReady();
    boolean isForeign();
    /** A market type has been set, i.e. the symbol's info has been filled. */
    boolean hasMarketType();
    /** The info packet named a known symbol. */
    boolean isValid();
    /** The symbol's exchange takes alerts (its directory entry's Alert flag). */
    boolean isAlertSupported();

    String getSector();
    String getEtfNetWorthSymbols();

    PriceInfo getPriceInfo();
    MarketInfo getMarketInfo();
    ProductInfo getProductInfo();

    /**
     * Each pair holds the bounds of one trading session.
     */
    List<Pair2<Date, Date>> getTradingSessions();
    Date getOpenTime();
    Date getCloseTime();

    /**
     * Identity, market and quote state, as the quote service's symbol info gives them.
     */
    String getCode();
    String getDisplayName();
    Exchange getMarket();
    String getName();
    MarketType getMarketType();
    /** The sub type (sst). */
    int getSubSymbolType();
    int getSpreadType();
    String getPrimaryName();
    String getTradeId();
    List<Pair2<Date, Date>> getDateRanges();
    String getNote();
    float getChange();
    String getChangeText();
    float getPercent();
    Date getStartDate();
    String getShortPeriod();
    String getOrgName();
    int getYear();
    int getMonth();
    OptionKey getSubInfo();
    Date getEndDate();
    float getExercisePrice();
    String getMarketName();
    String getCompanyType();

    /*
     * The same attributes under the names the modes read them by: the market is getMarketType, the
     * exchange getMarket, the quote id (base.EXCH) getCode, the name getName.
     */
    default MarketType getSymbolType() { return getMarketType(); }
    default String getQuoteId() { return getCode(); }
    default String getQuoteID() { return getCode(); }
    default String getQuoteSymbolID() { return getCode(); }
    default String getQuoteSymbolId() { return getCode(); }
    default String getPrimaryQuoteID() { return getCode(); }
    default String getId() { return getCode(); }
    default Exchange getCategory() { return getMarket(); }
    default MarketType getCommodity() { return getMarketType(); }
    default int getSST() { return getSubSymbolType(); }
    /**
     * The contract month (getMonth, two digits) where the name ends with it, as in a futures
     * name followed by its month; "" otherwise (no contract month, or a name without it), so
     * removing it leaves such a name unchanged.
     */
    default String getNameSuffix() {
        int month = getMonth();
        String name = getName();
        if (month < 1 || month > 12 || name == null) {
            return "";
        }
        String suffix = String.format(java.util.Locale.US, "%02d", month);
        return name.endsWith(suffix) ? suffix : "";
    }
}
