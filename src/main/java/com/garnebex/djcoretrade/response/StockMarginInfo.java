/*
 * Parses one symbol's margin and day-trade data from a JSON object into public fields. The
 * constructor reads every value with org.json opt getters, so absent keys give 0, or an empty
 * string for text, rather than failing. Several fields are then derived: canMark and
 * canAlwaysShort come from 0/1 flags, and canDayTrade and canOddDayTrade come from comparing dt
 * and dtOdd with DayTradeType.DAYTRADE_YES. toString prints only a subset of the fields.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.data.trade.DayTradeType;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockMarginInfo {
    private static final Logger logger = LoggerFactory.getLogger(StockMarginInfo.class);

    /**
     * JSON keys differ from field names: longRatio and longQuota come from marge1 and qty1,
     * shortRatio and shortQuota from marge2 and qty2, canAlwaysShort from markShortSell, and
     * canMark from mark.
     */
    private static final String KEY_LONGRATIO = "marge1";
    private static final String KEY_LONGQUOTA = "qty1";
    private static final String KEY_SHORTRATIO = "marge2";
    private static final String KEY_SHORTQUOTA = "qty2";
    private static final String KEY_DT = "dt";
    private static final String KEY_DTDESC = "dtDesc";
    private static final String KEY_DT_ODD = "dtOdd";
    private static final String KEY_DT_ODD_DESC = "dtOddDesc";
    private static final String KEY_MARK = "mark";
    private static final String KEY_CANALWAYSSHORT = "markShortSell";
    private static final String KEY_MARKSHORTSELLDESC = "markShortSellDesc";
    private static final String KEY_MARKWARNMSGDESC = "markWarnMsgDesc";

    private static final String KEY_MARGESDESC = "margesDesc";
    private static final String KEY_QTYDESC= "qtyDesc";
    private static final String KEY_QTYMARGESDESC = "qtyMargesDesc";
    private static final String KEY_MARGE1DESC = "marge1Desc";
    private static final String KEY_MARGE2DESC = "marge2Desc";

    private static final String KEY_WARNING = "warning";

    private static final String KEY_MAINCONTROLDESC = "mainControlDesc";
    private static final String KEY_QUOTADISPLAYDESC = "quotaDisplayDesc";


    /**
     * symbolID is taken from the caller, not from the JSON.
     */
    public StockMarginInfo(String symbolID, JSONObject jsonObject) {
        this.symbolID = symbolID;
        longRatio = jsonObject.optInt(KEY_LONGRATIO, 0);
        // If reading the quota throws, the error is logged and the quota is set to -1, which
        // differs from the 0 used for a missing key.
        try {
            longQuota = jsonObject.optLong(KEY_LONGQUOTA, 0);
        } catch (Exception e) {
            logger.error("StockMarginInfo, parse longQuota Exception, msg={}", e.getMessage());
            longQuota = - 1;
        }
        shortRatio = jsonObject.optInt(KEY_SHORTRATIO, 0);
        try {
            shortQuota = jsonObject.optLong(KEY_SHORTQUOTA, 0);
        } catch (Exception e) {
            logger.error("StockMarginInfo, parse shortQuota Exception, msg={}", e.getMessage());
            shortQuota = - 1;
        }
        // Only an exact 1 sets the flag: mark 1 gives true, while 0, 2 or a missing key give
        // false.
        canMark = jsonObject.optInt(KEY_MARK, 0) == 1;
        canAlwaysShort = jsonObject.optInt(KEY_CANALWAYSSHORT, 0) == 1;
        qtyDesc = jsonObject.optString(KEY_QTYDESC);
        qtyMargesDesc = jsonObject.optString(KEY_QTYMARGESDESC);
        margesDesc = jsonObject.optString(KEY_MARGESDESC);
        marge1Desc = jsonObject.optString(KEY_MARGE1DESC);
        marge2Desc = jsonObject.optString(KEY_MARGE2DESC);
        // The value of the markShortSellDesc key is stored in the field markShortDellDesc.
        markShortDellDesc = jsonObject.optString(KEY_MARKSHORTSELLDESC);
        markWarnMsgDesc = jsonObject.optString(KEY_MARKWARNMSGDESC);
        // dt and dtOdd default to 0 and are kept raw alongside the boolean flags derived from them
        // below.
        dt = jsonObject.optInt(KEY_DT, 0);
        dtDesc = jsonObject.optString(KEY_DTDESC);
        dtOdd = jsonObject.optInt(KEY_DT_ODD, 0);
        dtOddDesc = jsonObject.optString(KEY_DT_ODD_DESC);

        warning= jsonObject.optString(KEY_WARNING);
        mainControlDesc= jsonObject.optString(KEY_MAINCONTROLDESC);
        quotaDisplayDesc= jsonObject.optString(KEY_QUOTADISPLAYDESC);

        // canDayTrade is true only when dt equals DAYTRADE_YES.getVersionCode(); any other value,
        // or an exception from the comparison, leaves it false.
        try {
            if (dt == DayTradeType.DAYTRADE_YES.getVersionCode()) {
                canDayTrade = true;
            } else {
                canDayTrade = false;
            }
        } catch (Exception e) {
            canDayTrade = false;
        }
        // The same rule is applied to dtOdd to set canOddDayTrade.
        try {
            if (dtOdd == DayTradeType.DAYTRADE_YES.getVersionCode()) {
                canOddDayTrade = true;
            } else {
                canOddDayTrade = false;
            }
        } catch (Exception e) {
            canOddDayTrade = false;
        }
    }

    public int longRatio;
    public long longQuota;
    public int shortRatio;
    public long shortQuota;
    public boolean canAlwaysShort;
    public String symbolID;
    public boolean canOddDayTrade;
    public boolean canDayTrade;

    public String qtyDesc;
    public String qtyMargesDesc;
    public String margesDesc;
    public String marge1Desc;
    public String marge2Desc;
    public String markShortDellDesc;
    public String markWarnMsgDesc;
    public String dtDesc;
    public boolean canMark;

    public int dt ;
    public int dtOdd ;
    public String dtOddDesc;
    public String warning ;

    public String mainControlDesc ;
    public String quotaDisplayDesc ;


    /**
     * Covers only some fields: dt, dtOdd, dtOddDesc, canOddDayTrade, canMark, marge1Desc,
     * marge2Desc and warning are left out, and the four ratio and quota values carry Chinese
     * labels.
     */
    @Override
    public String toString() {
        return "StockMarginInfo{" + "symbolID='" + symbolID + "\', 融資成數=" + longRatio + ", 限額="
                + longQuota + ", 融劵成數=" + shortRatio + ", 限額=" + shortQuota + ", 平可空=" +
                canAlwaysShort + ", dtDesc=" + dtDesc + ", canDayTrade=" + canDayTrade + ", " + "markShortDellDesc="
                + markShortDellDesc + ", markWarnMsgDesc=" + markWarnMsgDesc + ", qtyDesc=" +qtyDesc +", qtyMargesDesc="
                + qtyMargesDesc + ", margesDesc=" + margesDesc +", mainControlDesc="+
                mainControlDesc +", quotaDisplayDesc="+quotaDisplayDesc+
                '}';
    }
}
