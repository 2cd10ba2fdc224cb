/*
 * Holds the trading-related attributes of one symbol, copied field by field from a StockDetail, so
 * each getter returns the stored value rather than querying the detail again. The two lighter
 * constructors fill only the id, or the id plus the display id, name, type codes, state and
 * exchange id. They leave other strings null, numbers 0 and getDetail null. SymbolInfoWrapper
 * builds instances from a StockDetail only once the detail reports a market type.
 */
package com.garnebex.djcoretrade.dataagent.symbolInfo;

import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.util.DjHelper;

/**
 * Snapshot of a StockDetail taken at construction.
 */
public class TradeSymbolInfo implements SymbolInfo {
    /**
     * The detail passed to the full constructor and returned by getDetail; null for the other
     * constructors.
     */
    protected StockDetail mISymbolInfo;

    protected String dbID;
    protected String name;
    protected String displayId;
    protected String orgId;
    protected String orgName;
    protected int st;
    protected int sst;
    protected int dp;
    protected int sp;
    protected String exch;
    protected int exchId;
    protected int orgExch;
    protected int state;
    protected String year;
    protected String month;
    protected String shortPeriod;
    protected String exercise;
    protected String optType;
    protected OptionKey gType;
    protected long endDate;
    protected String lotSize;

    protected String mTradeID;
    /**
     * Built by formatMonthId, for example "2024/3W1", or empty.
     */
    protected String mMonthID;

    /**
     * Only the id is set; every other field keeps its Java default.
     */
    public TradeSymbolInfo(String key) {
        dbID = key;
    }

    /**
     * A symbol known only by its ids and codes, without quote details (getDetail() is null).
     */
    public TradeSymbolInfo(String key, String displayId, String name, int st, int sst, int state, int exchId) {
        this(key);
        this.displayId = displayId;
        this.name = name;
        this.st = st;
        this.sst = sst;
        this.state = state;
        this.exchId = exchId;
    }

    /**
     * symbolInfo, its getMarketType() and its getMarket() must be non-null, since each is
     * dereferenced here.
     */
    public TradeSymbolInfo(StockDetail symbolInfo) {
        this.mISymbolInfo = symbolInfo;
        dbID = symbolInfo.getCode();
        mTradeID = symbolInfo.getTradeId();
        name = symbolInfo.getName();
        displayId = symbolInfo.getDisplayName();
        orgId = symbolInfo.getOrgId();
        orgName = symbolInfo.getOrgName();
        // st stores the version code of the market type, which is also what getMarket returns.
        st = symbolInfo.getMarketType().getVersionCode();
        sst = symbolInfo.getSubSymbolType();
        sp = symbolInfo.getSpreadType();
        dp = symbolInfo.getPrecision();
        // 0 when valid, -1 otherwise. getTradingState() returns this value.
        state = symbolInfo.isValid() ? 0 : -1;
        // exch is always empty from this constructor, and orgExch is not assigned by any
        // constructor.
        exch = "";
        exchId = symbolInfo.getMarket().getID();
        mMonthID = formatMonthId(symbolInfo);
        // Year and month are always decimal strings, "0" when unset, whereas mMonthID is empty in
        // that case.
        year = String.format("%d", symbolInfo.getYear());
        month = String.format("%d", symbolInfo.getMonth());
        shortPeriod = symbolInfo.getShortPeriod();
        // The exercise price as text, converted by DjHelper.floatToString.
        exercise = DjHelper.floatToString(symbolInfo.getExercisePrice());
        optType = symbolInfo.getOptionType();
        gType = symbolInfo.getSubInfo();
        // endDate is the end date's time value, or 0 when there is none.
        if (symbolInfo.getEndDate() != null) {
            endDate = symbolInfo.getEndDate().getTime();
        } else {
            endDate = 0;
        }
        // lotSize holds getFlags() written as a decimal string, so 100 becomes "100".
        lotSize = String.format("%d", symbolInfo.getFlags());
    }

    /**
     * Empty unless both the year and the month are non-zero. For example, 2024 and 3 with a
     * short period of "W1" give "2024/3W1".
     */
    private String formatMonthId(StockDetail detail) {
        int y = detail.getYear();
        int d = detail.getMonth();
        String id = "";
        if (y != 0 && d != 0) {
            // The short period is appended as is; a null one is printed as the text null by %s.
            id = String.format("%d/%d%s", y, d, detail.getShortPeriod());
        }
        return id;
    }

    @Override
    public int getTradingState() {
        return state;
    }

    @Override
    public String getSymbolId() {
        return dbID;
    }

    @Override
    public String getSymbolName() {
        return name;
    }

    @Override
    public int getMarketType() {
        return st;
    }

    @Override
    public int getSubType() {
        return sst;
    }

    @Override
    public int getExchangeID() {
        // The exchange id taken from getMarket().
        return exchId;
    }

    /**
     * The market (quote type) code, the same value getMarketType returns.
     */
    public int getMarket() {
        return st;
    }

    public String getTradeID() {
        return mTradeID;
    }

    /**
     * The contract period, for example "2024/3W1"; empty when the detail has no year or month.
     */
    public String getSymbolPeriod() {
        return mMonthID;
    }

    @Override
    public String getDisplaySymbolId() {
        return displayId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * The spread type copied from getSpreadType().
     */
    public int getSp() {
        return sp;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getShortPeriod() {
        return shortPeriod;
    }

    public String getExercise() {
        return exercise;
    }

    public String getOptType() {
        return optType;
    }

    public OptionKey getGType() {
        return gType;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getLotSize() {
        return lotSize;
    }

    /**
     * The precision copied from getPrecision().
     */
    public int getDp() {
        return dp;
    }

    @Override
    public StockDetail getDetail() {
        return mISymbolInfo;
    }

    @Override
    public String toString() {
        // Lists every field, including exch and orgExch, which have no getter.
        String result = String.format("SupperSymbolInfo, dbID = %s, name = %s, displayId = %s, orgId = %s, " +
                        "orgName = %s, state = %d, st = %d, sst =%d dp = %d, sp = %d, exch = %s, exchId = %d, " +
                        "orgExch = %d, year = %s, month = %s, shortPeriod = %s, exercise = %s, optType = %s, " +
                        "gType = %s, endDate = %d, lotSize = %s, monthID = %s, tradeID = %s",
                dbID,
                name,
                displayId,
                orgId,
                orgName,
                state,
                st,
                sst,
                dp,
                sp,
                exch,
                exchId,
                orgExch,
                year,
                month,
                shortPeriod,
                exercise,
                optType,
                gType,
                endDate,
                lotSize,
                mMonthID,
                mTradeID);
        return result;
    }
}
