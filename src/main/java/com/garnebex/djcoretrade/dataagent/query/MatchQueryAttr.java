/*
 * Reads a fixed set of text attributes from the attribute row of a match query model and keeps
 * them as public strings. parse resolves each attribute name to a column through
 * TradeSchemaHelper.getDataIndex for the given model name, then reads that column from the row.
 * toString formats the ten description fields for logging.
 */
package com.garnebex.djcoretrade.dataagent.query;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchQueryAttr {

    public MatchQueryAttr() {
    }

    /**
     * Attribute names that parse resolves to columns through getDataIndex, one for each public
     * string field below.
     */
    private static final String ATTR_ALL_LONG_DESC = "amtLongDesc";
    private static final String ATTR_ALL_SHORT_DESC = "amtShortDesc";
    private static final String ATTR_CASH_LONG_DESC = "amtLong0Desc";
    private static final String ATTR_CASH_SHORT_DESC = "amtShort0Desc";
    private static final String ATTR_MARGIN_LONG_LONG_DESC = "amtLong1Desc";
    private static final String ATTR_MARGIN_LONG_SHORT_DESC = "amtShort1Desc";
    private static final String ATTR_MARGIN_SHORT_LONG_DESC = "amtLong2Desc";
    private static final String ATTR_MARGIN_SHORT_SHORT_DESC = "amtShort2Desc";
    private static final String ATTR_BUY_QTY_DESC = "buyQtyDesc";
    private static final String ATTR_SELL_QTY_DESC = "sellQtyDesc";
    private static final String ATTR_COMM_LIST = "commList";
    private static final String ATTR_LAST_MODIFY_TIME = "lastModifyTime";
    private static final String ATTR_VERSION = "version";

    private static final Logger logger = LoggerFactory.getLogger(MatchQueryData.class);

    public String mAllLongDesc;
    public String mAllShortDesc;
    public String mCashLongDesc;
    public String mCashShortDesc;
    public String mMarginLongLongDesc;
    public String mMarginLongShortDesc;
    public String mMarginShortLongDesc;
    public String mMarginShortShortDesc;
    public String mBuyQtyDesc;
    public String mSellQtyDesc;
    /**
     * Filled from the commList attribute, not from a name matching the field.
     */
    public String mSymbolFilter;
    public String mLastModifyTime;
    public String mVersion;

    /**
     * Overwrites every field on each call. Most values use a direct String cast, so a non-string
     * value throws ClassCastException. Any exception is logged and swallowed: fields read before
     * the failure hold new values, and later ones keep their previous values.
     */
    public void parse(TradeSchemaHelper schemaHelper, String modeName, IDataRow rowData) {
        try {
            mAllLongDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_ALL_LONG_DESC));
            mAllShortDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_ALL_SHORT_DESC));
            mCashLongDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_CASH_LONG_DESC));
            mCashShortDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_CASH_SHORT_DESC));
            mMarginLongLongDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_MARGIN_LONG_LONG_DESC));
            mMarginLongShortDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_MARGIN_LONG_SHORT_DESC));
            mMarginShortLongDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_MARGIN_SHORT_LONG_DESC));
            mMarginShortShortDesc = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_MARGIN_SHORT_SHORT_DESC));
            mSymbolFilter = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_COMM_LIST));
            // These two go through TradeUtil.castOrDefault instead of a cast, so a value of
            // another type here does not throw.
            mBuyQtyDesc = TradeUtil.castOrDefault(rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_BUY_QTY_DESC)), String.class);
            mSellQtyDesc = TradeUtil.castOrDefault(rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_SELL_QTY_DESC)), String.class);
            mLastModifyTime = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_LAST_MODIFY_TIME));
            mVersion = (String) rowData.atPos(schemaHelper.getDataIndex(modeName,ATTR_VERSION));
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("parsing attribute exception={}", ex);
        }
    }

    @Override
    public String toString() {
        // mSymbolFilter, mLastModifyTime and mVersion are not included in the output.
        return String.format("mAllLongDesc = %s, mAllShortDesc = %s, " +
                        "mCashLongDesc = %s, mCashShortDesc = %s," +
                        "mMarginLongLongDesc = %s, mMarginLongShortDesc = %s," +
                        "mMarginShortLongDesc = %s, mMarginShortShortDesc = %s," +
                        "mBuyQtyDesc = %s, mSellQtyDesc = %s," +
                        "",
                mAllLongDesc, mAllShortDesc,
                mCashLongDesc, mCashShortDesc,
                mMarginLongLongDesc, mMarginLongShortDesc,
                mMarginShortLongDesc, mMarginShortShortDesc,
                mBuyQtyDesc, mSellQtyDesc);
    }
}
