/*
 * Holds the pricing and display options shared by holding-profit calculators and turns a profit
 * total into display text. Subclasses supply computeProfitItem for a single row.
 */
package com.garnebex.djmodeordermatch.holding.view;

import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoreview.trade.view.EntryAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public abstract class HoldingProfitHelper {

    protected boolean mNeedQuoteRef;
    /**
     * Defaults to true, so a missing last price falls back to the previous close.
     */
    protected boolean mPriceRefPreClose = true;
    /**
     * When true, totals show two decimals; when false, they are rounded to whole units.
     */
    protected boolean mFactionDigits = true;

    public void setPriceRefPreClose(boolean isRefPreClose) {
        mPriceRefPreClose = isRefPreClose;
    }

    public void setFactionDigits(boolean useFaction) {
        mFactionDigits = useFaction;
    }

    public void setNeedQuoteRef(boolean needQuoteRef) {
        mNeedQuoteRef = needQuoteRef;
    }

    /**
     * Rounds half-up from the value's decimal string, then formats it with the default locale's
     * grouping and at least scale fraction digits. For example, 1234.565 becomes "1,234.57" in an
     * English locale, or "1,235" with fraction digits off.
     */
    public String formatProfit(double value) {
        BigDecimal decimal = new BigDecimal(Double.toString(value));
        int scale = mFactionDigits ? 2 : 0;
        decimal = decimal.setScale(scale, RoundingMode.HALF_UP);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(scale);
        return numberFormat.format(decimal);
    }

    public abstract HoldingProfitInfo computeProfitItem(TradePriceQuery tradePriceQuery, EntryAgent queryEntryAgent, int row);
}
